/*
 * Shows a full-screen editor for an existing comment, prefilled from the fragment arguments, and
 * sends the edited text to the comment update API. While typing, an '@' opens a user list under a
 * shrunken edit box; the text before the cursor filters it, and picking a row writes that nickname
 * into the text in bold. On save, nicknames found in the body are first resolved to member
 * numbers, and then the body and that mapping are posted; without mentions the body is posted
 * directly. A successful reply is parsed into a CommentItem, handed to the listener, and the
 * fragment closes.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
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

public class CommentModifyFragment extends BaseFragment {

    private final String TAG = "ModifyCommentFragment";
    /**
     * Upper bound on the edit box's characters, enforced by the LengthFilter in setCommentText;
     * input past it is cut and a toast is shown.
     */
    private final int maxLength = 1000;
    private View rootView;
    private HighlightEditText editText;
    private Toast toast;
    private long picNo;
    private long memberNo;
    private long commentNo;
    /**
     * When empty, saves address the comment by picNo and memberNo joined with an underscore
     * instead.
     */
    private String boardId;
    private CommentModifyListener listener;

    private ListView mentionListView;
    /**
     * Wraps filteredUsers directly, so clearing or filling that list and then calling
     * notifyDataSetChanged is how the visible rows change.
     */
    private MentionAdapter mentionAdapter;
    private ArrayList<MentionModel> mentionUsers;     // 전체 유저 목록
    private ArrayList<MentionModel> filteredUsers;    // 필터된 유저 목록
    private boolean mentionShowing = false;       // 멘션 리스트 표시 중 여부

    public CommentModifyFragment() {
        enabled = false;
        screenName = "ModifyCommentFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comment_modify, container, false);

        // The arguments bundle must be set before this view is created; picNo, memberNo and
        // commentNo read as 0 when a key is absent, and a missing body leaves the box empty.
        Bundle bundle = getArguments();
        String body = bundle.getString("body");
        picNo = bundle.getLong("picNo");
        memberNo = bundle.getLong("memberNo");
        commentNo = bundle.getLong("commentNo");
        boardId = bundle.getString("boardId");

        // setCommentText has to run first because it assigns editText, which initMention uses
        // right away.
        setCommentText(body);
        setClickListeners();

        // 멘션 관련 초기화
        initMention();

        // 잠시 후 에디트박스에 포커스를 주고 키보드를 띄움
        new Handler().postDelayed(new FocusEditTextRunnable(), 200);

        return rootView;
    }

    /**
     * Always reports the back press as handled: the keyboard is hidden first, then an open mention
     * list is closed on its own, and only otherwise is the fragment closed.
     */
    @Override
    public boolean canGoBack() {
        onPause2();

        if (mentionListView != null && mentionListView.getVisibility() == View.VISIBLE) {
            hideMentionList();
            return true;
        }

        activity.closeFragment(true);
        return true;
    }

    private void setCommentText(String body) {
        editText = (HighlightEditText) rootView.findViewById(R.id.edittext);

        if (body != null) {
            editText.setText(body);
        }

        // Puts the cursor after the prefilled text so editing continues at the end.
        editText.setSelection(editText.getText().length());
        editText.setTypeface(TextViewUtils.getRegularTypeface());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the whole input fits, so any non-null result
                // means the input was shortened and the toast is due. Example: with 998 characters
                // present, pasting 5 keeps only 2.
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered != null) {
                    showLengthExceededToast();
                }
                return filtered;
            }
        }});

        // HighlighedEditText에서 백키를 씹기 위한 처리
        editText.setOnBackKeyDownPreIme(new HighlightEditText.BackKeyListener() {
            @Override
            public boolean onBackKeyDown(int keyCode, KeyEvent event) {
                // Returning true consumes the back key so it only closes the mention list; false
                // lets the normal back handling run.
                if (mentionListView.getVisibility() == View.VISIBLE) {
                    hideMentionList();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initMention() {
        mentionListView = (ListView) rootView.findViewById(R.id.listMentionUser);

        editText.setMentionKeyListener(new HighlightEditText.MentionKeyListener() {
            @Override
            public void onMentionStarted() {
                // The list only opens once users are loaded; mentionShowing then decides whether
                // to filter, so with no users nothing is shown.
                if (mentionUsers != null && mentionUsers.size() > 0) {
                    showMentionList();
                }
                if (mentionShowing) {
                    updateMentionFilter();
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit refilters while the list is open, so the rows follow what is typed
                // after '@'.
                if (mentionShowing) {
                    updateMentionFilter();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // HighlighedEditText에서 백키를 씹기 위한 처리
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


        // Cached users are used when MentionManager already has them; null means they are fetched,
        // and the callback fills filteredUsers with every user and refreshes the adapter.
        mentionUsers = MentionManager.getInstance().getMentions();

        if (mentionUsers == null) {
            MentionManager.getInstance().loadMentions(new MentionManager.MentionLoadListener() {
                @Override
                public void onMentionsLoaded(ArrayList<MentionModel> mentions) {
                    mentionUsers = mentions;
                    mentionAdapter.clear();
                    filteredUsers.clear();
                    for (int i = 0; i < mentionUsers.size(); i++) {
                        filteredUsers.add(mentionUsers.get(i));
                    }
                    mentionAdapter.notifyDataSetChanged();
                }
            });
        }

        // Starts empty; rows appear only after updateMentionFilter or the load callback fills it.
        filteredUsers = new ArrayList<MentionModel>();
        mentionAdapter = new MentionAdapter(activity, R.layout.mention_listview_item, filteredUsers);
    }

    private String getMentionQuery() {
        int selectionEnd = editText.getSelectionEnd();
        Editable editable = editText.getText();

        // @입력 직후 필터링 필요 없음
        if (selectionEnd > 0 && selectionEnd <= editable.length() &&
                editable.charAt(selectionEnd - 1) == '@') {
            return "@";
        }

        int i = selectionEnd;

        while (i > 0) {
            char c = editable.charAt(i - 1);
            if (Character.isWhitespace(c)) {
                // 스페이스나 개행을 만나면 그 다음을 시작으로
                return editable.subSequence(i, selectionEnd).toString();
            } else if (c == '@') {
                return editable.subSequence(i - 1, selectionEnd).toString();
            }
            i--;
        }

        // No '@' or whitespace before the cursor: everything from the start of the text up to the
        // cursor is returned.
        return editable.subSequence(i, selectionEnd).toString();
    }

    private void updateMentionFilter() {
        if (!mentionShowing) {
            return;
        }

        String query = getMentionQuery();

        if (query.length() == 0) {
            hideMentionList();
        } else if (query.length() == 1 && query.charAt(0) == '@' && mentionUsers != null) {
            filteredUsers.clear();
            filteredUsers.addAll(mentionUsers);
            mentionAdapter.notifyDataSetChanged();
        } else {
            query = query.substring(1);
            filteredUsers.clear();
            for (int i = 0; i < mentionUsers.size(); i++) {
                MentionModel model = mentionUsers.get(i);
                if (model.nickname.toLowerCase().contains(query.toLowerCase())) {
                    filteredUsers.add(model);
                }
            }
            mentionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the edit box to full height and marks the list closed.
     */
    private void hideMentionList() {
        mentionShowing = false;
        // Both views exist only after onCreateView, so a call before that only resets the flag.
        if (mentionListView != null && editText != null) {
            mentionListView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            editText.setLayoutParams(p);
        }
    }

    /**
     * Rebinds the adapter, divider and click handler on every opening, then shrinks the edit box
     * to 70 dp so the list fits below it; mentionShowing turns true only here.
     */
    private void showMentionList() {
        mentionListView.setAdapter(mentionAdapter);
        mentionListView.setDivider(new ColorDrawable(Color.parseColor("#f0f0f0")));
        mentionListView.setDividerHeight(DisplayUtil.dpToPx(0.5f));
        mentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MentionModel model = (MentionModel) parent.getItemAtPosition(position);
                // Replaces everything between the mention start and the cursor with the picked
                // nickname, keeping the '@'. Example: in 'hi @jo' with the cursor at 6,
                // findMentionStart returns 3, so indexes 4 to 6 become the nickname.
                editText.getText().replace(findMentionStart() + 1, editText.getSelectionStart(), model.nickname);
                // The position is saved before setText swaps in the bolded text, so the trailing
                // space and the cursor go right after the nickname.
                int prevPos = editText.getSelectionStart();
                editText.setText(PostTextUtils.boldRange(editText.getText(), findMentionStart(), editText.getSelectionStart()));
                editText.getText().insert(prevPos, " ");
                editText.setSelection(prevPos + 1);
                mentionListView.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        p.height = DisplayUtil.dpToPx(70f);
        editText.setLayoutParams(p);
        mentionListView.setVisibility(View.VISIBLE);
        mentionShowing = true;
    }

    // 커서 앞으로 최대 15자까지 공백이나 @ 위치를 찾음
    private int findMentionStart() {
        int pos = editText.getSelectionStart();
        Editable editable = editText.getText();

        int i = 0;
        while (pos > 0 && i < 15) {
            char c = editable.charAt(pos - 1);
            if (Character.isWhitespace(c) || c == '@') {
                // Returns the index of the whitespace or '@' itself, not of the character after
                // it.
                return pos - 1;
            }
            pos--;
            i++;
        }

        // After 15 characters with no hit, or on reaching the start of the text, the position
        // reached is returned.
        return pos;
    }

    private void showLengthExceededToast() {
        if (toast == null || !toast.getView().isShown()) {
            toast = activity.showToast(getString(R.string.post_exceeded_alert), Toast.LENGTH_SHORT);
            toast = null;
        }
    }

    private void setClickListeners() {
        // The left button runs the same path as a back press.
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canGoBack();
            }
        });

        rootView.findViewById(R.id.txtRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 전각 @를 반각으로 변환
                String body = editText.getText().toString().replace('＠', '@');

                ArrayList<String> mentionedNicknames = PostTextUtils.extractMentionedNicknames(body);
                if (mentionedNicknames.size() > 0) {
                    // 멘션된 닉네임 번호를 찾고 -> 저장
                    resolveNicknames(body, mentionedNicknames);
                } else {
                    // 멘션없으면 바로 저장
                    saveComment(body);
                }
            }
        });
    }

    /**
     * Posts the body without a mentions object; the no-retry policy sends the request once, and an
     * error goes to the activity's handler.
     */
    private void saveComment(String body) {
        String url = PholarApiUrls.commentUpdateUrl();
        Map<String, String> params;

        // Example: with no boardId, picNo 12 and memberNo 34 address the comment as '12_34'.
        if (TextUtils.isEmpty(boardId)) {
            params = PholarApiUrls.commentEditParams(picNo + "_" + memberNo, commentNo, body, null);
        } else {
            params = PholarApiUrls.commentEditParams(boardId, commentNo, body, null);
        }

        JsonFormRequest jsonRequest = new JsonFormRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleSaveResponse(jsonObject);
                onPause2();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.handleVolleyError(error);
            }
        });

        jsonRequest.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
        VolleyManager.getRequestQueue()
                .add(jsonRequest);
    }

    /**
     * Rewrites the body using the resolved nickname mapping and sends that mapping along with it;
     * otherwise it follows the same request path as saveComment.
     */
    private void saveCommentWithMentions(String body, JSONObject mentions) {
        body = PostTextUtils.replaceMentionsFromJson(body, mentions);

        String url = PholarApiUrls.commentUpdateUrl();
        Map<String, String> params;
        if (TextUtils.isEmpty(boardId)) {
            params = PholarApiUrls.commentEditParams(picNo + "_" + memberNo, commentNo, body, mentions);
        } else {
            params = PholarApiUrls.commentEditParams(boardId, commentNo, body, mentions);
        }

        JsonFormRequest jsonRequest = new JsonFormRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleSaveResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.handleVolleyError(error);
                onPause2();
            }
        });

        jsonRequest.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
        VolleyManager.getRequestQueue()
                .add(jsonRequest);
    }

    /**
     * Expects success true plus result.comment; the comment is mapped to CommentItem with the
     * activity's ObjectMapper, and its HTML-escaped contents are unescaped.
     */
    private void handleSaveResponse(JSONObject jsonObject) {
        try {
            boolean success = jsonObject.getBoolean("success");
            if (!success) {
                handleSaveError(jsonObject);
                return;
            }

            JSONObject commentObject = jsonObject.getJSONObject("result")
                    .getJSONObject("comment");
            CommentItem commentItem = activity.getObjectMapper()
                    .readValue(commentObject.toString(), CommentItem.class);
            commentItem.contents = PostTextUtils.unescapeHtml(commentItem.contents);
            // The local timestamp is the second '_'-separated part of objectId; for 'abc_1500' it
            // is 1500. A missing part or a non-number throws and lands in the catch below.
            commentItem.localTimestamp = Long.parseLong(commentObject.getString("objectId").split("_")[1]);

            if (listener != null) {
                listener.onCommentModified(commentItem);
                onPause2();
                activity.closeFragment(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads code and message from the failed reply; a non-numeric code throws
     * NumberFormatException, which the caller's catch of Exception also absorbs.
     */
    private void handleSaveError(JSONObject jsonObject)
            throws JSONException {
        int code = Integer.parseInt(jsonObject.getString("code"));
        String message = jsonObject.getString("message");

        switch ( code ) {
            // These three codes share one dialog whose confirm button closes the editor; any other
            // code shows the server's message as a toast.
            case 3004:
            case 3005:
            case 3006:
                // 제재 계정 안내
                new MaterialDialog.Builder(getContext())
                        .content(R.string.penalty_account_message)
                        .positiveText(R.string.penalty_account_confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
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

    /**
     * Looks up member numbers for the mentioned nicknames, then saves with result.nicknames as the
     * mapping. A reply whose resultStatus is not 'success' (in any case) ends here without saving,
     * and a reply that cannot be read as expected falls back to saving the body without mentions.
     */
    private void resolveNicknames(final String body, ArrayList<String> nicknames) {
        String url = PholarApiUrls.memberNoByNicknameUrl(nicknames);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    boolean success = "success".equalsIgnoreCase(jsonObject.getString("resultStatus"));

                    if (!success) {
                        return;
                    }

                    JSONObject nicknameObject = jsonObject.getJSONObject("result")
                            .getJSONObject("nicknames");

                    saveCommentWithMentions(body, nicknameObject);
                } catch (JSONException e) {
                    saveComment(body);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard through the edit box's window; it is used by back handling and after
     * saves, and it does nothing before the view exists.
     */
    @Override
    public void onPause2() {
        if ( editText != null ) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Runs 200 ms after onCreateView to focus the edit box and ask for the keyboard.
     */
    private class FocusEditTextRunnable implements Runnable {
        @Override
        public void run() {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Callback for a successfully saved edit, receiving the comment as parsed from the server
     * reply.
     */
    public interface CommentModifyListener {
        void onCommentModified(CommentItem commentItem);
    }

    /**
     * Must be set for a successful save to notify anyone and close the fragment.
     */
    public void setListener(CommentModifyListener listener) {
        this.listener = listener;
    }

}
