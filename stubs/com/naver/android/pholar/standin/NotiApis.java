// Part of the stand-in for the app's API server, which can't be had here: the calls of
// notifications and push. Each reply is computed from the request and the state: the activities
// are StandInState.notifications (another member's like, comment or follow, see addActivity),
// read marks are kept on each activity ("readBy"), push on/off on the device registration; a member's
// penalty (config.penalty, as ProfileApis keeps it) leads the first page of their own activities.
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Device;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

class NotiApis {
    private final StandInState state;

    private NotiApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        NotiApis apis = new NotiApis(server.state());
        server.api("getActivitiesV2", apis::activities);
        server.api("readActivityV2", apis::readActivity);
        server.api("hasNewActivityV2", apis::hasNewActivity);
        server.api("readPushV2", apis::readPush);
        server.api("setNoticeAlarmPushV2", apis::setNoticeAlarmPush);
    }

    /** The viewer's activities of a category, newest first: MY (others on the viewer) or FOLLOW (followed members on others). */
    private List<ObjectNode> activitiesOf(Member viewer, String category) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.notifications) {
            long actor = a.path("actorNo").getLongValue();
            long target = a.path("memberNo").getLongValue();
            if (!state.members.containsKey(actor) || !state.members.containsKey(target)) {
                continue;
            }
            boolean mine = target == viewer.memberNo;
            boolean followed = !mine && actor != viewer.memberNo && state.follows(viewer.memberNo, actor);
            if ("FOLLOW".equals(category) ? followed : mine) {
                list.add(a);
            }
        }
        list.sort((x, y) -> Long.compare(y.path("activityId").getLongValue(), x.path("activityId").getLongValue()));
        return list;
    }

    private static boolean isReadBy(JsonNode activity, long memberNo) {
        for (JsonNode no : activity.path("readBy")) {
            if (no.getLongValue() == memberNo) {
                return true;
            }
        }
        return false;
    }

    private static void markRead(ObjectNode activity, long memberNo) {
        if (!isReadBy(activity, memberNo)) {
            ((ArrayNode) activity.path("readBy")).add(memberNo);
        }
    }

    /**
     * Pages by lastActivityId (exclusive) and fetchSize; reply {penalties: null, activities: [...]}.
     * The first page of the member's own activities leads with the member's penalty (config.penalty).
     */
    Reply activities(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        long last = r.longParam("lastActivityId", 0);
        long size = r.longParam("fetchSize", 30);
        ObjectNode result = StandInServer.MAPPER.createObjectNode();
        result.putNull("penalties");
        if (last <= 0 && "MY".equals(r.param("category", "MY")) && viewer.config.path("penalty").isObject()) {
            result.putArray("penalties").add(viewer.config.get("penalty"));
        }
        ArrayNode list = result.putArray("activities");
        for (ObjectNode a : activitiesOf(viewer, r.param("category", "MY"))) {
            if (list.size() >= size) {
                break;
            }
            if (last <= 0 || a.path("activityId").getLongValue() < last) {
                list.add(format(r, viewer, a));
            }
        }
        return Reply.success(result);
    }

    private String profileScheme(long memberNo) {
        return "pholar://goProfile?version=1&memberNo=" + memberNo;
    }

    private String iconUrl(ApiRequest r, Member m) {
        return m.icon == null ? "" : r.baseUrl() + "/files/" + m.icon;
    }

    /** One activity as the app's Noti model reads it: A rows for likes and comments, C rows for follows. */
    private ObjectNode format(ApiRequest r, Member viewer, ObjectNode a) {
        Member actor = state.members.get(a.path("actorNo").getLongValue());
        Member target = state.members.get(a.path("memberNo").getLongValue());
        boolean mine = target.memberNo == viewer.memberNo;
        String type = a.path("type").getTextValue();
        ObjectNode n = StandInServer.MAPPER.createObjectNode();
        n.put("activityId", a.path("activityId").getLongValue());
        n.put("date", a.path("date").getLongValue());
        n.put("isRead", isReadBy(a, viewer.memberNo));
        ObjectNode f = n.putObject("activityFormat");
        ArrayNode params = f.putArray("bodyParams");
        ObjectNode user = params.addObject();
        user.put("key", "user");
        user.put("string", actor.nickname);
        user.put("schemeUrl", profileScheme(actor.memberNo));
        String whose = mine ? "your" : "$target$'s";
        if (!mine) {
            ObjectNode t = params.addObject();
            t.put("key", "target");
            t.put("string", target.nickname);
            t.put("schemeUrl", profileScheme(target.memberNo));
        }
        f.put("leftImageUrl", iconUrl(r, actor));
        f.put("leftSchemeUrl", profileScheme(actor.memberNo));
        f.put("smallIconImageUrl", "");
        ObjectNode u = f.putObject("activityUser");
        u.put("memberNo", actor.memberNo);
        u.put("nickname", actor.nickname);
        u.put("imageUrl", iconUrl(r, actor));
        u.put("followingYn", state.follows(viewer.memberNo, actor.memberNo) ? "Y" : "N");
        u.put("blockYn", ProfileApis.blocked(viewer, actor.memberNo) ? "Y" : "N");
        if ("FOLLOW".equals(type)) {
            f.put("frameType", "C");
            f.put("body", "$user$ started following " + (mine ? "you" : "$target$") + ".");
            f.put("baseSchemeUrl", profileScheme(actor.memberNo));
            return n;
        }
        long postNo = a.path("postNo").getLongValue();
        String end = "pholar://goEnd?version=1&postNo=" + postNo + "&memberNo=" + target.memberNo;
        if ("COMMENT".equals(type)) {
            f.put("body", "$user$ commented on " + whose + " post.");
            end += "&commentNo=" + a.path("commentNo").getLongValue();
        } else {
            f.put("body", "$user$ liked " + whose + " post.");
        }
        f.put("frameType", "A");
        f.put("baseSchemeUrl", end);
        f.put("rightSchemeUrl", end);
        ObjectNode p = state.post(postNo);
        JsonNode file = p == null ? null : p.path("attachments").path(0).path("file");
        if (file != null && file.isTextual()) {
            f.put("rightImageUrl", r.baseUrl() + "/files/" + file.getTextValue());
        }
        return n;
    }

    /** type=ONE: marks the one activity read for the viewer. */
    Reply readActivity(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ObjectNode activity = activity(r.longParam("activityId", -1));
        if (activity == null) {
            return Reply.fail(3001, "no such activity");
        }
        markRead(activity, viewer.memberNo);
        return Reply.success(null);
    }

    private ObjectNode activity(long activityId) {
        for (ObjectNode a : state.notifications) {
            if (a.path("activityId").getLongValue() == activityId) {
                return a;
            }
        }
        return null;
    }

    /** Whether each category holds an activity the viewer has not read; and the notice-alarm agreement. */
    Reply hasNewActivity(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ObjectNode result = StandInServer.MAPPER.createObjectNode();
        result.put("isNewForMy", hasUnread(viewer, "MY"));
        result.put("isNewForFollow", hasUnread(viewer, "FOLLOW"));
        result.put("isAgreeNoticeAlarm", viewer.config.has("noticeAlarmPush"));
        result.put("isAllowedNoticeAlarm", viewer.config.path("noticeAlarmPush").getBooleanValue());
        return Reply.success(result);
    }

    private boolean hasUnread(Member viewer, String category) {
        for (ObjectNode a : activitiesOf(viewer, category)) {
            if (!isReadBy(a, viewer.memberNo)) {
                return true;
            }
        }
        return false;
    }

    /** A push was opened: its messageKey is the activityId it told of, which is then read. */
    Reply readPush(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ObjectNode activity = activity(r.longParam("messageKey", -1));
        if (activity == null) {
            return Reply.fail(3001, "no such push message");
        }
        markRead(activity, viewer.memberNo);
        return Reply.success(null);
    }

    /** isPush=true|false: the member's choice about notice pushes. */
    Reply setNoticeAlarmPush(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        viewer.config.put("noticeAlarmPush", Boolean.parseBoolean(r.param("isPush")));
        return Reply.success(null);
    }
}
