/*
 * Binds each comment of an album to a recycled row view and handles the actions a row offers.
 * getView fills a CommentViewHolder from one CommentItem: the profile picture and name, the like
 * state and count, the text with mention links or a sticker, and the relative time. A like tap
 * updates the item and the row at once and calls requestSympathy, whose callback undoes the change
 * only on failure. A long press opens a menu whose copy, modify, delete and report entries depend
 * on who wrote the comment and who owns the album. The CommentFragment listener supplies the board
 * id, the edit-field state and the header refresh.
 */
package com.naver.android.pholar.albumgallery.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.makeramen.RoundedImageView;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.CommentListRequest;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.PopupMenuDialog;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.CommentItem;
import com.naver.android.pholar.endpage.LikeFragment;
import com.naver.android.pholar.endpage.ResultListener;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.tag.PholarTextView;
import com.naver.android.pholar.sticker.StickerMap;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.navernotice.NoticeHelper;
import com.nhn.android.neoid.NeoIdSdkManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends ArrayAdapter<CommentItem> {

    private LayoutInflater inflater;
    /**
     * Identify the album whose comments are listed. They go into the like request URL and the
     * like-list arguments, albumNo also goes into the modify arguments, and isMine compares
     * memberNo with the logged-in member.
     */
    private long albumNo;
    private long memberNo;
    /**
     * Typed as the concrete CommentFragment because the adapter calls several of its methods:
     * isPreventEditVisible, appendText, getReplyObjectId, isMyAlbum, refreshHeader and onPause2.
     */
    private CommentFragment listener;
    private BaseActivity activity;
    private final String likeText; // 좋아요 버튼에 표시되는 텍스트
    /**
     * Resolved once in the constructor; shown as the label of rows the viewer has already liked,
     * and restored by updateLikeState.
     */
    private final String unlikeText;

    /**
     * Passed to PholarTextView.showHighlightedText on every bind.
     */
    private final int textColor = Color.parseColor("#414042");

    public CommentAdapter(BaseActivity activity, int resource, ArrayList<CommentItem> items, CommentFragment listener,
                          long albumNo, long memberNo) {
        super(activity, resource, items);
        this.listener = listener;
        this.activity = activity;
        this.albumNo = albumNo;
        this.memberNo = memberNo;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        likeText = getContext().getString(R.string.like);
        unlikeText = getContext().getString(R.string.unlike);
    }

    /**
     * Holds the child views of one row, so a recycled row found through its tag skips the
     * findViewById lookups.
     */
    public class CommentViewHolder {
        public UrlSetableImageView stickerImage;
        public RoundedImageView profileThumbnail;
        public FontSettableTextView userName;
        public PholarTextView commentText;
        public FontSettableTextView timeText;
        public ImageView likeButton;
        public FontSettableTextView likeText;
        public View likeLayout;
        public FontSettableTextView likeCountText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder stored as the tag. Otherwise the holder comes back from the tag, and every field
        // below is rebound because the view may still show another comment.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_album_gallery_comment_row, null);
            holder = new CommentViewHolder();

            holder.profileThumbnail = (RoundedImageView) convertView.findViewById(R.id.profileThumbnail);
            holder.userName = (FontSettableTextView) convertView.findViewById(R.id.txtUserName);
            holder.timeText = (FontSettableTextView) convertView.findViewById(R.id.txtTime);
            holder.commentText = (PholarTextView) convertView.findViewById(R.id.txtComment);
            holder.stickerImage = (UrlSetableImageView) convertView.findViewById(R.id.stickerComment);
            holder.likeButton = (ImageView) convertView.findViewById(R.id.btnLikeComment);
            holder.likeText = (FontSettableTextView) convertView.findViewById(R.id.txtLikeComment);
            holder.likeLayout = convertView.findViewById(R.id.commentLikeLayout);
            holder.likeCountText = (FontSettableTextView) convertView.findViewById(R.id.commentSympathyCount);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        final CommentItem item = getItem(position);

        View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the edit field is visible, a tap on the picture or the name inserts an
                // "@name " mention instead of opening the profile; profileUserId must be a decimal
                // member number for parseLong.
                if (listener.isPreventEditVisible()) {
                    listener.appendText("@" + item.userName + " ");
                } else {
                    ScreenNavigator.openProfileDefault(activity, Long.parseLong(item.profileUserId));
                }
            }
        };

        // Reset to the default picture first, so that a recycled row does not show the previous
        // comment's picture while the new one loads.
        holder.profileThumbnail.setImageResource(R.drawable.common_noneprofile_ss);
        ImageLoader.load(holder.profileThumbnail, item.userProfileImage + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_ICON));

        holder.profileThumbnail.setOnClickListener(profileClickListener);
        holder.userName.setOnClickListener(profileClickListener);
        holder.userName.setText(item.userName);

        holder.likeCountText.setText(String.valueOf(item.sympathyCount));
        // A count of zero hides the number, and updateLikeState keeps the same rule when the count
        // changes.
        holder.likeCountText.setVisibility(item.sympathyCount == 0 ? View.GONE : View.VISIBLE);
        if (item.sympathy) {
            holder.likeText.setText(unlikeText);
            holder.likeButton.setSelected(true);
        } else {
            holder.likeText.setText(likeText);
            holder.likeButton.setSelected(false);
        }

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the state from before the tap, and the row flips at once
                // below. The callback runs only on failure (success false or a network error) and
                // passes that earlier state back, to restore the item and the row.
                requestSympathy(albumNo, memberNo, item.commentNo, item.sympathy, new CommentListRequest.CommentResultCallback() {
                    @Override
                    public void onResult(boolean currentStatus, JSONObject jsonObject) {
                        // 서버 오류가 발생할 경우, 이전 상태를 복구한다.
                        item.sympathy = currentStatus;
                        // Adds back the change made on the tap: if the comment was liked, the tap
                        // lowered the count, so 1 is added. For example, a comment liked with 3
                        // likes is left at false and 2 by the tap, and this restores true and 3.
                        item.sympathyCount += currentStatus ? 1 : -1;
                        // updateLikeState reads the shown count, which the tap also changed, so it
                        // restores the shown number in the same step; in the example above it
                        // reads 2 and shows 3.
                        updateLikeState(holder, currentStatus);
                        // A null body means a network error, so there is no code or message to
                        // show and the restore above is all that happens.
                        if (jsonObject == null) {
                            return;
                        } else {
                            try {
                                // Code 5006 gets the app's own comment_err_sympathy_mine text, and
                                // any other code shows the message sent by the server.
                                int errorCode = Integer.valueOf(jsonObject.getString("code"));
                                String message = errorCode == 5006 ?
                                        CommentAdapter.this.getContext().getString(R.string.comment_err_sympathy_mine) : jsonObject.getString("message");
                                ((BaseActivity) getContext()).showMessage(message);
                            } catch (JSONException e) {
                                // Nothing to do
                            }
                        }
                    }
                });
                // The local flip is chosen from the button's selected state, which getView and
                // updateLikeState keep equal to item.sympathy. The request above was already
                // queued with the earlier value, so its callback restores exactly the state from
                // before this flip.
                if (holder.likeButton.isSelected()) {
                    item.sympathy = false;
                    item.sympathyCount--;
                    updateLikeState(holder, false);
                } else {
                    item.sympathy = true;
                    item.sympathyCount++;
                    updateLikeState(holder, true);
                }
            }
        });

        // The like count opens LikeFragment for this comment. It passes the album, member and
        // comment numbers and the count as it stands now, including any local flip.
        holder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isComment", true);
                bundle.putLong("albumNo", albumNo);
                bundle.putLong("memberNo", memberNo);
                bundle.putLong("commentNo", item.commentNo);
                bundle.putInt("likeCount", item.sympathyCount);

                LikeFragment likeFragment = new LikeFragment();
                likeFragment.setArguments(bundle);
                activity.showFragment(likeFragment);
            }
        });

        // Only the "txt" and "stk" types are drawn; any other type hides both the text and the
        // sticker and leaves the name, time and like controls.
        if ("txt".equals(item.commentType)) {
            holder.commentText.setVisibility(View.VISIBLE);
            holder.stickerImage.setVisibility(View.GONE);

            // The trailing space is only shown: item.contents, which copy and modify read, keeps
            // the text (written back, it grew a space each time the row was drawn).
            if (item.mentions != null) {
                // Stores the mention-replaced text back into the item, so later copy and modify
                // work on the same text that is shown.
                item.contents = PostTextUtils.replaceMentionNicknames(item.contents, item.mentions);

                // Mention taps follow the same rule as profile taps: they append to the open edit
                // field, or else open that member's profile.
                SpannableString spannableString = PostTextUtils.linkMentionNicknames(item.contents + " ", item.mentions, new ResultListener() {
                    @Override
                    public void onResult(long memberNo, String nickName) {
                        if (listener.isPreventEditVisible()) {
                            listener.appendText("@" + nickName + " ");
                        } else {
                            ScreenNavigator.openProfileDefault(activity, memberNo);
                        }
                    }
                });

                holder.commentText.setText(spannableString);
            } else {
                holder.commentText.setText(item.contents + " ");
            }
        } else if ("stk".equals(item.commentType)) {
            holder.commentText.setVisibility(View.GONE);
            holder.stickerImage.setVisibility(View.VISIBLE);

            // item.stickerId must be a key of StickerMap.stickers, and the mapped value is used as
            // the drawable resource.
            holder.stickerImage.setImageResource(StickerMap.stickers.get(item.stickerId));
        } else {
            holder.commentText.setVisibility(View.GONE);
            holder.stickerImage.setVisibility(View.GONE);
        }

        // Applied on every bind, sticker rows included, where the text is hidden. A tag tap calls
        // the listener's onPause2 first and then opens the tag gallery, passing "end" and null as
        // the remaining arguments.
        holder.commentText.showHighlightedText(textColor, 1, new PholarTextView.OnTagClickListener() {
            @Override
            public void onTagClick(String tagName) {
                listener.onPause2();
                ScreenNavigator.openTagGalleryWithLog((BaseActivity) getContext(), tagName, "end", null);
            }
        });

        // Needed for the mention ClickableSpans to receive taps.
        holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());

        String timeString = DateUtils2.parseIsoDate(item.regTimeGmt);
        // A result that starts with '-' and is longer than two characters is replaced by the
        // one-minute-ago text. For example, "-10" is replaced, while "-1" is kept as it is.
        if (timeString.length() > 2 && timeString.charAt(0) == '-') {
            timeString = activity.getString(R.string.one_minute_ago);
        }
        holder.timeText.setText(timeString);

        // position is the index at bind time. The menu, and any delete it starts, use that index,
        // so it refers to this row's item only while the list is unchanged.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCommentMenu(position);
                return true;
            }
        });
        // Set on the text as well, so a long press on the comment body opens the same menu as a
        // press on the rest of the row.
        holder.commentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCommentMenu(position);
                return true;
            }
        });

        return convertView;
    }

    /**
     * 좋아요 개수 레이아웃 데이터를 업데이트한다. 버튼, 개수, 글자 변경을 포함한다.
     */
    private void updateLikeState(CommentViewHolder holder, boolean newStatus) {
        // Derives the new count from the number currently shown rather than from the item, so
        // callers keep item.sympathyCount in step separately. A decrement stops at zero: a shown
        // "1" with false becomes 0 and the number is hidden, while a shown "0" with false leaves
        // both the count and the label as they are.
        holder.likeButton.setSelected(newStatus);
        int sympathyCount = Integer.valueOf(holder.likeCountText.getText().toString());
        if (newStatus) {
            sympathyCount++;
            holder.likeText.setText(unlikeText);
        } else {
            if (sympathyCount > 0) {
                sympathyCount--;
                holder.likeText.setText(likeText);
            }
        }

        holder.likeCountText.setText(String.valueOf(sympathyCount));
        holder.likeCountText.setVisibility(sympathyCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 좋아요 API를 호출한다.
     */
    private void requestSympathy(long albumNo, long memberNo, long commentNo, final boolean currentStatus, final CommentListRequest.CommentResultCallback callback) {

        // The comment is identified by album, member and comment number, with "SYMPATHY" as the
        // fixed type argument. The current like state is not part of the URL; currentStatus only
        // travels to the callback.
        String url = PholarApiUrls.commentRecommendUrl(albumNo, memberNo, "SYMPATHY", commentNo);
        Logger.logVerbose("##", "url = " + url);

        AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.logVerbose("##", "response = " + jsonObject.toString());
                try {
                    // The callback runs only when success is false. A true result keeps the local
                    // flip, and a missing success key is only logged, which also leaves the flip
                    // in place.
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        if (callback != null) {
                            callback.onResult(currentStatus, jsonObject);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors pass a null body, which onResult handles as a restore
                // with no message.
                if (callback != null) {
                    callback.onResult(currentStatus, null);
                }
            }
        });

        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        // Queued on the shared Volley queue. Volley delivers the listeners later on the main
        // thread, after the tap handler has already flipped the row.
        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * Builds a menu for the comment at position from up to three entries, chosen by authorship and
     * album ownership. The viewer's own text comments get copy, modify and delete, and own
     * stickers get delete. On the viewer's own album, others' text comments get copy, report and
     * delete, and their stickers get delete. Elsewhere, others' text comments get copy and report.
     * Every other case shows no menu.
     */
    private void showCommentMenu(final int position) {
        final Context context = getContext();
        final CommentItem item = getItem(position);

        final PopupMenuDialog menu = new PopupMenuDialog(activity);
        // 복사
        final View.OnClickListener menuCopyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies item.contents, which lacks the trailing space that getView adds for
                // display.
                copyToClipboard(item.contents);
                menu.dismiss();
            }
        };

        // 수정
        final View.OnClickListener menuModifyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyCommentFragment modifyFragment = new ModifyCommentFragment();

                Bundle bundle = new Bundle();
                bundle.putString("body", item.contents);
                bundle.putString("boardId", listener.getReplyObjectId());
                bundle.putLong("albumNo", albumNo);
                bundle.putLong("commentNo", item.commentNo);
                modifyFragment.setArguments(bundle);
                modifyFragment.setListener(new ModifyCommentFragment.OnCommentModifiedListener() {
                    @Override
                    public void onCommentModified(CommentItem modifiedItem) {
                        // Finds the edited comment by commentNo and puts the returned item in at
                        // the same index, so the list order is kept. Only the first match is
                        // replaced, and when nothing matches the list stays as it was.
                        for (int i = 0; i < getCount(); i++) {
                            CommentItem turnedItem = getItem(i);
                            if (turnedItem.commentNo == modifiedItem.commentNo) {
                                remove(turnedItem);
                                insert(modifiedItem, i);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });

                activity.showFragment(modifyFragment);
                menu.dismiss();
            }
        };

        // 삭제
        final View.OnClickListener menuDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.comment_delete)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                // The album owner deletes any comment as "MANAGER". Otherwise the
                                // comment's author deletes as "USER". For any other viewer the
                                // dialog closes and nothing is sent.
                                if (listener.isMyAlbum()) {
                                    deleteComment(item, position, "MANAGER");
                                } else if (Long.parseLong(item.profileUserId) == LoginSession.getInstance().getMemberNo()) {
                                    deleteComment(item, position, "USER");
                                }
                                menu.dismiss();
                            }
                        }).show();
            }
        };

        // 신고
        final View.OnClickListener menuReportListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestReportInfo(item.commentNo);
                menu.dismiss();
            }
        };

        if (item.mine) { //내가 쓴거인경우
            if ("txt".equals(item.commentType)) {
                menu.addItem(context.getString(R.string.popup_menu_copy), menuCopyListener);
                menu.addItem(context.getString(R.string.popup_menu_modify), menuModifyListener);
                menu.addItem(context.getString(R.string.popup_menu_delete), menuDeleteListener);
                menu.show();
            } else if ("stk".equals(item.commentType)) {
                menu.addItem(context.getString(R.string.popup_menu_delete), menuDeleteListener);
                menu.show();
            }
        } else {
            // 내 앨범일 경우
            if (isMine()) {
                if ("txt".equals(item.commentType)) {
                    menu.addItem(context.getString(R.string.popup_menu_copy), menuCopyListener);
                    menu.addItem(context.getString(R.string.popup_menu_comment_report), menuReportListener);
                    menu.addItem(context.getString(R.string.popup_menu_delete), menuDeleteListener);
                    menu.show();
                } else if ("stk".equals(item.commentType)) {
                    menu.addItem(context.getString(R.string.popup_menu_delete), menuDeleteListener);
                    menu.show();
                }
            } else {
                if ("txt".equals(item.commentType)) {
                    menu.addItem(context.getString(R.string.popup_menu_copy), menuCopyListener);
                    menu.addItem(context.getString(R.string.popup_menu_comment_report), menuReportListener);
                    menu.show();
                }
            }
        }
    }

    private void copyToClipboard(String str) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("pholar_comment", str);
        clipboardManager.setPrimaryClip(clip);

        activity.showToast(getContext().getString(R.string.comment_copy), Toast.LENGTH_SHORT);
    }

    /**
     * True when the member number the adapter was built with is the logged-in member's;
     * showCommentMenu uses it to offer delete on other people's comments.
     */
    public boolean isMine() {
        return memberNo == LoginSession.getInstance().getMemberNo();
    }

    /**
     * 신고 안내 페이지를 호출한다.
     */
    private void requestReportInfo(final long commentNo) {
        // Asks the server for the report form data of this comment. openReportPage turns the reply
        // into a page to open, and request errors are dropped without any message.
        String url = PholarApiUrls.reportTagCommentUrl(listener.getReplyObjectId(), commentNo);
        // 0: Volley GET
        AuthJsonRequest request = new AuthJsonRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                openReportPage(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }

    private void openReportPage(JSONObject jsonObject) {
        try {
            // Every field read below must be present: a missing key throws JSONException, which
            // the catch logs, and no page opens.
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                JSONObject resultField = jsonObject.getJSONObject("result");
                String reportUrl = resultField.getString("reportUrl");
                String itemSvcCd = resultField.getString("itemSvcCd");
                String itemVirtualSvcCd = resultField.getString("itemVirtualSvcCd");
                String itemType = resultField.getString("itemType");
                String itemDt = resultField.getString("itemDt");
                String itemWriterId = resultField.getString("itemWriterId");
                String itemEncyptWriterId = resultField.getString("itemEncyptWriterId");
                String itemId = resultField.getString("itemId");
                String itemWriterNick = resultField.getString("itemWriterNick");
                String itemTitle = resultField.getString("itemTitle");

                String itemCateId = "";
                String itemCateName = "";

                // 배열을 순회하며 itemCateLevel이 0인 객체를 찾는다.
                String levelKey = "itemCateLevel";
                // Takes the first category whose itemCateLevel is 0. If there is none, the id and
                // name stay empty strings and are still sent, and itemCateLevel is always sent as
                // 0.
                JSONArray categoryArray = resultField.getJSONArray("category");
                JSONObject targetObject = null;
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject category = categoryArray.getJSONObject(i);
                    int level = category.getInt(levelKey);
                    if (level == 0) {
                        targetObject = category;
                        break;
                    }
                }
                if (targetObject != null) {
                    String categoryName = "itemCateName";
                    String categoryId = "itemCateId";
                    itemCateName = targetObject.getString(categoryName);
                    itemCateId = targetObject.getString(categoryId);
                }

                // Adds each value as a query parameter to the reportUrl the server returned,
                // followed by a return URL, a fixed mode value and the app's language.
                Uri.Builder builder = Uri.parse(reportUrl).buildUpon();
                builder.appendQueryParameter("itemSvcCd", itemSvcCd);
                builder.appendQueryParameter("itemVirtualSvcCd", itemVirtualSvcCd);
                builder.appendQueryParameter("itemType", itemType);
                builder.appendQueryParameter("itemId", itemId);
                builder.appendQueryParameter("itemTitle", itemTitle);
                builder.appendQueryParameter("itemCateId", itemCateId);
                builder.appendQueryParameter("itemCateName", itemCateName);
                builder.appendQueryParameter("itemCateLevel", String.valueOf(0));
                builder.appendQueryParameter("itemWriterId", itemWriterId);
                builder.appendQueryParameter("itemEncyptWriterId", itemEncyptWriterId);
                builder.appendQueryParameter("itemWriterNick", itemWriterNick);
                builder.appendQueryParameter("itemDt", itemDt);
                String retUrl = "pholar://closeWebview?version=1";
                builder.appendQueryParameter("retUrl", retUrl);
                String m = "rprtMobileFrmApp";
                builder.appendQueryParameter("m", m);
                String locale = "locale";
                String localeValue = LocaleSettings.getLanguageOrDefault();
                builder.appendQueryParameter(locale, localeValue);

                String requestUrl = builder.toString();
                // Injects the login session cookie for the service domain before the page is
                // opened.
                NeoIdSdkManager.injectSessionCookie(activity, ".service.example");
                NoticeHelper.openUrl(activity, requestUrl);
            } else {
                // A failed result shows the server's message as a toast.
                String message = jsonObject.getString("message");
                activity.showToast(message, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 댓글 삭제를 요청한다.
     */
    private void deleteComment(CommentItem item, final int position, String userType) {
        String boardId = listener.getReplyObjectId();
        // The delete URL takes the board id from the listener, the logged-in member number rather
        // than this adapter's memberNo, the item, and the role chosen in the confirmation dialog.
        String url = PholarApiUrls.deleteTagCommentUrl(boardId, MainApplication.getLoginManager().getMemberNo(), item, userType);
        // 1: Volley POST
        activity.requestJson(1, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleDeleteResponse(jsonObject, position);
            }
        });
    }

    private void handleDeleteResponse(JSONObject jsonObject, int position) {
        try {
            boolean success = jsonObject.getBoolean("success");
            if (!success) {
                String message = jsonObject.getString("message");
                activity.showToast(message, Toast.LENGTH_SHORT);
                return;
            }
            // Removes the item at the position captured when the menu opened, then asks the
            // listener to refresh the header.
            CommentItem item = getItem(position);
            remove(item);
            notifyDataSetChanged();
            listener.refreshHeader();

        } catch (JSONException e) {
            // Nothing to do
        }
    }

}
