/*
 * Downloads push configuration from the server through authenticated Volley GET requests and
 * copies it into NpushPrefs. fetchConfig and fetchPushConfig differ only in the URL they call.
 * Both parse the "result" object of a successful response into a ConfigAggregatorHolder with the
 * shared Jackson mapper and hand it to applyConfig. applyConfig stores the app key, the receive
 * flag, the etiquette flag and the etiquette window, converting millisecond times to "HH:mm"
 * through toHourAndMinute and formatTime. Requests are only queued, so the stored values change
 * once the response is delivered, not when the fetch method returns.
 */
package com.naver.android.pholar.npush;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.ConfigAggregator;
import com.naver.android.pholar.api.model.ConfigAggregatorHolder;
import com.naver.android.pholar.api.model.DeviceToken;
import com.naver.android.pholar.api.model.EtiquetteTimeConfig;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class NpushConfigFetcher {
    /**
     * One mapper instance is reused for every response handled by this fetcher.
     */
    private ObjectMapper jsonMapper;

    public NpushConfigFetcher() {
        this.jsonMapper = new ObjectMapper();
    }

    public void fetchConfig() {
        String url = PholarApiUrls.firstInitializeUrl();
        // Method 0 is Volley's GET, and the null argument means no JSON body is sent.
        AuthJsonRequest ajr = new AuthJsonRequest(0, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) return;

                        try {
                            String resultStatus = response.getString("resultStatus");
                            // Any other resultStatus leaves the stored preferences untouched. A
                            // missing key throws JSONException, which is only logged.
                            if ("success".equals(resultStatus)) {
                                JSONObject jo = response.getJSONObject("result");
                                // The result object is turned back into text so Jackson can bind
                                // it. A binding failure surfaces as IOException and is only
                                // logged.
                                ConfigAggregatorHolder configHolder = jsonMapper.readValue(jo.toString(), ConfigAggregatorHolder.class);
                                applyConfig(configHolder);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        ajr.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(ajr);
    }

    /**
     * Same flow as fetchConfig, but against initializeUrl. Successful results go through the same
     * applyConfig.
     */
    public void fetchPushConfig() {
        String url = PholarApiUrls.initializeUrl();
        AuthJsonRequest ajr = new AuthJsonRequest(0, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }

                        try {
                            String resultStatus = response.getString("resultStatus");
                            if ("success".equals(resultStatus)) {
                                JSONObject jo = response.getJSONObject("result");
                                ConfigAggregatorHolder configHolder = jsonMapper.readValue(jo.toString(), ConfigAggregatorHolder.class);
                                applyConfig(configHolder);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        ajr.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(ajr);
    }

    /**
     * Sends a GET to the device-token destroy URL and passes the raw response or error to the
     * caller's listeners. Nothing is written to NpushPrefs here.
     */
    public void requestJson(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        AuthJsonRequest ajr = new AuthJsonRequest(0, PholarApiUrls.destroyDeviceTokenUrl(),
                null, successListener, errorListener);

        ajr.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(ajr);
    }

    /**
     * 밀리세컨드 시간정보를 시간과 분으로 변환.
     */
    public static int[] toHourAndMinute(int millsecond) {
        int[] result = new int[2];
        // Integer division drops seconds. For example, 5,430,000 ms gives 90 minutes, so the
        // result is [1, 30]. Hours are not wrapped at 24, so 90,000,000 ms yields [25, 0].
        int minuteTime = millsecond / 60 / 1000;
        result[0] = minuteTime / 60;
        result[1] = minuteTime % 60;
        return result;
    }

    /**
     * 시:분 포맷으로 리턴.
     */
    private static String formatTime(int hour, int minute) {
        // Only single digits get a leading zero: (1, 5) gives "01:05", while (25, 0) gives
        // "25:00".
        String formattedTime = hour > 9 ? "" + hour : "0" + hour;
        formattedTime += ":";
        formattedTime += minute > 9 ? "" + minute : "0" + minute;
        return formattedTime;
    }

    private void applyConfig(ConfigAggregatorHolder configHolder) {
        ConfigAggregator config = configHolder.configAggregator;
        // Nothing is stored unless the config exists and availableDeviceToken is true. deviceToken
        // and etiquetteTimeConfig are then read without null checks, so the server must send both.
        if (config != null && config.availableDeviceToken) {
            DeviceToken deviceToken = config.deviceToken;
            NpushPrefs.setAppKey(deviceToken.appKey);
            NpushPrefs.setReceiveYn(deviceToken.useYn);
            EtiquetteTimeConfig etiquetteConfig = config.etiquetteTimeConfig;
            NpushPrefs.setEtiquetteYn(etiquetteConfig.useYn);
            //시작시간 설정.
            int[] startTime = toHourAndMinute(etiquetteConfig.startTime);
            NpushPrefs.setEtiquetteStartTime(formatTime(startTime[0], startTime[1]));
            //종료시간 설정.
            int[] endTime = toHourAndMinute(etiquetteConfig.endTime);
            NpushPrefs.setEtiquetteEndTime(formatTime(endTime[0], endTime[1]));
        }
    }

}
