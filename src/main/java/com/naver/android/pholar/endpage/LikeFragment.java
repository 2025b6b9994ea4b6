/*
 * Shows the members who liked a picture or a comment, loading them page by page from the server as
 * the user scrolls. onCreate reads which item to query from the arguments. onCreateView either
 * shows the no-like message or wires up the list and sends the first request, and each response
 * appends profiles to the adapter and reopens scroll loading. The fragment also listens on the app
 * event bus for follow changes, so rows stay in step with follow toggles, including those made by
 * the adapter's own follow buttons.
 */
package com.naver.android.pholar.endpage;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.util.StatLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeFragment extends BaseFragment {

	private final String TAG = "LikeFragment";
	
	private LinearLayout progressBar;
	/**
	 * Gates scroll loading: true while a request is out or once an empty page has come back, false
	 * after a non-empty page. It starts true so scrolling cannot start a load before the first
	 * request from setupList has returned.
	 */
	private boolean loading4 = true;
	private ListView listView;
	private LikeListAdapter adapter;
	private ArrayList<Profile> profiles = new ArrayList<>();
	private int page;

	private boolean isComment;
	/**
	 * Set only for comment likes, from the "date" of each response, and sent back with the next
	 * request; it is null on the first one.
	 */
	private String date;
	private long picNo;
	private long albumNo;
	private long memberNo;
	private long commentNo;
	private int likeCount;

	private View rootView;
	private FontSettableTextView countView;
	private FontSettableTextView titleView;

	public LikeFragment() {
		enabled = false;
		screenName = "LikeFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the fields keep their defaults and the fragment is not registered on
		// the event bus.
		if (args == null) {
			return;
		}

		page = 1;
		isComment = args.getBoolean("isComment");
		picNo = args.getLong("picNo");
		albumNo = args.getLong("albumNo");
		memberNo = args.getLong("memberNo");
		commentNo = args.getLong("commentNo");
		likeCount = args.getInt("likeCount");

		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_like_list, container, false);

		bindViews();
		setupHeader();

		// With zero likes no request is made and the list is hidden; comment likes get their own
		// empty-state text.
		if (likeCount == 0) {
			rootView.findViewById(R.id.noLike).setVisibility(View.VISIBLE);
			if (isComment) {
				((TextView)rootView.findViewById(R.id.noLike)).setText(R.string.no_like_comment);
			}
			listView.setVisibility(View.GONE);
		} else {
			setupList(inflater, container);
		}

		return rootView;
	}

	private void setupList(LayoutInflater inflater, ViewGroup container) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (profiles.size() > position) {
					ScreenNavigator.openProfileDefault(activity, profiles.get(position).memberNo);
				}
			}
		});
		listView.setDividerHeight(0);
		View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
		// The same list object is handed to the adapter, and ArrayAdapter.add writes into it, so
		// profiles mirrors the rows and updateFollow can find loaded members in it.
		profiles = new ArrayList<>();
		adapter = new LikeListAdapter(activity, R.layout.like_listview_item, profiles);
		listView.setAdapter(adapter);
		progressBar = (LinearLayout)footer.findViewById(R.id.fcf_progressbar);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads only when the last item is on screen: with 20 items and 8 visible,
				// firstVisibleItem must reach 12. The flag is set before the request so later
				// scroll callbacks return early while it runs.
				if (loading4 || firstVisibleItem < totalItemCount - visibleItemCount || totalItemCount <= 0) {
					return;
				}
				loading4 = true;
				showProgress();
				loadLikes();
			}
		});

		showProgress();
		loadLikes();
	}

	private void bindViews() {
		listView = (ListView)rootView.findViewById(R.id.listLike);
		countView = (FontSettableTextView)rootView.findViewById(R.id.end_common_top_navi_count);
		titleView = (FontSettableTextView)rootView.findViewById(R.id.end_common_top_navi_title);
	}

	private void setupHeader() {
		rootView.findViewById(R.id.end_top_navi_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatLogger.logClick(NClicks.GOOD_PRE);
				activity.closeFragment(true);
			}
		});

		countView.setText(String.valueOf(likeCount));
		titleView.setText(getString(R.string.like));
	}

	/**
	 * Both branches hide the progress bar; the argument only decides whether scrolling may request
	 * another page.
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			loading4 = true;
			hideProgress();
		} else {
			loading4 = false;
			hideProgress();
		}
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		AnimationDrawable animProgress = (AnimationDrawable)progressBar.getBackground();
		animProgress.start();
	}

	private void hideProgress() {
		AnimationDrawable animProgress = (AnimationDrawable)progressBar.getBackground();
		animProgress.stop();
		progressBar.setVisibility(View.GONE);
	}


	private void loadLikes() {
		String url;
        // page++ sends the current page and advances it at once: the first call asks for page 1
        // and leaves page at 2, whether or not the request succeeds.
        if (isComment) {
            url = PholarApiUrls.replyLikesUrl(memberNo, picNo, albumNo, commentNo, page++, date);
        } else {
	        url = PholarApiUrls.profileLikesOfPicUrl(activity, String.valueOf(picNo), String.valueOf(memberNo), page++);
        }

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
        });
    }

	private void handleResponse(JSONObject response) {
		try {
			JSONObject result = response.getJSONObject("result");
			if (isComment) {
				date = result.getString("date");
			}
            JSONArray likeProfiles = result.getJSONArray("likeProfiles");
			for(int i = 0; i < likeProfiles.length(); i++) {
				JSONObject profileObject = (JSONObject)likeProfiles.get(i);

				Profile profile = activity.getObjectMapper().readValue(profileObject.toString(), Profile.class);

				adapter.add(profile);
			}
			adapter.notifyDataSetChanged();
			// An empty page is taken as the end of the list and leaves loading4 true, so no
			// further page is requested; a JSON or mapping failure below also leaves it true,
			// since setLoading is then skipped.
			if (likeProfiles.length() == 0) {
				// no more profiles.
				setLoading(true);
			} else {
				setLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		Object key = event.get("event");
		// "ecfu" events carry memberNo and isFollow and are posted by LikeListAdapter after a
		// follow request finishes.
		if ("ecfu".equals(key)) {
			long memberNo = (Long)event.get("memberNo");
			boolean isFollow = (Boolean) event.get("isFollow");

			updateFollow(memberNo, isFollow);
		}
	}

	public void updateFollow(long memberNo, boolean isFollow) {
		int index = indexOfMember(memberNo);
		if (index > -1) {
			// Only a real change triggers a redraw; after a successful toggle the adapter has
			// already set followingYn, so its own success event changes nothing here.
			boolean memberFollow = "Y".equals(profiles.get(index).followingYn);
			if (memberFollow != isFollow) {
				profiles.get(index).followingYn = isFollow ? "Y" : "N";
				adapter.notifyDataSetChanged();
			}
		}
	}

	private int indexOfMember(long memberNo) {
		for(int i = 0; i < profiles.size(); i++) {
			if (profiles.get(i).memberNo == memberNo) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate so the bus stops delivering to a destroyed
		// fragment.
		app.getEventBus().unregister(this);
		super.onDestroy();
	}
}
