/*
 * Lets the user edit an existing album, taken from the fragment arguments: its title, intro and
 * hashtags, its cover image, or deleting it. onCreateView fills the form, preloads the current
 * cover image and asks coverCache for the list of server covers. The shuffle button, the image
 * picker and the save button all read and write the shared cover, hasCover and customCover state,
 * which decides what saveAlbum sends. Saving may first upload a picked image, then posts a form
 * request; deleting sends a separate request. Both send an event on the app event bus. The
 * visibleToUser and responseReceived flags make the cover-load error exit run whether the server
 * reply arrives before or after the entry animation ends.
 */
package com.naver.android.pholar.album;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.image.picker.api.ImagePickerListener;
import com.image.picker.api.ImagePickerManager;
import com.image.picker.api.PickedImage;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.AlbumCover;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.permission.PermissionHelper;
import com.naver.android.pholar.post.upload.PhotoUploader;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends AlbumTagInputHandler, whose handleTagInput receives each character typed into the tag
 * field.
 */
public class ModifyAlbumFragment extends AlbumTagInputHandler {
    /**
     * Request code given to the picker manager and checked again in onActivityResult before the
     * result is handed back to the picker.
     */
    private static final int REQUEST_IMG_PICKER = 291;

    private View rootView;
    private ImageView fiddleCoverImage;
    private Album album;
    /**
     * Holds the server cover list requested in onCreateView and is used to look up covers, pick
     * random ones, upload a picked image and show or hide the progress dialog.
     */
    private AlbumCoverController coverCache;
    /**
     * True only while a picked image is the chosen cover; saveAlbum then uploads the file at
     * tempPath before saving the album.
     */
    private boolean customCover = false;
    /**
     * True when the chosen cover is one of the server covers. It decides whether the shuffle
     * button picks another random cover or opens the cover options dialog.
     */
    private boolean hasCover = false;

    /**
     * Server cover currently chosen; stays null when the album's own cover url is not in the
     * loaded list.
     */
    private AlbumCover cover;
    private Bitmap pickedBitmap;
    /**
     * Set on the worker thread in onItemChanged and read by saveAlbum for the upload.
     */
    private String tempPath;

    private ScrollView scrollView;
    private FontSettableEditText titleEdit;
    private FontSettableEditText introEdit;
    private AlbumEditText tagEdit;
    private TextView coverTextView;

    private ImagePickerManager imagePicker;

    /**
     * Set when the entry animation ends (onAnimationEnd2).
     */
    private boolean visibleToUser;
    /**
     * Set when the cover request finishes, with or without error. Together with visibleToUser,
     * this lets the error exit run when the second of the two events happens.
     */
    private boolean responseReceived;

    public ModifyAlbumFragment() {
        // The inherited enabled flag starts out false for this screen.
        enabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coverCache = new AlbumCoverController(activity);
        // Registered here and unregistered in onDestroyView.
        app.getEventBus().register(this);

        // The picker is bound to this fragment and REQUEST_IMG_PICKER, so its results return
        // through onActivityResult.
        imagePicker = new ImagePickerManager(this, REQUEST_IMG_PICKER, "pholar_temp", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With resize mode the soft keyboard shrinks the window, so the scroll view can bring the
        // focused field into view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.fragment_modify_album, container, false);

        // The album must be passed under "arg_album". Every step below reads its cover, type,
        // title, intro and tags.
        album = (Album) getArguments().getSerializable("arg_album");

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        titleEdit = (FontSettableEditText) rootView.findViewById(R.id.albumName);
        introEdit = (FontSettableEditText) rootView.findViewById(R.id.albumIntro);
        tagEdit = (AlbumEditText) rootView.findViewById(R.id.albumTag);
        coverTextView = (TextView) rootView.findViewById(R.id.txtCoverImage);

        rootView.findViewById(R.id.changeCover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.MODIFY_ALBUM_COVER_SELECT);

                // The picker opens only when checkPermissions reports that both storage
                // permissions are already granted. Otherwise this click does nothing more.
                if (PermissionHelper.checkPermissions(activity, R.string.permission_dialog_res_wes_content, 48,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    launchImagePicker();
                }
            }
        });

        fiddleCoverImage = (ImageView) rootView.findViewById(R.id.imgFiddleCover);
        fiddleCoverImage.setImageResource(R.drawable.cover_shuffle);

        rootView.findViewById(R.id.btnFiddleCover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasCover is set true only together with a non-null cover, so cover.url can be
                // read here. Without a server cover, the button becomes the delete/options action
                // instead of shuffle.
                if (hasCover) {
                    cover = coverCache.pickRandomCover(cover.url);
                    showCoverFromServer(cover);
                    StatLogger.logClick(NClicks.MODIFY_ALBUM_COVER_RANDOM);
                } else {
                    showCoverOptions();
                    StatLogger.logClick(NClicks.MODIFY_ALBUM_COVER_DELETE);
                }
            }
        });

        // The album's stored cover url, with the gallery-cover thumbnail suffix added and its host
        // rewritten. preload fetches the bitmap without a target view, and the listener applies
        // it.
        String coverImageUrl = ServerHostRewriter.rewriteImageUrl(album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_COVER));
        Glide.with(activity)
                .load(coverImageUrl)
                .asBitmap()
                .centerCrop()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; the cover view keeps
                        // whatever it already shows.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The loaded bitmap is shown with the album's stored color. Passing the
                        // url lets applyCover choose between the shuffle icon and the delete icon.
                        applyCover(resource, album.albumCover.url, album.albumCover.getColorInt());
                        return false;
                    }
                })
                .preload();

        // Normal albums hide the scrap icon and profile. Scrap albums show the owner's profile and
        // hide the cover change button, the intro field and the divider lines; they also dim the
        // mask and never use a custom cover. Any other type keeps the layout as inflated.
        if (isNormal(album.albumType)) {
            rootView.findViewById(R.id.icoScrap).setVisibility(View.GONE);
            rootView.findViewById(R.id.profileLayout).setVisibility(View.INVISIBLE);
        } else if (isScrap(album.albumType)) {
            String profileUrl = album.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_ICON);

            ImageLoader.load((ImageView) rootView.findViewById(R.id.profile), profileUrl);
            ((TextView) rootView.findViewById(R.id.nickname)).setText(album.profile.nickname);
            rootView.findViewById(R.id.profileLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line).setVisibility(View.GONE);

            rootView.findViewById(R.id.icoScrap).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.changeCover).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottomButtonLine).setVisibility(View.GONE);
            introEdit.setVisibility(View.GONE);

            rootView.findViewById(R.id.maskImage).setAlpha(0.5f);

            customCover = false;
        }

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.MODIFY_ALBUM_TOP_CANCEL);
                // Leaves the screen through the same notifyFirstShownWith(true) call used when
                // covers fail to load.
                notifyFirstShownWith(true);
            }
        });

        titleEdit.setText("" + album.title);
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll is posted with a delay so it runs after the keyboard-driven resize.
                // Clicks wait 300 ms and focus changes wait 200 ms.
                scrollView.postDelayed(new Runnable() {
                    public void run() {
                        scrollView.smoothScrollTo(0, titleEdit.getTop());
                    }
                }, 300);
            }
        });

        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollTo(0, titleEdit.getTop());
                        }
                    }, 200);
                }
            }
        });

        // LengthFilter returns null when the input fits and otherwise returns the part that was
        // kept. A non-null result therefore means text was cut, and the message is shown. Example:
        // 18 characters already present and 5 pasted, so 20 - 18 = 2 are kept, the result is
        // non-null, and the alert appears.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
                CharSequence filtered = super.filter(source, start, end, dest, dStart, dEnd);
                if (filtered != null) {
                    activity.showMessage(activity.getString(R.string.album_alert_title_len));
                }
                return filtered;
            }
        }});

        introEdit.setText(album.intro);
        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollTo(0, introEdit.getTop());
                        }
                    }, 200);
                }
            }
        });
        // Same truncation check as the title, with a 36-character limit for the intro.
        introEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
                CharSequence filtered = super.filter(source, start, end, dest, dStart, dEnd);
                if (filtered != null) {
                    activity.showMessage(activity.getString(R.string.album_alert_intro_len));
                }
                return filtered;
            }
        }});

        // Tags become space-separated "#tag" words. For example, ["sea","trip"] becomes " #sea
        // #trip", and trim removes the leading space to give "#sea #trip". An empty tag list
        // yields an empty field.
        StringBuilder hashTagBuilder = new StringBuilder();
        for (String hashTag : album.hashTag) {
            hashTagBuilder.append(" #" + hashTag);
        }
        tagEdit.setText(hashTagBuilder.toString().trim());
        tagEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When an empty tag field gains focus, it is seeded with "#" and the cursor is
                // placed after it, so the first word starts as a tag.
                if (hasFocus) {
                    EditText editText = (EditText) v;
                    Editable editable = editText.getText();
                    if (editable.length() == 0) {
                        editable.append("#");
                        tagEdit.setSelection(1);
                    }
                }
            }
        });

        tagEdit.setOnCharacterAddListener(new AlbumEditText.OnCharacterAddListener() {
            @Override
            public void onCharacterAdded(char character, int position) {
                // Each typed character and its position go to the inherited tag handler.
                handleTagInput(tagEdit, character, position);
            }
        });

        rootView.findViewById(R.id.modifyAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isScrap(ModifyAlbumFragment.this.album.albumType)) {
                    StatLogger.logClick(NClicks.MODIFY_ALBUM_TOP_OK_SCRAP);
                } else {
                    StatLogger.logClick(NClicks.MODIFY_ALBUM_TOP_OK);
                }

                ArrayList<String> hashTags = new ArrayList<String>();
                // collectTags fills hashTags. A true return is treated as a duplicate tag: the
                // alert is shown and nothing is saved.
                if (tagEdit.collectTags(hashTags)) {
                    activity.showMessage(activity.getString(R.string.album_alert_tag_duplication));
                    return;
                }

                saveAlbum(hashTags);
            }
        });

        TextView deleteView = (TextView) rootView.findViewById(R.id.deleteAlbum);
        // Only the label depends on this exact "SCRAP" match. The dialog choice below sends every
        // type that is not normal to the scrap dialog.
        if ("SCRAP".equals(album.albumType)) {
            deleteView.setText(activity.getString(R.string.album_delete_scrap));
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE);

                if (isNormal(album.albumType)) {
                    showDeleteDialog();
                } else {
                    showDeleteScrapDialog();
                }
            }
        });


        showLoading(true);

        coverCache.loadCovers(album.albumType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                responseReceived = true;

                if (coverCache.getCoverCount() == 0) {
                    if (visibleToUser) {
                        activity.showMessage(getString(R.string.album_temp_error));
                        notifyFirstShownWith(true);
                    }

                    return;
                }

                showLoading(false);

                cover = coverCache.findCover(album.albumCover.url);
                hasCover = (cover != null);
                if (isScrap(album.albumType) || hasCover) {
                    fiddleCoverImage.setImageResource(R.drawable.cover_shuffle);
                } else {
                    fiddleCoverImage.setImageResource(R.drawable.cover_del);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseReceived = true;

                if (visibleToUser) {
                    activity.showMessage(getString(R.string.album_temp_error));
                    notifyFirstShownWith(true);
                }
            }
        });

        return rootView;
    }

    private void showDeleteScrapDialog() {
        // Confirming deletes the scrap without its posts. The cancel button and dismissing the
        // dialog both log the same cancel click.
        new MaterialDialog.Builder(getContext())
                .title(R.string.album_dialog_title_delete_scrap)
                .content(R.string.album_dialog_delete_scrap)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_OK);
                        deleteAlbum(false);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_CANCEL);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_CANCEL);
                    }
                })
                .show();
    }

    private void showDeleteDialog() {
        // The checkbox starts unchecked. Its state on confirm becomes the deletePost flag and
        // picks which click is logged.
        new MaterialDialog.Builder(getContext())
                .title(R.string.album_dialog_title_delete)
                .content(R.string.album_dialog_delete_content)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .checkBoxPromptRes(R.string.album_dialog_delete_check, false, null)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_OK);

                        boolean deletePost = dialog.isPromptCheckBoxChecked();

                        if (deletePost) {
                            StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_WITH_POST);
                        } else {
                            StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_WITHOUT_POST);
                        }

                        deleteAlbum(deletePost);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_CANCEL);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        StatLogger.logClick(NClicks.MODIFY_ALBUM_DELETE_CANCEL);
                    }
                })
                .show();
    }

    @Override
    public void onDestroyView() {
        // Restores resize mode and hides the keyboard from the root view before the bus listener
        // is removed.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        activity.hideSoftKeyboard(rootView);

        app.getEventBus().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for this request code are passed to the picker. The picker then
        // reports through the listener set in launchImagePicker.
        if (requestCode == REQUEST_IMG_PICKER && resultCode == Activity.RESULT_OK) {
            imagePicker.submit(requestCode, data);
        }
    }

    /**
     * Chooses the cover to send. A picked image is uploaded first and its returned url, size and
     * color are used. With no server cover, the album's original cover values are sent unchanged.
     * Otherwise the chosen server cover is sent.
     */
    private void saveAlbum(final ArrayList<String> tags) {
        final String title = titleEdit.getText().toString();
        final String intro = introEdit.getText().toString();
        if (customCover) {
            // The progress shown here is dismissed on upload failure, or later by uploadAlbum's
            // response handlers.
            coverCache.showProgress();

            coverCache.uploadCover(tempPath, new PhotoUploader.PhotoUploadCallback() {
                @Override
                public void onSuccess(HashMap<String, String> response) {
                    AlbumCover cover = new AlbumCover();
                    cover.url = response.get("url");
                    // The uploader returns every field as a string, so the width and height are
                    // parsed to ints.
                    cover.width = Integer.parseInt(response.get("width"));
                    cover.height = Integer.parseInt(response.get("height"));
                    cover.setColor(response.get("dominantColor"));

                    uploadAlbum(title, intro, tags, cover);
                }

                @Override
                public void onFailure() {
                    coverCache.dismissProgress();
                    activity.showMessage(activity.getString(R.string.album_temp_error));
                }
            });
        } else if (!hasCover || cover == null) {
            AlbumCover cover = new AlbumCover();
            cover.url = album.albumCover.url;
            cover.width = album.albumCover.width;
            cover.height = album.albumCover.height;
            cover.setColor(album.albumCover.getColor());

            uploadAlbum(title, intro, tags, cover);
        } else {
            uploadAlbum(title, intro, tags, cover);
        }
    }

    private void deleteAlbum(final boolean deletePost) {
        // The deletePost flag is part of the request url, so the server decides whether the
        // album's posts go too.
        String url = PholarApiUrls.removeAlbumUrl(album.albumNo, deletePost);

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("resultStatus");

                    // Only a "success" status posts the delete event, shows the toast and leaves
                    // the screen. Any other status does nothing visible, and JSON errors are only
                    // printed.
                    if ("success".equals(status)) {
                        sendAlbumDeletedEvent(deletePost);

                        activity.showMessage(activity.getString(R.string.album_toast_delete_complete));

                        notifyFirstShown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed here even though deleteAlbum never shows it.
                coverCache.dismissProgress();

                activity.showMessage(activity.getString(R.string.album_temp_error));
            }
        });
    }

    /**
     * Sends the edited fields and the chosen cover as form parameters. On success it posts an
     * update event and leaves the screen; otherwise it shows the server's message.
     */
    private void uploadAlbum(String title, String intro, ArrayList<String> tags, AlbumCover cover) {
        String url = PholarApiUrls.modifyAlbumUrl();

        StringBuilder hashTagBuilder = new StringBuilder();
        // Tags are joined with commas, and the trailing comma is removed only when at least one
        // tag exists. For example, ["sea","trip"] becomes "sea,trip", and an empty list sends "".
        if (tags.size() > 0) {
            for (String hashTag : tags) {
                hashTagBuilder.append(hashTag + ",");
            }
            hashTagBuilder.deleteCharAt(hashTagBuilder.length() - 1);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("albumNo", String.valueOf(album.albumNo));
        params.put("title", title);
        params.put("intro", intro);

        params.put("hashTag", hashTagBuilder.toString());

        params.put("url", cover.url);
        params.put("width", String.valueOf(cover.width));
        params.put("height", String.valueOf(cover.height));
        params.put("dominantColor", cover.getColor());

        // Both response paths dismiss this progress dialog.
        coverCache.showProgress();
        VolleyManager.getRequestQueue().add(new JsonFormRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                coverCache.dismissProgress();

                try {
                    String status = response.getString("resultStatus");

                    if ("success".equals(status)) {
                        sendAlbumUpdatedEvent();

                        notifyFirstShown();
                    } else {
                        // On a non-success status, the message is read from result.errorMessage.
                        // If the field is missing, the exception is only printed.
                        String errorMessage = response.getJSONObject("result").getString("errorMessage");
                        activity.showMessage(errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                coverCache.dismissProgress();

                activity.showMessage(activity.getString(R.string.album_temp_error));
            }
        }));
    }

    @Override
    public void onItemChanged(int hard, Object data) {
        if (1 == hard) {
            if (data == null || !(data instanceof Bitmap)) {
                return;
            }

            showLoading(true);

            // hasCover is cleared so the shuffle button opens the options dialog instead of
            // shuffling while a picked image is the cover.
            hasCover = false;
            pickedBitmap = (Bitmap) data;
            customCover = true;

            // Write the picked image to a temp file and extract its color off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fixed file name in the cache directory, so each new pick overwrites the
                    // previous one.
                    tempPath = activity.getCacheDir() + File.separator + "tmp.jpg";
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(tempPath));
                        // The picked bitmap is written as JPEG at quality 100; this file is what
                        // saveAlbum uploads.
                        pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        fos.close();

                        ImageView coverImage = (ImageView) rootView.findViewById(R.id.coverImage);
                        // Scaled to the cover view's current size. Palette then reads the scaled
                        // copy, and getDarkMutedColor returns defaultColor when no such swatch
                        // exists.
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(pickedBitmap, coverImage.getWidth(), coverImage.getHeight(), false);
                        final int defaultColor = 0xffcccccc;
                        Palette palette = Palette.generate(scaledBitmap);
                        final int dominantColor = palette.getDarkMutedColor(defaultColor);

                        // View changes must run on the UI thread, so the result is posted back.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyCover(scaledBitmap, null, dominantColor);
                                showLoading(false);
                            }
                        });
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On any failure the picked image is dropped and hasCover is
                                // rebuilt from whether a server cover was chosen before.
                                customCover = false;
                                hasCover = (cover != null);
                                showLoading(false);
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (2 == hard) {
            launchImagePicker();
        }
    }

    /**
     * Shows a bitmap with its color layer. The shuffle icon appears only when findCover knows the
     * url; picked images pass a null url.
     */
    private void applyCover(Bitmap bitmap, String url, int dominantColor) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.coverImage);
        imageView.setImageBitmap(bitmap);

        ImageView colorLayer = (ImageView) rootView.findViewById(R.id.colorLayer);
        colorLayer.setBackgroundColor(dominantColor);

        if (coverCache.findCover(url) != null) {
            fiddleCoverImage.setImageResource(R.drawable.cover_shuffle);
        } else {
            fiddleCoverImage.setImageResource(R.drawable.cover_del);
        }

        coverTextView.setText(activity.getString(R.string.album_change_cover));
        colorLayer.setVisibility(View.VISIBLE);
    }

    private void showCoverFromServer(AlbumCover cover) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.coverImage);
        ImageView colorLayer = (ImageView) rootView.findViewById(R.id.colorLayer);

        int dominantColor = cover.getColorInt();
        // The thumbnail loads into imageView, with the cover's dominant color used as a
        // placeholder on colorLayer.
        ImageLoader.loadWithPlaceholders(cover.url + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_COVER), colorLayer, imageView, null, dominantColor, true);

        fiddleCoverImage.setImageResource(R.drawable.cover_shuffle);
        coverTextView.setText(activity.getString(R.string.album_upload_cover));

        // A server cover replaces any picked image, so saveAlbum sends this cover.
        customCover = false;
        hasCover = true;
    }

    private void showCoverOptions() {
        // On confirm, a random cover is picked if none has been chosen yet; otherwise the current
        // cover is looked up again by its url. The result is then shown.
        coverCache.showDeleteDialog(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (cover == null) {
                    cover = coverCache.pickRandomCover((String) null);
                } else {
                    cover = coverCache.findCover(cover.url);
                }

                showCoverFromServer(cover);
            }
        });
    }

    private void sendAlbumUpdatedEvent() {
        // Posts a map on the app event bus with the event name "eau" and the album number.
        Map<String, Object> event = new HashMap<>();
        event.put("event", "eau");
        event.put("albumNo", album.albumNo);
        app.getEventBus().post(event);
    }

    private void sendAlbumDeletedEvent(boolean deletePost) {
        // Like the update event, with the name "ead" and the deletePost flag added.
        Map<String, Object> event = new HashMap<>();
        event.put("event", "ead");
        event.put("albumNo", album.albumNo);
        event.put("deletePost", deletePost);
        app.getEventBus().post(event);
    }

    public void showLoading(boolean showLoading) {
        // The loading view's background must be an AnimationDrawable. It is started when shown and
        // stopped before being hidden.
        View loadingLayout = rootView.findViewById(R.id.loadingLayout);
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingLayout.findViewById(R.id.loading).getBackground();
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingLayout.findViewById(R.id.loading).getBackground();
            animationDrawable.stop();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAnimationEnd2(boolean animatingIn) {
        // Handles the case where the cover reply came before the animation ended. If the reply
        // brought no covers, the screen closes with the error message now.
        visibleToUser = true;

        if (coverCache.getCoverCount() == 0 && responseReceived) {
            activity.showMessage(getString(R.string.album_temp_error));
            notifyFirstShownWith(true);
        }
    }

    @Override
    public void onItemSelected3(int resId) {
        launchImagePicker();
    }

    private void launchImagePicker() {
        // The listener is set again before each choose call. A picked file opens the image preview
        // screen, a null path is ignored, and picker errors are dropped.
        imagePicker.setListener(new ImagePickerListener() {
            @Override
            public void onImagePicked(PickedImage item) {
                if (item.getFilePath() == null) {
                    return;
                }
                ScreenNavigator.openImagePreview(activity, item.getFilePath());
            }

            @Override
            public void onError(String error) {
            }
        });
        try {
            imagePicker.choose();
        } catch (Exception e) {
            // Exceptions thrown by choose are only printed, so the screen stays as it was.
            e.printStackTrace();
        }
    }
}
