/*
 * Drives the comment list on a post's detail page. It keeps an in-memory list of CommentItem
 * objects and builds one row per item, showing avatar, name, text or sticker, time and like count.
 * Each row's holder handles taps on the avatar and name, toggles a like, opens the like list, and
 * opens a long-press menu with copy, edit, delete or report depending on who the viewer is. Server
 * calls go through the activity's request helpers or the shared Volley queue. Results and taps are
 * posted as maps to the app event bus through sendLog.
 */
package com.naver.android.pholar.endpage;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.makeramen.RoundedImageView;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.CommentListRequest;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.AnalyticsEvents;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.PopupMenuDialog;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.tag.PholarTextView;
import com.naver.android.pholar.sticker.StickerMap;
import com.naver.android.pholar.util.ClipboardHelper;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.navernotice.NoticeHelper;
import com.nhn.android.neoid.NeoIdSdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndCommentRecyclerViewAdapter extends RecyclerView.Adapter<EndCommentRecyclerViewAdapter.EndCommentListViewHolder> {

    /**
     * Every holder adds its ButterKnife Unbinder here when created, so the set grows with each
     * created row view.
     */
    Set<Unbinder> unbinders;
    /**
     * Backing list for the adapter, in display order. It is changed only through clear, addItem
     * and the live list returned by getItems.
     */
    List<CommentItem> items;
    BaseActivity activity;
    /**
     * Post number, sent with every like, delete and report request built below.
     */
    long postNo;
    /**
     * Member number of the post's owner. The menu and the delete dialog compare it with the
     * logged-in member to decide whether the viewer owns the post.
     */
    long memberNo;

    private boolean enabled = false;

    public EndCommentRecyclerViewAdapter(BaseActivity activity, long postNo, long memberNo) {
        this.activity = activity;
        unbinders = new HashSet<>();
        items = new ArrayList<>();
        this.postNo = postNo;
        this.memberNo = memberNo;
    }

    /**
     * Every row uses the same layout. viewType is ignored.
     */
    @Override public EndCommentListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_with_recommend_listview_item, parent, false);
        return new EndCommentListViewHolder(itemView);
    }

    /**
     * The adapter's postNo and memberNo are passed along, which bind captures for its click
     * handlers.
     */
    @Override public void onBindViewHolder(EndCommentListViewHolder holder, int position) {
        holder.bind(position, postNo, memberNo);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Only empties the list. It calls no notify method, so the view refresh is up to the caller.
     */
    public void clear() {
        items.clear();
    }

    public List<CommentItem> getItems() {
        return items;
    }

    /**
     * Returns false and inserts nothing if any item already has the same commentNo. For example,
     * adding comment 17 twice leaves one copy. position must be between 0 and the list size, or
     * ArrayList.add throws. No notify method is called here.
     */
    public boolean addItem(CommentItem item, int position) {
        for (CommentItem commentItem: items) {
            if (commentItem.commentNo == item.commentNo)
                return false;
        }

        items.add(position, item);
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the like button's selected state and changes the count shown in the row by one. Only
     * the views change, not the CommentItem. For example, with text "3" and enabled true, the
     * count becomes 4 and the label becomes unlike. With "0" and enabled false, the count stays 0
     * and the label is left unchanged.
     */
    public void updateLikeState(boolean enabled, EndCommentListViewHolder viewHolder) {
        viewHolder.ivLikeCommentBtn.setSelected(enabled);
        // The current count is read back from the TextView, so the text must be a plain integer or
        // Integer.valueOf throws.
        int count = Integer.valueOf((viewHolder.tvCommentSympathyCount.getText().toString()));
        if (enabled) {
            count++;
            viewHolder.tvLikeComment.setText(activity.getString(R.string.unlike));
        } else if (count > 0) {
            count--;
            viewHolder.tvLikeComment.setText(activity.getString(R.string.like));
        }

        viewHolder.tvCommentSympathyCount.setText(String.valueOf(count));
        // A zero count is hidden, not shown as "0", the same rule bind uses.
        viewHolder.tvCommentSympathyCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Inner class, so each holder reads the adapter's items, activity, postNo and memberNo
     * directly.
     */
    class EndCommentListViewHolder extends RecyclerView.ViewHolder {
        Unbinder unbinder;

        @BindView(R.id.profileThumbnail) RoundedImageView ivProfileThumb;
        @BindView(R.id.txtUserName) TextView tvUserName;
        @BindView(R.id.comment_listview_row_txtComment) PholarTextView tvCommentBody;
        @BindView(R.id.txtTime) TextView tvCreateTime;
        @BindView(R.id.commentLikeLayout) LinearLayout commentLikeLayout;
        @BindView(R.id.commentSympathyCount) TextView tvCommentSympathyCount;
        @BindView(R.id.txtLikeComment) TextView tvLikeComment;
        @BindView(R.id.btnLikeComment) ImageView ivLikeCommentBtn;
        @BindView(R.id.comment_listview_row_stickerComment) UrlSetableImageView stickerComment;


        /**
         * Item this row shows, set by bind. Every click handler reads from it, so a handler used
         * before the first bind would see null.
         */
        CommentItem comment;

        public EndCommentListViewHolder(View itemView) {
            super(itemView);
            // Binding happens once per created row view. The Unbinder is kept both on the holder
            // and in the adapter's set.
            unbinder = ButterKnife.bind(this, itemView);
            unbinders.add(unbinder);
        }

        /**
         * One entry point for the four clickable views. The view id chooses the action, and the
         * avatar and name share one branch.
         */
        @OnClick({R.id.profileThumbnail, R.id.txtUserName, R.id.commentLikeLayout, R.id.commentSympathyCount})
        void onClick(View view) {
            switch (view.getId()) {
                case R.id.commentLikeLayout:
                    toggleLike();
                    break;

                case R.id.commentSympathyCount:
                    showLikeList();
                    break;

                case R.id.txtUserName:
                case R.id.profileThumbnail:
                    Map<String, Object> param = new HashMap<String, Object> ();
                    // The mention text is built as "@" plus the user name plus a trailing space,
                    // e.g. "@mina ". profileUserId must parse as a long or this branch throws.
                    param.put("mention", "@" + comment.userName + " ");
                    param.put("member_no", Long.parseLong(comment.profileUserId));
                    // The event name here is the decimal string of the txtUserName resource id,
                    // and it is used for avatar taps too.
                    sendLog(String.valueOf(R.id.txtUserName), param);
                    break;

                default:
            }
        }

        /**
         * Opens the like list fragment for this comment. The post number travels under the key
         * "picNo", and the like count passed is the one stored in the model.
         */
        private void showLikeList() {
            Bundle args = new Bundle();
            args.putBoolean("isComment", true);
            args.putLong("picNo", postNo);
            args.putLong("memberNo", memberNo);
            args.putLong("commentNo", comment.commentNo);
            args.putInt("likeCount", comment.sympathyCount);

            LikeFragment likeFragment = new LikeFragment();
            likeFragment.setArguments(args);

            activity.showFragment(likeFragment);
        }

        /**
         * Sends the like request with the value before the toggle, then flips the model at once
         * without waiting for the reply. For example, sympathy false with count 2 sends false,
         * logs a like click, then sets true and 3.
         */
        private void toggleLike() {
            // The click code is chosen from the model's sympathy flag, while the local flip below
            // goes by the button's selected state.
            StatLogger.logClick(comment.sympathy ? NClicks.END_COMMENT_UNLIKE: NClicks.END_COMMENT_LIKE);

            // 코멘트 공감 기록 요청
            requestSympathy(postNo, memberNo, comment.commentNo, comment.sympathy, new CommentListRequest.CommentResultCallback() {
                        @Override
                        public void onResult(boolean sympathy, JSONObject error) {

                            // This callback runs only on failure, meaning a reply with success
                            // false or a network error. It logs "esc" with the value that was sent
                            // and the row's current adapter position.
                            Map<String, Object> param = new HashMap<>();
                            param.put("sympathy", sympathy);
                            param.put("position", getAdapterPosition());

                            sendLog("esc", param);

                            // A network error arrives with a null error object, so it is logged
                            // but shows no message.
                            if (error == null)
                                return;

                            try {
                                String message;
                                // error is the full failed reply, so code and message come from
                                // its top level. A JSONException here just ends the handler
                                // silently.
                                int errorCode = Integer.valueOf(error.getString("code"));
                                if (errorCode == 5006) { // 자신의 글
                                    message = activity.getString(R.string.comment_err_sympathy_mine);
                                } else {
                                    message = error.getString("message");
                                }
                                activity.showMessage(message);
                            } catch (JSONException e) {
                            }
                        }
            });

            Map<String, Object> param = new HashMap<> ();
            // The button's selected state decides the direction. With the model already flipped by
            // bind, the two agree unless the views changed in between.
            if (ivLikeCommentBtn.isSelected()) {
                comment.sympathy = false;
                comment.sympathyCount--;
                param.put("sympathy", false);
            } else {
                comment.sympathy = true;
                comment.sympathyCount++;
                param.put("sympathy", true);
            }

            param.put("commentNo", comment.commentNo);
            sendLog("esc", param);
        }

        /**
         * Fills every view from items[position] and sets this bind's click handlers. Each view is
         * reset on both branches so a recycled row keeps nothing from its earlier item.
         */
        private void bind(final int position, final long postNo, final long memberNo) {
            // A negative position, such as RecyclerView's no-position value of -1, leaves the row
            // as it was.
            if (position < 0)
                return;

            comment = items.get(position);

            // The placeholder is set before the async load, so a recycled row does not show the
            // previous user's picture while the new one loads.
            ivProfileThumb.setImageResource(R.drawable.common_noneprofile_ss);
            // The thumbnail URL is the stored profile image URL with the profile-icon suffix
            // appended.
            ImageLoader.load(ivProfileThumb,
                    comment.userProfileImage + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_ICON));

            tvUserName.setText(comment.userName);
            tvCommentSympathyCount.setText(String.valueOf(comment.sympathyCount));
            tvCommentSympathyCount.setVisibility(comment.sympathyCount == 0 ? View.GONE : View.VISIBLE);

            if (comment.sympathy) {
                tvLikeComment.setText(activity.getString(R.string.unlike));
                ivLikeCommentBtn.setSelected(true);
            } else {
                tvLikeComment.setText(activity.getString(R.string.like));
                ivLikeCommentBtn.setSelected(false);
            }

            if ("txt".equals(comment.commentType)) { // 메시지 표시
                tvCommentBody.setVisibility(View.VISIBLE);
                stickerComment.setVisibility(View.GONE);

                // memberNo -> @nickname
                // With mentions, member numbers in the text become nicknames, and the mention
                // spans log eecnc when clicked; the trailing space is only shown, not kept in
                // comment.contents, which modify reads.
                if (comment.mentions != null) {
                    // This overwrites comment.contents in the model itself, so the replaced text
                    // is what is kept in the item from then on.
                    comment.contents = PostTextUtils.replaceMentionNicknames(comment.contents, comment.mentions);
                    SpannableString ss = PostTextUtils.linkMentionNicknames(comment.contents + " ", comment.mentions, new ResultListener() {
                        @Override
                        public void onResult(long memberNo, String nickName) {
                            Map<String, Object> param = new HashMap<>();
                            param.put("nick_name", "@" + nickName + " ");
                            param.put("member_no", memberNo);

                            sendLog("eecnc", param);
                        }
                    });
                    tvCommentBody.setText(ss);
                } else {
                    // Without mentions, surrounding whitespace is trimmed for display only.
                    tvCommentBody.setText(comment.contents.trim());
                }
            } else if ("stk".equals(comment.commentType)) { // 스티커 표시
                tvCommentBody.setVisibility(View.GONE);
                stickerComment.setVisibility(View.VISIBLE);
                // The drawable id comes from the sticker map keyed by stickerId.
                stickerComment.setImageResource(StickerMap.stickers.get(comment.stickerId));
            } else { // 다른 댓글 유형
                tvCommentBody.setVisibility(View.GONE);
                stickerComment.setVisibility(View.GONE);
            }

            // Runs after every comment type, so tag links are applied to whatever text the body
            // now holds.
            tvCommentBody.showHighlightedText(-12500926, 1, new PholarTextView.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    // Built by hand as JSON. For example, memberNo 7 and postNo 42 give
                    // {"picMemberNo":7,"postNo":42}.
                    String desc = "{\"picMemberNo\":" + memberNo + ",\"postNo\":" + postNo + "}";
                    sendLog("ehk", null);
                    ScreenNavigator.openTagGalleryWithLog(activity, tag, "end", desc);
                }
            });

            // The body text and the whole row both open the same menu with the position captured
            // at this bind. Returning true marks the long press as handled.
            tvCommentBody.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsMenu(comment, position);
                    return true;
                }
            });

            // Needed for the mention and tag spans in the body to react to taps.
            tvCommentBody.setMovementMethod(LinkMovementMethod.getInstance());

            String viewDate = DateUtils2.parseIsoDate(comment.regTimeGmt);
            // A formatted date that starts with a minus sign and is longer than two characters is
            // shown as the one-minute-ago string instead.
            if (viewDate.length() > 2 && viewDate.charAt(0) == '-') {
                viewDate = activity.getString(R.string.one_minute_ago);
            }

            tvCreateTime.setText(viewDate);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsMenu(comment, position);
                    return true;
                }
            });
        }

        /**
         * Menu policy. The author gets copy, edit and delete on text, and delete on stickers. The post
         * owner gets copy, report and delete on text, and delete on stickers. Anyone else gets
         * copy and report on text only. No other case shows a menu, though the click is still
         * logged.
         */
        private void showOptionsMenu(final CommentItem item, final int position) {
            // The click is logged before the menu policy is checked, so it is counted even when no
            // menu appears.
            StatLogger.logClick(NClicks.END_COMMENT_OPTION);

            final PopupMenuDialog popupMenu = new PopupMenuDialog(activity);

            // Copies the model's contents, which for a mentioned comment already holds the
            // nickname text.
            View.OnClickListener copy = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    StatLogger.logClick(NClicks.END_COMMENT_COPY);
                    ClipboardHelper.copy(activity, 0, item.contents);
                    popupMenu.dismiss();
                }
            };

            // Opens the edit fragment with the current text and the post and comment keys. A saved
            // edit only sends an analytics event here, and the list item is not updated.
            View.OnClickListener modify = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    StatLogger.logClick(NClicks.END_COMMENT_MODIFY);
                    CommentModifyFragment fragment = new CommentModifyFragment();

                    Bundle args = new Bundle();
                    args.putString("body", item.contents);
                    args.putLong("picNo", postNo);
                    args.putLong("memberNo", memberNo);
                    args.putLong("commentNo", item.commentNo);
                    fragment.setArguments(args);
                    fragment.setListener(new CommentModifyFragment.CommentModifyListener() {
                        @Override
                        public void onCommentModified(CommentItem commentItem) {
                            AnalyticsEvents.sendCommentEvent(postNo, commentItem);
                        }
                    });
                    activity.showFragment(fragment);
                    popupMenu.dismiss();
                }
            };

            // Asks for confirmation first. The request goes out only from the positive button.
            View.OnClickListener delete = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    StatLogger.logClick(NClicks.END_COMMENT_DELETE);

                    new MaterialDialog.Builder(activity)
                            .content(R.string.comment_delete)
                            .positiveText(R.string.delete)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    // Mode is USER when the comment's profileUserId matches the
                                    // logged-in member, otherwise MANAGER when the viewer owns the
                                    // post. For anyone else no request is sent, but the popup
                                    // still closes.
                                    int pos = position;
                                    String mode;

                                    // client는 comment의 profileUserId와 MemberNo 비교
                                    if (Long.parseLong(item.profileUserId) == LoginSession.getInstance().getMemberNo()) {
                                        mode = "USER";
                                        deleteComment(item, pos, mode);
                                    } else {
                                        // 현재 사용자가 게시글 작성자
                                        if (memberNo == LoginSession.getInstance().getMemberNo()) {
                                            mode = "MANAGER";
                                            deleteComment(item, pos, mode);
                                        }
                                    }

                                    // Closes the popup whether or not a delete was sent.
                                    popupMenu.dismiss();
                                }
                            })
                            .show();
                }
            };

            View.OnClickListener report = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    StatLogger.logClick(NClicks.END_COMMENT_REPORT);
                    requestReport(item.commentNo);
                    popupMenu.dismiss();
                }
            };

            // Authorship is decided here by item.mine, while the delete dialog decides it by
            // comparing profileUserId.
            if (item.mine) { // 본인 글에 대한 메뉴 정책
                if ("txt".equals(item.commentType)) {
                    popupMenu.addItem(activity.getString(R.string.popup_menu_copy), copy);
                    popupMenu.addItem(activity.getString(R.string.popup_menu_modify), modify);
                    popupMenu.addItem(activity.getString(R.string.popup_menu_delete), delete);
                    popupMenu.show();
                } else if ("stk".equals(item.commentType)) {
                    popupMenu.addItem(activity.getString(R.string.popup_menu_delete), delete);
                    popupMenu.show();
                }
            } else {
                if (memberNo == LoginSession.getInstance().getMemberNo()) { // 남의 글에 대한 메뉴 정책 (게시글 작성자)
                    if ("txt".equals(item.commentType)) {
                        popupMenu.addItem(activity.getString(R.string.popup_menu_copy), copy);
                        popupMenu.addItem(activity.getString(R.string.popup_menu_comment_report), report);
                        popupMenu.addItem(activity.getString(R.string.popup_menu_delete), delete);
                        popupMenu.show();
                    } else if ("stk".equals(item.commentType)) {
                        popupMenu.addItem(activity.getString(R.string.popup_menu_delete), delete);
                        popupMenu.show();
                    }
                } else { // 껍데기사용자로 타인 게시글에 대한 댓글 메뉴
                    if ("txt".equals(item.commentType)) {
                        popupMenu.addItem(activity.getString(R.string.popup_menu_copy), copy);
                        popupMenu.addItem(activity.getString(R.string.popup_menu_comment_report), report);
                        popupMenu.show();
                    }
                }
            }
        }

        /**
         * Wraps the event in a map with key "event" and merges param over it, so a param key named
         * "event" would replace the name. A null param sends the event name alone.
         */
        private void sendLog(String event, Map<String, Object> param) {
            Map<String, Object> data = new HashMap<>();
            data.put("event", event);
            if (param != null) {
                data.putAll(param);
            }

            activity.getApp().getEventBus().post(data);
        }


        // 댓글 삭제
        private void deleteComment(final CommentItem cmt, final int position, String mode) {
            // POSTs the delete with the post, its owner, the logged-in member, the comment and the
            // mode. position is passed in but not used by the request.
            String url = PholarApiUrls.deleteCommentUrl(postNo, memberNo,
                    MainApplication.getLoginManager().getMemberNo(), cmt, mode);

            activity.requestJson(Request.Method.POST, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleDeleteResponse(response);
                }
            });

        }

        /**
         * On success it reads result.count.total and result.comment.commentNo and reports them to
         * analytics. It does not remove the item from the list. A missing field ends in the catch
         * with nothing reported.
         */
        private void handleDeleteResponse(JSONObject response) {
            JSONObject result = null;

            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    result = response.getJSONObject("result");
                    JSONObject count = result.getJSONObject("count");
                    long commentTotalCount = count.getLong("total");

                    JSONObject comment = result.getJSONObject("comment");
                    long commentNo = comment.getLong("commentNo");

                    // The total is narrowed to int for the analytics call.
                    AnalyticsEvents.sendReplyCountEvent(postNo, (int) commentTotalCount, commentNo);

                } else {
                    String message = response.getString("message");
                    // On failure the server's message is shown as a short toast.
                    activity.showToast(message, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * GET through an authenticated request on the shared Volley queue. A network error is only
         * printed, so the user gets no feedback.
         */
        private void requestReport(long commentNo) {
            String url = PholarApiUrls.reportCommentUrl(postNo, memberNo, commentNo);

            AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleReportResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
            VolleyManager.getRequestQueue().add(jsonRequest);
        }

        /**
         * Turns the server's report data into a report page URL and opens it in the app's web
         * view. Every item field is read with getString, so any missing one aborts the whole
         * report, with only a stack trace printed.
         */
        private void handleReportResponse(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    JSONObject result = response.getJSONObject("result");
                    String fullReportUrl = result.getString("reportUrl");
                    String itemSvcCd = result.getString("itemSvcCd");
                    String itemVirtualSvcCd = result.getString("itemVirtualSvcCd");
                    String itemType = result.getString("itemType");
                    String itemDt = result.getString("itemDt");
                    String itemWriterId = result.getString("itemWriterId");
                    String itemEncyptWriterId = result.getString("itemEncyptWriterId");
                    String itemId = result.getString("itemId");
                    String itemWriterNick = result.getString("itemWriterNick");
                    String itemTitle = result.getString("itemTitle");

                    String itemCateName = "";
                    String itemCateId = "";

                    // first category whose itemCateLevel is 0
                    JSONArray categories = result.optJSONArray("category");
                    JSONObject category = null;
                    // Picks the first category whose itemCateLevel is 0. With levels [2, 0, 1],
                    // index 1 is used. With no match or no array, the name and id stay empty.
                    for (int i = 0; categories != null && i < categories.length(); i++) {
                        category = categories.getJSONObject(i);
                        if (category.getInt("itemCateLevel") == 0)
                            break;

                        // Reset on a non-match, so after the loop category is non-null only when a
                        // level-0 entry was found.
                        category = null;
                    }

                    if (category != null) {
                        itemCateName = category.getString("itemCateName");
                        itemCateId = category.getString("itemCateId");
                    }

                    // The query parameters are appended to the server's base URL in this fixed
                    // order, encoded by Uri.Builder.
                    Uri.Builder builder = Uri.parse(fullReportUrl).buildUpon();
                    builder.appendQueryParameter("itemSvcCd", itemSvcCd);
                    builder.appendQueryParameter("itemVirtualSvcCd", itemVirtualSvcCd);
                    builder.appendQueryParameter("itemType", itemType);
                    builder.appendQueryParameter("itemId", itemId);
                    builder.appendQueryParameter("itemTitle", itemTitle);
                    builder.appendQueryParameter("itemCateId", itemCateId);
                    builder.appendQueryParameter("itemCateName", itemCateName);
                    // The level is always sent as 0, matching the category chosen above.
                    builder.appendQueryParameter("itemCateLevel", String.valueOf(0));
                    builder.appendQueryParameter("itemWriterId", itemWriterId);
                    builder.appendQueryParameter("itemEncyptWriterId", itemEncyptWriterId);
                    builder.appendQueryParameter("itemWriterNick", itemWriterNick);
                    builder.appendQueryParameter("itemDt", itemDt);
                    // Return URL in the app's own scheme that the report page is given to go back
                    // to.
                    builder.appendQueryParameter("retUrl", "pholar://closeWebview?version=1");
                    builder.appendQueryParameter("m", "rprtMobileFrmApp");
                    builder.appendQueryParameter("locale", LocaleSettings.getLanguageOrDefault());

                    fullReportUrl = builder.toString();

                    // The session cookie is injected for that domain before the page is opened, so
                    // it is there for the first load.
                    NeoIdSdkManager.injectSessionCookie(activity, ".photoapp.example");
                    NoticeHelper.openUrl(activity, fullReportUrl);

                } else {
                    String message = response.getString("message");
                    activity.showToast(message, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Sends the like toggle. callback is called only when the reply has success false, with
         * the whole reply, or on a network error, with null. A successful reply calls nothing.
         */
        private void requestSympathy(long picNo, long memberNo, long commentNo, final boolean sympathy,
                                     final CommentListRequest.CommentResultCallback callback) {
            String url = PholarApiUrls.commentRecommendUrl(picNo, memberNo, "SYMPATHY", commentNo);
            activity.requestJson(url,
                    new Response.Listener<JSONObject>() {
                        @Override public void onResponse(JSONObject response) {
                            try {
                                boolean success =  response.getBoolean("success");
                                // A reply without a "success" field throws JSONException and is
                                // only printed, so the callback is skipped.
                                if (!success && callback != null) {
                                    callback.onResult(sympathy, response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                // Passes the same pre-toggle sympathy value that was sent, so the
                                // callback logs what was requested.
                                callback.onResult(sympathy, null);
                            }
                        }
                    }
            );
        }
    }
}
