/*
 * Lets the member choose whether the profile opens on the album tab or the post tab, shown as two
 * rows of radio-style buttons. The initial choice comes from the "defaultAccountView" argument,
 * and clicks only move the selection. The choice is sent to the server when the view is destroyed.
 * On a success response, the server's value is stored, posted on the event bus as "ecdt" for
 * SettingProfileFragment, and applied to the buttons again.
 */
package com.naver.android.pholar.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.StatLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingProfileTabFragment extends BaseFragment {
	private View rootView;
	private String defaultAccountView;
	private Button[] radioButtons;
	/**
	 * Positions of the two rows in radioButtons; as constant final fields they can also serve as
	 * case labels in saveDefaultAccountView.
	 */
	private final int albumIndex = 0;
	private final int postIndex = 1;
    private final String logTag = "SettingProfileTabFragment";

	public SettingProfileTabFragment() {
		enabled = false;
		screenName = "SettingProfileTabFragment";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			defaultAccountView = args.getString("defaultAccountView");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting_profile_tab, container, false);

		View[] itemViews = { rootView.findViewById(R.id.itemProfileAlbumView),
				rootView.findViewById(R.id.itemProfilePostingView)
		};
		
		radioButtons = new Button[] {
				(Button) itemViews[albumIndex].findViewById(R.id.radioBtn),
				(Button) itemViews[postIndex].findViewById(R.id.radioBtn),
		};
		
		((TextView) itemViews[albumIndex].findViewById(R.id.txtTitle)).setText(R.string.setting_item_profile_album_tab);
		((TextView) itemViews[postIndex].findViewById(R.id.txtTitle)).setText(R.string.setting_item_profile_posting_tab);
		
		// Only the exact string "POST" selects the post row; null, "ALBUM" or anything else
		// selects the album row.
		int defaultView = "POST".equals(defaultAccountView) ? postIndex : albumIndex;
		for (int pos = 0 ; pos < radioButtons.length ; pos++) {
			Button radioBtn = radioButtons[pos];
			radioBtn.setVisibility(View.VISIBLE);
			// Both the button and its parent row get the listener, so tapping anywhere on the row
			// changes the choice.
			radioBtn.setOnClickListener(radioClickListener);
			((View) radioBtn.getParent()).setOnClickListener(radioClickListener);
			
			if (pos == defaultView) {
				radioBtn.setSelected(true);
			}
		}
		setupBackButton();
		return rootView;
	}

	private void setupBackButton() {
		rootView.findViewById(R.id.left1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.closeFragment(true);
					}
				});
	}
	
	private View.OnClickListener radioClickListener = new View.OnClickListener() {
		// Logs a click only when the clicked view's id is one of the two row ids. It then selects
		// the button that is, or sits inside, the clicked view and clears the other, which keeps
		// the selection single.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.itemProfileAlbumView:
				StatLogger.logClick(NClicks.SETTING_PROFILE_VIEW_ALBUM);
				break;
			case R.id.itemProfilePostingView:
				StatLogger.logClick(NClicks.SETTING_PROFILE_VIEW_POST);
				break;
			default:
				break;
			}
			for (Button b : radioButtons) {
				if (((View) b.getParent()).equals(v)
						|| v.equals(b)) {
					b.setSelected(true);
				} else {
					b.setSelected(false);
				}
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The choice is saved once, when the view goes away, rather than on each click.
		saveSelectedTab();
	}
	
	private void saveSelectedTab() {
		// Saves the first selected button; if none is selected, nothing is sent.
		for (int i = 0 ; i < radioButtons.length ; i++) {
			if (radioButtons[i].isSelected()) {
				saveDefaultAccountView(i);
				return;
			}
		}
	}
	
	private void saveDefaultAccountView(int index) {
		String type;
		switch (index) {
		// The default label shares the album case, so any index other than postIndex maps to
		// "ALBUM".
		default:
		case albumIndex:
			type = "ALBUM";
			break;
		case postIndex:
			type = "POST";
			break;
		}
		String url = PholarApiUrls.modifyConfigValueUrl("defaultAccountView", type);
		activity.requestJson(
			url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response == null) {
						return;
					}
					
					try {
						if ("success".equals(response.getString("resultStatus"))) {
							JSONObject result = response.getJSONObject("result");
							// The stored and broadcast choice is the value the server returns, not
							// the value that was sent.
							defaultAccountView = result.getString("defaultAccountView");
							broadcastDefaultAccountView();
							int defaultView = "POST".equals(defaultAccountView) ? postIndex : albumIndex;
							for (int pos = 0 ; pos < radioButtons.length ; pos++) {
								radioButtons[pos].setSelected(pos == defaultView);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		);
	}
	
	private void broadcastDefaultAccountView() {
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("event", "ecdt");
		event.put("defaultAccountView", defaultAccountView);
		app.getEventBus().post(event);
	}
}
