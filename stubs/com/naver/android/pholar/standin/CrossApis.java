// Part of the stand-in for the app's API server, which can't be had here: the app notice service
// (the notice list and the new-notice count, XML, on its fixed host) and the web pages the in-app
// browser opens. Replies are computed from the request and the state: StandInState.notices and
// StandInState.pages.
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

class CrossApis {
    private final StandInState state;

    private CrossApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        CrossApis apis = new CrossApis(server.state());
        server.unsignedApi("list.do", apis::noticeList);
        server.unsignedApi("count.nhn", apis::noticeCount);
        for (String page : server.state().pages.keySet()) {
            server.unsignedApi(page, apis::page);
        }
    }

    /** The notices of the app that asks, each field of a notice as an element: <notices><notice><seq>..</seq>..</notice></notices>. */
    Reply noticeList(ApiRequest r) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><notices>");
        for (ObjectNode notice : state.notices) {
            if (notice.has("app") && !notice.path("app").getTextValue().equals(r.param("app"))) {
                continue;
            }
            xml.append("<notice>");
            for (Iterator<Map.Entry<String, JsonNode>> it = notice.getFields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue().getValueAsText()))
                        .append("</").append(field.getKey()).append('>');
            }
            xml.append("</notice>");
        }
        return xml(xml.append("</notices>").toString());
    }

    /** How many notices are dated after the client's last read (readDate readTime). */
    Reply noticeCount(ApiRequest r) throws Exception {
        long read = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.param("readDate") + " " + r.param("readTime")).getTime();
        int count = 0;
        for (ObjectNode notice : state.notices) {
            if (notice.path("date").getLongValue() > read) {
                count++;
            }
        }
        return xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><count>" + count + "</count></result>");
    }

    Reply page(ApiRequest r) {
        return Reply.bytes("text/html;charset=UTF-8", state.pages.get(r.name()).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(String text) {
        return Reply.bytes("text/xml;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
