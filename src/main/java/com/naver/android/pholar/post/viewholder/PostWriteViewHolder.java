/*
 * Header holder of the post editor list. It hosts the main body editor, the location row and the
 * blog share toggle, and reports user actions as HashMap events posted on the application event
 * bus. The constructor restores the body text and wires the editor listeners, then announces the
 * editor view with "ewv". bind later restores location and selection state from the shared
 * PostInfoManager singleton. setLocation writes into that singleton as well as the views, keeping
 * the row and the shared post state in step.
 */
package com.naver.android.pholar.post.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.post.HighlightEditText;
import com.naver.android.pholar.post.PostDataBinder;
import com.naver.android.pholar.post.PostListAdapter;
import com.naver.android.pholar.post.PostLocation;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.drag.DragHolder;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 포스트 작성유도 메시지 컨테이너
 */
public class PostWriteViewHolder extends RecyclerView.ViewHolder implements DragHolder {
    //-------------------------------------------------------
    //  Constant variable definition
    //-------------------------------------------------------
    private final String logTag = PostWriteViewHolder.class.getSimpleName();

    //-------------------------------------------------------
    //  View declaration
    //-------------------------------------------------------
    @BindView(R.id.post_gps_layout)                 ViewGroup mGpsLayout;
    /**
     * Filled during ButterKnife.bind. The GPS layout, remove-location and share views route their
     * clicks to onClick.
     */
    @BindView(R.id.post_icon_gps_image_view)        ImageView mGpsImgView;
    @BindView(R.id.post_remove_location_image_view) ImageView mRemoveGpsImgView;
    @BindView(R.id.post_location_text_view)         TextView mLocationTextView;
    @BindView(R.id.post_highlight_edit_text)        HighlightEditText mMainWriteEditText;
    @BindView(R.id.post_share_blog_view)            ImageView mpostShareBlogImgView;

    //-------------------------------------------------------
    //  Object declaration
    //-------------------------------------------------------
    private PostListAdapter.OnItemKeyListener keyListener;
    /**
     * Taken from itemView in the constructor and used for colors and strings.
     */
    private final Context context;
    private boolean locationRemoved;        // gps 주소를 삭제하였는지 여부를 구분할 boolean값


    //constructor
    public PostWriteViewHolder(View itemView, PostListAdapter.OnItemKeyListener listener) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        // Assigned before setupEditor, which already needs it for the hashtag color.
        context = itemView.getContext();
        this.keyListener = listener;
        // The editor listeners are in place before registerView hands the editor view out with
        // "ewv".
        setupEditor();

        registerView();
    }

    public void bind(final PostDataBinder lsner) {
        // restore location info
        if (PostInfoManager.getInstance().location != null) {
            // Only a non-null stored location is restored. The row shows its address, the binder
            // receives the place, and the coordinates are copied into picLatitude and
            // picLongitude. With no stored location, the row keeps its current state.
            setLocation(PostInfoManager.getInstance().location);
            lsner.restorePlace(PostInfoManager.getInstance().location);
            PostInfoManager.getInstance().picLatitude = PostInfoManager.getInstance().location.latitude;
            PostInfoManager.getInstance().picLongitude = PostInfoManager.getInstance().location.longitude;
            locationRemoved = false;
        }

        // Marks share buttons as selected for the entries recorded in the manager's view array.
        updateSelectedState(PostInfoManager.getInstance().getViewArray());
    }


    //-------------------------------------------------------
    //  Initialize view
    //-------------------------------------------------------
    private void registerView() {
        Map map = new HashMap();
        map.put("event", "ewv");
        map.put("view", mMainWriteEditText);
        MainApplication.getInstance().getEventBus().post(map);
    }

    private void setupEditor() {
        // A null or empty stored body leaves the editor untouched. Otherwise mention spans are
        // built, hashtag spans are colored, and the cursor is placed after the last character.
        if (PostInfoManager.getInstance().body != null) {
            if (PostInfoManager.getInstance().body.length() > 0) {
                SpannableString spannableString = PostTextUtils.applyMentionSpans(PostInfoManager.getInstance().body);
                PostTextUtils.applyHashtagSpans(spannableString, context.getResources().getColor(R.color.point_color_post), null);
                mMainWriteEditText.setText(spannableString);
                mMainWriteEditText.setSelection(mMainWriteEditText.length());
            }
        }

        // Called by the editor when the body exceeds its limit; it posts "est" with the
        // exceeded-alert message.
        mMainWriteEditText.setValidationChecker(new HighlightEditText.ValidationChecker() {
            @Override
            public void onExceeded() {
                Map map = new HashMap();
                map.put("event", "est");
                map.put("msg", itemView.getContext().getString(R.string.post_exceeded_alert));
                MainApplication.getInstance().getEventBus().post(map);
            }
        });

        // mention key 리스너를 바인딩 합니다.
        mMainWriteEditText.setMentionKeyListener(new HighlightEditText.MentionKeyListener() {
            @Override
            public void onMentionStarted() {

                // Starting a mention posts "eml" with the editor view and update true. Canceling
                // or ending a mention posts "eml" with remove true.
                Map options = new HashMap();
                options.put("show_view", mMainWriteEditText);
                options.put("update", true);
                sendEvent("eml", options);
            }

            @Override
            public void onMentionCanceled() {
                Map options = new HashMap();
                options.put("remove", true);
                sendEvent("eml", options);
            }

            @Override
            public void onMentionEnded() {
                Map options = new HashMap();
                options.put("remove", true);
                sendEvent("eml", options);
            }
        });

        // tag change event
        mMainWriteEditText.setOnTagModeChangeListener(new HighlightEditText.OnTagModeChangeListener() {
            // Mode changes post "etm" with both "tagmode" and "tag"; plain query changes post only
            // "tag".
            @Override
            public void onTagModeChanged(boolean mode, String query) {
                Map map = new HashMap();
                map.put("event", "etm");
                map.put("tagmode", mode);
                map.put("tag", query);
                MainApplication.getInstance().getEventBus().post(map);
            }

            @Override
            public void onTagChanged(String query) {
                Map map = new HashMap();
                map.put("event", "etm");
                map.put("tag", query);
                MainApplication.getInstance().getEventBus().post(map);
            }
        });

        mMainWriteEditText.setOnBackKeyDownPreIme(new HighlightEditText.BackKeyListener() {
            @Override
            public boolean onBackKeyDown(int keyCode, KeyEvent event) {
                // Back presses seen before the input method are passed to the adapter's key
                // listener. Its return value decides whether the editor consumes the key.
                return keyListener.onKey(keyCode, event);
            }
        });

        mMainWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change posts "eml" with update true. The watcher is added after the
                // body is restored, so that initial setText posts nothing here.
                Map options = new HashMap();
                options.put("update", true);
                sendEvent("eml", options);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Same event map as the item holder's sendEvent, but without a "postinfo" entry. paramMap
     * entries are added after "event" and can replace it.
     */
    private void sendEvent(String event, Map<String, Object> paramMap) {
        Map map = new HashMap();
        map.put("event", event);
        if (paramMap != null) {
            map.putAll(paramMap);
        }
        MainApplication.getInstance().getEventBus().post(map);
    }

    /**
     * 장소정보창 노출여부의 전환과 주소표시
     *
     * @param location
     */
    public void setLocation(PostLocation location) {
        // Returns without touching the shared location when the views are not bound, for example
        // after unbind has cleared the fields.
        if (mLocationTextView == null) {
            return;
        }

        // The shared location is overwritten first, so passing null clears it for the whole post
        // before the row switches to the add-location hint.
        PostInfoManager.getInstance().location = location;  //update post location info
        if (PostInfoManager.getInstance().location == null) {
            mLocationTextView.setText(context.getString(R.string.add_location_guide));
            mLocationTextView.setTextColor(Color.parseColor("#c7c7c7"));
            mRemoveGpsImgView.setVisibility(View.GONE);
        } else {
            // gps 주소
            mLocationTextView.setText(PostInfoManager.getInstance().location.address);
            mLocationTextView.setTextColor(Color.parseColor("#919191"));
            mRemoveGpsImgView.setVisibility(View.VISIBLE);
        }
        // The location row ends up visible in both cases.
        mGpsLayout.setVisibility(View.VISIBLE);
    }



    //---------------------------------------------------------
    //  Click event handler
    //---------------------------------------------------------
    @OnClick({
            R.id.post_gps_layout,
            R.id.post_remove_location_image_view,
            R.id.post_share_blog_view
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.post_gps_layout:      // 장소정보 클릭시
                StatLogger.logClick(NClicks.WRITING_CONTENT_LOCATION);
                // Opening the location selection is left to whoever listens for "esl".
                Map map2 = new HashMap();
                map2.put("event", "esl");
                MainApplication.getInstance().getEventBus().post(map2);
                break;

            case R.id.post_remove_location_image_view:      // 장소정보 삭제 클릭시
                StatLogger.logClick(NClicks.WRITING_LOCATION_CLOSE);
                // Clears the shared location through setLocation and records the removal in
                // locationRemoved. bind resets that flag when it restores a location.
                setLocation(null);
                locationRemoved = true;
                break;

            case R.id.post_share_blog_view:
                StatLogger.logClick(NClicks.WRITING_BLOG);
                shareToSns(view, "NAVER_BLOG");
                break;

            default:
                break;
        }
    }

    private void shareToSns(View view, String snsname) {
        // set sns channel value
        view.setTag(view.getId(), "&snsChannels=" + snsname);

        // The view is first tagged under its own id with the query fragment for the channel, then
        // posted with "epso" so the listener can read that tag.
        Map map = new HashMap();
        map.put("event", "epso");
        map.put("share", snsname);
        map.put("view", view);
        MainApplication.getInstance().getEventBus().post(map);
    }

    @Override
    public boolean isDragEnabled() {
        // This header can never be dragged.
        return false;
    }

    @Override
    public void onDragStarted() {
        // Only writes a log line.
        Logger.logVerbose(logTag, "onViewHolderRecycled: HEADER ");
    }


    private void updateSelectedState(SparseArray<View> viewSparseArray) {
        // Walks the keys of the shared view array. Only the blog share key has an effect, and it
        // sets that button selected. Nothing here sets the button back to unselected.
        for (int i = 0; i < viewSparseArray.size(); i++) {
            int key = viewSparseArray.keyAt(i);
            switch (key) {
                case R.id.post_share_blog_view:
                    mpostShareBlogImgView.setSelected(true);
                    break;
            }
        }
    }

    @Override
    public void onDragEnded() {
        // The header is hidden once a drag ends. Nothing in this holder makes it visible again.
        itemView.setVisibility(View.GONE);
    }
}
