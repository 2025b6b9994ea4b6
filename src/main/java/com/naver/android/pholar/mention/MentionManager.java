package com.naver.android.pholar.mention;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Follower;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the members that the logged-in member can mention in a comment: everyone the member
 * follows. The list is loaded once and shared by all comment screens until refresh or reset.
 */
public class MentionManager {
    private static final String TAG = MentionManager.class.getSimpleName();

    public interface MentionLoadListener {
        void onMentionsLoaded(ArrayList<MentionModel> mentions);
    }

    private static MentionManager instance;

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final List<MentionLoadListener> listeners = new ArrayList<>();
    private ArrayList<MentionModel> mentions;
    private boolean loaded = false;
    private boolean loading = false;
    private int generation = 0;

    public static synchronized MentionManager getInstance() {
        if (instance == null) {
            instance = new MentionManager();
        }
        return instance;
    }

    /**
     * The loaded list, or null while nothing has been loaded.
     */
    public ArrayList<MentionModel> getMentions() {
        return mentions;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads the list and hands it to the listener. The listener is always called later, from the
     * reply on the main thread, never before this method returns.
     */
    public void loadMentions(MentionLoadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        request();
    }

    /**
     * Loads the list again, for example after the member followed someone elsewhere.
     */
    public void refresh() {
        request();
    }

    /**
     * Drops the list of the member who logged out.
     */
    public void reset() {
        mentions = null;
        loaded = false;
        loading = false;
        generation++;
        listeners.clear();
    }

    private void request() {
        if (loading) {
            return;
        }
        String url = PholarApiUrls.followingUsersAllUrl(LoginSession.getInstance().getMemberNo());
        if (url == null) {
            return;
        }
        loading = true;
        final int requestGeneration = generation;
        AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                ArrayList<MentionModel> list = parse(response);
                if (list == null) {
                    return;
                }
                mentions = list;
                loaded = true;
                List<MentionLoadListener> waiting = new ArrayList<>(listeners);
                listeners.clear();
                for (MentionLoadListener l : waiting) {
                    l.onMentionsLoaded(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                Logger.logError(TAG, "mention list failed: " + error);
            }
        });
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * Reads {result:{followings:[...]}}. Returns null for a failed reply.
     */
    private ArrayList<MentionModel> parse(JSONObject response) {
        if (response == null || !"success".equals(response.optString("resultStatus"))) {
            return null;
        }
        ArrayList<MentionModel> list = new ArrayList<>();
        try {
            JSONArray followings = response.getJSONObject("result").optJSONArray("followings");
            for (int i = 0; followings != null && i < followings.length(); i++) {
                Follower f = objectMapper.readValue(followings.getJSONObject(i).toString(), Follower.class);
                MentionModel m = new MentionModel();
                m.memberNo = f.memberNo;
                m.nickname = f.nickname;
                m.profileUrl = f.imageUrl;
                m.officialYn = f.profileManageType == ProfileManageType.OFFICIAL ? "Y" : "N";
                list.add(m);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "mention list parse failed: " + e);
            return null;
        }
        return list;
    }
}
