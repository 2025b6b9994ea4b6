/*
 * Builds the edit screen from the fragment arguments, then holds the post number, the chosen album
 * number and the editor until the done button sends them. The album number changes only through
 * the album dialog. The server is called only in save(). The fragment closes on a "success"
 * status; any other status leaves it open with an error message.
 */
package com.naver.android.pholar.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.OriginalPageInfo;
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.util.PostTextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits a shared post (a repost of an outside page): its text and album, over a card of the
 * original page. Saving sends modifyRephol and posts the "emp" event like any modified post.
 */
public class ModifySharedPostFragment extends BaseFragment {

    private long memberNo;
    private long postNo;
    private long albumNo;
    private HighlightEditText bodyEditText;
    private TextView albumTextView;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_modify_shared_post, container, false);
        Bundle args = getArguments();
        // The arguments must carry "pageInfo", because its fields are read below without a null
        // check; a missing "album" or "mentionedUserList" is handled.
        memberNo = args.getLong("memberNo");
        postNo = args.getLong("postNo");
        SimpleAlbum album = (SimpleAlbum) args.getSerializable("album");
        OriginalPageInfo pageInfo = (OriginalPageInfo) args.getSerializable("pageInfo");
        List<MentionedUser> mentionedUsers = (ArrayList<MentionedUser>) args.getSerializable("mentionedUserList");

        // A missing body becomes "", and the stored text is HTML-unescaped before it is shown for
        // editing.
        String body = PostTextUtils.unescapeHtml(args.getString("body", ""));
        // The nickname substitution runs only when the mentioned-user list was passed; otherwise
        // the body is edited as unescaped.
        if (mentionedUsers != null) {
            body = PostTextUtils.replaceMemberNosWithNicknames(body, mentionedUsers);
        }
        bodyEditText = (HighlightEditText) layout.findViewById(R.id.modify_shared_post_edit_text);
        bodyEditText.setText(body);
        // Puts the cursor at the end of the text, so typing appends to it and the editor's tag and
        // mention checks start from the last word.
        bodyEditText.setSelection(bodyEditText.length());

        ((TextView) layout.findViewById(R.id.modify_shared_post_page_title)).setText(pageInfo.unescapedPageTitle);
        ((TextView) layout.findViewById(R.id.modify_shared_post_page_source)).setText(pageInfo.originalPageSource);
        // With no page image, the image view keeps whatever the layout gives it.
        if (pageInfo.originalPageImage != null) {
            Glide.with(this).load(pageInfo.originalPageImage).centerCrop()
                    .into((ImageView) layout.findViewById(R.id.modify_shared_post_page_image));
        }

        albumNo = album != null ? album.albumNo : 0;
        albumTextView = (TextView) layout.findViewById(R.id.modify_shared_post_album_text_view);
        albumTextView.setText(album != null && album.title != null ? album.title : getString(R.string.album));
        albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumDialog dialog = new AlbumDialog(activity, "NORMAL", true);
                // Preselects the number held now, so reopening the dialog shows the last choice,
                // not the post's original album.
                dialog.setSelectedAlbumNo(albumNo);
                dialog.setOnAlbumSelectListener(new AlbumDialog.OnAlbumSelectListener() {
                    @Override
                    public void onAlbumSelected(long selectedAlbumNo, String albumName) {
                        // This only updates the field and label; nothing is sent until save().
                        albumNo = selectedAlbumNo;
                        albumTextView.setText(selectedAlbumNo == 0 ? getString(R.string.album) : albumName);
                    }
                });
                dialog.show();
            }
        });

        layout.findViewById(R.id.modify_shared_post_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before closing, so it does not stay up over the screen
                // underneath.
                activity.hideSoftKeyboard(bodyEditText);
                activity.closeFragment(true);
            }
        });
        layout.findViewById(R.id.modify_shared_post_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return layout;
    }

    private void save() {
        Map<String, String> params = new HashMap<>();
        params.put("postNo", String.valueOf(postNo));
        params.put("albumNo", String.valueOf(albumNo));
        // Sends the editor's current text together with postNo and albumNo as decimal strings.
        params.put("body", bodyEditText.getText().toString());
        activity.requestPost(PholarApiUrls.modifyRepholUrl(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On a non-success status the fragment stays open with the edits intact, so the
                // member can press done again.
                if (!"success".equals(response.optString("resultStatus"))) {
                    activity.showMessage(getString(R.string.common_server_error));
                    return;
                }
                // Other screens receive the edit through the event bus as a map tagged "emp". The
                // map carries the post, member and album numbers as boxed longs.
                Map<String, Object> event = new HashMap<>();
                event.put("event", "emp");
                event.put("postNo", postNo);
                event.put("memberNo", memberNo);
                event.put("albumNo", albumNo);
                MainApplication.getInstance().getEventBus().post(event);

                // The screen closes only after a successful reply.
                activity.hideSoftKeyboard(bodyEditText);
                activity.closeFragment(true);
            }
        });
    }
}
