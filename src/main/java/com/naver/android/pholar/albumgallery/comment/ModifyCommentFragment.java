/*
 * A screen for editing an existing comment. It takes the original body and the album, member,
 * comment and board ids from the fragment arguments, caps the text at 1000 characters and shows
 * the soft keyboard shortly after opening. Typing after '@' opens a suggestion list of known
 * users, drawn from the shared MentionManager list and narrowed by nickname as the text changes.
 * Picking a user writes the nickname into the text in bold. On save, any mentioned nicknames are
 * first resolved by a lookup request, then the edit is posted with or without the mention JSON. A
 * successful response is turned into a CommentItem for the listener before the screen closes, and
 * server errors show a dialog or a toast.
 */
package com.naver.android.pholar.albumgallery.comment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.endpage.CommentItem;
import com.naver.android.pholar.endpage.MentionAdapter;
import com.naver.android.pholar.mention.MentionManager;
import com.naver.android.pholar.mention.MentionModel;
import com.naver.android.pholar.post.HighlightEditText;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCommentFragment extends BaseFragment {

    private View rootView;
    private final String logTag = "ModifyCommentFragment";
    private long albumNo;
    private long memberNo;
    private long commentNo;
    private String boardId;
    private final int maxLength = 1000;

    private HighlightEditText editText;
    private Toast toast;

    // mention list
    private ArrayList<MentionModel> mentionUsers;
    /**
     * Backing list given to mentionAdapter. Filtering clears and refills it in place, then calls
     * notifyDataSetChanged.
     */
    private ArrayList<MentionModel> filteredMentions;
    private MentionAdapter mentionAdapter;
    /**
     * True between showMentionList and hideMentionList. Text-change and mention callbacks only
     * refilter while it is set.
     */
    private boolean mentionListVisible;
    private ListView mentionListView;

    // callback
    private OnCommentModifiedListener listener;

    public interface OnCommentModifiedListener{
        void onCommentModified(CommentItem commentItem);
    }

    public ModifyCommentFragment(){
        enabled = false;
        this.screenName = "ModifyCommentFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_album_gallery_comment_modify, container, false);

        Bundle arguments = getArguments();

        String body = arguments.getString("body");

        albumNo = arguments.getLong("albumNo");
        memberNo = arguments.getLong("memberNo");
        commentNo = arguments.getLong("commentNo");
        boardId = arguments.getString("boardId");

        setupEditText(body);
        setupClickListeners();
        setupMentionList();

        // Showing the keyboard is deferred by 200 ms through ShowKeyboardRunnable rather than done
        // while the view is still being built here.
        new Handler().postDelayed(new ShowKeyboardRunnable(), 200);

        return rootView;
    }

    /**
     * Always returns true. The keyboard is hidden first. If the suggestion list is open, back only
     * closes the list; otherwise it closes this fragment.
     */
    @Override
    public boolean canGoBack() {
        onPause2();

        if (mentionListView != null && mentionListView.getVisibility() == View.VISIBLE){
            hideMentionList();

            return true;
        }else {
            activity.closeFragment(true);
            return true;
        }
    }

    private void setupEditText(String text) {
        editText = (HighlightEditText)rootView.findViewById(R.id.edittext);

        if(text != null) {
            editText.setText(text);
        }

        // Puts the cursor at the end of the existing body so editing continues after it.
        editText.setSelection(editText.getText().length());
        editText.setTypeface(TextViewUtils.getRegularTypeface());

        // LengthFilter returns null when the input fits unchanged, and returns a shortened or
        // empty sequence when it would pass 1000 characters. Any non-null result therefore means
        // input was cut. For example, pasting 5 characters into 998 keeps 2 and shows the warning.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                CharSequence keep = super.filter(src, start, end, dst, dstart, dend);
                if (keep != null) {
                    showLengthWarning();
                }
                return keep;
            }
        }});
        // Lets the back key close the suggestion list before the keyboard consumes the key.
        // mentionListView is assigned later in setupMentionList, but this only runs on a key press
        // after onCreateView has finished.
        editText.setOnBackKeyDownPreIme(new HighlightEditText.BackKeyListener() {
            @Override
            public boolean onBackKeyDown(int keyCode, KeyEvent event) {
                if (mentionListView.getVisibility() == View.VISIBLE) {
                    hideMentionList();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void setupMentionList() {
        mentionListView = (ListView)rootView.findViewById(R.id.listMentionUser);

        // A mention start opens the list only when mentions are loaded and non-empty. It then
        // filters right away so the list matches the text already typed after '@'.
        editText.setMentionKeyListener(new HighlightEditText.MentionKeyListener() {
            @Override
            public void onMentionStarted() {
                if (mentionUsers != null && mentionUsers.size() > 0) {
                    showMentionList();
                }

                if (mentionListVisible) {
                    filterMentions();
                }
            }

            @Override
            public void onMentionCanceled() {
                hideMentionList();
            }

            @Override
            public void onMentionEnded() {
                hideMentionList();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters while the list is open, so suggestions follow the keyword
                // under the cursor.
                if (mentionListVisible) {
                    filterMentions();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnBackKeyDownPreIme(new HighlightEditText.BackKeyListener() {
            @Override
            public boolean onBackKeyDown(int keyCode, KeyEvent event) {
                if (mentionListView.getVisibility() == View.VISIBLE) {
                    hideMentionList();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Mentions come from the shared MentionManager. When none are cached yet, they are loaded
        // asynchronously and the callback copies every loaded user into filteredMentions.
        mentionUsers = MentionManager.getInstance().getMentions();
        if (mentionUsers == null) {
            MentionManager.getInstance().loadMentions(new MentionManager.MentionLoadListener() {
                @Override
                public void onMentionsLoaded(ArrayList<MentionModel> mentions) {
                    mentionUsers = mentions;

                    mentionAdapter.clear();
                    filteredMentions.clear();
                    for (int i = 0; i < mentionUsers.size(); i++) {
                        filteredMentions.add(mentionUsers.get(i));
                    }
                    mentionAdapter.notifyDataSetChanged();
                }
            });
        }
        // The adapter wraps filteredMentions, so later changes to that list show after
        // notifyDataSetChanged.
        filteredMentions = new ArrayList<MentionModel>();
        mentionAdapter = new MentionAdapter(activity, R.layout.mention_listview_item, filteredMentions);
    }

    // Returns the text typed since the last '@' or whitespace before the cursor
    private String getMentionKeyword() {
        int cursor;
        int selectedPostion = editText.getSelectionEnd();
        Editable s = editText.getText();

        // A cursor directly after '@' yields just "@", which filterMentions treats as "show
        // everyone".
        if (selectedPostion > 0 && selectedPostion <= s.length() && s.charAt(selectedPostion - 1) == '@') {
            return "@";
        } else {
            cursor = selectedPostion;
            // Walks back from the cursor to the nearest whitespace or '@'. For "hi @jo" with the
            // cursor at 6, it passes 'o' and 'j', finds '@' at index 3 and returns "@jo". For "hi
            // jo" it stops at the space and returns "jo", without '@'.
            while (cursor > 0) {
                char ch = s.charAt(cursor - 1);
                if (Character.isWhitespace(ch)) {
                    return s.subSequence(cursor, selectedPostion).toString();
                } else if (ch == '@') {
                    return s.subSequence(cursor - 1, selectedPostion).toString();
                }
                cursor--;
            }
            // No whitespace or '@' before the cursor, so everything from the start of the text up
            // to the cursor is returned.
            return s.subSequence(cursor, selectedPostion).toString();
        }
    }

    private void filterMentions() {
        if (!mentionListVisible) {
            return;
        }

        String mentionKeyword = getMentionKeyword();
        // An empty keyword, such as a cursor right after a space, closes the list.
        if (mentionKeyword.length() == 0) {
            hideMentionList();
        } else if (mentionKeyword.length() == 1 && mentionKeyword.charAt(0) == '@' && mentionUsers != null) {
            filteredMentions.clear();
            filteredMentions.addAll(mentionUsers);
            mentionAdapter.notifyDataSetChanged();
        } else {
            // Drops the first character, the leading '@', and keeps users whose nickname contains
            // the rest, ignoring case. For example, "@Jo" keeps a user named "mojo".
            mentionKeyword = mentionKeyword.substring(1);
            filteredMentions.clear();

            MentionModel item = null;
            for (int i = 0; i < mentionUsers.size(); i++) {
                item = mentionUsers.get(i);
                if (item.nickname.toLowerCase().contains(mentionKeyword.toLowerCase())) {
                    filteredMentions.add(item);
                }
            }
            mentionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the edit text to match_parent height (-1), which showMentionList had shrunk, and
     * marks the list closed.
     */
    private void hideMentionList() {
        // The flag is cleared before the null check, so the list counts as closed even when the
        // views are not bound yet.
        mentionListVisible = false;
        if((mentionListView == null) || (editText == null)) return;

        mentionListView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
        params.height = -1;
        editText.setLayoutParams(params);
    }

    /**
     * The adapter, divider and click listener are re-applied on each show. The edit text is shrunk
     * to 70 dp so the list fits below it.
     */
    private void showMentionList() {
        mentionListView.setAdapter(mentionAdapter);
        mentionListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mentionListView.setDividerHeight(DisplayUtil.dpToPx(0.5f));
        mentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MentionModel item = (MentionModel)parent.getItemAtPosition(position);
                // findMentionStart returns the index of the '@', so +1 keeps the '@' and replaces
                // only the typed part up to the cursor. For "hi @jo" with the cursor at 6, indexes
                // 4..6 are replaced by the chosen nickname.
                editText.getText().replace(findMentionStart() + 1, editText.getSelectionStart(), item.nickname);
                // endPos is read before setText, because setText replaces the whole content and
                // the cursor read afterwards can't be relied on. A single space is then inserted
                // after the nickname and the cursor moved past it.
                int endPos = editText.getSelectionStart();
                // Bolds the span from the '@' to the end of the inserted nickname.
                editText.setText(PostTextUtils.boldRange(editText.getText(), findMentionStart(), editText.getSelectionStart()));
                editText.getText().insert(endPos, " ");
                editText.setSelection(endPos + 1);
                mentionListView.setVisibility(View.GONE);
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editText.getLayoutParams();
        params.height = DisplayUtil.dpToPx(70.0f);
        editText.setLayoutParams(params);
        mentionListView.setVisibility(View.VISIBLE);
        mentionListVisible = true;
    }

    // Looks back at most 15 characters for the '@' or whitespace that starts the current mention
    private int findMentionStart() {
        int cursor = editText.getSelectionStart();
        Editable s = editText.getText();
        int maxTraverse = 15;
        int charTraversed = 0;

        // Returns the index of the '@' or whitespace before the cursor. For "hi @jo" with the
        // cursor at 6, it returns 3. After 15 characters with neither, it returns cursor minus 15;
        // at the start of the text it returns 0.
        while (cursor > 0 && charTraversed < maxTraverse) {
            char ch = s.charAt(cursor - 1);

            if (Character.isWhitespace(ch) || ch == '@') {
                return cursor - 1;
            }

            cursor--;
            charTraversed++;
        }

        return cursor;
    }

    private void showLengthWarning() {
        // The filter fires on every over-limit keystroke, so a new toast is made only when none is
        // currently shown.
        if (toast == null || !toast.getView().isShown()) {
            toast = activity.showToast(getString(R.string.post_exceeded_alert), Toast.LENGTH_SHORT);
        }
    }

    private void setupClickListeners(){

        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canGoBack();
            }
        });

        rootView.findViewById(R.id.txtRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contents = editText.getText().toString();
                // replace fullwidth at sign with normal at sign
                contents = contents.replace('\uff20', '@');
                ArrayList<String> nicknames = PostTextUtils.extractMentionedNicknames(contents);

                // With mentions, the nicknames are resolved first and the submit happens in the
                // lookup's callback. Otherwise the body is posted at once.
                if (nicknames.size() > 0) {
                    lookupMentions(contents, nicknames);
                } else {
                    submitComment(contents);
                }
            }
        });
    }

    private void submitComment(String body){
        String url = PholarApiUrls.commentUpdateUrl();

        Map<String, String> params = null;

        // With no boardId, the board key falls back to albumNo and memberNo joined by "_", e.g.
        // album 12 and member 34 give "12_34".
        if(TextUtils.isEmpty(boardId)) {
            params = PholarApiUrls.commentEditParams(albumNo + "_" + memberNo, commentNo, body, null);
        } else {
            params = PholarApiUrls.commentEditParams(boardId, commentNo, body, null);
        }

        JsonFormRequest request = new JsonFormRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logVerbose("##", "response = " + response);

                handleSaveResponse(response);

                // Hides the keyboard once any response has been handled, whether or not the save
                // succeeded.
                onPause2();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.handleVolleyError(error);
            }
        });
        request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }

    private void submitWithMentions(String body, final JSONObject mentions) {
        // Rewrites the mentions in the body using the looked-up JSON before it is posted together
        // with that JSON. Here the keyboard is hidden on error rather than after a response.
        body = PostTextUtils.replaceMentionsFromJson(body, mentions);

        String url = PholarApiUrls.commentUpdateUrl();

        Map<String, String> params = null;

        if(TextUtils.isEmpty(boardId)) {
            params = PholarApiUrls.commentEditParams(albumNo + "_" + memberNo, commentNo, body, mentions);
        } else {
            params = PholarApiUrls.commentEditParams(boardId, commentNo, body, mentions);
        }

        JsonFormRequest request = new JsonFormRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleSaveResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.handleVolleyError(error);
                onPause2();
            }
        });
        request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
        VolleyManager.getRequestQueue().add(request);

    }

    private void handleSaveResponse(JSONObject response){
        try{
            // A missing "success" or "comment" key, a bad objectId, or a failure inside
            // handleErrorResponse is caught below and only printed.
            boolean success = response.getBoolean("success");
            if(success){
                JSONObject result = response.getJSONObject("result");
                JSONObject jsonComment = result.getJSONObject("comment");
                CommentItem comment = activity.getObjectMapper().readValue(jsonComment.toString(), CommentItem.class);
                // The server text is HTML-escaped, so it is unescaped before reaching the
                // listener.
                comment.contents = PostTextUtils.unescapeHtml(comment.contents);

                // The local timestamp is the second "_"-separated part of objectId, e.g. "5_123"
                // gives 123.
                comment.localTimestamp = Long.parseLong(jsonComment.getString("objectId").split("_")[1]);
                // Without a listener, the screen stays open after a successful save.
                if(listener != null){
                    listener.onCommentModified(comment);
                    onPause2();
                    activity.closeFragment(true);
                }

            }else{
                handleErrorResponse(response);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause2() {
        // Hides the soft keyboard for the edit text's window. This does nothing before the view
        // has been created.
        if(editText != null) ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    public void setListener(OnCommentModifiedListener listener) {
        this.listener = listener;
    }

    private void handleErrorResponse(JSONObject errorResponse) throws JSONException {
        // The code arrives as a string and is parsed to an int. A non-numeric value throws and is
        // caught in handleSaveResponse.
        int code = Integer.parseInt(errorResponse.getString("code"));
        String message = errorResponse.getString("message");

        switch (code){
            // Codes 3004, 3005 and 3006 show a dialog with the penalty_account_message string, and
            // its confirm button closes this fragment. Any other code shows the server's message
            // as a toast.
            case 3004:
            case 3005:
            case 3006:

                new MaterialDialog.Builder(getContext())
                        .content(R.string.penalty_account_message)
                        .positiveText(R.string.penalty_account_confirm)
                        .onPositive(
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        activity.closeFragment(true);
                                    }
                                })
                        .show();

                break;
            default:
                activity.showToast(message, Toast.LENGTH_SHORT);
                break;
        }
    }

    private void lookupMentions(final String body, ArrayList<String> nicknames) {
        // The request URL is built from the extracted nicknames.
        String url = PholarApiUrls.memberNoByNicknameUrl(nicknames);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String resultStatus = response.getString("resultStatus");
                    // A non-success status drops the save silently; nothing is submitted.
                    if (!"success".equalsIgnoreCase(resultStatus)) {
                        return;
                    }
                    JSONObject mentions = response.getJSONObject("result").getJSONObject("nicknames");
                    submitWithMentions(body, mentions);
                } catch (JSONException e) {
                    submitComment(body);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Focuses the edit text and asks the inherited inputMethodManager to show the keyboard for it.
     */
    private class ShowKeyboardRunnable implements Runnable {

        @Override
        public void run() {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
