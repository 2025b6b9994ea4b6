/*
 * Lets the signed-in user pick up to 100 posts from the album grid and move them into another
 * album. It reuses the parent's paging, loading flag and progress footer, but swaps in
 * AlbumMoveAdapter and a new AlbumPostPager that share its post and selection lists. The select
 * button opens an AlbumDialog. Choosing an album there, or an "eac" bus event flagged as from the
 * album dialog, sends the move request. On success an "eam" event tells the album list fragments
 * to reload before this screen closes, and leaving with posts still selected asks for confirmation
 * first.
 */
package com.naver.android.pholar.album.move;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.album.list.AlbumPostListFragment;
import com.naver.android.pholar.album.list.AlbumPostPager;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.StatLogger;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 포스트 모아 보기 리스트. 앨범 이동 프래그먼트
 */
public class AlbumMoveFragment extends AlbumPostListFragment {
    private final String fragmentTag2 = "AlbumMoveFragment";

    private TextView countText;
    private View selectButton;
    private AlbumDialog albumDialog;
    /**
     * Decides which album type the dialog lists: "SCRAP" when true, "NORMAL" otherwise; it must be
     * set through setScrap before the button is pressed.
     */
    private boolean scrap;

    private List<Long> selectedPostNos;

    public AlbumMoveFragment() {
        screenName = "AlbumMoveFragment";
        enabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's onCreate has already built a list, adapter and pager and registered for
        // events. These replace them so the grid uses selection-aware cells, and memberNo and
        // albumNo must still be set before onCreate.
        posts = new ArrayList<Post>();
        selectedPostNos = new ArrayList<Long>();
        adapter = new AlbumMoveAdapter(activity, posts, selectedPostNos, this);
        pager = new AlbumPostPager(activity, adapter, this, memberNo, albumNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView is not called, so its item click, empty view and move button
        // are not set up here.
        rootView = inflater.inflate(R.layout.fragment_album_move, container, false);

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.album_move_multilistview);
        countText = (TextView) rootView.findViewById(R.id.album_move_count);
        selectButton = rootView.findViewById(R.id.album_move_select);
        // Stays disabled until updateSelectionUi sees at least one selected post.
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.album_move_prev).setOnClickListener(buttonClickListener);

        // 푸터 추가 Footer
        View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // progressBar comes from the footer layout, so the inherited showProgress and hideProgress
        // have a view to work on.
        progressBar = (LinearLayout) footer.findViewById(R.id.fcf_progressbar);

        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the parent's end-of-grid test, but checks totalItemCount instead of posts,
                // so nothing fires before the grid has items.
                if (!loading2 && firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
                    loading2 = true;
                    showProgress();
                    pager.loadPage(false);
                }
            }
        });

        if (ActivityPauser.isActive()) {
            pager.loadPage(true);
            showProgress();
        }

        return rootView;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.album_move_prev :
                    // With a selection, the back button goes through the confirmation in canGoBack
                    // instead of closing.
                    if (selectedPostNos.size() > 0) {
                        canGoBack();
                    }
                    else {
                        activity.closeFragment(true);
                    }
                    StatLogger.logClick(NClicks.MOVE_ALBUM_SELECT_POST_PRE);
                    break;
                case R.id.album_move_select :
                    // The dialog lists albums of the matching type with the current album
                    // pre-selected, and its choice goes straight to movePosts.
                    albumDialog = new AlbumDialog(activity, scrap ? "SCRAP" : "NORMAL", false);
                    albumDialog.setSelectedAlbumNo(albumNo);
                    albumDialog.setOnAlbumSelectListener(new AlbumDialog.OnAlbumSelectListener() {
                        @Override
                        public void onAlbumSelected(long targetAlbumNo, String privacyType) {
                            movePosts(targetAlbumNo);
                        }
                    });

                    // A failure to show the dialog is ignored and the screen stays as it is.
                    try {
                        if (albumDialog != null && !albumDialog.isShowing()) {
                            albumDialog.show();
                        }
                    }
                    catch (Exception ignored) {
                    }

                    StatLogger.logClick(NClicks.MOVE_ALBUM_SELECT_POST_OK);
                    break;
                default :
                    break;
            }
        }
    };

    private MaterialDialog confirmDialog;
    @Override
    public boolean canGoBack() {
        if (selectedPostNos.size() > 0) {
            if (confirmDialog == null) {
                confirmDialog = new MaterialDialog.Builder(getContext())
                        .content(R.string.album_move_cancel_popup)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Closes only after the user confirms, dropping the selection.
                                activity.closeFragment(true);
                            }
                        })
                        .build();
            }

            try {
                if (confirmDialog != null && !confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
            }
            catch (Exception ignored) {
            }

            return true;
        }
        else {
            return super.canGoBack();
        }
    }

    private void movePosts(long targetAlbumNo) {
        // The selected numbers are joined with commas, so [12, 34] becomes "12,34", and sent with
        // the source and target album numbers.
        String url = PholarApiUrls.managePostInAlbumUrl(albumNo, targetAlbumNo, TextUtils.join(",", selectedPostNos));
        activity.requestJson(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                boolean success;
                try {
                    success = "success".equals(response.getString("resultStatus"));

                    if (success) {
                        // The event reaches list fragments on the bus but not this one, whose
                        // onEvent handles only "eac".
                        sendMoveEvent();

                        if (albumDialog != null && albumDialog.isShowing()) {
                            albumDialog.hide();
                        }
                        // The toast count is the selection size at the moment of success, so 3
                        // selected posts put 3 into the message.
                        String toast = String.format(activity.getString(R.string.album_move_toast_success), selectedPostNos.size());
                        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
                        activity.closeFragment(true);
                    }
                    else {
                        Toast.makeText(activity, activity.getString(R.string.album_move_toast_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ignored) {

                }

            }
        });
    }

    public void setScrap(boolean scrap) {
        this.scrap = scrap;
    }

    private void sendMoveEvent() {
        Map<String, Object> e = new HashMap<String, Object>();
        e.put("event", "eam");
        e.put("memberNo", memberNo);
        MainApplication.getInstance().getEventBus().post(e);
    }


    public void updateSelectionUi() {
        if (selectedPostNos.size() > 0) {
            selectButton.setEnabled(true);
            // The formatted title is parsed as HTML, so markup in the string resource is rendered.
            String title = String.format(activity.getString(R.string.album_move_selected), selectedPostNos.size());
            countText.setText(Html.fromHtml(title));
        }
        else {
            selectButton.setEnabled(false);
            // With nothing selected, the header goes back to the plain title.
            countText.setText(R.string.album_move_title);
        }
    }

    @Override
    public void onEvent(Map<String, Object> e) {
        // Replaces the parent handler entirely, so refresh and delete events do not touch this
        // grid. Only an "eac" event marked fromAlbumDialog starts a move, to the event's albumNo.
        if ("eac".equals(e.get("event"))) {
            if (albumDialog != null && (Boolean) e.get("fromAlbumDialog")) {
                movePosts((Long) e.get("albumNo"));
            }
        }
    }
}
