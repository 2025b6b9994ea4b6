/*
 * Loads one page of notifications for a tab, adds them to the shared adapter and reports the
 * outcome to the list fragment. fetchPage builds a URL from the tab, the lastActivityId cursor and
 * pageSize, then requests JSON through the activity. On a success status it adds any penalty
 * entries first, then the page's activities. It then calls NotiListFragment.onLoadComplete with
 * true when paging should stop (empty page, non-success status or any exception) and false
 * otherwise. fetchPage(true) resets the cursor and the penalty count so the next request starts
 * from the first page.
 */
package com.naver.android.pholar.noti.adapter;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Noti;
import com.naver.android.pholar.api.model.Penalty;
import com.naver.android.pholar.noti.NotiFragment;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 알림 데이터 요청을 처리하는 클래스
 */
public class NotiFetcher {
    private BaseActivity api;      // 데이터미너 호출을 위한 API
    private NotiAdapter adapter;   // 데이터미너에서 가져온 데이터를 뿌릴 어댑터
    private NotiFragment callback; // 알림 화면 메인
    private NotiListFragment fragment; // 알림 리스트 화면
    /**
     * Paging cursor: 0 means the first page. It is overwritten with each parsed activity's
     * activityId, so after a page it holds the last one received, and the next request continues
     * after it.
     */
    private long lastActivityId = 0;   // 마지막으로 받은 알림의 activityId
    /**
     * Page size sent in the activities URL, taken from LayoutDimensions.getMarginMedium().
     */
    private int pageSize = LayoutDimensions.getMarginMedium();  // 데이터미너 요청시 가져오는 데이터 사이즈
    private String tab;
    /**
     * Counts penalty entries added since the last flush; it is only read to decide whether the
     * first page is empty.
     */
    private int penaltyCount = 0;

    /**
     * 초기화
     */
    public NotiFetcher(BaseActivity api, NotiAdapter adapter,
                       NotiFragment callback, NotiListFragment frag, String tab) {
        this.tab = tab;
        this.api = api;
        this.callback = callback;
        this.adapter = adapter;
        this.fragment = frag;
    }

    /**
     * 데이터미너 요청 처리를 수행한다.
     * flush가 true이면 처음부터, 아니면 마지막으로 받은 알림 이후부터 요청한다.
     */
    public void fetchPage(boolean flush) {
        // A flush must reset both values, or the empty check below would see a stale cursor or
        // stale penalty count.
        if(flush) {
            lastActivityId = 0;
            penaltyCount = 0;
        }

        String activitiesUrl = PholarApiUrls.activitiesUrl(tab, lastActivityId, pageSize);

        api.requestJson(activitiesUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResult) {
                // A null response returns without calling onLoadComplete, so the fragment's
                // loading state is left as it was.
                if(jsonResult == null) {
                    return;
                }

                try {
                    String resultStatus = jsonResult.getString("resultStatus");
                    if ("success".equals(resultStatus)) {
                        JSONObject resultData = jsonResult.getJSONObject("result");

                        // Penalties are optional. Each one is mapped to a Penalty and wrapped in
                        // an otherwise empty Noti, and all are added before this page's
                        // activities.
                        if (!resultData.isNull("penalties")) {
                            JSONArray penalties = resultData.getJSONArray("penalties");
                            for(int i = 0; i < penalties.length(); i++) {
                                Noti n = new Noti();
                                n.penalty = api.getObjectMapper().readValue(
                                        penalties.get(i).toString(),
                                        Penalty.class);
                                adapter.add(n);
                                penaltyCount++;
                            }
                        }

                        // 데이터배열 관리
                        JSONArray activitiesJson = resultData.getJSONArray("activities");
                        // Only the first page can show the no-data view. For example, with cursor
                        // 0, no activities and no penalties, showNoData runs. With 2 penalties and
                        // no activities, the else branch hides it and reports
                        // onLoadComplete(true).
                        if(lastActivityId == 0 && activitiesJson.length() == 0 && penaltyCount == 0) {
                            fragment.showNoData();
                        } else {
                            fragment.hideNoData();
                            for (int i = 0; i < activitiesJson.length(); i++) {
                                JSONObject jsonObj = (JSONObject) activitiesJson.get(i);
                                Noti p = api.getObjectMapper().readValue(jsonObj.toString(), Noti.class);
                                lastActivityId = p.activityId;
                                adapter.add(p);
                            }

                            // 디스플레이 최대갯수 지정 처리
                            if(activitiesJson.length() == 0) {
                                fragment.onLoadComplete(true);
                            } else {
                                fragment.onLoadComplete(false);
                            }
                        }
                    } else {
                        fragment.onLoadComplete(true);
                    }
                } catch (Exception e) {
                    fragment.onLoadComplete(true);
                }
            }
        });

    }
}
