/*
 * Shows one post's comments in a paged RecyclerView and lets the user post a new comment, with an
 * '@' nickname picker fed by MentionManager. onCreateView reads postNo and memberNo from the
 * arguments, builds the CommentListRequest and loads the first page; handleCommentList then fills
 * the adapter, and scrolling up at the top or pulling from the bottom runs RefreshTask for more. A
 * tap on the add button goes through submitComment, an optional nickname lookup and a form POST;
 * the reply is broadcast on the app event bus as an "eccy" map, which this fragment's own onEvent
 * receives to append the row and reset the composer. The flags isLoading, isSubmitting,
 * needsBottomScroll and mentionVisible are shared by the listeners and network callbacks. The
 * fragment registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.CommentListRequest;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.CommentList;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.mention.MentionManager;
import com.naver.android.pholar.mention.MentionModel;
import com.naver.android.pholar.noti.NotiFragment;
import com.naver.android.pholar.post.PholarEditText;
import com.naver.android.pholar.common.ViewUtils;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class EndCommentListFragment extends BaseFragment {
	private final String TAG = EndCommentListFragment.class.getSimpleName();

	/**
	 * ButterKnife.bind in onCreateView fills these views and unbinder.unbind in onDestroyView
	 * clears them, so callbacks that can arrive later check them for null first.
	 */
	@BindView(R.id.end_top_navi_prev)
	ImageView ivPrevBtn;
	@BindView(R.id.end_common_top_navi_title)
	TextView tvEndCommentTopNaviTitle;
	@BindView(R.id.end_common_top_navi_count)
	TextView tvEndCommentTopNaviTitleCount;
	@BindView(R.id.end_common_top_navi_goto_original_page)
	FontSettableTextView tvGotoOriginalEndPage;
	@BindView(R.id.endfragment_comment_mention_list)
	ListView mentionListView;

	@BindView(R.id.end_comment_list_recyclerview)
	RecyclerView commentRecyclerView;
	@BindView(R.id.swipyrefreshlayout)
	SwipyRefreshLayout swipyRefreshLayout;

	@BindView(R.id.endfragment_comment_list_no_comment)
	TextView tvEmptyCommentHint;
	@BindView(R.id.end_comment_list_edittext)
	PholarEditText etCommentEdit;
	@BindView(R.id.end_comment_list_addbtn)
	TextView ivAddCommentBtn;
	@BindView(R.id.endfragment_comment_list_edittext_layout)
	LinearLayout commentViewGroup;

	private View rootView;
	private MentionAdapter mentionAdapter;

	/**
	 * Rows loaded by handleCommentList are inserted at position 0 and comments posted here are
	 * appended at the end, so the list grows upward as pages load and downward as comments are
	 * posted.
	 */
	EndCommentRecyclerViewAdapter commentAdapter;
	ObjectMapper objectMapper;

	/**
	 * postNo and memberNo come from the fragment arguments; postNo also filters which "eccy" bus
	 * events this fragment acts on.
	 */
	long postNo;
	long memberNo;
	Unbinder unbinder = null;

	/**
	 * Built in onCreateView once postNo and memberNo are known; requestComments needs it, so no
	 * load can start before the view exists.
	 */
	private CommentListRequest commentApi;
	/**
	 * The last over-length toast is kept so the length filter does not stack a new toast while one
	 * is still on screen.
	 */
	private Toast currentToast;

	/**
	 * filteredMentions is the list mentionAdapter displays and is always refilled in place;
	 * mentionList holds every candidate from MentionManager.
	 */
	private ArrayList<MentionModel> filteredMentions;
	private ArrayList<MentionModel> mentionList;
	/**
	 * Set from the server total on each page, raised by one on an own post, overwritten by "eccy"
	 * events and broadcast when leaving via canGoBack.
	 */
	int replyCount = 0;
	/**
	 * Becomes true only when '@' is typed after whitespace with a non-empty mention list;
	 * filterMentions does nothing while it is false.
	 */
	boolean mentionVisible = false;
	/**
	 * Set by RefreshTask.onPreExecute and cleared in both requestComments callbacks; the scroll
	 * listener uses it so only one scroll-triggered load runs at a time.
	 */
	boolean isLoading = false;
	float lastTouchY;

	public EndCommentListFragment() {
		super();
		enabled = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so events can arrive while the
		// view is destroyed; handlers that touch views guard against that.
		app.getEventBus().register(EndCommentListFragment.this);
		// The activity's mapper is reused for parsing created comments and is handed to
		// CommentListRequest.
		objectMapper = activity.getObjectMapper();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.endfragment_comment_list, container, false);
		unbinder = ButterKnife.bind(this, rootView);
		// Arguments are required: getArguments() must return a bundle holding postNo, memberNo and
		// replyCount.
		Bundle b = getArguments();
		postNo = b.getLong("postNo");
		memberNo = b.getLong("memberNo");
		// Only the title shows the argument count here; the replyCount field stays 0 until a page
		// or an event sets it.
		setReplyCountTitle(b.getInt("replyCount"));
		setupRecyclerView();
		setupRefreshLayout();
		setupInputListeners();
		loadMentionList();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		commentRecyclerView.addOnScrollListener(scrollListener);
		commentRecyclerView.addOnItemTouchListener(touchListener);

		// The first load passes pullFromBottom true, so a non-empty result clears the adapter and
		// scrolls to the last row.
		commentApi = new CommentListRequest(getContext(), postNo, memberNo, objectMapper);
		requestComments(true);
		return rootView;
	}

	/**
	 * Records the first pointer's Y on ACTION_DOWN and always returns false, so the RecyclerView
	 * and its rows still receive every touch.
	 */
	RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
		@Override
		public boolean onInterceptTouchEvent(final RecyclerView view, final MotionEvent e) {
			final int action = MotionEventCompat.getActionMasked(e);
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					final int pointerIndex = MotionEventCompat.findPointerIndex(e, MotionEventCompat.getPointerId(e, 0));
					// findPointerIndex gives a negative index when the pointer id is not in the
					// event; -1.0f is then used as a "no position" marker and the down is ignored.
					final float y = (pointerIndex < 0) ? -1.0f : MotionEventCompat.getY(e, pointerIndex);
					if (y == -1.0f) {
						return false;
					}
					lastTouchY = y;
					break;
			}
			return false;
		}

		@Override
		public void onTouchEvent(final RecyclerView view, final MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {

		}
	};
	/**
	 * Loads the next page of earlier rows when the user scrolls upward while row 0 is visible.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
			// do nothing
		}

		@Override
		public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
			if (commentRecyclerView == null) {
				return;
			}
			// The cast depends on setupRecyclerView having installed a LinearLayoutManager.
			int firstVisibleItemPosition = ((LinearLayoutManager) commentRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			Logger.logVerbose(TAG, " >> Visible firstPosition = " + firstVisibleItemPosition + " / dy = " + dy + " / nowRequestQuery = " + isLoading);
			// scrolling up at the top loads older comments
			if (dy < 0 && firstVisibleItemPosition == 0 && !isLoading) {
				// Example: dy = -12, first visible position 0, isLoading false starts one task;
				// onPreExecute sets isLoading on the main thread before more scroll events are
				// handled, so later scrolls are ignored until the load's callback clears it.
				new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		}
	};
	/**
	 * Runs on every layout pass; needsBottomScroll limits the jump to the last row to once per
	 * keyboard appearance, and it is re-armed by onPause2 or a touch on the edit text.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// once the keyboard is shown, scroll to the last comment
			if (!needsBottomScroll && !mentionVisible) {
				if (commentRecyclerView != null && ViewUtils.isKeyboardShown(commentRecyclerView)) {
					lastTouchY = 0;
					needsBottomScroll = true;
					commentRecyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
				}
			}
		}
	};

	/**
	 * Dispatches on the clicked view id: back, open the original post, or submit the composer
	 * text.
	 */
	@OnClick
	void onClick(final View view) {
		int id = view.getId();
		if (id == R.id.end_top_navi_prev) {
			StatLogger.logClick(NClicks.COMMENT_TOP_PRE);

			// canGoBack hides the keyboard and broadcasts the current count before the fragment is
			// closed; its return value is not used here.
			canGoBack();
			activity.closeFragment(true);
		} else if (id == R.id.end_common_top_navi_goto_original_page) {
			StatLogger.logClick(NClicks.COMMENT_TOP_POST);
			ScreenNavigator.openPostEnd(activity, postNo, memberNo);
		} else if (id == R.id.end_comment_list_addbtn) {
			// isSubmitting blocks a second submit until onPause2, an error or a refusal clears it.
			if (!isSubmitting) {
				if (mentionListView != null && mentionListView.getVisibility() == View.VISIBLE) {
					mentionListView.setVisibility(View.GONE);
				}
				String contents = etCommentEdit.getText().toString();
				submitComment(contents);
			}
			isSubmitting = true;
		}
	}

	/**
	 * Only delegates; hiding the keyboard and clearing the flags is done in onPause2.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Hides the keyboard if shown, then posts an "eccy" event with isPullFromBottom true; this
	 * fragment also receives it, which clears the composer and scrolls to the last row before the
	 * base decides about going back.
	 */
	@Override
	public boolean canGoBack() {
		if (commentRecyclerView != null && ViewUtils.isKeyboardShown(commentRecyclerView)) {
			// 만약 keypad가 실행되어있으면 이를 취소
			onPause2();
		}
		broadcastRefreshEvent(replyCount, true);
		return super.canGoBack();
	}

	/**
	 * Sets the title and count; the link to the original post is shown only when the activity
	 * reports a NotiFragment as its current fragment.
	 */
	private void setReplyCountTitle(final int count) {
		tvEndCommentTopNaviTitle.setText(getActivity().getString(R.string.comment));
		tvEndCommentTopNaviTitleCount.setText(String.valueOf(count));
		if (activity.getCurrentFragment() instanceof NotiFragment) {
			tvGotoOriginalEndPage.setVisibility(View.VISIBLE);
		} else {
			tvGotoOriginalEndPage.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after postNo and memberNo are read, since the adapter is built with them.
	 */
	private void setupRecyclerView() {
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		commentRecyclerView.setLayoutManager(mLayoutManager);
		commentAdapter = new EndCommentRecyclerViewAdapter((BaseActivity) getActivity(), postNo, memberNo);
		commentRecyclerView.setAdapter(commentAdapter);
	}

	/**
	 * A count of zero or less shows the empty hint in place of the list; the header count text is
	 * updated in every case.
	 */
	private void updateCommentVisibility(final int replyCount) {
		if (replyCount > 0) {
			commentRecyclerView.setVisibility(View.VISIBLE);
			tvEmptyCommentHint.setVisibility(View.GONE);
		} else {
			tvEmptyCommentHint.setVisibility(View.VISIBLE);
			commentRecyclerView.setVisibility(View.GONE);
		}
		tvEndCommentTopNaviTitleCount.setText(String.valueOf(replyCount));
	}

	/**
	 * Only a pull from the BOTTOM edge starts a task (with true, a full reload); other directions
	 * do nothing here.
	 */
	private void setupRefreshLayout() {
		swipyRefreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
		swipyRefreshLayout.setEnabled(true);
		swipyRefreshLayout.setRefreshing(false);
		swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final SwipyRefreshLayoutDirection direction) {
				AsyncTask<Boolean, Void, Void> task = new RefreshTask();
				if (SwipyRefreshLayoutDirection.BOTTOM.equals(direction)) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				}
			}
		});
	}

	/**
	 * A result is applied only while the view is alive (commentRecyclerView is nulled by unbind);
	 * isLoading is cleared on both success and error.
	 */
	public void requestComments(final boolean pullFromBottom) {
		commentApi.loadComments(pullFromBottom, new CommentListRequest.CommentListCallback() {
			@Override
			public void onLoaded(final CommentList result) {
				if (commentRecyclerView != null) {
					handleCommentList(result, pullFromBottom);
				}
				isLoading = false;
			}

			@Override
			public void onError(final String errorMsg) {
				activity.showMessage(errorMsg);
				isLoading = false;
			}
		});
	}

	/**
	 * pullFromBottom true means a full reload, false means a page of earlier rows added at the
	 * top. An empty commentList leaves the rows untouched in both modes, though the count and
	 * empty hint are still updated.
	 */
	private void handleCommentList(final CommentList result, final boolean pullFromBottom) {
		final CommentList.Result data = result.result;
		final CommentList.Count count = result.result.count;
		// 리스트 업데이트
		if (pullFromBottom && !data.commentList.isEmpty()) {
			commentAdapter.clear();
			commentAdapter.notifyItemRangeRemoved(0, commentAdapter.getItemCount());
		}
		int added = 0;
		// Each accepted item is inserted at position 0, so items A, B, C from one response end up
		// on screen as C, B, A above the existing rows.
		for (CommentItem item : result.result.commentList) {
			// Only items that are exposed, not blinded and not deleted are shown; the rest are
			// skipped and not counted.
			if (item.expose && !item.blind && !item.deleted) {
				// The timestamp is the second underscore-separated part of objectId: "x_1234_y"
				// splits to [x, 1234, y] and gives 1234; an id without an underscore or a
				// non-numeric part throws.
				item.localTimestamp = Long.parseLong(item.objectId.split("_")[1]);
				item.contents = PostTextUtils.unescapeHtml(item.contents);
				final int position = 0;
				// addItem reports whether the row was taken, and only those rows are counted for
				// the insert notification below.
				if (commentAdapter.addItem(item, position)) {
					added++;
				}
			}
		}
		Logger.logVerbose(TAG, " >> ItemCount = " + commentAdapter.getItemCount());
		if (commentAdapter != null) {
			// Example: page 2 with nextPage 3 passes true to setEnabled; page 3 with nextPage 3
			// passes false.
			long page = data.pageModel.page;
			long nextPage = data.pageModel.nextPage;
			boolean hasNextPage = page < nextPage;
			commentAdapter.setEnabled(hasNextPage);
		}

		replyCount = (int) count.total;
		updateCommentVisibility(replyCount);
		// After a full reload every row is rebound and the view scrolls to the last index through
		// EndApiHelper.scrollToItem.
		if (pullFromBottom && !data.commentList.isEmpty()) {
			commentAdapter.notifyDataSetChanged();
			int bottom = commentAdapter.getItemCount() - 1;
			EndApiHelper.scrollToItem(commentRecyclerView, 200L, false, bottom);
		}
		// An earlier page notifies only the rows actually added at the top; an exception here is
		// logged and not passed on.
		if (!pullFromBottom && !data.commentList.isEmpty()) {
			try {
				commentAdapter.notifyItemRangeInserted(0, added);
			} catch (Exception e) {
				Logger.logError(TAG, " >> Exception : " + e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds at the end without notifying; handleCommentEvent sends notifyItemInserted right after.
	 */
	private void appendComment(final CommentItem comment) {
		int position = commentAdapter.getItemCount();
		commentAdapter.addItem(comment, position);
	}

	/**
	 * Hides the soft keyboard and makes the edit text unfocusable so it cannot reopen by itself;
	 * the edit text's touch listener makes it focusable again. Also re-arms the keyboard scroll
	 * and clears isSubmitting, which lets the add button submit again.
	 */
	@Override
	public void onPause2() {
		if (etCommentEdit != null) {
			InputMethodManager md = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			md.hideSoftInputFromWindow(etCommentEdit.getWindowToken(), 0);
			etCommentEdit.setFocusable(false);
		}
		needsBottomScroll = false;
		isSubmitting = false;
	}

	/**
	 * Runs for every "eccy" event on this post: hides the keyboard, stores the count, clears the
	 * composer and, when justScroll is true, scrolls to the last row.
	 */
	private void resetInputState(final int replyCount, final boolean justScroll) {
		onPause2();
		this.replyCount = replyCount;
		if (etCommentEdit != null && tvEndCommentTopNaviTitleCount != null) {
			etCommentEdit.getText().clear();
			tvEndCommentTopNaviTitleCount.setText(String.valueOf(replyCount));
		}
		if (justScroll) {
			EndApiHelper.scrollToItem(commentRecyclerView, 200L, true, commentAdapter.getItemCount() - 1);
		}
	}

	/**
	 * True once the layout listener has scrolled for the shown keyboard; cleared by onPause2 and
	 * by ACTION_DOWN on the edit text.
	 */
	boolean needsBottomScroll = false;

	/**
	 * Text with at least one mentioned nickname first resolves the nicknames to members; other
	 * text is posted directly.
	 */
	private void submitComment(final String contents) {
		final ArrayList<String> mentions = PostTextUtils.extractMentionedNicknames(contents);
		if (mentions.size() > 0) {
			resolveNicknamesAndPost(contents, mentions);
		} else {
			postPlainComment(contents);
		}
	}

	/**
	 * Posts the text as type "txt" with an empty date and no nickname map. No-retry policy: the
	 * request is sent once, so a timeout does not create a second comment. Success goes to
	 * handleCreateResponse; a network error clears isSubmitting.
	 */
	private void postPlainComment(final String contents) {
		String body = PholarApiUrls.commentCreateUrl();
		String date = "";
		Map<String, String> postParam = PholarApiUrls.commentPostParams(date, postNo, memberNo, "txt", contents, null);
		JsonFormRequest createPostRequest = new JsonFormRequest(body, postParam, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonObject) {
				handleCreateResponse(jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError volleyError) {
				isSubmitting = false;
				activity.handleVolleyError(volleyError);
			}
		});

		createPostRequest.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
		VolleyManager.getRequestQueue().add(createPostRequest);
	}

	/**
	 * Looks up the members for the nicknames. A non-"success" status clears isSubmitting and
	 * returns without posting; a reply missing result.nicknames falls back to posting the raw
	 * text; a network error clears the flag.
	 */
	private void resolveNicknamesAndPost(final String contents, final ArrayList<String> nicknames) {
		final String url = PholarApiUrls.memberNoByNicknameUrl(nicknames);
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				try {
					String resultStatus = response.getString("resultStatus");
					if (!"success".equalsIgnoreCase(resultStatus)) {
						isSubmitting = false;
						return;
					}
					JSONObject jobj = response.getJSONObject("result").getJSONObject("nicknames");
					postWithNicknames(contents, jobj);
				} catch (JSONException e) {
					// 멘션할때만 일어나는 특이상황. 멘션된 사람을 찾을 수 없으면 본문 그대로 날려 보냄.
					postPlainComment(contents);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError volleyError) {
				isSubmitting = false;
				activity.handleVolleyError(volleyError);
			}
		});
	}

	/**
	 * Rewrites the mentions in the text using the nickname map, then sends both the rewritten text
	 * and the map, again with a single attempt.
	 */
	private void postWithNicknames(final String contents, final JSONObject nicknameJson) {
		String replacedContents = PostTextUtils.replaceMentionsFromJson(contents, nicknameJson);
		String date = "";
		Map<String, String> postParam = PholarApiUrls.commentPostParams(date, postNo, memberNo, "txt", replacedContents, nicknameJson);
		String body = PholarApiUrls.commentCreateUrl();
		JsonFormRequest createPostRequest = new JsonFormRequest(body, postParam, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jsonObject) {
				handleCreateResponse(jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError volleyError) {
				isSubmitting = false;
				activity.handleVolleyError(volleyError);
			}
		});
		createPostRequest.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
		VolleyManager.getRequestQueue().add(createPostRequest);
	}

	/**
	 * On success the comment is parsed, marked as mine, HTML-unescaped and broadcast with the
	 * local count plus one. isSubmitting is not cleared here: the broadcast comes back through
	 * onEvent, whose resetInputState calls onPause2. Failure or any exception clears the flag.
	 */
	private void handleCreateResponse(final JSONObject result) {
		try {
			if (result.getBoolean("success")) {
				JSONObject data = result.getJSONObject("result");
				JSONObject commentJson = data.getJSONObject("comment");
				JSONObject countJson = data.getJSONObject("count");
				CommentItem comment = objectMapper.readValue(commentJson.toString(), CommentItem.class);
				CommentList.Count count = objectMapper.readValue(countJson.toString(), CommentList.Count.class);
				// local set
				comment.localTimestamp = Long.parseLong(commentJson.getString("objectId").split("_")[1]);
				comment.mine = true;
				comment.contents = PostTextUtils.unescapeHtml(comment.contents);
				replyCount++;
				broadcastNewComment(comment, replyCount);
			} else {
				// 특정 에러 코드인 경우 알럿을 띄운다.
				isSubmitting = false;
				handleErrorResponse(result);
			}
		} catch (Exception e) {
			isSubmitting = false;
			activity.showMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * The "ecpoa" op makes each listener for this postNo append the comment; the map has no
	 * isPullFromBottom key, so handleCommentEvent then scrolls to the last row.
	 */
	private void broadcastNewComment(final CommentItem comment, final int replyCount) {
		final Map<String, Object> params = new HashMap<>();
		params.put("event", "eccy");
		params.put("op", "ecpoa");
		params.put("postNo", postNo);
		params.put("comment", comment);
		params.put("replyCount", replyCount);
		app.getEventBus().post(params);
	}

	/**
	 * Has no "op" key, so receivers only update their count and reset the composer, using
	 * isPullFromBottom as the scroll choice.
	 */
	private void broadcastRefreshEvent(final int replyCount, final boolean isPullFromBottom) {
		final Map<String, Object> params = new HashMap<>();
		params.put("event", "eccy");
		params.put("postNo", postNo);
		params.put("replyCount", replyCount);
		params.put("isPullFromBottom", isPullFromBottom);
		app.getEventBus().post(params);
	}

	/**
	 * "code" is read as a string and parsed; a non-numeric code throws NumberFormatException,
	 * which handleCreateResponse's catch turns into a message. Codes 3004 to 3006 show the penalty
	 * dialog and any other code toasts the server message.
	 */
	private void handleErrorResponse(final JSONObject result) throws JSONException {
		final int errorCode = Integer.parseInt(result.getString("code"));
		final String errorMessage = result.getString("message");
		switch (errorCode) {
			// 유저 패널티
			case 3004:
			case 3005:
			case 3006:
				new MaterialDialog.Builder(getContext())
						.content(R.string.penalty_account_message)
						.positiveText(R.string.penalty_account_confirm)
						.show();
				break;
			default:
				activity.showToast(errorMessage, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Dispatches on the map's "event" value. The casts require postNo to be a Long and replyCount
	 * an Integer; a missing key fails when it is unboxed.
	 */
	@Override
	public void onEvent(final Map<String, Object> e) {
		if ("eccy".equals(e.get("event"))) {
			handleCommentEvent(e);
			// handleCommentEvent runs first even after the view is gone; only the visibility
			// update waits for the view to exist and for the post to match.
			if (tvEmptyCommentHint != null && (Long) e.get("postNo") == postNo) {
				updateCommentVisibility((Integer) e.get("replyCount"));
			}
		} else if ("eecnc".equals(e.get("event"))) {
			insertMentionOrOpenProfile((String) e.get("nick_name"), (Long) e.get("member_no"));

		} else if ("ehk".equals(e.get("event"))) {
			onPause2();
		} else if (String.valueOf(R.id.txtUserName).equals(e.get("event"))) {
			insertMentionOrOpenProfile((String) e.get("mention"), (Long) e.get("member_no"));
		} else if ("esc".equals(e.get("event"))) {
			if (e.containsKey("commentNo")) {
				// Finds the first row with this commentNo; findViewHolderForAdapterPosition gives
				// null for rows not laid out, so only on-screen rows get the new like state.
				long commentNo = (Long) e.get("commentNo");
				EndCommentRecyclerViewAdapter.EndCommentListViewHolder holder = null;
				for (int i = 0; i < commentAdapter.getItemCount(); i++) {
					if (commentAdapter.getItems().get(i).commentNo == commentNo) {
						holder = (EndCommentRecyclerViewAdapter.EndCommentListViewHolder)commentRecyclerView.findViewHolderForAdapterPosition(i);
						break;
					}
				}
				if (commentAdapter != null && holder != null) {
					commentAdapter.updateLikeState((Boolean) e.get("sympathy"), holder);
				}
			}
		}
	}

	/**
	 * A null text is ignored. With the composer focused the text is appended to it; otherwise the
	 * tap is logged, the keyboard hidden and the member's profile opened.
	 */
	private void insertMentionOrOpenProfile(final String msg, final long member_no) {
		if (msg == null) {
			return;
		}
		if (etCommentEdit != null && etCommentEdit.hasFocus()) {
			etCommentEdit.append(msg);
		} else {
			StatLogger.logClick(NClicks.END_COMMENT_PROFILE);
			onPause2();
			ScreenNavigator.openProfileDefault(activity, member_no);
		}
	}

	/**
	 * Ops for this post: "ecpoa" appends at the end, "ecpor" sets the count and removes by
	 * commentNo, "ecpou" replaces by commentNo. The composer is always reset afterwards. Example:
	 * an own-post event with replyCount 5 appends the row, then resetInputState(5, true) clears
	 * the text and scrolls to the last row.
	 */
	private void handleCommentEvent(final Map<String, Object> e) {
		long postNo = (Long) e.get("postNo");
		if (postNo == this.postNo) {
			String op = (String) e.get("op");
			if (op != null) {
				if ("ecpoa".equalsIgnoreCase(op)) {
					appendComment((CommentItem) e.get("comment"));
					commentAdapter.notifyItemInserted(commentAdapter.getItemCount() - 1);
				} else if ("ecpor".equalsIgnoreCase(op)) {
					replyCount = (Integer) e.get("replyCount");
					long commentNo = (Long) e.get("commentNo");
					removeComment(commentNo);
				} else if ("ecpou".equalsIgnoreCase(op)) {
					replaceComment((CommentItem) e.get("comment"));
				}
			}
			if (e.containsKey("isPullFromBottom")) {
				boolean isPullFromBottom = (Boolean) e.get("isPullFromBottom");
				int replyCount = (Integer) e.get("replyCount");
				resetInputState(replyCount, isPullFromBottom);
			} else {
				int replyCount = (Integer) e.get("replyCount");
				resetInputState(replyCount, true);
			}
		}
	}

	/**
	 * Edits the list from getItems and notifies that index; only the first row with a matching
	 * commentNo is replaced, and no match changes nothing.
	 */
	private void replaceComment(final CommentItem comment) {
		List<CommentItem> items = null;
		if (commentAdapter != null) {
			items = commentAdapter.getItems();
		}
		for (int i = 0; i < items.size(); i++) {
			CommentItem item = items.get(i);
			if (item.commentNo == comment.commentNo) {
				items.remove(i);
				items.add(i, comment);
				commentAdapter.notifyItemChanged(i);
				break;
			}
		}
	}

	// Remove comment from commentlist and adapter
	private void removeComment(long commentNo) {
		// A null or empty list returns early; only the first row with a matching commentNo is
		// removed.
		List<CommentItem> items = null;
		if (commentAdapter != null) {
			items = commentAdapter.getItems();
		}
		if (items == null || items.isEmpty()) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			CommentItem item = items.get(i);
			if (item.commentNo == commentNo) {
				items.remove(i);
				int index = i;
				commentAdapter.notifyItemRemoved(index);
				break;
			}
		}
	}

	/**
	 * unbind nulls the bound views, which is why the callbacks above check them for null.
	 */
	@Override
	public void onDestroyView() {
		if (unbinder != null) {
			unbinder.unbind();
		}
		super.onDestroyView();
	}

	/**
	 * Pairs with the registration in onCreate; after this the fragment gets no more bus events.
	 */
	@Override
	public void onDestroy() {
		app.getEventBus().unregister(EndCommentListFragment.this);
		super.onDestroy();
	}

	/**
	 * Does nothing before mentions exist. Each call installs a fresh click listener on the list.
	 */
	public void showMentionList() {
		if (mentionList == null) {
			return;
		}
		mentionListView.bringToFront();
		mentionListView.setVisibility(View.VISIBLE);
		mentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				MentionModel selectedMentionData = (MentionModel)parent.getItemAtPosition(position);
				// Example: text "hi @ab" with the cursor at 6 gives start 3; [4, 6) is replaced by
				// "abcd ", giving "hi @abcd ", and the cursor goes to 3 + 1 + 4 + 1 = 9.
				int start = findMentionStart();
				int selection = start + 1 + selectedMentionData.nickname.length() + 1;
				CharSequence result = etCommentEdit.getText().replace(findMentionStart() + 1, etCommentEdit.getSelectionStart(), selectedMentionData.nickname + " ");
				etCommentEdit.setText(result.toString());
				etCommentEdit.setSelection(selection);
				mentionListView.setVisibility(View.GONE);
			}
		});
	}

	// looks back at most 15 characters from the cursor for a whitespace or '@'
	private int findMentionStart() {
		int limit = 15;
		int currentPos = 0;
		int index = etCommentEdit.getSelectionStart();
		Editable editable = etCommentEdit.getText();
		while (index > 0 && currentPos < limit) {
			char c = editable.charAt(index - 1);
			if (Character.isWhitespace(c) || c == '@') {
				return index - 1;
			}
			index--;
			currentPos++;
		}
		return index;
	}

	// 그직전 멘션 시작으로부터 현재 커서까지의 문자열을 반환
	private String getMentionQuery() {
		// Example: "hi @ab" with the cursor at 6 returns "@ab"; "hi ab" returns "ab"; a cursor
		// right after '@' returns "@".
		int end = etCommentEdit.getSelectionEnd();
		Editable editable = etCommentEdit.getText();
		if (end > 0 && end <= editable.length() && editable.charAt(end - 1) == '@') {
			return "@";
		}
		int index = end;
		while (index > 0) {
			char c = editable.charAt(index - 1);
			if (Character.isWhitespace(c)) {
				return editable.subSequence(index, end).toString();
			} else if (c == '@') {
				return editable.subSequence(index - 1, end).toString();
			}
			index--;
		}
		return editable.subSequence(index, end).toString();
	}

	/**
	 * Runs on every text change but acts only while the mention list is open; an empty query
	 * closes it.
	 */
	public void filterMentions() {
		if (mentionVisible == false) {
			return;
		}

		if (mentionListView == null || mentionListView.getVisibility() != View.VISIBLE) {
			return;
		}

		String query = getMentionQuery();
		if (query.length() == 0) {
			mentionVisible = false;
			mentionListView.setVisibility(View.GONE);
			return;
		}

		String keyword;
		// A bare "@" shows every candidate; otherwise the first character is dropped and names
		// containing the rest, ignoring case, are kept.
		if (query.length() == 1 && query.charAt(0) == '@' && mentionList != null) {
			filteredMentions.clear();
			filteredMentions.addAll(mentionList);
			mentionAdapter.notifyDataSetChanged();
			return;
		} else {
			keyword = query.substring(1);
		}
		// The list is refilled in place because mentionAdapter holds this very instance.
		filteredMentions.clear();
		for (int i = 0; i < mentionList.size(); i++) {
			MentionModel data = mentionList.get(i);
			if (data.nickname.toLowerCase().contains(keyword.toLowerCase())) {
				filteredMentions.add(data);
			}
		}
		mentionAdapter.notifyDataSetChanged();
	}

	/**
	 * Installs the mention key hook, the input filters, the text watcher and the touch and key
	 * listeners on the comment edit text.
	 */
	private void setupInputListeners() {
		etCommentEdit.setMentionKeyListener(new PholarEditText.MentionKeyListener() {
			@Override
			public void onMentionKey() {
				mentionVisible = false;
				mentionListView.setVisibility(View.GONE);
			}
		});
		etCommentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000) {
			@Override
			public CharSequence filter(final CharSequence s, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
				// LengthFilter returns null when the input fits and a shortened or empty text when
				// the 1000-character limit would be passed; only then is the toast shown.
				CharSequence text = super.filter(s, start, end, dest, dstart, dend);
				if (text != null) {
					boolean shouldAdd = true;
					if (currentToast != null && currentToast.getView().isShown()) {
						shouldAdd = false;
					}
					if (shouldAdd) {
						currentToast = activity.showToast(getString(R.string.post_exceeded_alert), Toast.LENGTH_SHORT);
					}
				}
				return text;
			}
		}, new InputFilter() {
			@Override
			public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
				// before is the character left of the cursor (a space at the start) and next is
				// the first inserted character, so '@' typed at the start of the field also opens
				// the list.
				char before = etCommentEdit.getSelectionEnd() > 0 ? etCommentEdit.getText().charAt(etCommentEdit.getSelectionEnd() - 1) : ' ';
				char next = start < source.length() ? source.charAt(start) : ' ';
				// '@' typed after whitespace opens the mention list
				if (Character.isWhitespace(before) && next == '@') {
					StatLogger.logClick(NClicks.END_COMMENT_PROFILELIST);
					if (mentionList != null && mentionList.size() > 0)
					{
						showMentionList();
						mentionVisible = true;
					}
					// Returning null from an InputFilter keeps the input unchanged, so this filter
					// never alters text; it only opens the mention list.
					return null;
				}
				if (source != null && source.length() >= 1 && Character.isWhitespace(source.charAt(0))) {
					return null;
				}
				return null;
			}
		}});
		etCommentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Re-filters the mention list, then colors the add button enabled when text is
				// present and disabled when empty.
				filterMentions();
				if (etCommentEdit.getText().length() > 0) {
					ivAddCommentBtn.setTextColor(getResources().getColor(R.color.end_comment_enable_btn));
				} else {
					ivAddCommentBtn.setTextColor(getResources().getColor(R.color.end_comment_disable_btn));
				}
			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});
		etCommentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Restores the focusability that onPause2 removed and clears needsBottomScroll so
				// the next keyboard show scrolls again; returning false lets the normal touch
				// handling run.
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					etCommentEdit.setFocusableInTouchMode(true);
					etCommentEdit.setFocusable(true);
					needsBottomScroll = false;
				}
				return false;
			}
		});
		etCommentEdit.setPholarEditTextEventListener(new PholarEditText.InputEventListener() {
			@Override
			public boolean onKeyEvent(final int keyCode, final KeyEvent e) {
				// Key events from PholarEditText hide the keyboard and are reported as handled.
				onPause2();
				return true;
			}

			@Override
			public void onInputEnd() {

			}
		});
	}

	/**
	 * Set by every add-button tap; cleared by onPause2 and by each failure path of a submit.
	 */
	boolean isSubmitting = false;

	private void loadMentionList() {
		// Starts from MentionManager's cached list; if it is not loaded or empty, a load is
		// started whose callback refills filteredMentions with every loaded mention.
		mentionList = MentionManager.getInstance().getMentions();
		if (!MentionManager.getInstance().isLoaded() || mentionList == null || mentionList.size() <= 0) {
			MentionManager.getInstance().loadMentions(new MentionManager.MentionLoadListener() {

				@Override
				public void onMentionsLoaded(final ArrayList<MentionModel> list) {
					mentionList = list;
					mentionAdapter.clear();
					filteredMentions.clear();
					for (int i = 0; i < mentionList.size(); i++) {
						filteredMentions.add(mentionList.get(i));
					}
					mentionAdapter.notifyDataSetChanged();
				}
			});
		}
		// The load callback uses filteredMentions and mentionAdapter, which are assigned only
		// here, after the load has been started.
		filteredMentions = new ArrayList<>();
		mentionAdapter = new MentionAdapter(activity, R.layout.mention_listview_item, filteredMentions);
		mentionListView.setAdapter(mentionAdapter);
	}

	// async task
	private class RefreshTask extends AsyncTask<Boolean, Void, Void> {
		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		/**
		 * Uses only the first argument, true for a full reload and false for an earlier page.
		 */
		protected Void refreshInBackground(final Boolean... isPullForward) {
			if (isPullForward.length > 0) {
				boolean pullForward = isPullForward[0];
				requestComments(pullForward);
			}
			return null;
		}

		/**
		 * Runs on the main thread after the background step returns.
		 */
		protected void onRefreshDone(final Void data) {
			swipyRefreshLayout.setRefreshing(false);
		}

		/**
		 * Progress values are passed to the base class unchanged; no code here publishes any.
		 */
		protected void onProgressValues(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onProgressUpdate(final Void[] values) {
			onProgressValues(values);
		}

		@Override
		protected Void doInBackground(final Boolean[] params) {
			return refreshInBackground(params);
		}

		@Override
		protected void onPostExecute(final Void aVoid) {
			onRefreshDone(aVoid);
		}
	}
}
