/*
 * Runs the album creation screen, which takes a title, an intro, hashtags and a cover image and
 * posts them as a form to the album creation API. When the view is created it loads server covers
 * and shows a random one. The user can shuffle covers or pick an own image, which goes through
 * preview and crop and comes back through onItemChanged as a Bitmap saved to a cache JPEG. On
 * submit, a server cover is sent directly, while an own image is uploaded first and the returned
 * cover is sent. The fields cover, coverRandom and tempImagePath carry the cover choice between
 * these steps, and loadFinished and errorPending let the cover load and onAnimationEnd2 decide
 * together when to close on failure.
 */
package com.naver.android.pholar.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.igaworks.adbrix.IgawAdbrix;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.AlbumCover;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.login.LoginSession;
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

public class CreateAlbumFragment extends AlbumTagInputHandler {
    /**
     * Request code given to ImagePickerManager and checked again in onActivityResult, so only this
     * picker's results are forwarded to it.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 291;

    private View rootView;
    /**
     * True while the shown cover is the server cover in the field cover. False after the user's
     * own image is shown, which makes the fiddle button act as reset instead of shuffle and makes
     * submitAlbum upload tempImagePath first.
     */
    private boolean coverRandom = true;
    private FontSettableEditText albumNameInput, albumIntroInput;
    private ScrollView scrollView;
    private TextView coverLabel;
    private ImageView fiddleCoverView;
    private AlbumEditText albumTagInput;
    private Bitmap selectedBitmap;
    private ImagePickerManager imagePicker;
    private AlbumCoverController coverManager;
    /**
     * JPEG in the cache directory written by onItemChanged and uploaded by submitAlbum when
     * coverRandom is false.
     */
    private String tempImagePath;
    /**
     * Last server cover picked; it is kept while the user's image is shown so that reset and
     * failure can restore it.
     */
    private AlbumCover cover;
    /**
     * loadFinished is set by either cover load callback, and errorPending is set by
     * onAnimationEnd2; with no covers loaded, whichever of the two happens second shows the error
     * and closes the screen.
     */
    private boolean loadFinished;
    private boolean errorPending;

    private String albumType;
    private boolean fromAlbumDialog;
    /**
     * memberNo and postNo are read only when this flag is true, otherwise they stay 0; all three
     * are forwarded unchanged by sendCreateEvent.
     */
    private boolean scrapAfterAlbumCreation = false;
    private long memberNo;
    private long postNo;

    public CreateAlbumFragment() {
        enabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onCreateView calls loadCovers on it right away.
        coverManager = new AlbumCoverController(activity);

        if (getArguments() != null) {
            fromAlbumDialog = getArguments().getBoolean("fromAlbumDialog");
            scrapAfterAlbumCreation = getArguments().getBoolean("scrapAfterAlbumCreation");
            if (scrapAfterAlbumCreation) {
                memberNo = getArguments().getLong("memberNo");
                postNo = getArguments().getLong("postNo");
            }
        }

        // Paired with the unregister call in onDestroyView.
        app.getEventBus().register(this);
        // Binds the picker to this fragment and REQUEST_IMAGE_CAPTURE; its results arrive through
        // onActivityResult.
        imagePicker = new ImagePickerManager(CreateAlbumFragment.this,REQUEST_IMAGE_CAPTURE, "pholar_temp", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which is what the delayed
        // scroll-to calls below rely on to bring the focused input into view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.fragment_create_album, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to "NORMAL" when the key is missing; with no arguments at all, albumType
            // stays null and is used as-is by isScrap, loadCovers and the create request.
            albumType = bundle.getString("arg_type", "NORMAL");
        }

        String imageUrl = LoginSession.getInstance().getProfile().imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_ICON);
        ImageLoader.load((ImageView) rootView.findViewById(R.id.profile), imageUrl);

        String nickName = LoginSession.getInstance().getNickname();
        ((TextView) rootView.findViewById(R.id.nickname)).setText(nickName);

        // Scrap albums show the mask image at half opacity.
        if (isScrap(albumType)) {
            rootView.findViewById(R.id.maskImage).setAlpha(0.5f);
        }

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        albumNameInput = (FontSettableEditText) rootView.findViewById(R.id.albumName);
        albumIntroInput = (FontSettableEditText) rootView.findViewById(R.id.albumIntro);
        albumTagInput = (AlbumEditText) rootView.findViewById(R.id.albumTag);

        coverLabel = (TextView) rootView.findViewById(R.id.txtCoverImage);
        rootView.findViewById(R.id.changeCover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.CREATE_ALBUM_COVER_SELECT);
                // The picker opens only when checkPermissions returns true; nothing in this
                // listener retries after a later grant.
                if (PermissionHelper.checkPermissions(activity, R.string.permission_dialog_res_wes_content, 48, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    pickCoverImage();
                }
            }
        });

        fiddleCoverView = (ImageView) rootView.findViewById(R.id.imgFiddleCover);
        fiddleCoverView.setImageResource(R.drawable.cover_shuffle);
        rootView.findViewById(R.id.btnFiddleCover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In shuffle mode a new random cover is picked with the current cover's url passed
                // in; in user-image mode the button asks for confirmation before restoring a
                // server cover.
                if (coverRandom) {
                    cover = coverManager.pickRandomCover(cover.url);
                    applyCover(cover);
                    StatLogger.logClick(NClicks.CREATE_ALBUM_COVER_RANDOM);
                } else {
                    confirmCoverReset();
                    StatLogger.logClick(NClicks.CREATE_ALBUM_COVER_DELETE);
                }
            }
        });

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.CREATE_ALBUM_TOP_CANCEL);
                activity.closeFragment(true);
            }
        });

        albumNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scroll is posted 300 ms later, after the click has been handled and the
                // layout may have resized for the keyboard, so getTop is read from the resized
                // layout.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, albumNameInput.getTop());
                    }
                }, 300);
            }
        });
        // LengthFilter returns null when input is accepted unchanged and non-null only when it
        // trims or drops characters, so the warning appears only then; typing a 21st character
        // returns an empty string and shows the message.
        albumNameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered != null) {
                    activity.showMessage(getString(R.string.album_alert_title_len));
                }
                return filtered;
            }
        } });

        albumNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, albumNameInput.getTop());
                        }
                    }, 200);
                }
            }
        });

        albumIntroInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, albumIntroInput.getTop());
                        }
                    }, 200);
                }
            }
        });

        // Same warning rule as the title, here with a 36-character limit.
        albumIntroInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(36) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered != null) {
                    activity.showMessage(getString(R.string.album_alert_intro_len));
                }
                return filtered;
            }
        } });

        albumTagInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    // On focus, key 18 is sent when the cursor is at the start or right after
                    // whitespace; with text "a b" and the cursor at 2, offset becomes 1 and the
                    // space there triggers it, while a cursor at 3 finds 'b' and sends nothing.
                    // The pre-decrement changes offset before charAt, and the length check keeps
                    // charAt in range.
                    int offset = albumTagInput.getSelectionEnd();
                    String text = albumTagInput.getText().toString();
                    if (offset == 0 || (offset > 0 && text.length() > --offset && Character.isWhitespace(text.charAt(offset)))) {
                        sendKeyCode(albumTagInput, 18);
                    }
                }
            }
        });

        albumTagInput.setOnCharacterAddListener(new AlbumEditText.OnCharacterAddListener() {
            @Override
            public void onCharacterAdded(char character, int length) {
                // Every added character and the current length go to the inherited handleTagInput.
                handleTagInput(albumTagInput, character, length);
            }
        });

        rootView.findViewById(R.id.createAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isScrap(albumType)) {
                    StatLogger.logClick(NClicks.CREATE_ALBUM_TOP_OK_SCRAP);
                } else {
                    StatLogger.logClick(NClicks.CREATE_ALBUM_TOP_OK);
                }
                // The retention event is logged before submitAlbum, so it is counted even when
                // submission stops on duplicate tags.
                IgawAdbrix.retention("album_create");
                submitAlbum();
            }
        });

        // The scrap layout hides the divider, the bottom buttons and the intro field; submitAlbum
        // still reads and sends the hidden intro text.
        if (isScrap(albumType)) {
            (rootView.findViewById(R.id.coverImage)).setBackgroundResource(R.drawable.cover_scrap_bg_01);
            rootView.findViewById(R.id.line).setVisibility(View.GONE);
            rootView.findViewById(R.id.icoScrap).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bottomButtons).setVisibility(View.GONE);
            albumIntroInput.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.icoScrap).setVisibility(View.GONE);
        }

        // Load cover data.
        setLoading(true);

        coverManager.loadCovers(albumType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                loadFinished = true;

                // With zero covers, the screen closes only if onAnimationEnd2 has already run;
                // otherwise it returns and leaves the close to onAnimationEnd2.
                if (coverManager.getCoverCount() == 0) {
                    if (errorPending) {
                        activity.showMessage(getString(R.string.album_temp_error));
                        activity.closeFragment(true);
                    }
                    return;
                }

                setLoading(false);

                // The first cover is picked with no current url.
                cover = coverManager.pickRandomCover(null);
                applyCover(cover);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same close rule as the success path, without checking the cover count.
                loadFinished = true;
                if (errorPending) {
                    activity.showMessage(getString(R.string.album_temp_error));
                    activity.closeFragment(true);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Sets the same ADJUST_RESIZE mode used in onCreateView before the view goes away.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        activity.hideSoftKeyboard(rootView);
        app.getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are dropped; submit passes the data to the
        // picker, which then calls the listener set in pickCoverImage.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            imagePicker.submit(requestCode, data);
        }
    }

    /**
     * Expects the progress shown by submitAlbum and dismisses it on every path. A null cover
     * dismisses it and returns without any request or message.
     */
    private void requestCreateAlbum(String title, String intro, ArrayList<String> keyWords, final AlbumCover cover) {
        if (cover == null) {
            coverManager.dismissProgress();
            return;
        }

        String URL = PholarApiUrls.createAlbumUrl();

        // Joins tags with commas and removes the trailing one: ["a","b"] gives "a,b," and then
        // "a,b". A null or empty list sends an empty string.
        StringBuilder tagStringBuilder = new StringBuilder();
        if (keyWords != null && keyWords.size() > 0) {
            for (String tag : keyWords) {
                tagStringBuilder.append(tag + ",");
            }

            tagStringBuilder.deleteCharAt(tagStringBuilder.length() - 1);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("intro", intro);
        params.put("hashTag", tagStringBuilder.toString());
        params.put("url", cover.url);
        params.put("width", String.valueOf(cover.width));
        params.put("height", String.valueOf(cover.height));
        params.put("dominantColor", cover.getColor());
        params.put("albumType", albumType);

        VolleyManager.getRequestQueue().add(new JsonFormRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                coverManager.dismissProgress();

                try {
                    // "success" reads albumNo and title from result. Any other status shows the
                    // server's errorMessage, and JSON errors show the exception message; the
                    // screen stays open in both cases so the user can submit again.
                    String result = jsonObject.getString("resultStatus");
                    if ("success".equals(result)) {
                        JSONObject jObject = jsonObject.getJSONObject("result");
                        long albumNo = jObject.getLong("albumNo");
                        String albumTitle = jObject.getString("title");

                        sendCreateEvent(albumNo, albumTitle);

                        activity.closeFragment(true);
                    } else {
                        String errorMessage = jsonObject.getJSONObject("result").getString("errorMessage");
                        activity.showMessage(errorMessage);
                    }
                } catch (Exception e) {
                    activity.showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                coverManager.dismissProgress();
                activity.showMessage(activity.getString(R.string.album_temp_error));
            }
        }));
    }

    @Override
    public void onItemChanged(int code, Object value) {
        // Code 1 carries the cropped Bitmap from the crop screen, and code 2 is its back button,
        // which reopens the picker.
        if (1 == code) {
            // Null or non-Bitmap values leave all state unchanged.
            if (value == null || !(value instanceof Bitmap)) return;

            setLoading(true);

            // coverRandom is cleared before the file is written, on the UI thread.
            coverRandom = false;
            selectedBitmap = (Bitmap) value;

            // Encoding, scaling and Palette run off the UI thread; only view updates are posted
            // back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The same cache path is used every time, so each new pick overwrites the
                        // previous file.
                        tempImagePath = activity.getCacheDir() + File.separator + "tmp.jpg";
                        FileOutputStream outputStreamer = new FileOutputStream(new File(tempImagePath));
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStreamer);
                        outputStreamer.close();

                        ImageView coverImage = (ImageView) rootView.findViewById(R.id.coverImage);

                        // Scaled to the cover view's current size; the same bitmap is shown and
                        // used for the Palette color.
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(selectedBitmap, coverImage.getWidth(), coverImage.getHeight(), false);
                        Palette palette = Palette.generate(scaledBitmap);
                        // Opaque 0xcccccc is used when Palette finds no dark muted swatch.
                        final int color = palette.getDarkMutedColor(0xffcccccc);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // User images pass a null url. The icon then follows what
                                // coverManager.findCover(null) returns.
                                showCover(scaledBitmap, null, color);
                                setLoading(false);
                            }
                        });
                    } catch (final Exception e) {
                        // On failure the spinner is hidden and the last server cover is restored.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                                // Resetting coverRandom makes submitAlbum send the restored server
                                // cover instead of the failed file.
                                coverRandom = true;
                                applyCover(cover);
                                activity.showMessage(activity.getString(R.string.album_temp_error));
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (2 == code) {
            pickCoverImage();
        }
    }

    /**
     * Shows a user-picked bitmap with a solid color layer. The fiddle icon is shuffle when
     * coverManager knows the url and delete otherwise, and the label switches to the change-cover
     * text.
     */
    private void showCover(Bitmap bitmap, String url, int colorInt) {
        ImageView coverImage = (ImageView) rootView.findViewById(R.id.coverImage);
        coverImage.setImageBitmap(bitmap);
        ImageView colorLayer = (ImageView) rootView.findViewById(R.id.colorLayer);
        colorLayer.setBackgroundColor(colorInt);
        if (coverManager.findCover(url) != null) {
            fiddleCoverView.setImageResource(R.drawable.cover_shuffle);
        } else {
            fiddleCoverView.setImageResource(R.drawable.cover_del);
        }
        coverLabel.setText(activity.getString(R.string.album_change_cover));
        colorLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while the field cover is null, whatever the argument. Otherwise it loads the
     * argument's thumbnail with its color as placeholder and puts the shuffle icon, upload label
     * and coverRandom back to server-cover mode.
     */
    private void applyCover(AlbumCover cover) {
        if (this.cover == null) return;

        ImageView coverImageView = (ImageView) rootView.findViewById(R.id.coverImage);

        ImageView colorLayer = (ImageView) rootView.findViewById(R.id.colorLayer);
        colorLayer.setVisibility(View.VISIBLE);

        int color = cover.getColorInt();

        ImageLoader.loadWithPlaceholders(cover.url + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_COVER), colorLayer, coverImageView, null, color, true);

        fiddleCoverView.setImageResource(R.drawable.cover_shuffle);
        coverLabel.setText(getString(R.string.album_upload_cover));
        coverRandom = true;
    }

    /**
     * Confirming restores a server cover: a random one when none is held, otherwise the entry
     * found by the held cover's url. The user's bitmap and temp file are kept, but with
     * coverRandom set back to true they are no longer uploaded.
     */
    private void confirmCoverReset() {
        coverManager.showDeleteDialog(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (cover == null) {
                    cover = coverManager.pickRandomCover(null);
                } else {
                    cover = coverManager.findCover(cover.url);
                }
                applyCover(cover);
            }
        });
    }

    private void submitAlbum() {
        final ArrayList<String> tags = new ArrayList<String>();
        // collectTags fills tags and returns true when it finds a duplicate.
        boolean dup = albumTagInput.collectTags(tags);
        // The title is trimmed and the intro is sent as typed.
        final String title = albumNameInput.getText().toString().trim();
        final String intro = albumIntroInput.getText().toString();

        // This check comes before showProgress, so no progress needs dismissing on this early
        // return.
        if (dup) {
            activity.showMessage(getString(R.string.album_alert_tag_duplication));
            return;
        }

        // Every later path dismisses this progress, either in requestCreateAlbum or in onFailure.
        coverManager.showProgress();

        if (coverRandom) {
            requestCreateAlbum(title, intro, tags, cover);
        } else {
            // The upload response gives url, width, height and dominantColor, which build the
            // cover actually sent with the album.
            coverManager.uploadCover(tempImagePath, new PhotoUploader.PhotoUploadCallback() {
                @Override
                public void onSuccess(HashMap<String, String> jsonObject) {
                    AlbumCover myCover = new AlbumCover();
                    myCover.url = jsonObject.get("url");
                    myCover.width = Integer.parseInt(jsonObject.get("width"));
                    myCover.height = Integer.parseInt(jsonObject.get("height"));
                    myCover.setColor(jsonObject.get("dominantColor"));
                    requestCreateAlbum(title, intro, tags, myCover);
                }

                @Override
                public void onFailure() {
                    coverManager.dismissProgress();
                    activity.showMessage(activity.getString(R.string.album_temp_error));
                }
            });
        }
    }

    /**
     * Posts a plain Map on the app event bus under event "eac", carrying the new album's number
     * and title together with the flags and numbers read from the arguments.
     */
    private void sendCreateEvent(long albumNo, String albumTitle) {
        Map<String, Object> analyticsParams = new HashMap<String, Object>();
        analyticsParams.put("event", "eac");
        analyticsParams.put("albumNo", albumNo);
        analyticsParams.put("albumTitle", albumTitle);
        analyticsParams.put("fromAlbumDialog", fromAlbumDialog);
        analyticsParams.put("scrapAfterAlbumCreation", scrapAfterAlbumCreation);
        analyticsParams.put("memberNo", memberNo);
        analyticsParams.put("postNo", postNo);

        app.getEventBus().post(analyticsParams);
    }

    /**
     * Loading 상태를 설정한다.
     */
    public void setLoading(boolean loading) {
        // rootView must already be inflated, and the loading view's background must be an
        // AnimationDrawable, or the cast fails.
        View loadingLayout = rootView.findViewById(R.id.loadingLayout);
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            View loadingView = loadingLayout.findViewById(R.id.loading);
            AnimationDrawable loadingAnimation = (AnimationDrawable) loadingView.getBackground();
            loadingAnimation.start();
        } else {
            AnimationDrawable loadingView = (AnimationDrawable) loadingLayout.findViewById(R.id.loading).getBackground();
            loadingView.stop();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAnimationEnd2(boolean start) {
        // The start argument is ignored. If the cover load has already finished with zero covers,
        // the screen closes here; otherwise the load callbacks close it later.
        errorPending = true;

        if (coverManager.getCoverCount() == 0 && loadFinished) {
            activity.showMessage(getString(R.string.album_temp_error));
            activity.closeFragment(true);
        }
    }

    private void pickCoverImage() {
        // The listener is replaced on each call. onError ignores errors, and a pick with no file
        // path is dropped; a valid path opens the preview screen, not the cover directly.
        imagePicker.setListener(new ImagePickerListener() {

            @Override
            public void onError(String s) {
            }

            @Override
            public void onImagePicked(PickedImage chosenImage) {
                if (chosenImage.getFilePath() == null) {
                    return;
                }
                ScreenNavigator.openImagePreview(activity, chosenImage.getFilePath());
            }
        });

        // Exceptions from choose are only printed, so a failed launch leaves the screen unchanged.
        try {
            imagePicker.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected3(int position) {
        // The position is ignored; any selection opens the picker.
        pickCoverImage();
    }
}
