/*
 * Builds analytics event maps and posts them on the application's event bus. Each map carries an
 * "event" code plus the ids for that event, and subscribers read the values back by these key
 * strings.
 */
package com.naver.android.pholar.common;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.endpage.CommentItem;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvents {

    /**
     * The long ids are autoboxed into the Object-valued map.
     */
    public static void sendDetailPostEvent(MainApplication app, long postNo, long memberNo, long albumNo){
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("event", "edp");
        event.put("postNo", postNo);
        event.put("memberNo", memberNo);
        event.put("albumNo", albumNo);
        app.getEventBus().post(event);
    }

    public static void sendPositionEvent(MainApplication app, int position){
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("event", "ecip");
        event.put("position", position);
        app.getEventBus().post(event);
    }

    /**
     * Shares the "eccy" code with sendCommentEvent, so a subscriber tells the two apart only by
     * "op". Unlike the first two methods, these reach the application through
     * MainApplication.getInstance().
     */
    public static void sendReplyCountEvent(long postNo, int replyCount, long commentNo){
        Map<String, Object> event = new HashMap<>();
        event.put("event", "eccy");
        event.put("op", "ecpor");
        event.put("postNo", postNo);
        event.put("replyCount", replyCount);
        event.put("commentNo", commentNo);
        MainApplication.getInstance().getEventBus().post(event);
    }

    public static void sendCommentEvent(long postNo, CommentItem comment){
        Map<String, Object> event = new HashMap<>();
        event.put("event", "eccy");
        event.put("postNo", postNo);
        event.put("op", "ecpou");
        event.put("comment", comment);
        MainApplication.getInstance().getEventBus().post(event);
    }
}
