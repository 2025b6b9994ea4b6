// Part of the stand-in for the app's API server, which can't be had here: the calls of
// the settings screens. Each reply is computed from the request and the state.
//
// State it keeps on the member's loose config node: email, changeEmail, mobile; the certification
// codes sent, as the mailbox or phone would show them ("emailCert"/"smsCert": {to, code}, also
// printed to the server's log); "sns" {snsCd: snsToken} of the linked SNS accounts (the member's
// sign-in account first); "talkAccountId"; "push" {kind: on}; etiquetteYn, etiquetteStart,
// etiquetteEnd (ms from midnight). Blocked members are config.blocked ([memberNo]).
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Device;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

class SettingApis {
    // errorCodes the profile screens tell apart.
    static final int MESSAGE_TOO_LONG = 8012;
    static final int WRONG_CERT = 1007;
    static final int BAD_ADDRESS = 1008;
    static final int CERT_REFUSED = 1009;
    static final int MAX_MESSAGE = 150;
    static final int DAY_MS = 24 * 60 * 60 * 1000;
    static final String[] ALARMS = {"newFollowerAlarm", "commentAlarm", "likeAlarm", "scrapAlarm",
            "mentionAlarm", "followingAlarm", "newPostingAlarm", "noticeAlarm"};
    private static final Pattern NICK_CHARS = Pattern.compile("[\\p{L}\\p{N}_\u00b7\u30fb]+");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{8,15}");

    private final StandInState state;
    private final SecureRandom random = new SecureRandom();

    private SettingApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        SettingApis a = new SettingApis(server.state());
        server.api("getBlockMemberListV2", a::blockList);
        server.api("modifyProfileV2", a::modifyProfile);
        server.api("modifyAgreementV2", a::modifyAgreement);
        server.api("sendCertByEmailV2", a::sendCertByEmail);
        server.unsignedApi("certifyEmail", a::certifyEmail);
        server.api("sendCertBySMSV2", a::sendCertBySms);
        server.api("verifyAuthBySMSV2", a::verifyAuthBySms);
        server.api("getSnsRelationInfoV2", a::snsRelationInfo);
        server.api("snsLoginBeginWithMappingV2", a::snsMapping);
        server.api("deleteSnsTokenV2", a::deleteSnsToken);
        server.api("getTalkAccountV2", a::talkAccounts);
        server.api("modifyTalkAccountV2", a::modifyTalkAccount);
        server.api("getUserPushSettingV2", a::pushSetting);
        server.api("setUserPushSettingV2", a::setPushSetting);
        server.api("activateDeviceTokenV2", r -> a.deviceToken(r, "Y"));
        server.api("inactivateDeviceTokenV2", r -> a.deviceToken(r, "N"));
        server.api("saveEtiquetteTimeConfigV2", a::saveEtiquetteTime);
        // The member's own profile data on the app's fixed web host: /my/{memberNo}/profile.
        server.unsignedApi("profile", a::myProfile);
    }

    private static ObjectNode object() {
        return StandInServer.MAPPER.createObjectNode();
    }

    /** {"resultStatus":"fail","result":{errorCode, errorMessage, errorDetail:[{errorCode}]}} */
    private static Reply failDetail(int code, String message) {
        ObjectNode root = object();
        root.put("resultStatus", "fail");
        ObjectNode result = root.putObject("result");
        result.put("errorCode", code);
        result.put("errorMessage", message);
        result.putArray("errorDetail").addObject().put("errorCode", code);
        return Reply.json(root);
    }

    private static Reply loginRequired() {
        return Reply.fail(AccountApis.AUTH_FAIL, "login required");
    }

    private static String text(Member m, String key) {
        String v = m.config.path(key).getValueAsText();
        return v == null ? "" : v;
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** Blocked members, a page at a time: {totalCount, blockMembers:[{memberNo, nickname, imageUrl}]}. */
    Reply blockList(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        int page = (int) Math.max(1, r.longParam("page", 1));
        int size = (int) Math.max(1, r.longParam("size", 20));
        JsonNode blocked = m.config.path("blocked");
        ObjectNode result = object();
        result.put("totalCount", blocked.size());
        ArrayNode list = result.putArray("blockMembers");
        for (int i = (page - 1) * size; i < Math.min(blocked.size(), page * size); i++) {
            Member b = state.members.get(blocked.get(i).getLongValue());
            if (b != null) {
                ObjectNode o = list.addObject();
                o.put("memberNo", b.memberNo);
                o.put("nickname", b.nickname);
                o.put("imageUrl", b.icon == null ? "" : r.baseUrl() + "/files/" + b.icon);
            }
        }
        return Reply.success(result);
    }

    /** Nickname and message: checked by the joining rules (the member's own nickname may stay) and a length limit. */
    Reply modifyProfile(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        String nickname = r.param("nickname", "");
        String message = r.param("introduceDesc", "");
        int code = 0;
        if (nickname.isEmpty()) {
            code = AccountApis.NICK_MISSING;
        } else if (nickname.length() > AccountApis.MAX_NICK) {
            code = AccountApis.NICK_TOO_LONG;
        } else if (nickname.length() < AccountApis.MIN_NICK) {
            code = AccountApis.NICK_TOO_SHORT;
        } else if (!NICK_CHARS.matcher(nickname).matches()) {
            code = AccountApis.NICK_INVALID;
        } else if (state.memberByNickname(nickname) != null && state.memberByNickname(nickname) != m) {
            code = AccountApis.NICK_TAKEN;
        } else if (message.length() > MAX_MESSAGE) {
            code = MESSAGE_TOO_LONG;
        }
        if (code != 0) {
            return failDetail(code, "profile refused");
        }
        m.nickname = nickname;
        m.message = message;
        ObjectNode result = object();
        ObjectNode profile = result.putObject("profile");
        profile.put("memberNo", m.memberNo);
        profile.put("nickname", m.nickname);
        profile.put("introduceDesc", m.message);
        return Reply.success(result);
    }

    /** The privacy agreement the profile fields ask for: {privacy}. */
    Reply modifyAgreement(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        m.config.put("agreePrivacy", Boolean.parseBoolean(r.param("agreePrivacy", "false")));
        ObjectNode result = object();
        result.put("privacy", String.valueOf(m.config.path("agreePrivacy").getBooleanValue()));
        return Reply.success(result);
    }

    /**
     * An empty address removes the e-mail; the certified one drops a pending change; another one
     * becomes the pending changeEmail and a code goes to its mailbox (certifyEmail?code= is the
     * mail's link).
     */
    Reply sendCertByEmail(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        String email = r.param("changeEmail", "").trim();
        if (email.isEmpty() || email.equalsIgnoreCase(text(m, "email"))) {
            if (email.isEmpty()) {
                m.config.put("email", "");
            }
            m.config.put("changeEmail", "");
            m.config.remove("emailCert");
            return Reply.success(object());
        }
        if (!EMAIL.matcher(email).matches()) {
            return Reply.fail(BAD_ADDRESS, "Please check the e-mail address.");
        }
        m.config.put("changeEmail", email);
        ObjectNode cert = m.config.putObject("emailCert");
        cert.put("to", email);
        cert.put("code", code());
        System.err.println("stand-in mail to " + email + ": certification link " + r.baseUrl()
                + "/certifyEmail?code=" + cert.path("code").getTextValue());
        return Reply.success(object());
    }

    /** The link of the certification mail: the pending address becomes the member's e-mail. */
    Reply certifyEmail(ApiRequest r) {
        for (Member m : state.members.values()) {
            JsonNode cert = m.config.path("emailCert");
            if (cert.isObject() && cert.path("code").getTextValue().equals(r.param("code"))) {
                m.config.put("email", cert.path("to").getTextValue());
                m.config.put("changeEmail", "");
                m.config.remove("emailCert");
                return Reply.success(object());
            }
        }
        return Reply.fail(WRONG_CERT, "This link has expired.");
    }

    /** The e-mail, the pending changeEmail and the mobile of the signed-in member the path names. */
    Reply myProfile(ApiRequest r) {
        Member m = r.member();
        if (m == null || !r.path().equals("/my/" + m.memberNo + "/profile")) {
            return loginRequired();
        }
        ObjectNode result = object();
        result.put("email", text(m, "email"));
        result.put("changeEmail", text(m, "changeEmail"));
        result.put("mobile", text(m, "mobile"));
        return Reply.success(result);
    }

    /** An empty number removes the mobile; another one gets a six-digit code by SMS. */
    Reply sendCertBySms(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        String mobile = r.param("changeMobile", "").replace("-", "").replace(" ", "");
        if (mobile.isEmpty()) {
            m.config.put("mobile", "");
            m.config.remove("smsCert");
            return Reply.success(object());
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return Reply.fail(CERT_REFUSED, "This phone number cannot receive a code.");
        }
        ObjectNode cert = m.config.putObject("smsCert");
        cert.put("to", mobile);
        cert.put("code", code());
        System.err.println("stand-in SMS to " + mobile + ": code " + cert.path("code").getTextValue());
        return Reply.success(object());
    }

    Reply verifyAuthBySms(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        JsonNode cert = m.config.path("smsCert");
        if (!cert.isObject() || !cert.path("code").getTextValue().equals(r.param("certNo"))) {
            return Reply.fail(WRONG_CERT, "The code is not correct.");
        }
        m.config.put("mobile", cert.path("to").getTextValue());
        m.config.remove("smsCert");
        return Reply.success(object());
    }

    /** The member's linked SNS accounts, the sign-in account first. */
    static ObjectNode snsLinks(Member m) {
        if (!m.config.path("sns").isObject()) {
            m.config.putObject("sns").put(m.snsCd, m.snsToken);
        }
        return (ObjectNode) m.config.path("sns");
    }

    private static ObjectNode neoIdResult(int code, String message) {
        ObjectNode result = object();
        result.put("rtn_cd", code);
        result.put("rtn_msg", message);
        return result;
    }

    Reply snsRelationInfo(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        ObjectNode result = neoIdResult(0, "success");
        ArrayNode list = result.putObject("rtn_data").putArray("sns_list");
        Iterator<Map.Entry<String, JsonNode>> it = snsLinks(m).getFields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            ObjectNode sns = list.addObject();
            sns.put("sns_cd", e.getKey());
            sns.put("sns_id", "naver".equals(e.getKey()) ? m.idNo : e.getValue().getTextValue());
        }
        return Reply.success(result);
    }

    /** Links an SNS account to the member; rtn_cd 120 when it is another member's. */
    Reply snsMapping(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        String snsCd = r.param("snsCd", "");
        String token = r.param("snsToken", "");
        if (snsCd.isEmpty() || token.isEmpty()) {
            return Reply.success(neoIdResult(10, "invalid SNS token"));
        }
        for (Member other : state.members.values()) {
            if (other != m && token.equals(snsLinks(other).path(snsCd).getTextValue())) {
                return Reply.success(neoIdResult(120, "mapped to another member"));
            }
        }
        snsLinks(m).put(snsCd, token);
        ObjectNode result = neoIdResult(0, "success");
        result.putObject("rtn_data").put("email", "");
        return Reply.success(result);
    }

    /** Unlinks an SNS account; the last one stays. */
    Reply deleteSnsToken(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        ObjectNode links = snsLinks(m);
        String snsCd = r.param("snsCd", "");
        if (!links.has(snsCd) || links.size() < 2) {
            return Reply.success(neoIdResult(20, "This account cannot be disconnected."));
        }
        links.remove(snsCd);
        if (snsCd.equals(m.snsCd)) {
            Map.Entry<String, JsonNode> next = links.getFields().next();
            m.snsCd = next.getKey();
            m.snsToken = next.getValue().getTextValue();
        }
        return Reply.success(neoIdResult(0, "success"));
    }

    /** The talk account of a member linked to NAVER (one per member): {accounts:[{accountId, profileName, isSelected}]}. */
    Reply talkAccounts(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        ObjectNode result = object();
        ArrayNode accounts = result.putArray("accounts");
        if (snsLinks(m).has("naver")) {
            ObjectNode a = accounts.addObject();
            a.put("accountId", "talk-" + m.idNo);
            a.put("profileName", m.nickname);
            a.put("isSelected", a.path("accountId").getTextValue().equals(text(m, "talkAccountId")));
        }
        return Reply.success(result);
    }

    /** Shows the talk account on the profile (talkAccountId) or, without one, none. */
    Reply modifyTalkAccount(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        String id = r.param("talkAccountId", "");
        if (!id.isEmpty() && !id.equals("talk-" + m.idNo)) {
            return Reply.fail(CERT_REFUSED, "no such talk account");
        }
        m.config.put("talkAccountId", id);
        return Reply.success(object());
    }

    private static ObjectNode push(Member m) {
        if (!m.config.path("push").isObject()) {
            m.config.putObject("push");
        }
        return (ObjectNode) m.config.path("push");
    }

    /** {userPushSetting:{allowedNewFollowerAlarm, ...}}: each kind is on until turned off. */
    Reply pushSetting(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        ObjectNode result = object();
        ObjectNode settings = result.putObject("userPushSetting");
        for (String kind : ALARMS) {
            settings.put("allowed" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1),
                    push(m).path(kind).getValueAsBoolean(true));
        }
        return Reply.success(result);
    }

    Reply setPushSetting(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        for (String kind : ALARMS) {
            if (r.param(kind) != null) {
                push(m).put(kind, Boolean.parseBoolean(r.param(kind)));
            }
        }
        return pushSetting(r);
    }

    /** Push on or off for the device of this appKey. */
    Reply deviceToken(ApiRequest r, String useYn) {
        Device device = state.devices.get(r.param("appKey", ""));
        if (device == null) {
            return Reply.fail(2001, "no such device token");
        }
        device.useYn = useYn;
        ObjectNode result = object();
        result.put("useYn", useYn);
        return Reply.success(result);
    }

    /** Quiet hours: useYn Y/N and a from-to range of times of day in ms from midnight. */
    Reply saveEtiquetteTime(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return loginRequired();
        }
        String useYn = r.param("useYn", "");
        long start = r.longParam("startTime", -1);
        long end = r.longParam("endTime", -1);
        if (!useYn.equals("Y") && !useYn.equals("N") || start < 0 || start >= DAY_MS || end < 0 || end >= DAY_MS) {
            return Reply.fail(400, "invalid quiet hours");
        }
        m.config.put("etiquetteYn", useYn);
        m.config.put("etiquetteStart", start);
        m.config.put("etiquetteEnd", end);
        ObjectNode result = object();
        result.put("useYn", useYn);
        result.put("startTime", start);
        result.put("endTime", end);
        return Reply.success(result);
    }
}
