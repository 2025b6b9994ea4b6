// Part of the stand-in for the app's API server, which can't be had here: the play path of a
// post's video (picVideoPlayPathV2), the file of the post's CLIP attachment, served with the other
// files. In the data an attachment may name its type and a video:
// {"file": "thumb.png", "type": "CLIP", "video": "clip.mp4"} (files: {"clip.mp4": {"path": ...}}).
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

class ViewerApis {
    static final int NO_VIDEO = 4040;

    private final StandInState state;

    private ViewerApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        ViewerApis a = new ViewerApis(server.state());
        server.api("picVideoPlayPathV2", a::playPath);
    }

    /** picNo (the post) and memberNo (its author): reply {playPath} of the post's video. */
    Reply playPath(ApiRequest r) {
        long postNo = r.longParam("picNo", 0);
        long memberNo = r.longParam("memberNo", 0);
        for (ObjectNode p : state.posts) {
            if (p.path("postNo").getLongValue() == postNo && p.path("memberNo").getLongValue() == memberNo) {
                for (JsonNode a : p.path("attachments")) {
                    String video = a.path("video").getTextValue();
                    if ("CLIP".equals(a.path("type").getTextValue()) && state.files.containsKey(video)) {
                        ObjectNode result = StandInServer.MAPPER.createObjectNode();
                        result.put("playPath", r.baseUrl() + "/files/" + video);
                        return Reply.success(result);
                    }
                }
            }
        }
        return Reply.fail(NO_VIDEO, "no video of post " + postNo + " by member " + memberNo);
    }
}
