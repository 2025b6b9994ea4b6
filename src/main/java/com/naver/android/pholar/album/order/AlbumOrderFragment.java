/*
 * Lets the user reorder their albums by dragging and switch automatic album sorting on or off,
 * keeping both in step with the server. When the view is created, the fragment asks
 * AlbumOrderLoader for the current order and auto-sort flag. The loader calls showAlbums back,
 * which rebuilds the DragScrollView from AlbumOrderItemView rows and disables dragging while
 * auto-sort is on. Toggling the auto-sort button updates the button and list at once and then
 * sends the new flag. Leaving through the prev button or canGoBack sends the displayed order, and
 * the fragment closes only after the server reports success. Both successful writes post the same
 * event on the application event bus.
 */
package com.naver.android.pholar.album.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.dragdrop.DragScrollView;
import com.naver.android.pholar.dragdrop.DragSortController;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumOrderFragment extends BaseFragment {
	private final String tag = "AlbumOrderFragment";
	
    private AlbumOrderLoader loader;
    private DragScrollView orderList;

    private View rootView;
    private Button autoSortButton;
    /**
     * Read from the fragment arguments in onCreate and stays 0 when no arguments were supplied; it
     * is used only to load the order, while saveOrder uses the logged-in session's member number.
     */
    private long memberNo;

    private final float itemHeight = 53f;

    public AlbumOrderFragment() {
        super();
        this.screenName = tag;
        this.enabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = this.getArguments();
        if (argument != null) {
            memberNo = argument.getLong("memberNo");
        }

        // Created here because onCreateView immediately uses it to request the current order.
        loader = new AlbumOrderLoader(activity, this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_album_order, container, false);
        rootView.findViewById(R.id.album_order_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrder();
            }
        });

        View autoSortLayout = rootView.findViewById(R.id.album_order_auto_sort);
        ((TextView)autoSortLayout.findViewById(R.id.txtTitle)).setText(R.string.profile_album_order_auto_sort);
        autoSortButton = (Button) autoSortLayout.findViewById(R.id.chkBtn);
        autoSortButton.setVisibility(View.VISIBLE);
        autoSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state is the auto-sort flag, so flipping it here enables
				// or disables dragging before the server is told; a failed sync shows a toast but
				// does not revert the button.
				if(v.isSelected()) {
					setAutoSortChecked(false);
					StatLogger.logClick(NClicks.MYACCOUNT_SETTING_ALBUM_AUTOSORT_OFF);
				}
				else {
					setAutoSortChecked(true);
					StatLogger.logClick(NClicks.MYACCOUNT_SETTING_ALBUM_AUTOSORT_ON);
				}
				syncAutoSort();
			}
		});
        
        orderList = ((DragScrollView)rootView.findViewById(R.id.album_order_scrollview));
        orderList.setItemHeight(itemHeight);
        orderList.setShadowBackground(R.drawable.album_order_dragitem_shadow);
        orderList.setDragListener(new DragSortController.DragListener() {

			@Override
			public void onItemPicked(View item, int position) {
			}

			@Override
			public void onItemMoved(View item, int position) {
			}

			// Only drops are logged; the new order reaches the server only when saveOrder runs.
			@Override
			public void onItemDropped(View item, int position) {
				StatLogger.logClick(NClicks.MYACCOUNT_SETTING_ALBUM_MOVING);
				
			}
		});

        // Asynchronous, so the list stays empty until the loader calls showAlbums.
        loader.requestAutoSort(memberNo);

        return rootView;
	}

    /**
     * Clears the previous rows first so repeated loads don't duplicate albums. A null list leaves
     * the list empty but still applies the flag, and an albumType of "SCRAP" shows the scrap
     * marker on that row.
     */
    public void showAlbums(boolean isAutoSort, List<Album> albums) {
        orderList.removeAllItems();
        if(albums != null) {
            for(Album album : albums) {
                AlbumOrderItemView item = new AlbumOrderItemView(activity);
                item.albumNo = album.albumNo;
                item.setItemTitle(album.title);
                item.setScrapVisibility("SCRAP".equals(album.albumType) ? View.VISIBLE : View.GONE);
                orderList.addItem(item);
            }
        }
        setAutoSortChecked(isAutoSort);
    }

	@Override
	public boolean canGoBack() {
		saveOrder();
		
		StatLogger.logClick(NClicks.MYACCOUNT_SETTING_ALBUM_PRE);
		
		return true;
	}
	
	/**
	 * Sends album numbers in the row order currently shown; for example, rows for albums 12, 7 and
	 * 30 become "12,7,30" in the URL. Only a "success" resultStatus closes the fragment. A null
	 * response, another status or a missing field shows the failure toast, and any other exception
	 * is only logged.
	 */
	private void saveOrder() {
        List<Long> albumNos = new ArrayList<>();
        for(int i=0; i<orderList.getItemCount(); i++){
            AlbumOrderItemView item = (AlbumOrderItemView) orderList.getItem(i);
            albumNos.add(item.albumNo);
        }
        String url = PholarApiUrls.orderAlbumUrl(LoginSession.getInstance().getMemberNo(), TextUtils.join(",", albumNos));
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(jsonObject == null) {
                    showSaveFailure();
                    return;
                }

                try {
                    if("success".equals(jsonObject.getString("resultStatus"))) {
                        sendOrderEvent();
                        activity.closeFragment(true);
                    }
                    else {
                        showSaveFailure();
                    }
                } catch (JSONException e) {
                    showSaveFailure();
                } catch (Exception e) {
                    Logger.logError(tag, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the button's current selected state, so it must run after setAutoSortChecked; unlike
     * saveOrder, success does not close the fragment.
     */
    private void syncAutoSort() {
        String url = PholarApiUrls.modifyAlbumAutoSortUrl(autoSortButton.isSelected());
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(jsonObject == null) {
                    showSaveFailure();
                    return;
                }

                try {
                    if ("success".equals(jsonObject.getString("resultStatus"))) {
                        sendOrderEvent();
                    }
                    else {
                        showSaveFailure();
                    }
                } catch (JSONException e) {
                    showSaveFailure();
                } catch (Exception e) {
                    Logger.logError(tag, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts a map whose "event" key is "eao", so listeners on the application bus learn that the
     * album order settings changed.
     */
    private void sendOrderEvent() {
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("event", "eao");
        MainApplication.getInstance().getEventBus().post(eventMap);
    }
	
	/**
	 * Keeps the rule that a checked auto-sort button means the list cannot be dragged.
	 */
	private void setAutoSortChecked(boolean flag) {
		autoSortButton.setSelected(flag);
		orderList.setEnabled(!flag);
	}

    private void showSaveFailure() {
        Toast.makeText(activity, activity.getString(R.string.album_order_toast_fail), Toast.LENGTH_SHORT).show();
    }
}
