/*
 * Builds the post-writing form over the shared PostInfoManager singleton: the adapter is given the
 * manager's item list, and removals, reorders and edits made here go to that list, which send()
 * uploads. Rows and the header report through the event bus to onEvent, registered in onCreate and
 * unregistered in onDestroy. The body EditText itself arrives by an "ewv" event, so bodyEditText
 * is null until the header has bound. The body editor drives two popups, tag suggestions and
 * mentions, that rewrite the text before the cursor. Leaving sets a result code for the caller (2
 * sent, 3 or 4 otherwise) and finishes the activity.
 */
package com.naver.android.pholar.post;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.edit.PhotoEditActivity;
import com.naver.android.pholar.edit.VideoFilterPreviewActivity;
import com.naver.android.pholar.endpage.MentionAdapter;
import com.naver.android.pholar.mention.MentionManager;
import com.naver.android.pholar.mention.MentionModel;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.drag.DragCallback;
import com.naver.android.pholar.search.tag.LabelCount;
import com.naver.android.pholar.util.StatLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The write form: the body editor with place and share options as the list header, then one row
 * per attachment (caption, representative mark, delete, drag to reorder), an album picker and the
 * send button. The rows talk to it through the app event bus.
 */
public class PostFragment extends BaseFragment implements PostDataBinder, PostListAdapter.OnItemKeyListener {

    private PostListAdapter adapter;
    private TextView albumTextView;
    private EditText bodyEditText;
    private PostLocation place;
    /**
     * Media ids of the items removed on this screen, returned with result 4; they live only in
     * this fragment instance and are not saved with the draft.
     */
    private final ArrayList<String> deletedMediaIds = new ArrayList<>();
    /**
     * One request code serves both the clip and the photo editor, and onActivityResult treats
     * their answers alike.
     */
    private static final int REQUEST_EDIT_CLIP = 2001;
    private ListView tagListView;
    private ListView mentionListView;
    private TagHistoryManager tagHistory;
    /**
     * The query of the latest tag request; a suggestion response for any other query is dropped,
     * and null means tag mode is off.
     */
    private String tagQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists so the header's "ewv" event and the row events can
        // reach onEvent.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_post, container, false);

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.post_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PostListAdapter(this);
        // The fragment is passed both as header binder (PostDataBinder) and as key listener, so
        // restorePlace and onKey receive the adapter's calls.
        adapter.setHeader(this);
        adapter.setItems(PostInfoManager.getInstance().getPostInfoList());
        recyclerView.addItemDecoration(new PostItemDecoration(adapter));
        recyclerView.setAdapter(adapter);
        // Enables drag to reorder; drag start and end come back as "ednd" events.
        new ItemTouchHelper(new DragCallback(adapter, activity)).attachToRecyclerView(recyclerView);

        layout.findViewById(R.id.post_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.WRITING_PRE);
                onBackPressedHook();
            }
        });
        layout.findViewById(R.id.post_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostInfoManager manager = PostInfoManager.getInstance();
                // Click statistics: edit mode is checked first, then clip versus image post.
                StatLogger.logClick(manager.isEditMode ? NClicks.WRITING_EDIT
                        : manager.isClip ? NClicks.WRITING_OK_VIDEO : NClicks.WRITING_OK_IMAGE);
                send();
            }
        });

        tagListView = (ListView) layout.findViewById(R.id.post_tag_list_view);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    // Server suggestions are LabelCount and give their text; other rows are
                    // strings whose first character is dropped, since insertTag adds its own '#'.
                    insertTag(item instanceof LabelCount ? ((LabelCount) item).text : ((String) item).substring(1));
                }
            }
        });
        mentionListView = (ListView) layout.findViewById(R.id.post_mention_list_view);
        mentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int end = bodyEditText.getSelectionEnd();
                // The '@' nearest before the cursor starts the range; e.g. with "hi @ki|" the text
                // "@ki" becomes "@nickname " so typing continues after a space.
                int start = bodyEditText.getText().toString().lastIndexOf('@', end - 1);
                bodyEditText.getText().replace(start, end, "@" + ((MentionModel) parent.getItemAtPosition(position)).nickname + " ");
                mentionListView.setVisibility(View.GONE);
            }
        });
        tagHistory = new TagHistoryManager(activity);
        tagHistory.load();

        albumTextView = (TextView) layout.findViewById(R.id.post_album_text_view);
        showAlbumTitle();
        albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumDialog dialog = new AlbumDialog(activity, "NORMAL", true);
                dialog.setSelectedAlbumNo(PostInfoManager.getInstance().albumNo);
                dialog.setOnAlbumSelectListener(new AlbumDialog.OnAlbumSelectListener() {
                    @Override
                    public void onAlbumSelected(long albumNo, String albumName) {
                        PostInfoManager.getInstance().albumNo = albumNo;
                        // Album 0 stores a null title, so showAlbumTitle falls back to the generic
                        // album label.
                        PostInfoManager.getInstance().albumTitle = albumNo == 0 ? null : albumName;
                        showAlbumTitle();
                    }
                });
                dialog.show();
            }
        });
        return layout;
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    private void showAlbumTitle() {
        String title = PostInfoManager.getInstance().albumTitle;
        albumTextView.setText(title != null ? title : getString(R.string.album));
    }

    @Override
    public void restorePlace(PostLocation place) {
        this.place = place;
    }

    /** The place picked on the location screen; the header shows it when it binds again. */
    public void setLocation(PostLocation location) {
        PostInfoManager.getInstance().location = location;
        place = location;
        // Position 0 is the list header.
        adapter.notifyItemChanged(0);
    }

    /** Back keys from the body editor go on to the keyboard. */
    @Override
    public boolean onKey(int position, KeyEvent event) {
        return false;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /** Edit mode closes the library too (3); a new post goes back to it with the removed items (4). */
    @Override
    public void onBackPressedHook() {
        if (PostInfoManager.getInstance().isEditMode) {
            activity.setResult(3);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra("DELETE_MEDIAID", deletedMediaIds);
            activity.setResult(4, data);
        }
        activity.finish();
    }

    private void send() {
        PostInfoManager manager = PostInfoManager.getInstance();
        // With no items there is nothing to post and the screen stays open.
        if (manager.isPostListEmpty()) {
            return;
        }
        // Before the header has sent "ewv" there is no editor, and the body already in the draft
        // is kept.
        manager.body = bodyEditText != null ? bodyEditText.getText().toString() : manager.body;

        // Each selected share option keeps its query part ("&snsChannels=...") as the view's tag.
        StringBuilder shareOptions = new StringBuilder();
        SparseArray<View> views = manager.getViewArray();
        for (int i = 0; i < views.size(); i++) {
            // Each option's tag is stored under its view id, the same key the SparseArray uses;
            // views without a tag add nothing, and the parts join in key order.
            Object option = views.valueAt(i).getTag(views.keyAt(i));
            if (option != null) {
                shareOptions.append(option);
            }
        }
        // No selected option gives null rather than an empty string.
        manager.uploadType = shareOptions.length() > 0 ? shareOptions.toString() : null;

        // The body is given to the tag history, which is saved, before the upload starts.
        tagHistory.extractTags(manager.body);
        tagHistory.save();

        // Indexes are updated to the current order before upload, as they are after drags and
        // removals.
        manager.updateIndexes();
        manager.upload();
        activity.setResult(2);
        activity.finish();
    }

    /** Tag mode of the body editor: the recent tags while only "#" is typed, then the server's suggestions. */
    private void showTags(final String query) {
        tagQuery = query;
        // A null or empty query means only '#' is typed: the local history is shown at once with
        // no request.
        if (query == null || query.isEmpty()) {
            tagListView.setAdapter(new TagHistoryAdapter(activity, R.layout.tag_listview_item, tagHistory.getTags(), tagHistory));
            tagListView.setVisibility(View.VISIBLE);
            return;
        }
        activity.requestJson(PholarApiUrls.searchSuggestUrl(query), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses can arrive out of order; one for a query other than the latest, or
                // after tag mode ended (tagQuery null), is ignored.
                if (!query.equals(tagQuery)) {
                    return;
                }
                // Entries are [[label, ...], [count, ...]], as the search suggestions read them.
                ArrayList<LabelCount> tags = new ArrayList<>();
                JSONArray groups = response.optJSONArray("items");
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONArray entries = groups.optJSONArray(i);
                    for (int j = 0; entries != null && j < entries.length(); j++) {
                        JSONArray entry = entries.optJSONArray(j);
                        // The label is the first value of the entry's first array and the count
                        // the first of its second, e.g. [["cat"],[12]] becomes LabelCount("cat",
                        // 12).
                        tags.add(new LabelCount(entry.optJSONArray(0).optString(0), entry.optJSONArray(1).optInt(0)));
                    }
                }
                TagAutocompleteAdapter adapter = new TagAutocompleteAdapter(activity, tags);
                adapter.setKeyword(query);
                tagListView.setAdapter(adapter);
                // The list is hidden when nothing matched.
                tagListView.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Mention mode of the body editor: the followed members whose nickname holds what follows "@". */
    private void showMentions() {
        int end = bodyEditText.getSelectionEnd();
        // lastIndexOf gives -1 when no '@' precedes the cursor, and the list is then closed.
        int start = bodyEditText.getText().toString().lastIndexOf('@', end - 1);
        ArrayList<MentionModel> all = MentionManager.getInstance().getMentions();
        if (start < 0) {
            mentionListView.setVisibility(View.GONE);
            return;
        }
        // Mentions not loaded yet: they are loaded and this runs again, re-reading the cursor at
        // that time.
        if (all == null) {
            MentionManager.getInstance().loadMentions(new MentionManager.MentionLoadListener() {
                @Override
                public void onMentionsLoaded(ArrayList<MentionModel> mentions) {
                    showMentions();
                }
            });
            return;
        }
        // Case-insensitive substring match on the text between '@' and the cursor; just "@" gives
        // an empty query that matches every member.
        String query = bodyEditText.getText().subSequence(start + 1, end).toString().toLowerCase();
        ArrayList<MentionModel> found = new ArrayList<>();
        for (MentionModel model : all) {
            if (model.nickname.toLowerCase().contains(query)) {
                found.add(model);
            }
        }
        mentionListView.setAdapter(new MentionAdapter(activity, R.layout.mention_listview_item, found));
        mentionListView.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Replaces the "#word" before the cursor with the chosen tag. */
    private void insertTag(String tag) {
        int end = bodyEditText.getSelectionEnd();
        int start = bodyEditText.getText().toString().lastIndexOf('#', end - 1);
        // As with mentions, e.g. "#ca|" becomes "#cat " with the cursor after the space.
        bodyEditText.getText().replace(start, end, "#" + tag + " ");
        tagListView.setVisibility(View.GONE);
    }

    /**
     * Events from the rows: "ewv" the body editor, "est" a message, "esl" open the place search,
     * "epso" toggle a share option, "ednd" drag start/end, "edpp" remove an item, "eprp" make an
     * item representative, "eepp" edit a clip or photo, "epsk" show the keyboard again.
     */
    @Override
    public void onEvent(Map<String, Object> event) {
        String name = (String) event.get("event");
        if ("ewv".equals(name)) {
            // Each "ewv" overwrites the editor reference; it is used to read the body and to
            // insert tags and mentions.
            bodyEditText = (EditText) event.get("view");

        } else if ("est".equals(name)) {
            Toast.makeText(activity, (String) event.get("msg"), Toast.LENGTH_SHORT).show();

        } else if ("esl".equals(name)) {
            // The editor is refilled from the draft when the form shows again.
            if (bodyEditText != null) {
                PostInfoManager.getInstance().body = bodyEditText.getText().toString();
            }
            openLocationSearch();

        } else if ("epso".equals(name)) {
            View view = (View) event.get("view");
            // The selected state is the toggle; a selected option is kept in the manager under its
            // view id so send() can read its tag, and a deselected one is removed.
            view.setSelected(!view.isSelected());
            if (view.isSelected()) {
                PostInfoManager.getInstance().putViewAt(view.getId(), view);
            } else {
                PostInfoManager.getInstance().removeViewAt(view.getId());
            }

        } else if ("ednd".equals(name)) {
            // DragCallback redraws the list right after this.
            boolean dragging = (Boolean) event.get("dragging");
            adapter.setDragNDrop(dragging);
            if (!dragging) {
                // Only at drag end is the new order written to the indexes.
                PostInfoManager.getInstance().updateIndexes();
            }

        } else if ("edpp".equals(name)) {
            removeItem((PostInfo) event.get("postinfo"));

        } else if ("eprp".equals(name)) {
            PostInfo representative = (PostInfo) event.get("postinfo");
            for (PostInfo info : PostInfoManager.getInstance().getPostInfoList()) {
                // Identity comparison: exactly the event's item is marked and all others are
                // cleared, so one item stays representative.
                info.setRepresentative(info == representative);
            }
            adapter.notifyDataSetChanged();

        } else if ("eepp".equals(name) && "clip".equals(event.get("type"))) {
            // The clip editor works on a backup copy; it replaces the items only when saved.
            PostInfoManager.getInstance().copyToBackup();
            Intent intent = new Intent(activity, VideoFilterPreviewActivity.class);
            // index is the position of the row's item, passed on to the editor.
            intent.putExtra(PostInfoManager.POSITION_KEY, (Integer) event.get("index"));
            startActivityForResult(intent, REQUEST_EDIT_CLIP);

        } else if ("eepp".equals(name) && "pic".equals(event.get("type"))) {
            // So does the photo editor, answered as the clip editor is.
            PostInfoManager.getInstance().copyToBackup();
            Intent intent = new Intent(activity, PhotoEditActivity.class);
            intent.putExtra(PostInfoManager.POSITION_KEY, (Integer) event.get("index"));
            startActivityForResult(intent, REQUEST_EDIT_CLIP);

        } else if ("etm".equals(name)) {
            // "etm" is tag mode: tagmode false clears tagQuery, so pending responses are dropped,
            // and hides the list; otherwise the text after '#' is shown.
            if (Boolean.FALSE.equals(event.get("tagmode"))) {
                tagQuery = null;
                tagListView.setVisibility(View.GONE);
            } else {
                showTags((String) event.get("tag"));
            }

        } else if ("eml".equals(name)) {
            // "eml" is mention mode: "remove" hides the list, "show_view" filters it again from
            // the cursor.
            if (event.containsKey("remove")) {
                mentionListView.setVisibility(View.GONE);
            } else if (event.containsKey("show_view")) {
                showMentions();
            }

        } else if ("epsk".equals(name) && bodyEditText != null) {
            bodyEditText.requestFocus();
            inputMethodManager.showSoftInput(bodyEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_CLIP) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK adopts the edited backup; any other result discards it and keeps the
                // items as they were.
                PostInfoManager.getInstance().restoreFromBackup();
                adapter.notifyDataSetChanged();
            } else {
                PostInfoManager.getInstance().clearBackup();
            }
        }
    }

    private void removeItem(PostInfo info) {
        ArrayList<PostInfo> list = PostInfoManager.getInstance().getPostInfoList();
        // Null or an item not in the list is ignored, so a repeated delete event never records its
        // id twice.
        if (info == null || !list.remove(info)) {
            return;
        }
        deletedMediaIds.add(String.valueOf(info.mediaItemId));
        // The first remaining item takes over the representative mark.
        if (info.isRepresentative() && !list.isEmpty()) {
            list.get(0).setRepresentative(true);
        }
        PostInfoManager.getInstance().updateIndexes();
        if (list.isEmpty()) {
            // Removing the last item leaves the form as the back button does, with result 4 and
            // the removed ids, or 3 in edit mode.
            onBackPressedHook();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the place search near the attached photo's position (or the restored place), whose
     * address is looked up first; without a position the search starts empty.
     */
    private void openLocationSearch() {
        final double[] position = findStartPosition();
        if (position == null) {
            showLocationSearch(null);
            return;
        }
        // The address lookup runs on a background thread and answers through this main-thread
        // handler; what == 1 carries an Address, and any other answer passes only the coordinates.
        final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle args = new Bundle();
                args.putBoolean("hasLocFromPic", true);
                args.putDouble("latitudeFromPic", position[0]);
                args.putDouble("longitudeFromPic", position[1]);
                if (msg.what == 1) {
                    Address address = msg.getData().getParcelable("address");
                    args.putString("addressFromPic", address.getAddressLine(0));
                    args.putString("nearByAddressFromPic", address.getLocality());
                }
                showLocationSearch(args);
                return true;
            }
        });
        final android.content.Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AddressResolver.requestAddress(position[0], position[1], 0, context, handler);
            }
        }).start();
    }

    /** 200 marks an unknown coordinate in PostInfo and PostLocation. */
    private double[] findStartPosition() {
        // The restored or picked place comes first; otherwise the first item with both coordinates
        // known, e.g. items (200, 200) then (37.5, 127.0) start at (37.5, 127.0).
        if (place != null && place.latitude != 200 && place.longitude != 200) {
            return new double[]{place.latitude, place.longitude};
        }
        for (PostInfo info : PostInfoManager.getInstance().getPostInfoList()) {
            if (info.latitude != 200 && info.longitude != 200) {
                return new double[]{info.latitude, info.longitude};
            }
        }
        return null;
    }

    private void showLocationSearch(Bundle args) {
        // The lookup answers later; if the activity has finished meanwhile, nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PostLocationSearchFragment fragment = new PostLocationSearchFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment);
    }
}
