/*
 * Shows the comment thread of one reply object in a list, loads its pages over Volley, and posts
 * new text or sticker comments. onCreate copies every argument into fields. onCreateView then
 * either shows the no-data view, when replyObjectId is blank, or builds the header, sticker panel,
 * list, input and mention list in that order and requests the first page. Text goes through
 * sendComment: when it names @mentions, the nicknames are resolved first and posted with
 * postReply, otherwise it goes through postComment. Every create response is appended through
 * handleCommentResponse. onPause2 is the shared step that closes input: it hides the sticker panel
 * and keyboard, disables the edit text and shows the blocking overlay, and tapping that overlay
 * reverses it.
 */
package com.naver.android.pholar.albumgallery.comment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.SwipeRefreshLayoutBottom;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.endpage.CommentItem;
import com.naver.android.pholar.endpage.StickerView;
import com.naver.android.pholar.mention.MentionManager;
import com.naver.android.pholar.mention.MentionModel;
import com.naver.android.pholar.post.PholarEditText;
import com.naver.android.pholar.common.ViewUtils;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 방명록 댓글 화면
 */
public class CommentFragment extends BaseFragment
{
   private final String tag = "AlbumGalleryCommentFragment";
   /**
    * Read only by handleCommentList: the previous-comments button is shown only when the server
    * total is at least 20 and the adapter holds fewer items than that total.
    */
   private final int pageSize = 20;

   /**
    * Comes from the arguments. When blank, onCreateView shows only the no-data view. Otherwise it
    * is the id used in list URLs and is passed twice to the text-comment parameters.
    */
   private String replyObjectId;

   /**
    * Handed to CommentAdapter at construction; scrollToBottomAfterLoad reads its size to decide
    * whether the thread is empty.
    */
   private ArrayList<CommentItem> comments;
   private CommentAdapter commentAdapter;
   private CommentHeaderView headerView;
   private ObjectMapper objectMapper;

   private TextView titleView;

   private RelativeLayout headerLayout;
   private View rootView;
   private SwipeRefreshLayoutBottom refreshLayout;
   private View chatInputLayout;
   private PholarEditText editText;
   private ListView listView;
   private View preventEditView;
   private View stickerButton;
   private StickerView stickerView;
   /**
    * Set true only in showKeyboard and false only in onPause2; the sticker button and canGoBack
    * branch on this flag instead of asking the input method.
    */
   private boolean isKeyboardShown = false;

   private UrlSetableRoundedImageView profileIcon;
   private String backImageUrl;
   private String backImageColor;

   private String iconUrl;
   private String nickname;
   private long memberNo;
   private boolean isMyAlbum;
   private long albumNo;

   // mention
   private boolean isMentionListShown;
   /**
    * Full candidate list from MentionManager. filteredMentions is the subset mentionAdapter shows,
    * and it is cleared and refilled in place so the adapter keeps the same list object.
    */
   private ArrayList<MentionModel> mentionItems;
   private ArrayList<MentionModel> filteredMentions;
   private MentionListAdapter mentionAdapter;
   private ListView mentionList;

   /**
    * Last length-exceeded toast, kept so the length filter does not raise another one while this
    * one is still on screen.
    */
   private Toast toast;
   private String title;
   /**
    * Passed to the first-page and refresh list URLs, not to the previous-page URL.
    */
   private long commentNo;

   public CommentFragment()
   {
      // Sets the inherited enabled flag and screen name before any lifecycle callback runs.
      enabled = false;
      screenName = "AlbumGalleryCommentFragment";
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // getArguments() must be non-null, so the fragment has to be created with a Bundle; missing
      // keys come back as null strings, 0 or false.
      replyObjectId = getArguments().getString("replyObjectId");
      backImageUrl = getArguments().getString("backImageUrl");
      backImageColor = getArguments().getString("backImageColor");
      iconUrl = getArguments().getString("iconUrl");
      nickname = getArguments().getString("nickname");
      memberNo = getArguments().getLong("memberNo");
      albumNo = getArguments().getLong("albumNo");
      commentNo = getArguments().getLong("commentNo");
      title = getArguments().getString("title");
      isMyAlbum = getArguments().getBoolean("isMyAlbum");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Shared mapper used to turn comment JSON into CommentItem in both the list and the create
      // handlers.
      objectMapper = activity.getObjectMapper();
      rootView = inflater.inflate(R.layout.fragment_album_gallery_comment, container, false);

      if (StringUtils.isBlank(replyObjectId)) {
         showNoData();
      } else {
         // base
         initHeader();

         // input
         initStickerView();
         // Must follow initHeader, which assigns listView, and precede loadComments so the adapter
         // and headerView exist when the response arrives.
         initCommentList();
         initInput();
         initMention();

         // load previous chat
         loadComments(replyObjectId, commentNo, false);
      }
      return rootView;
   }

   public void showNoData()
   {
      // View.findViewById checks the view's own id first, so nodataView is the same view found on
      // the line before.
      View view = rootView.findViewById(R.id.fag_nodata);
      View nodataView = view.findViewById(R.id.fag_nodata);
      nodataView.setVisibility(View.VISIBLE);
      Animation fade = AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_400);
      view.startAnimation(fade);
      // The empty listener makes the overlay clickable, so taps on it are consumed instead of
      // reaching the views underneath.
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

         }
      });

      rootView.findViewById(R.id.fag_nodata_prev_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            activity.onBackPressed();
         }
      });
   }

   private void initHeader()
   {
      headerLayout = (RelativeLayout)rootView.findViewById(R.id.fagc_header);
      int bgColor = DisplayUtil.parseColor(backImageColor);
      View v = rootView.findViewById(R.id.fagc_cover_color);
      v.setBackgroundColor(bgColor);
      // 이전 페이지
      rootView.findViewById(R.id.fagc_prev_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Hides the keyboard and sticker panel before the fragment is closed.
            CommentFragment.this.onPause2();
            activity.closeFragment(true);
         }
      });
      // 프로필 아이콘
      profileIcon = (UrlSetableRoundedImageView)headerLayout.findViewById(R.id.fagc_icon);
      // The icon URL is extended with the thumbnail suffix for this chat icon size.
      profileIcon.setImageUrl(iconUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_CHAT_ICON));
      profileIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ScreenNavigator.openProfileDefault(activity, memberNo);
         }
      });
      // 방명록 포스트
      titleView = (TextView)rootView.findViewById(R.id.fagc_title);
      titleView.setText(title);

      // pull to refresh
      refreshLayout = (SwipeRefreshLayoutBottom)rootView.findViewById(R.id.chat_swipe_refresh);
      refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
      refreshLayout.setEnabled(true);
      refreshLayout.setRefreshing(false);
      // Pulling at the bottom runs RefreshTask, which waits and then reloads the first page with
      // isRefresh set.
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener () {
         @Override
         public void onRefresh() {
            new RefreshTask().execute();
         }
      });

      // 방명록 리스트
      listView = (ListView)rootView.findViewById(R.id.chat_list);
   }

   private void initStickerView()
   {
      stickerView = (StickerView)rootView.findViewById(R.id.stickerView);
      stickerView.setVisibility(View.GONE);
      stickerView.init(activity, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onStickerSelected(stickerView.getSelectedStickerId());
            hideStickerPanel(chatInputLayout);
         }
      });
   }

   /**
    * The header is added before setAdapter, which older ListView versions require. It takes list
    * position 0, so adapter index i is list position i + 1; handleCommentList relies on that
    * offset.
    */
   private void initCommentList()
   {
      comments = new ArrayList<CommentItem>();
      commentAdapter = new CommentAdapter(activity, R.layout.comment_listview_item, comments, this, albumNo, memberNo);
      headerView = new CommentHeaderView(activity);
      // header set
      headerView.setCover(backImageColor, backImageUrl);
      headerView.setPreviousChatClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            loadPreviousComments(replyObjectId);
         }
      });

      listView.addHeaderView(headerView);
      listView.setAdapter(commentAdapter);
   }

   private void initInput()
   {
      chatInputLayout = rootView.findViewById(R.id.chat_input_layout);
      stickerButton = rootView.findViewById(R.id.btnCommentSticker);
      // Toggle: if the panel is open, it closes and the keyboard returns when hidden. If it is
      // closed, an open keyboard is first dismissed through onPause2, which also disables the edit
      // text, and then the panel opens.
      stickerButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            View stickerPanel = chatInputLayout;
            boolean isOpen = (stickerView.getVisibility() == View.VISIBLE);
            if (isOpen) {
               hideStickerPanel(stickerPanel);
               if (!isKeyboardShown) {
                  showKeyboard();
               }
            } else {
               if (isKeyboardShown) {
                  onPause2();
               }
               showStickerPanel(stickerPanel);
            }
         }
      });

      // 리스트 제일 아래로 스크롤
      editText = (PholarEditText)rootView.findViewById(R.id.chat_edit_chat);
      editText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The 300 ms delay lets the keyboard finish resizing the list before scrolling.
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  if (commentAdapter.getCount() != 0) {
                     // With the header at position 0, position getCount() is the last comment,
                     // e.g. 5 comments puts the last one at position 5.
                     listView.setSelection(commentAdapter.getCount());
                  } else if (listView.getChildAt(0).getTop() == 0) {
                     listView.smoothScrollToPosition(0);
                  } else {
                     listView.setSelection(0);
                     new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           listView.smoothScrollToPosition(0);
                        }
                     }, 300);
                  }
               }
            }, 300);
         }
      });

      preventEditView = rootView.findViewById(R.id.chat_prevent_edit_chat);
      // The overlay covers the input while it is disabled. Tapping it re-enables typing, opens the
      // keyboard and scrolls to the newest comment; onPause2 puts it back.
      preventEditView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // 입력 가능하도록
            preventEditView.setVisibility(View.GONE);
            editText.setEnabled(true);
            showKeyboard();
            // 리스트 제일 아래로 스크롤
            scrollToBottomAfterLoad();
         }
      });

      // A mention key reported by the edit text closes the suggestion list and clears its flag.
      editText.setMentionKeyListener(new PholarEditText.MentionKeyListener()
      {
         @Override
         public void onMentionKey()
         {
            isMentionListShown = false;
            mentionList.setVisibility(View.GONE);
         }
      });

      // 문자수 제한, 멘션(@) 이벤트
      InputFilter[] filter = new InputFilter[2];

      // LengthFilter returns null when the change fits and otherwise the truncated text, possibly
      // empty. A non-null result therefore means the 1000-char limit was hit: with 998 chars
      // present, pasting 5 keeps 2 and shows the toast.
      filter[0] = new InputFilter.LengthFilter(1000) {
         @Override
         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
         {
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);

            // 길이 초과 시 토스트가 이미 표시 중이 아니면 알림
            if (result != null && (toast == null || !toast.getView().isShown())) {
               toast = activity.showToast(getString(R.string.post_exceeded_alert), Toast.LENGTH_SHORT);
            }
            return result;
         }
      };

      // Input filters run before the text changes, so the cursor and the char before it describe
      // the text prior to this insertion; e.g. "hi " with the cursor at 3 gives c = ' '.
      filter[1] = new InputFilter() {
         @Override
         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
         {
            char c;
            if (editText.getSelectionEnd() > 0) {
               c = editText.getText().charAt(editText.getSelectionEnd() - 1);
            } else {
               c = ' '; // 제일 처음 입력을 @로 했을 때도 멘션리스트가 나오도록
            }

            // Opens the suggestion list only when a lone "@" is typed after whitespace or at the
            // very start, and only if candidates are loaded.
            if (Character.isWhitespace(c) && "@".equals(source)) {

               StatLogger.logClick(NClicks.END_COMMENT_PROFILELIST);
               // mention 추천 리스트 표시
               if (mentionItems != null && mentionItems.size() > 0) {
                  showMentionList();
                  isMentionListShown = true;
               }
               return null; // return null: 받아들임. @가 입력 됨

            } else {
               if (source != null && source.length() >= 1 && Character.isWhitespace(source.charAt(0))) {
                  return null;
               }
            }
            // The filter never alters input; returning null accepts the source unchanged, so its
            // only effect is opening the list.
            return null;
         }
      };

      editText.setFilters(filter);
      // Each text change re-runs filterMentions, which returns at once unless the suggestion list
      // is open.
      editText.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence s, int start,
                                       int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start,
                                   int before, int count) {
            filterMentions();
         }

         public void afterTextChanged(Editable s) {
         }
      });

      editText.setPholarEditTextEventListener(new PholarEditText.InputEventListener() {
         @Override
         public void onInputEnd() {
         }

         // Each key event the edit text forwards is treated as back: canGoBack closes the topmost
         // layer or the fragment, and true marks the event handled.
         @Override
         public boolean onKeyEvent(int keyCode, KeyEvent event) {
            canGoBack();
            return true;
         }
      });

      // Send closes any open mention list. If the sticker panel is open it posts the selected
      // sticker, or toasts when none is selected; otherwise it sends the typed text. Input is
      // closed in every case.
      rootView.findViewById(R.id.chat_enter).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // 멘션 리스트가 열려있으면 닫는다.
            if (mentionList != null && mentionList.getVisibility() == View.VISIBLE) {
               mentionList.setVisibility(View.GONE);
            }
            if (stickerView != null && stickerView.getVisibility() == View.VISIBLE) {
               if (StringUtils.isNotBlank(stickerView.getSelectedStickerId()))
                  onStickerSelected(stickerView.getSelectedStickerId());
               else
                  activity.showToast(getString(R.string.comment_alert_select_sticker), Toast.LENGTH_SHORT);
            } else {
               sendComment(editText.getText().toString());
            }
            onPause2();
         }
      });
   }

   /**
    * No-op unless the panel is visible. It swaps the two sticker button images back and restores
    * the edit text; showStickerPanel below is its mirror.
    */
   private void hideStickerPanel(View stickerPanel)
   {
      if (stickerView.getVisibility() == View.VISIBLE) {
         stickerPanel.findViewById(R.id.btnCommentStickerImage01).setVisibility(View.VISIBLE);
         stickerPanel.findViewById(R.id.btnCommentStickerImage02).setVisibility(View.GONE);
         stickerView.hideSticker();
         stickerView.setVisibility(View.GONE);
         editText.setVisibility(View.VISIBLE);
      }
   }

   public void showStickerPanel(View stickerPanel)
   {
      if (stickerView.getVisibility() != View.VISIBLE) {
         stickerPanel.findViewById(R.id.btnCommentStickerImage01).setVisibility(View.GONE);
         stickerPanel.findViewById(R.id.btnCommentStickerImage02).setVisibility(View.VISIBLE);
         stickerView.setVisibility(View.VISIBLE);
         editText.setVisibility(View.GONE);
      }
   }

   /**
    * Null-safe because editText is assigned only in initInput.
    */
   private void setInputText(String text)
   {
      if (editText != null)
         editText.setText(text);
   }

   /**
    * Comments that mention nicknames first go through fetchNicknames, which resolves them and
    * posts through postReply; others are posted as they are.
    */
   public void sendComment(String comment)
   {
      ArrayList<String> nicknames = PostTextUtils.extractMentionedNicknames(comment);
      if (nicknames.size() > 0) {
         fetchNicknames(comment, nicknames);
      } else {
         postComment(comment);
      }
   }

   /**
    * With compareMemberNo false the item is skipped if an existing item has the same commentNo,
    * found by a linear scan. Every caller in this class passes true, so the check is skipped.
    */
   private void addComment(CommentItem item, boolean compareMemberNo)
   {
      if (!compareMemberNo) {
         for (int i = 0; i < commentAdapter.getCount(); i++) {
            CommentItem anItem = commentAdapter.getItem(i);
            if (item.commentNo == anItem.commentNo)
               return;
         }
      }
      // Appends as the newest item at the end, then bumps the header count and scrolls to it.
      commentAdapter.insert(item, commentAdapter.getCount());
      headerView.incrementCount();
      commentAdapter.notifyDataSetChanged();
      listView.smoothScrollToPosition(commentAdapter.getCount());
   }

   // ====================================================================
   // REST API
   // ====================================================================
   private void postReply(final String ettbody, JSONObject nicknames)
   {
      // Mentions in the body are rewritten using the resolved nickname JSON, and the same JSON
      // also goes into the request parameters.
      final String body = PostTextUtils.replaceMentionsFromJson(ettbody, nicknames);

      String url = PholarApiUrls.commentCreateUrl();
      Map<String, String> params = PholarApiUrls.tagCommentParams(replyObjectId, replyObjectId, body, nicknames);
      JsonFormRequest request = new JsonFormRequest(url, params,
              new Response.Listener<JSONObject>() {
                 @Override
                 public void onResponse(JSONObject response) {
                    handleCommentResponse(response, true);
                 }
              },
              new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                    activity.handleVolleyError(error);
                 }
              });

      // With no retry, a timed-out create is not re-sent by Volley, so a retry cannot post the
      // same comment twice.
      request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
      VolleyManager.getRequestQueue().add(request);
   }

   /**
    * Used when the text has no mentions, or when the nickname lookup response cannot be parsed; no
    * nickname map is sent.
    */
   private void postComment(final String etxBody)
   {
      String url = PholarApiUrls.commentCreateUrl();
      Map<String, String> params = PholarApiUrls.tagCommentParams(replyObjectId, replyObjectId, etxBody, null);

      JsonFormRequest request = new JsonFormRequest(url, params,
              new Response.Listener<JSONObject>() {
                 @Override
                 public void onResponse(JSONObject response) {
                    handleCommentResponse(response, true);
                 }
              },
              new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                    activity.handleVolleyError(error);
                 }
              });

      request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
      VolleyManager.getRequestQueue().add(request);
   }

   private void handleCommentResponse(JSONObject response, boolean clear)
   {
      try {
         // On a server failure the input is left as typed so the user can resend.
         if (!response.getBoolean("success")) {
            handleError(response);
            return;
         }
         JSONObject json2 = response.getJSONObject("result").getJSONObject("comment");
         CommentItem post = objectMapper.readValue(json2.toString(), CommentItem.class);
         String val = json2.getString("objectId");
         // localTimestamp is the part after the first underscore of objectId, e.g. "c_12345" gives
         // 12345. An id without an underscore or a non-numeric part throws and ends in the catch
         // below.
         String[] values = val.split("_");
         post.localTimestamp = Long.parseLong(values[1]);
         post.mine = true;
         post.contents = PostTextUtils.unescapeHtml(post.contents);
         addComment(post, true);
         // clear is true for text comments and false for stickers, so a sticker post leaves any
         // typed text in place.
         if (clear)
            setInputText("");
      } catch (Exception e) {
         if (clear)
            setInputText("");
      }
   }

   private void handleError(JSONObject response) throws JSONException
   {
      // The code arrives as a string. A non-numeric value throws NumberFormatException, which
      // reaches the caller's catch (Exception).
      int code = Integer.parseInt(response.getString("code"));
      String message = response.getString("message");
      // Codes 3004–3006 show the penalty dialog; any other code shows the server message as a
      // toast.
      switch (code) {
      case 3004:
      case 3005:
      case 3006:
         new MaterialDialog.Builder(getContext())
                 .content(R.string.penalty_account_message)
                 .positiveText(R.string.penalty_account_confirm)
                 .show();
         break;
      default:
         activity.showToast(message, Toast.LENGTH_SHORT);
         break;
      }
   }

   /**
    * The parameter mentionList shadows the ListView field of the same name; here it holds the
    * extracted nicknames.
    */
   private void fetchNicknames(String body, ArrayList<String> mentionList)
   {
      final String etxBody = body;
      String url = PholarApiUrls.memberNoByNicknameUrl(mentionList);
      activity.requestJson(url, new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject response) {
            try {
               String result = response.getString("resultStatus");
               // A resultStatus other than "success", compared ignoring case, ends here without
               // posting anything.
               if (!"success".equalsIgnoreCase(result))
                  return;
               JSONObject nicknames = response.getJSONObject("result").getJSONObject("nicknames");
               postReply(etxBody, nicknames);
            } catch (JSONException e) {
               // If the success response lacks the nickname object, the text is still posted,
               // without a mention map.
               postComment(etxBody);
            }
         }
      });
   }

   /**
    * @ 를 기준으로 멘션에 해당하는 nickname이 필터되어 노출된다.
    * @ mention 추천 리스트에서 닉네임 문자열을 필터한다.
    */
   public void filterMentions()
   {
      // Works only while the suggestion list is open, so ordinary typing does no filtering.
      if (!isMentionListShown)
         return;
      if (mentionList == null || mentionList.getVisibility() != View.VISIBLE)
         return;

      String query = getMentionQuery();
      if (query.length() == 0) {
         isMentionListShown = false;
         mentionList.setVisibility(View.GONE);
      } else {
         if (query.length() == 1 && query.charAt(0) == '@' && mentionItems != null) { // @만 입력했을 때 전체
                                                                                     // 노출
            filteredMentions.clear();
            filteredMentions.addAll(mentionItems);
            mentionAdapter.notifyDataSetChanged();
            return;
         }
         // Case-insensitive substring match after the leading "@", e.g. query "@Ki" keeps "kim"
         // and "Nikita". Without an "@" in the text the query starts at offset 0, so "hello"
         // filters on "ello".
         query = query.substring(1); // 앞 @ 짜름
         filteredMentions.clear();
         for (int i = 0; i < mentionItems.size(); i++) {
            MentionModel item = mentionItems.get(i);
            if (item.nickname.toLowerCase().contains(query.toLowerCase()))
               filteredMentions.add(item);
         }
         mentionAdapter.notifyDataSetChanged();
      }
   }

   /**
    * 멘션 입력 중 에티터의 멘션 찾아낸다,
    * 
    * @return
    */
   private String getMentionQuery()
   {
      // If the char just before the cursor is "@", this returns "@". Otherwise it walks back to
      // the nearest "@" without stopping at whitespace and returns it through the cursor, e.g.
      // "@ann hi" gives "@ann hi"; with no "@" it returns the text from the start.
      int selectionEnd = editText.getSelectionEnd();
      Editable etxBody = editText.getText();

      // '@'만 입력 상태
      if (selectionEnd > 0 && selectionEnd <= etxBody.length()) {
         char lastChar = etxBody.charAt(selectionEnd - 1); // Get the just typed
                                                           // character
         if (lastChar == '@') {
            return "@";
         }
      }

      // etxBody에서 비교 스트링( @nick ) 추출함
      int selectionStart = selectionEnd;
      while (selectionStart > 0) {
         char curChar = etxBody.charAt(selectionStart - 1);
         if (curChar == '@') {
            selectionStart--;
            break;
         }
         selectionStart--;
      }
      return etxBody.subSequence(selectionStart, selectionEnd).toString();
   }

   protected void initMention()
   {
      mentionList = (ListView)rootView.findViewById(R.id.chat_mention_list);
      // Starts from the MentionManager cache. A reload is requested when the cache is not loaded
      // or empty, and its callback refills filteredMentions with every loaded item.
      mentionItems = MentionManager.getInstance().getMentions();

      if (!MentionManager.getInstance().isLoaded() || mentionItems == null || mentionItems.size() <= 0) {
         MentionManager.getInstance().loadMentions(new MentionManager.MentionLoadListener() {
            public void onMentionsLoaded(ArrayList<MentionModel> mentions) {
               mentionItems = mentions;
               mentionAdapter.clear();
               filteredMentions.clear();
               for (int i = 0; i < mentionItems.size(); i++) {
                  filteredMentions.add(mentionItems.get(i));
               }
               mentionAdapter.notifyDataSetChanged();
            }
         });
      }

      // The load callback above uses filteredMentions and mentionAdapter, which are created here,
      // so it must not run before this method returns.
      filteredMentions = new ArrayList<MentionModel>();
      mentionAdapter = new MentionListAdapter(activity, R.layout.mention_listview_item, filteredMentions);
      mentionList.setAdapter(mentionAdapter);
   }

   protected void showMentionList()
   {
      // bringToFront draws the list over the comment list. A click replaces the text after the
      // mention start up to the cursor and adds a space, e.g. "hi @ki" becomes "hi @kim ".
      mentionList.bringToFront();
      mentionList.setVisibility(View.VISIBLE);
      mentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            MentionModel item = (MentionModel)parent.getItemAtPosition(position);
            editText.getText().replace(findMentionStart() + 1, editText.getSelectionStart(), item.nickname);
            editText.getText().insert(editText.getSelectionStart(), " ");
            mentionList.setVisibility(View.GONE);
         }
      });
   }

   /**
    * @리스트 클릭시 편집 중 @의 위치를 찾아 리턴제공
    * @return
    */
   private int findMentionStart()
   {
      // Scans back from the cursor for whitespace or "@" and returns its index. The scan stops
      // after 15 chars, leaving the result 15 before the cursor, and at the start of the text it
      // returns 0.
      int selectionStart = editText.getSelectionStart();
      Editable etxBody = editText.getText();

      int offset = 0;
      while (selectionStart > 0) {
         char curChar = etxBody.charAt(selectionStart - 1);
         offset++;
         if (offset > 15)
            break;
         if (Character.isWhitespace(curChar) || curChar == '@')
            return selectionStart - 1;
         selectionStart--;
      }
      return selectionStart;
   }

   /**
    * True when the edit text exists and the overlay is GONE, that is while input is enabled;
    * canGoBack uses it to close input before leaving.
    */
   protected boolean isPreventEditVisible()
   {
      if (editText == null)
         return false;

      return (preventEditView != null && preventEditView.getVisibility() == View.GONE);
   }

   /**
    * Appends at the end of the current text, not at the cursor; null-safe like setInputText.
    */
   protected void appendText(String text)
   {
      if (editText != null) {
         editText.append(text);
      }
   }

   /**
    * Position 0 is the header view. This is also called after a previous-page load, after the list
    * has set its selection.
    */
   @Override
   public void onResumeHook()
   {
      listView.smoothScrollToPosition(0);
   }

   // ====================================================================
   // Utils
   // ====================================================================

   private void scrollToBottomAfterLoad()
   {
      if (comments.size() == 0) { // empty
         listView.post(new Runnable() {
            @Override
            public void run() {
               listView.setSelectionAfterHeaderView();
            }
         });
      }
      listView.postDelayed(new Runnable() {
         @Override
         public void run() {
            listView.setSelection(commentAdapter.getCount());
         }
      }, 500);
   }

   /**
    * Loads the first page, or refreshes it when isRefresh is set. The header spinner shows until
    * either callback hides it, and a read uses the default retry policy because repeating it is
    * harmless.
    */
   private void loadComments(String objectId, long commentNo, final boolean isRefresh)
   {
      String url = PholarApiUrls.cboxListUrl(objectId, commentNo);
      Logger.logVerbose("##", "url = " + url);
      AuthJsonRequest request = new AuthJsonRequest(url, null,
              new Response.Listener<JSONObject>() {
                 @Override
                 public void onResponse(JSONObject response) {
                    handleCommentList(response, isRefresh, false);
                    headerView.setPrevProgressVisible(false);
                 }
              },
              new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                    headerView.setPrevProgressVisible(false);
                 }
              });
      if(headerView != null)
         headerView.setPrevProgressVisible(true);

      request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
      VolleyManager.getRequestQueue().add(request);
   }

   /**
    * Pages backwards from the oldest shown comment, adapter item 0, so the adapter must hold at
    * least one comment before this is called.
    */
   private void loadPreviousComments(String objectId)
   {
      String url = PholarApiUrls.cboxNextListUrl(objectId, commentAdapter.getItem(0).commentNo);
      AuthJsonRequest request = new AuthJsonRequest(url, null,
              new Response.Listener<JSONObject>() {
                 @Override
                 public void onResponse(JSONObject response) {
                    handleCommentList(response, false, true);
                    headerView.setPrevProgressVisible(false);
                    onResumeHook();
                 }
              },
              new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                    headerView.setPrevProgressVisible(false);
                 }
              });
      if(headerView != null)
         headerView.setPrevProgressVisible(true);

      request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
      VolleyManager.getRequestQueue().add(request);
   }

   /**
    * The header count comes from "total", while the previous-button decision uses "exposeCount".
    */
   private void handleCommentList(JSONObject response, boolean isRefresh, boolean isNextList)
   {
      try {
         if (!response.getBoolean("success")) {
            String msg = response.getString("message");
            activity.showToast(msg, Toast.LENGTH_SHORT);
            return;
         }
         JSONObject json = response.getJSONObject("result");
         JSONObject countJson = json.getJSONObject("count");
         int totalCount = countJson.getInt("exposeCount");
         if (headerView != null)
            headerView.setCount(countJson.getInt("total"));

         JSONArray commentList = json.getJSONArray("commentList");
         // A refresh replaces the list only when the server returned items, so an empty response
         // keeps what is shown.
         if (isRefresh && commentList.length() > 0) {
            comments.clear();
            commentAdapter.clear();
         }

         int index = 1;
         int top = 0;
         if (isNextList) { // 이전 채팅 버튼 클릭 시
            // getChildAt counts visible children, so with the header on screen child 1 is the
            // first comment row; its top offset is kept to restore the scroll position after older
            // items are prepended.
            View firstVisibleView = listView.getChildAt(1);
            if (firstVisibleView != null) {
               top = firstVisibleView.getTop();
            } else {
               isNextList = false;
            }
         }
         for (int i = 0; i < commentList.length(); i++) {
            JSONObject jsonObject = commentList.getJSONObject(i);
            // Only items that are exposed, not deleted and not blinded are shown.
            if (jsonObject.getBoolean("expose")&& !jsonObject.getBoolean("deleted")&& !jsonObject.getBoolean("blind")) {
               Logger.logVerbose("##", "comment = " + jsonObject.toString());
               CommentItem comment = objectMapper.readValue(jsonObject.toString(), CommentItem.class);
               String val = jsonObject.getString("objectId");
               String[] values = val.split("_");
               comment.localTimestamp = Long.parseLong(values[1]);
               comment.contents = PostTextUtils.unescapeHtml(comment.contents);
               // Each kept item goes to position 0, so the server array is reversed: [c3, c2, c1]
               // ends as c1, c2, c3 ahead of the existing rows.
               commentAdapter.insert(comment, 0);
               // index starts at 1 for the header, so after 2 inserted items it is 3, the new list
               // position of the row that was first before.
               index++;
            }
         }

         commentAdapter.notifyDataSetChanged();

         if (isNextList) {
            listView.setSelectionFromTop(index, top);
         }

         // The selection uses the raw array length, which counts filtered-out items too.
         if (isRefresh && commentList.length() > 0)
            listView.setSelection(commentList.length() - 1);

         if (commentAdapter != null) {
            // Example: total 35 with 20 loaded shows the button; total 15 always hides it,
            // whatever is loaded.
            if ((commentAdapter.getCount() < totalCount) && (totalCount >= pageSize)) {
               headerView.setPrevButtonVisible(true);
            } else {
               headerView.setPrevButtonVisible(false);
            }
         }
      } catch (Exception e) {
         // On any error the list is emptied rather than left half-filled.
         activity.showToast("Failed to load comment", Toast.LENGTH_SHORT);
         commentAdapter.clear();
         commentAdapter.notifyDataSetChanged();
      }
   }

   /**
    * The 700 ms sleep runs on a worker thread, so the reload is delayed without blocking the UI;
    * the spinner is stopped and the reload starts on the UI thread.
    */
   private class RefreshTask extends AsyncTask<Void, Void, Void>
   {

      @Override
      protected void onPreExecute()
      {
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... params)
      {
         try { // 새로고침 전 잠시 대기
            Thread.sleep(700);
         } catch (Exception e) {
            e.printStackTrace();
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void result)
      {
         super.onPostExecute(result);
         refreshLayout.setRefreshing(false);
         loadComments(replyObjectId, commentNo, true);
      }
   }

   private void showKeyboard()
   {
      if (editText != null) {
         // Focus is requested first, since showSoftInput acts on the focused view.
         editText.requestFocus();
         InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
         isKeyboardShown = true;
         ViewUtils.ensureVisible(rootView);
      }
   }

   // ====================================================================
   // Life Cycle
   // ====================================================================

   @Override
   public void onPause2()
   {
      // Called from back, send, sticker selection, the header back button and the sticker toggle.
      // inputMethodManager is inherited, and the overlay blocks typing until it is tapped again.
      if (stickerView != null && stickerView.getVisibility() == View.VISIBLE) {
         hideStickerPanel(chatInputLayout);
      }

      if (editText != null) {
         inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
         isKeyboardShown = false;

         editText.setEnabled(false);
         preventEditView.setVisibility(View.VISIBLE);
      }
   }

   // ========================================================================
   // Public Methods
   // ========================================================================

   @Override
   public boolean canGoBack()
   {
      // Back closes one layer at a time: mention list, then sticker panel, then keyboard, then
      // enabled input, and only then the fragment. It always reports the event handled.
      if (mentionList != null && mentionList.getVisibility() == View.VISIBLE) {
         mentionList.setVisibility(View.GONE);
         return true;
      }
      if (stickerView != null && stickerView.getVisibility() == View.VISIBLE) {
         hideStickerPanel(chatInputLayout);
         onPause2();
         return true;
      }
      if (isKeyboardShown) {
         onPause2();
         return true;
      } else if (isPreventEditVisible()) {
         onPause2();
         return true;
      } else {
         activity.closeFragment(true);
      }
      return true;
   }

   /**
    * Input is closed before the sticker request is sent.
    */
   public void onStickerSelected(String stickerId)
   {
      onPause2();
      postSticker(stickerId);
   }

   private void postSticker(String stickerId)
   {
      String url = PholarApiUrls.commentCreateUrl();
      // Unlike text comments, stickers are addressed by albumNo and memberNo rather than
      // replyObjectId.
      Map<String, String> params = PholarApiUrls.commentPostParams("album", albumNo, memberNo, "stk", stickerId, null);

      JsonFormRequest request = new JsonFormRequest(url, params,
              new Response.Listener<JSONObject>() {
                 @Override
                 public void onResponse(JSONObject response) {
                    handleCommentResponse(response, false);
                 }
              },
              new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                    // On a network error the sticker panel is also closed.
                    activity.handleVolleyError(error);
                    hideStickerPanel(chatInputLayout);
                 }
              });

      request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
      VolleyManager.getRequestQueue().add(request);
   }

   /**
    * Plain accessors over values taken from the arguments in onCreate.
    */
   public boolean isMyAlbum()
   {
      return isMyAlbum;
   }

   public String getReplyObjectId()
   {
      return replyObjectId;
   }

   /**
    * Only lowers the header count by one, e.g. 12 becomes 11; the list itself is not reloaded.
    */
   public void refreshHeader()
   {
      if (headerView != null)
         headerView.decrementCount();
   }
}
