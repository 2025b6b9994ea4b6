// Part of the stand-in for the app's API server, which can't be had here: the calls of the start,
// sign-in (SNS token check and the NeoID token login), nickname choice, settings, push device
// registration, log-out and account deletion. Each reply is computed from the request and the state.
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Device;
import com.naver.android.pholar.standin.StandInState.Member;
import com.naver.android.pholar.standin.StandInState.SnsAccount;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

class AccountApis {
    /** errorCode of a request without a valid session; the app asks to log in again. */
    static final int AUTH_FAIL = 1000;
    /** errorCode of a token check for an SNS token the provider does not know. */
    static final int UNKNOWN_SNS_TOKEN = 1010;

    // NeoID rtn_cd values the nickname screen tells apart.
    static final int NICK_TAKEN = 8001;
    static final int NICK_TOO_LONG = 8002;
    static final int NICK_TOO_SHORT = 8003;
    static final int NICK_INVALID = 8004;
    static final int NICK_MISSING = 8005;
    static final int MAX_NICK = 15;
    static final int MIN_NICK = 2;
    private static final Pattern NICK_CHARS = Pattern.compile("[\\p{L}\\p{N}_\u00b7\u30fb]+");

    private final StandInState state;

    private AccountApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        final AccountApis a = new AccountApis(server.state());
        server.unsignedApi("connections", a::connections);
        server.unsignedApi("files", a::file);
        server.api("tokenCheckV2", a::tokenCheck);
        server.api("tokenLogin", a::neoIdTokenLogin);
        server.unsignedApi("finish", a::neoIdFinish);
        server.api("modifyConfigV2", a::modifyConfig);
        server.api("getConfigV2", a::getConfig);
        server.api("getAgreementV2", a::getAgreement);
        server.api("firstInitializeV2", a::initializeDevice);
        server.api("initializeV2", a::initializeDevice);
        server.api("destroyDeviceTokenV2", a::destroyDeviceToken);
        server.api("leaveV2", a::leave);
        server.api("fadeout", a::fadeOut);
        server.api("getBlockMemberTotalCountV2", a::blockCount);
    }

    private static ObjectNode object() {
        return StandInServer.MAPPER.createObjectNode();
    }

    /**
     * gpop: the connection URLs, all pointing back at this server as the client addressed it, and
     * the optional config (the state's common part, the autocomplete URLs); a host the state lists
     * as down answers 503.
     */
    Reply connections(ApiRequest r) {
        for (JsonNode down : state.connections.path("down")) {
            if (r.host() != null && r.host().split(":")[0].equals(down.getTextValue())) {
                return Reply.fail(503, 503, "down");
            }
        }
        // The config points the app at this host over plain http, where the stand-in answers too.
        String base = "http://" + r.host();
        ObjectNode root = object();
        ObjectNode apis = root.putObject("connection").putObject("apis");
        apis.put("url", base);
        apis.put("ssl", base);
        ObjectNode fallback = apis.putObject("fallback");
        fallback.put("url", base);
        fallback.put("ssl", base);
        root.put("buildDate", System.currentTimeMillis());
        ObjectNode common = root.putObject("optional").putObject("common");
        if (state.connections.path("common").isObject()) {
            common.putAll((ObjectNode) state.connections.path("common"));
        }
        ObjectNode autoComplete = common.putObject("autoComplete");
        for (String kind : new String[] {"tag", "user", "album"}) {
            autoComplete.put(kind, base + "/ac/" + kind + "AutoComplete.json");
        }
        return Reply.json(root);
    }

    Reply file(ApiRequest r) {
        byte[] data = state.files.get(r.path().substring("/files/".length()));
        if (data == null) {
            return Reply.fail(404, 404, "no such file");
        }
        return Reply.bytes(r.path().endsWith(".png") ? "image/png" : "application/octet-stream", data);
    }

    /** SNS token check: tells whether the SNS account is a member (login) or may join (join). */
    Reply tokenCheck(ApiRequest r) {
        String snsCd = r.param("snsCd");
        String snsToken = r.param("snsToken");
        Member member = state.memberBySns(snsCd, snsToken);
        SnsAccount account = member == null ? state.snsAccount(snsCd, snsToken) : null;
        if (member == null && account == null) {
            return Reply.fail(UNKNOWN_SNS_TOKEN, "unknown SNS token");
        }
        ObjectNode result = object();
        ObjectNode data = result.putObject("rtn_data");
        data.put("mode", member != null ? "login" : "join");
        data.put("snsNick", member != null ? member.nickname : account.nickname);
        data.put("snsCd", snsCd);
        data.put("snsToken", snsToken);
        data.put("snsTokenSecret", r.param("snsTokenSecret", ""));
        return Reply.success(result);
    }

    /**
     * NeoID token login: a member logs in; an SNS account that has not joined joins with
     * uniqueNickname when the nickname passes the rules. Reply {"result":{rtn_cd, rtn_msg,
     * rtn_data:"{idNo, mode, snsCd, token, nickname}", memberNo}}.
     */
    Reply neoIdTokenLogin(ApiRequest r) {
        String snsCd = r.param("snsCd");
        String snsToken = r.param("snsToken");
        if (state.neoIdConfirm.contains(snsToken)) {
            // A page instead of data: the owner confirms the login there; its link is the finish URL.
            String page = "<html><body><a href='/neoid/finish?" + r.rawQuery() + "'>Confirm</a></body></html>";
            return Reply.bytes("text/html;charset=UTF-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Member member = state.memberBySns(snsCd, snsToken);
        String mode = "login";
        if (member == null) {
            SnsAccount account = state.snsAccount(snsCd, snsToken);
            if (account == null) {
                return neoId(10, "invalid user", null, null);
            }
            String nickname = r.param("uniqueNickname", "");
            int code = nicknameError(nickname);
            if (code != 0) {
                return neoId(code, "nickname refused", null, null);
            }
            member = new Member();
            member.memberNo = state.nextNo();
            member.idNo = "neo" + member.memberNo;
            member.nickname = nickname;
            member.snsCd = account.snsCd;
            member.snsToken = account.snsToken;
            member.config.put("userLanguage", r.param("clocale", ""));
            state.members.put(member.memberNo, member);
            state.snsAccounts.remove(account);
            mode = "join";
        }
        ObjectNode data = object();
        data.put("idNo", member.idNo);
        data.put("mode", mode);
        data.put("snsCd", member.snsCd);
        data.put("token", state.openSession(member));
        data.put("nickname", member.nickname);
        return neoId(0, "success", data, member);
    }

    /** The NeoID finish URL of the confirmation page: the confirmed token login. */
    Reply neoIdFinish(ApiRequest r) {
        state.neoIdConfirm.remove(r.param("snsToken"));
        return neoIdTokenLogin(r);
    }

    /** 0 when the nickname may be taken, else the NeoID code for why not. */
    int nicknameError(String nickname) {
        if (nickname == null || nickname.isEmpty()) {
            return NICK_MISSING;
        }
        if (nickname.length() > MAX_NICK) {
            return NICK_TOO_LONG;
        }
        if (nickname.length() < MIN_NICK) {
            return NICK_TOO_SHORT;
        }
        if (!NICK_CHARS.matcher(nickname).matches()) {
            return NICK_INVALID;
        }
        if (state.memberByNickname(nickname) != null) {
            return NICK_TAKEN;
        }
        return 0;
    }

    private Reply neoId(int code, String message, ObjectNode data, Member member) {
        ObjectNode root = object();
        ObjectNode result = root.putObject("result");
        result.put("rtn_cd", String.valueOf(code));
        result.put("rtn_msg", message);
        if (data != null) {
            result.put("rtn_data", data.toString());
        }
        if (member != null) {
            result.put("memberNo", String.valueOf(member.memberNo));
        }
        return Reply.json(root);
    }

    /** Stores every parameter given (userLanguage, isGifDownload, isAllowedSearch, ...) as the member's setting. */
    Reply modifyConfig(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        for (Map.Entry<String, String> e : r.params().entrySet()) {
            if (e.getKey().equals("msgpad") || e.getKey().equals("md")) {
                continue;
            }
            if ("true".equals(e.getValue()) || "false".equals(e.getValue())) {
                m.config.put(e.getKey(), Boolean.parseBoolean(e.getValue()));
            } else {
                m.config.put(e.getKey(), e.getValue());
            }
        }
        return Reply.success(config(m));
    }

    Reply getConfig(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        return Reply.success(config(m));
    }

    private ObjectNode config(Member m) {
        ObjectNode c = object();
        c.put("isGifDownload", m.config.path("isGifDownload").getValueAsBoolean(true));
        c.put("isAllowedSearch", m.config.path("isAllowedSearch").getValueAsBoolean(true));
        int likeCount = 0;
        for (long[] like : state.likes) {
            if (like[0] == m.memberNo) {
                likeCount++;
            }
        }
        c.put("likeCount", likeCount);
        c.put("defaultAccountView", m.config.path("defaultAccountView").getValueAsText() == null
                ? "ALBUM" : m.config.path("defaultAccountView").getValueAsText());
        c.put("followingTagCount", m.config.path("followingTagCount").getIntValue());
        c.put("repholCount", m.config.path("repholCount").getIntValue());
        c.put("userLanguage", m.config.path("userLanguage").getValueAsText());
        c.put("nickname", m.nickname);
        c.put("isPhonebookFinding", m.config.path("phonebookFinding").getBooleanValue());
        c.put("isFacebookFinding", SettingApis.snsLinks(m).has("facebook"));
        return c;
    }

    Reply getAgreement(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode result = object();
        result.put("location", String.valueOf(m.locationAgreed));
        result.put("privacy", String.valueOf(m.config.path("agreePrivacy").getBooleanValue()));
        return Reply.success(result);
    }

    /** firstInitializeV2 / initializeV2: registers this device for push; the signed-in member owns it. */
    Reply initializeDevice(ApiRequest r) {
        String deviceId = r.param("deviceId", "");
        String appKey = r.param("appKey");
        Device device = appKey == null ? null : state.devices.get(appKey);
        if (device == null) {
            for (Device d : state.devices.values()) {
                if (d.deviceId.equals(deviceId)) {
                    device = d;
                }
            }
        }
        if (device == null) {
            device = new Device();
            device.deviceId = deviceId;
            device.appKey = appKey != null ? appKey : "appkey-" + UUID.randomUUID();
            state.devices.put(device.appKey, device);
        }
        Member m = r.member();
        device.memberNo = m == null ? 0 : m.memberNo;
        device.appVersion = r.param("appVersion");
        ObjectNode aggregator = object();
        ObjectNode holder = object();
        holder.put("configAggregator", aggregator);
        aggregator.put("availableDeviceToken", true);
        ObjectNode token = aggregator.putObject("deviceToken");
        token.put("userId", m == null ? null : m.idNo);
        token.put("deviceId", device.deviceId);
        token.put("duid", device.deviceId);
        token.put("appVersion", device.appVersion);
        token.put("appKey", device.appKey);
        token.put("deviceType", r.param("deviceType"));
        token.put("appId", r.param("appId"));
        token.put("useYn", device.useYn);
        ObjectNode quiet = aggregator.putObject("etiquetteTimeConfig");
        quiet.put("appKey", device.appKey);
        quiet.put("useYn", m == null ? "N" : m.config.path("etiquetteYn").getValueAsText() == null ? "N"
                : m.config.path("etiquetteYn").getValueAsText());
        quiet.put("startTime", m == null ? 0 : m.config.path("etiquetteStart").getValueAsLong(0));
        quiet.put("endTime", m == null ? 8 * 60 * 60 * 1000 : m.config.path("etiquetteEnd").getValueAsLong(8 * 60 * 60 * 1000));
        return Reply.success(holder);
    }

    Reply destroyDeviceToken(ApiRequest r) {
        Device device = state.devices.remove(r.param("appKey", ""));
        if (device == null) {
            return Reply.fail(2001, "no such device token");
        }
        return Reply.success(object());
    }

    /** Account deletion: the member and all that is theirs leave the server. */
    Reply leave(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        state.removeMember(m.memberNo);
        ObjectNode result = object();
        result.put("rtn_cd", 0);
        result.put("rtn_msg", "success");
        return Reply.success(result);
    }

    Reply fadeOut(ApiRequest r) {
        ObjectNode result = object();
        result.put("isPopup", state.fadeOut.path("isPopup").getBooleanValue());
        result.put("date", state.fadeOut.path("date").getLongValue());
        result.put("url", state.fadeOut.path("url").getValueAsText() == null ? "" : state.fadeOut.path("url").getValueAsText());
        return Reply.success(result);
    }

    Reply blockCount(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode result = object();
        result.put("totalCount", m.config.path("blocked").size());
        return Reply.success(result);
    }
}
