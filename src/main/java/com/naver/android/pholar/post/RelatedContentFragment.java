/*
 * Shows up to three related-content cards, built from the JSON tags passed in the fragment
 * arguments under "linkedTags". onCreateView inflates the layout, binds the title, container and
 * close button, reads and removes the tag list from the arguments, and adds the cards. onResume
 * hides the bottom bar and swaps the title text for clip posts, using the postType given earlier
 * through setPostType. Both close controls go through openMyfeed.
 */
package com.naver.android.pholar.post;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.TextViewUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RelatedContentFragment extends BaseFragment {
	private final String TAG = "RelatedContentFragment";
	private View rootView;
	private FontSettableTextView titleView;
	private LinearLayout cardContainer;
	private String postType;

	public RelatedContentFragment() {
		enabled = false;
		screenName = "RelatedContentFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_related_content, container, false);
		bindViews();

		ArrayList<JSONObject> tags = getLinkedTags();
		addRelatedCards(tags);

		return rootView;
	}

	private void addRelatedCards(ArrayList<JSONObject> tags) {
		// The loop stops at three cards; afterwards i equals min(tagCount, 3), so 5 tags leave i =
		// 3.
		int maxtagCount = 3;
		int tagCount = tags.size();
		int i;
		for (i=0;i<tagCount;i++) {
			if (i == maxtagCount) {
				break;
			}
			JSONObject tag = tags.get(i);
			RelatedContentCardView card = new RelatedContentCardView(activity);
			cardContainer.addView(card);

			// Only the second card (i == 1) gets layout type 1; the first and third use type 0.
			int layoutType = i==1?1:0;
			card.setLayout(layoutType);
			card.setUI(tag);
		}

		if (i > 1) {	// when tag count is greater than 1
			// Two or three cards get extra top and bottom padding and an appended close button;
			// zero or one card keeps the layout's own padding.
			cardContainer.setPadding( 0, DisplayUtil.dpToPx(44), 0, DisplayUtil.dpToPx(60) );
			addCloseButton();
		}
	}

	private void addCloseButton() {
		// Built in code and added after the cards, so it sits at the bottom of the container; a
		// click does the same as the layout's close button.
		TextView closebutton = new TextView(activity);
		closebutton.setTypeface(TextViewUtils.getRegularTypeface());
		closebutton.setText(activity.getString(R.string.close));
		closebutton.setTextColor(Color.WHITE);

		closebutton.setTextSize(15);
		closebutton.setBackgroundColor(Color.parseColor("#C9C9C9"));
		closebutton.setWidth(DisplayUtil.dpToPx(240));
		closebutton.setHeight(DisplayUtil.dpToPx(50));
		closebutton.setGravity(Gravity.CENTER);
		closebutton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		closebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMyfeed();
			}
		});

		cardContainer.addView(closebutton);

	}

	@Override
	public void onResume() {
		super.onResume();

		activity.setBottomBarVisible(false);

		// postType is null until setPostType is called; calling equals on the literal handles that
		// case.
		if ("CLIP".equals(postType) && titleView != null) {
			titleView.setText(getString(R.string.related_contents_posting_video));
		}
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	private void bindViews() {
		cardContainer = (LinearLayout) rootView.findViewById(R.id.scrollContainer);
		titleView = (FontSettableTextView) rootView.findViewById(R.id.related_content_title);
		View closeBtn = rootView.findViewById(R.id.btnClose);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMyfeed();
			}
		});
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	/**
	 * Inside MyfeedActivity the tab is reselected in place. Anywhere else, MyfeedActivity is
	 * started with SINGLE_TOP and REORDER_TO_FRONT so an existing instance is brought forward, and
	 * the current activity is finished.
	 */
	private void openMyfeed() {
		if (activity instanceof MyfeedActivity) {
			activity.reselectTab(false, 0, true, 0, true);
		}
		else {
			// The two branches differ only in the extra from=relatedContentFragment, which is
			// added when app.fromPost is set.
			if(app.fromPost != null){
				Intent intent = new Intent(activity, MyfeedActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("by", "post");
				intent.putExtra("from", "relatedContentFragment");
				startActivity(intent);
			}else{
				Intent intent = new Intent(activity, MyfeedActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("by", "post");
				startActivity(intent);
			}
			activity.finish();
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<JSONObject> getLinkedTags() {
		Bundle data = getArguments();
		if (data == null) {
			return null;
		}
		ArrayList<JSONObject> tags = (ArrayList<JSONObject>) data.getSerializable("linkedTags");
		// The entry is removed after reading, so a later call on the same arguments gets null from
		// getSerializable.
		getArguments().remove("linkedTags");
		return tags;
	}
}
