/*
 * Gives every constant a fixed triple of strings, a screen, a category and an action, which the
 * constructor stores and the three getters hand back unchanged. Constants are grouped by screen,
 * and within a group the category and action strings tell them apart; the Java identifier never
 * appears in the stored strings. The only shared, mutable state is the action field: setAction
 * overwrites it on the single enum instance, so every later getAction call on that constant, from
 * anywhere in the process, sees the new value. Screen and category are set once by the constructor
 * and nothing here changes them.
 */
package com.naver.android.pholar.common;

/**
 * Each constant passes exactly three string literals, in the order screen, category, action.
 * Declaration order fixes ordinal() and the order of values(), so adding a constant in the middle
 * shifts the ordinal of every constant after it. valueOf matches the Java identifier such as
 * GNB_HOME, not any of the three strings, and this enum has no method that finds a constant from
 * its triple.
 */
public enum NClicks
{
    // EXE
    EXE("EXE", "exe", "cnt"),
    PUSH_EXE("EXE", "exe", "push"),

    // Tutorial
    TUTORIAL("Tutorial", "tutorial", "skip"),
    // GNB
    GNB_HOME("GNB", "gnb", "home"),
    GNB_RECOMMEND("GNB", "gnb", "recommend"),
    GNB_CAMERA("GNB", "gnb", "camera"),
    GNB_ACTIVITY("GNB", "gnb", "activity"),
    GNB_MYACCOUNT("GNB", "gnb", "myaccount"),

    // LOGIN
    LOGIN_NAVER("LOGIN", "log", "naver"),
    LOGIN_FACEBOOK("LOGIN", "log", "facebook"),
    LOGIN_LINE("LOGIN", "log", "line"),
    /**
     * The same "kor" and "eng" actions return under screen "Settings", so only the screen string
     * separates a language pick made here from one made in settings.
     */
    LOGIN_LANGUAGE_KO("LOGIN", "language", "kor"),
    LOGIN_LANGUAGE_EN("LOGIN", "language", "eng"),

    // SEARCH
    SEARCH_PRE("Search", "top", "pre"),
    SEARCH_DELETE("Search", "top", "delete"),

    /**
     * In the "predic" category each kind (album, user, tag) has a plain action and a "_more"
     * action, giving three pairs next to the single "keyword" action.
     */
    SEARCH_PREDIC_KEYWORD("Search", "predic", "keyword"),
    SEARCH_PREDIC_ALBUM("Search", "predic", "album"),
    SEARCH_PREDIC_ALBUM_MORE("Search", "predic", "album_more"),
    SEARCH_PREDIC_USER("Search", "predic", "user"),
    SEARCH_PREDIC_USER_MORE("Search", "predic", "user_more"),
    SEARCH_PREDIC_TAG("Search", "predic", "tag"),
    SEARCH_PREDIC_TAG_MORE("Search", "predic", "tag_more"),

    /**
     * "result_keyword" reuses the same album, user and tag pairs as "predic", and adds "pre" and
     * "post".
     */
    SEARCH_RESULT_KEYWORD_PRE("Search", "result_keyword", "pre"),
    SEARCH_RESULT_KEYWORD_ALBUM("Search", "result_keyword", "album"),
    SEARCH_RESULT_KEYWORD_ALBUM_MORE("Search", "result_keyword", "album_more"),
    SEARCH_RESULT_KEYWORD_USER("Search", "result_keyword", "user"),
    SEARCH_RESULT_KEYWORD_USER_MORE("Search", "result_keyword", "user_more"),
    SEARCH_RESULT_KEYWORD_TAG("Search", "result_keyword", "tag"),
    SEARCH_RESULT_KEYWORD_TAG_MORE("Search", "result_keyword", "tag_more"),
    SEARCH_RESULT_KEYWORD_POST("Search", "result_keyword", "post"),

    /**
     * Each result category below pairs its own item action with "pre": result_album with "album",
     * result_tag with "tag", result_user with "user".
     */
    SEARCH_RESULT_ALBUM_ALBUM("Search", "result_album", "album"),
    SEARCH_RESULT_ALBUM_PRE("Search", "result_album", "pre"),

    SEARCH_RESULT_TAG_TAG("Search", "result_tag", "tag"),
    SEARCH_RESULT_TAG_PRE("Search", "result_tag", "pre"),

    SEARCH_RESULT_USER_USER("Search", "result_user", "user"),
    SEARCH_RESULT_USER_PRE("Search", "result_user", "pre"),

    /**
     * Seven actions share category "result_post", including both "follow" and "unfollow", so
     * follow state is carried by the action string rather than by a separate field.
     */
    SEARCH_RESULT_POST_VIEW("Search", "result_post", "view"),
    SEARCH_RESULT_POST_PROFILE("Search", "result_post", "profile"),
    SEARCH_RESULT_POST_ALBUM("Search", "result_post", "album"),
    SEARCH_RESULT_POST_FOLLOW("Search", "result_post", "follow"),
    SEARCH_RESULT_POST_UNFOLLOW("Search", "result_post", "unfollow"),
    SEARCH_RESULT_POST_LOCATION("Search", "result_post", "location"),
    SEARCH_RESULT_POST_THUMB("Search", "result_post", "thumb"),

    // RECOMMEND
    RECOMMEND_SEARCH("Recommend", "top", "search"),
    RECOMMEND_HOTPIC("Recommend", "bottom", "hotpic"),
    RECOMMEND_HOTPIC_PICS("Recommend", "bottom", "hotpic_pics"),
    RECOMMEND_HOTUSER("Recommend", "bottom", "hotuser"),
    /**
     * The action "managedTag" is camel case, while most actions in this group use underscores or
     * plain lower case; strings are kept exactly as written.
     */
    RECOMMEND_MANAGED_TAG("Recommend", "list", "managedTag"),
    RECOMMEND_TAGLIST("Recommend", "list", "taglist"),

    RECOMMEND_TOP_REFRESH("Recommend", "top", "refresh"),
    RECOMMEND_BOTTOM_REFRESH("Recommend", "bottom", "refresh"),
    RECOMMEND_MID_RECUSER("Recommend", "mid", "recUser"),
    /**
     * The event banner comes as one unnumbered action, "eventBanner", and five numbered ones,
     * "eventBanner1" through "eventBanner5", all in category "top".
     */
    RECOMMEND_TOP_EVENTBANNER("Recommend", "top", "eventBanner"),
    RECOMMEND_TOP_EVENTBANNER1("Recommend", "top", "eventBanner1"),
    RECOMMEND_TOP_EVENTBANNER2("Recommend", "top", "eventBanner2"),
    RECOMMEND_TOP_EVENTBANNER3("Recommend", "top", "eventBanner3"),
    RECOMMEND_TOP_EVENTBANNER4("Recommend", "top", "eventBanner4"),
    RECOMMEND_TOP_EVENTBANNER5("Recommend", "top", "eventBanner5"),
    /**
     * The digit in each "edit_N" category matches the number of constants it has: edit_2 has
     * actions "1" and "2", edit_3 has "1" to "3", and edit_6 has "1" to "6". The actions are digit
     * strings, not numbers.
     */
    RECOMMEND_EDIT2_1("Recommend", "edit_2", "1"),
    RECOMMEND_EDIT2_2("Recommend", "edit_2", "2"),
    RECOMMEND_EDIT3_1("Recommend", "edit_3", "1"),
    RECOMMEND_EDIT3_2("Recommend", "edit_3", "2"),
    RECOMMEND_EDIT3_3("Recommend", "edit_3", "3"),
    RECOMMEND_EDIT6_1("Recommend", "edit_6", "1"),
    RECOMMEND_EDIT6_2("Recommend", "edit_6", "2"),
    RECOMMEND_EDIT6_3("Recommend", "edit_6", "3"),
    RECOMMEND_EDIT6_4("Recommend", "edit_6", "4"),
    RECOMMEND_EDIT6_5("Recommend", "edit_6", "5"),
    RECOMMEND_EDIT6_6("Recommend", "edit_6", "6"),
    /**
     * The "edit_3view" category carries named actions, "tag" and "user", rather than the digit
     * actions of the other edit categories.
     */
    RECOMMEND_EDIT3VIEW_TAG("Recommend", "edit_3view", "tag"),
    RECOMMEND_EDIT3VIEW_USER("Recommend", "edit_3view", "user"),
    RECOMMEND_MID_REFRESHTAG("Recommend", "mid", "refresh_tag"),
    RECOMMEND_UPTAG("Recommend", "list", "uptag"),
    RECOMMEND_RANDOMTAG("Recommend", "list", "random"),

    /**
     * The banners form an 8 by 3 grid of 24 constants. The identifier pads the number with a zero
     * while the action string does not: RECOMMEND_BANNER_01_A stores "banner1_A", and
     * RECOMMEND_BANNER_08_C stores "banner8_C".
     */
    RECOMMEND_BANNER_01_A("Recommend", "list", "banner1_A"),
    RECOMMEND_BANNER_01_B("Recommend", "list", "banner1_B"),
    RECOMMEND_BANNER_01_C("Recommend", "list", "banner1_C"),
    RECOMMEND_BANNER_02_A("Recommend", "list", "banner2_A"),
    RECOMMEND_BANNER_02_B("Recommend", "list", "banner2_B"),
    RECOMMEND_BANNER_02_C("Recommend", "list", "banner2_C"),
    RECOMMEND_BANNER_03_A("Recommend", "list", "banner3_A"),
    RECOMMEND_BANNER_03_B("Recommend", "list", "banner3_B"),
    RECOMMEND_BANNER_03_C("Recommend", "list", "banner3_C"),
    RECOMMEND_BANNER_04_A("Recommend", "list", "banner4_A"),
    RECOMMEND_BANNER_04_B("Recommend", "list", "banner4_B"),
    RECOMMEND_BANNER_04_C("Recommend", "list", "banner4_C"),
    RECOMMEND_BANNER_05_A("Recommend", "list", "banner5_A"),
    RECOMMEND_BANNER_05_B("Recommend", "list", "banner5_B"),
    RECOMMEND_BANNER_05_C("Recommend", "list", "banner5_C"),
    RECOMMEND_BANNER_06_A("Recommend", "list", "banner6_A"),
    RECOMMEND_BANNER_06_B("Recommend", "list", "banner6_B"),
    RECOMMEND_BANNER_06_C("Recommend", "list", "banner6_C"),
    RECOMMEND_BANNER_07_A("Recommend", "list", "banner7_A"),
    RECOMMEND_BANNER_07_B("Recommend", "list", "banner7_B"),
    RECOMMEND_BANNER_07_C("Recommend", "list", "banner7_C"),
    RECOMMEND_BANNER_08_A("Recommend", "list", "banner8_A"),
    RECOMMEND_BANNER_08_B("Recommend", "list", "banner8_B"),
    RECOMMEND_BANNER_08_C("Recommend", "list", "banner8_C"),

    /**
     * The thumb action appears under two categories in this screen: "list" here and "bottom" for
     * RECOMMEND_POST_THUMB, so the category is needed to tell them apart.
     */
    RECOMMEND_LIST_ALBUM("Recommend", "list", "album"),
    RECOMMEND_LIST_THUMB("Recommend", "list", "thumb"),
    RECOMMEND_ALBUM_FOLLOW("Recommend", "album", "follow"),
    RECOMMEND_ALBUM_UNFOLLOW("Recommend", "album", "unfollow"),
    RECOMMEND_ALBUM_MORE("Recommend", "album", "more"),
    RECOMMEND_POST_THUMB("Recommend", "bottom", "thumb"),
    /**
     * album_theme and album_notheme each have the same six actions, album1 to album3 and end1 to
     * end3, so the category is the only string that differs between the matching pairs.
     */
    RECOMMEND_ALBUM_THEME_ALBUM_1("Recommend", "album_theme", "album1"),
    RECOMMEND_ALBUM_THEME_ALBUM_2("Recommend", "album_theme", "album2"),
    RECOMMEND_ALBUM_THEME_ALBUM_3("Recommend", "album_theme", "album3"),
    RECOMMEND_ALBUM_THEME_END_1("Recommend", "album_theme", "end1"),
    RECOMMEND_ALBUM_THEME_END_2("Recommend", "album_theme", "end2"),
    RECOMMEND_ALBUM_THEME_END_3("Recommend", "album_theme", "end3"),
    RECOMMEND_ALBUM_NOTHEME_ALBUM_1("Recommend", "album_notheme", "album1"),
    RECOMMEND_ALBUM_NOTHEME_ALBUM_2("Recommend", "album_notheme", "album2"),
    RECOMMEND_ALBUM_NOTHEME_ALBUM_3("Recommend", "album_notheme", "album3"),
    RECOMMEND_ALBUM_NOTHEME_END_1("Recommend", "album_notheme", "end1"),
    RECOMMEND_ALBUM_NOTHEME_END_2("Recommend", "album_notheme", "end2"),
    RECOMMEND_ALBUM_NOTHEME_END_3("Recommend", "album_notheme", "end3"),

    // HOTPIC
    HOTPIC_PRE("Hot_pic", "hotpic", "pre"),
    HOTPIC_THUMB("Hot_pic", "hotpic", "thumb"),
    HOTPIC_SEARCH("Hot_pic", "hotpic", "search"),

    // END
    // ~ top
    END_PRE("Endpage", "end", "pre"),
    END_GIF_PLAY("Endpage", "end", "gifPlay"),
    END_ORIGIN_SITE("Endpage", "end", "originSite"),
    /**
     * The identifier starts with ENDPAGE_, unlike its END_ neighbours, but the triple follows the
     * same pattern as END_COMMENT_PROFILE and the others, with screen "Endpage" and category
     * "comment".
     */
    ENDPAGE_COMMENT_STICKER("Endpage", "comment", "sticker"),
    END_OGTAG("Endpage", "url", "ogtag"),
    END_TALKTALK("Endpage", "end", "talktalk"),
    END_ALBUM("Endpage", "end", "album"),

    // ~ alarm
    END_ALARM_ON("Endpage", "option", "alarm_on"),
    END_ALARM_OFF("Endpage", "option", "alarm_off"),
    /**
     * This constant sits among Endpage entries but its screen is "Location_gallery", the same
     * screen as the LOCATION_ constants, because the first constructor argument alone sets the
     * screen.
     */
    LOCATION_GALLERY_LOCATION_USERLIST("Location_gallery", "location", "userList"),

    END_VIDEOPLAY("Endpage", "end", "videoplay"),

    // ~ author
    END_THUMB("Endpage", "end", "thumb"),
    END_PROFILE("Endpage", "end", "profile"),
    END_LOCATIONTAG("Endpage", "end", "location_tag"),
    /**
     * The identifier END_GRAFOLIO stores the action "grafolio_more"; code that reads getAction
     * sees the longer string.
     */
    END_GRAFOLIO("Endpage", "end", "grafolio_more"),
    END_TAGLIST("Endpage", "end", "tag_list"),

    /**
     * "preend" and "nextend" are two separate actions in category "end", not one action with a
     * direction value.
     */
    END_PREEND("Endpage", "end", "preend"),
    END_NEXTEND("Endpage", "end", "nextend"),

    // ~ End option menu
    END_OPTION("Endpage", "option", "option"),
    END_URLCOPY("Endpage", "option", "urlcopy"),
    END_REPORT("Endpage", "option", "report"),
    END_MODIFY("Endpage", "option", "modify"),
    END_DELETE("Endpage", "option", "delete"),

    // ~ END Good list
    END_GOOD_PROFILE("Endpage", "good", "profile"),
    /**
     * The "good" category holds only a profile tap and a "more" tap.
     */
    END_GOOD_MORE("Endpage", "good", "more"),

    // ~ END comment menu click
    END_COMMENT_PROFILE("Endpage", "comment", "profile"),
    END_COMMENT_OPTION("Endpage", "comment", "option"),
    END_COMMENT_COPY("Endpage", "comment", "copy"),
    END_COMMENT_REPORT("Endpage", "comment", "report"),
    END_COMMENT_MODIFY("Endpage", "comment", "modify"),
    END_COMMENT_DELETE("Endpage", "comment", "delete"),
    END_COMMENT_LIKE("Endpage", "comment", "like"),
    END_COMMENT_UNLIKE("Endpage", "comment", "unlike"),
    /**
     * Unlike its neighbours, this constant uses category "function" with action
     * "comment_profilelist".
     */
    END_COMMENT_PROFILELIST("Endpage", "function", "comment_profilelist"),

    // ~ Author
    END_FOLLOW_USER("Endpage", "end", "follow_user"),
    END_UNFOLLOW_USER("Endpage", "end", "unfollow_user"),
    END_FOLLOW_ALBUM("Endpage", "end", "follow_album"),
    END_UNFOLLOW_ALBUM("Endpage", "end", "unfollow_album"),

    // ~ Viewer
    END_VIEWER_DOWNLOAD("Endpage", "viewer", "download"),
    END_VIEWER_PREVIEW("Endpage", "viewer", "preView"),
    END_VIEWER_NEXTVIEW("Endpage", "viewer", "nextView"),
    END_VIEWER_CLOSE("Endpage", "viewer", "close"),

    END_STAT("Endpage", "end", "stat"),

    // ~ feedback info
    END_FEEDBACK_GOOD_LIST("Endpage", "facebook_info", "good_list"),
    END_FEEDBACK_COMMENT_LIST("Endpage", "facebook_info", "comment_list"),

    // ~ feedback bar
    END_FEEDBACK_BAR_GOOD("Endpage", "facebook_bar", "good"),
    END_FEEDBACK_BAR_UNGOOD("Endpage", "facebook_bar", "ungood"),
    END_FEEDBACK_BAR_COMMENT("Endpage", "facebook_bar", "comment"),
    END_FEEDBACK_BAR_SCRAP("Endpage", "facebook_bar", "scrap"),
    END_FEEDBACK_BAR_UNSCRAP("Endpage", "facebook_bar", "unscrap"),
    END_FEEDBACK_BAR_SHARE("Endpage", "facebook_bar", "share"),

    /**
     * These two constants carry exactly the same triple as END_FEEDBACK_BAR_GOOD and
     * END_FEEDBACK_BAR_UNGOOD, so anything that only reads the three strings cannot tell them
     * apart; only the constant itself, its name() or its ordinal differ.
     */
    END_FEEDBACK_END_GOOD("Endpage", "facebook_bar", "good"),
    END_FEEDBACK_END_UNGOOD("Endpage", "facebook_bar", "ungood"),

    /**
     * Of the END_FEEDBACK_END_ group only GOOD_TAB has an action, "good_tab", that no BAR constant
     * uses; comment, scrap, unscrap and share repeat the BAR triples exactly.
     */
    END_FEEDBACK_END_GOOD_TAB("Endpage", "facebook_bar", "good_tab"),
    END_FEEDBACK_END_COMMENT("Endpage", "facebook_bar", "comment"),
    END_FEEDBACK_END_SCRAP("Endpage", "facebook_bar", "scrap"),
    END_FEEDBACK_END_UNSCRAP("Endpage", "facebook_bar", "unscrap"),
    END_FEEDBACK_END_SHARE("Endpage", "facebook_bar", "share"),

    // ~ END bottom
    END_ALBUMPOST_ALBUM("Endpage", "rec_albumpost", "album"),
    END_ALBUMPOST_POST("Endpage", "rec_albumpost", "post"),
    END_USERPOST_USER("Endpage", "rec_userpost", "user"),
    END_USERPOST_POST("Endpage", "rec_userpost", "post"),
    END_USERALBUM_ALBUM("Endpage", "rec_useralbum", "album"),
    END_USERALBUM_MORE("Endpage", "rec_useralbum", "more"),
    /**
     * The identifier ends in lower-case "album", unlike its neighbours; valueOf needs that exact
     * spelling.
     */
    END_EDITORS_album("Endpage", "rec_editors", "album"),
    END_EDITORS_MORE("Endpage", "rec_editors", "more"),
    END_BOTTOM_BANNER("Endpage", "bottom", "banner"),

    // COMMENT
    COMMENT_TOP_PRE("Comment", "top", "pre"),
    COMMENT_TOP_POST("Comment", "top", "post"),
    COMMENT_COMMENT_PROFILE("Comment", "comment", "profile"),
    COMMENT_COMMENT_GOOD("Comment", "comment", "good"),
    COMMENT_COMMENT_UNGOOD("Comment", "comment", "ungood"),
    COMMENT_COMMENT_OPTION("Comment", "comment", "option"),
    COMMENT_OPTION_DELETE("Comment", "option", "delete"),
    COMMENT_OPTION_MODIFY("Comment", "option", "modify"),
    COMMENT_OPTION_REPORT("Comment", "option", "report"),
    COMMENT_OPTION_COPY("Comment", "option", "copy"),
    COMMENT_BOTTOM_INPUT("Comment", "bottom", "input"),
    /**
     * The action is upper-case "OK", while several other confirm actions in this enum, such as
     * SETTINGS_ACCOUNT_OK, use "ok"; the case difference is part of the stored value.
     */
    COMMENT_BOTTOM_OK("Comment", "bottom", "OK"),

    // GOOD
    GOOD_PRE("Good_list", "good_list", "pre"),
    GOOD_SHARE("Good_list", "good_list", "share"),
    GOOD_PROFILE("Good_list", "good_list", "profile"),
    GOOD_FOLLOW("Good_list", "good_list", "follow"),
    GOOD_UNFOLLOW("Good_list", "good_list", "unfollow"),

    // ERROR
    ERROR_HOME("Error", "Error", "home"),
    ERROR_PRE("Error", "Error", "pre"),

    // LOCATION GALLERY
    LOCATION_PRE("Location_gallery", "location", "pre"),
    LOCATION_SHARE("Location_gallery", "location", "share"),
    LOCATION_TAGLIST("Location_gallery", "location", "taglist"),
    LOCATION_POPULAR("Location_gallery", "sorting", "popular"),
    LOCATION_MAPVIEW("Location_gallery", "sorting", "mapview"),
    LOCATION_POSTVIEW("Location_gallery", "sorting", "postView"),
    LOCATION_THUMB("Location_gallery", "location", "thumb"),

    // TAG GALLERY
    TAG_PRE("Tag_gallery", "tag", "pre"),
    TAG_SHARE("Tag_gallery", "tag", "share"),
    TAG_TAGLIST("Tag_gallery", "tag", "taglist"),
    TAG_THUMB("Tag_gallery", "postView", "thumb"),
    TAG_GALLERY_TAB_ALBUMVIEW("Tag_gallery", "tab", "albumView"),
    TAG_GALLERY_TAB_POSTVIEW("Tag_gallery", "tab", "postView"),
    TAG_GALLERY_ALBUMVIEW_ALBUM("Tag_gallery", "albumView", "album"),
    TAG_GALLERY_ALBUMVIEW_FOLLOW("Tag_gallery", "albumView", "follow"),
    TAG_GALLERY_ALBUMVIEW_UNFOLLOW("Tag_gallery", "albumView", "unfollow"),
    TAG_GALLERY_ALBUMVIEW_THUMB("Tag_gallery", "albumView", "thumb"),

    // MYFEED
    MYFEED_PROFILE("Feed", "content", "profile"),
    MYFEED_TAGLIST("Feed", "content", "taglist"),
    MYFEED_GOOD_PROFILE("Feed", "content", "good_profilelist"),
    MYFEED_COMMENT("Feed", "content", "commentlist"),
    MYFEED_GOOD("Feed", "content", "good"),
    /**
     * A double tap is a separate action, "good_tab", next to "good" and "ungood", so a double-tap
     * like is not logged with the plain "good" action.
     */
    MYFEED_GOOD_DOUBLE("Feed", "content", "good_tab"),
    MYFEED_UNGOOD("Feed", "content", "ungood"),
    MYFEED_PLAY("Feed", "content", "videoplay"),
    MYFEED_MUTE("Feed", "content", "videomute"),
    MYFEED_GIF_PLAY("Feed", "content", "gifPlay"),
    /**
     * "no_content" collects the actions offered when the feed has nothing to show: home and
     * camera.
     */
    MYFEED_HOME("Feed", "no_content", "home"),
    MYFEED_CAMERA("Feed", "no_content", "camera"),
    MYFEED_OPTION("Feed", "content", "option"),
    /**
     * The hide option stores action "hiding", not "hide", while MYFEED_OPTION_HIDE_ALBUM below
     * stores "hide_album".
     */
    MYFEED_OPTION_HIDE("Feed", "option", "hiding"),
    MYFEED_OPTION_BLOCK("Feed", "option", "block"),
    MYFEED_OPTION_REPORT("Feed", "option", "report"),
    MYFEED_CONTENT_SHARE("Feed", "content", "share"),

    MYFEED_SHARED_ORIGIN_SITE("Feed", "shared", "originSite"),

    MYFEED_CONTENT_IMAGE_THUMB("Feed", "content", "thumb"),
    MYFEED_CONTENT_IMAGE_PRE("Feed", "content", "image_pre"),
    MYFEED_CONTENT_IMAGE_NEXT("Feed", "content", "image_next"),
    MYFEED_CONTENT_SCRAP("Feed", "content", "scrap"),
    MYFEED_CONTENT_UNSCRAP("Feed", "content", "unscrap"),
    MYFEED_CONTENT_ALBUM("Feed", "content", "album"),
    MYFEED_CONTENT_LOCATION("Feed", "content", "location"),
    MYFEED_CONTENT_VIEW("Feed", "content", "view"),

    /**
     * The content_album category has album, follow, unfollow and thumb, the same four actions used
     * by the recommended category further down.
     */
    MYFEED_CONTENT_ALBUM_ALBUM("Feed", "content_album", "album"),
    MYFEED_CONTENT_ALBUM_FOLLOW("Feed", "content_album", "follow"),
    MYFEED_CONTENT_ALBUM_UNFOLLOW("Feed", "content_album", "unfollow"),
    MYFEED_CONTENT_ALBUM_THUMB("Feed", "content_album", "thumb"),

    /**
     * content_scrap holds nine actions, split into scrap-owner taps (scrap_profile, scrap_album),
     * author taps (profile, album), the four follow and unfollow actions for user and album, and
     * "continue".
     */
    MYFEED_CONTENT_SCRAP_SCRAP_PROFILE("Feed", "content_scrap", "scrap_profile"),
    MYFEED_CONTENT_SCRAP_SCRAP_ALBUM("Feed", "content_scrap", "scrap_album"),
    MYFEED_CONTENT_SCRAP_PROFILE("Feed", "content_scrap", "profile"),
    MYFEED_CONTENT_SCRAP_ALBUM("Feed", "content_scrap", "album"),
    MYFEED_CONTENT_SCRAP_FOLLOW_USER("Feed", "content_scrap", "follow_user"),
    MYFEED_CONTENT_SCRAP_UNFOLLOW_USER("Feed", "content_scrap", "unfollow_user"),
    MYFEED_CONTENT_SCRAP_FOLLOW_ALBUM("Feed", "content_scrap", "follow_album"),
    MYFEED_CONTENT_SCRAP_UNFOLLOW_ALBUM("Feed", "content_scrap", "unfollow_album"),
    MYFEED_CONTENT_SCRAP_CONTINUE("Feed", "content_scrap", "continue"),

    MYFEED_OPTION_REPORT_ALBUM("Feed", "option", "report_album"),
    MYFEED_OPTION_HIDE_ALBUM("Feed", "option", "hide_album"),
    MYFEED_OPTION_URLCOPY("Feed", "option", "urlcopy"),
    MYFEED_OPTION_ALARM_ON("Feed", "option", "alarm_on"),
    MYFEED_OPTION_ALARM_OFF("Feed", "option", "alarm_off"),
    MYFEED_OPTION_DELETE("Feed", "option", "delete"),
    MYFEED_OPTION_MODIFY("Feed", "option", "modify"),

    /**
     * The recommended and suggested blocks share a layout: the item tap, follow, unfollow and
     * thumb where they apply, plus a "fliking" action for swipes in the suggested and
     * recommended_tag categories.
     */
    MYFEED_RECOMMENDED_ALBUM("Feed", "recommended", "album"),
    MYFEED_RECOMMENDED_FOLLOW("Feed", "recommended", "follow"),
    MYFEED_RECOMMENDED_UNFOLLOW("Feed", "recommended", "unfollow"),
    MYFEED_RECOMMENDED_THUMB("Feed", "recommended", "thumb"),
    MYFEED_SUGGESTED_ALBUM_THUMB("Feed", "suggested_album", "thumb"),
    MYFEED_SUGGESTED_ALBUM_FOLLOW("Feed", "suggested_album", "follow"),
    MYFEED_SUGGESTED_ALBUM_UNFOLLOW("Feed", "suggested_album", "unfollow"),
    MYFEED_SUGGESTED_ALBUM_FLIKING("Feed", "suggested_album", "fliking"),
    /**
     * This constant's action is the empty string, so its triple is fully set only if setAction
     * supplies an action; otherwise getAction returns that empty string.
     */
    MYFEED_RECOMMENDED_TAG_TAG("Feed", "recommended_tag", ""),
    MYFEED_RECOMMENDED_TAG_FLIKING("Feed", "recommended_tag", "fliking"),
    MYFEED_SUGGESTED_USER_USER("Feed", "suggested_user", "user"),
    MYFEED_SUGGESTED_USER_FOLLOW("Feed", "suggested_user", "follow"),
    MYFEED_SUGGESTED_USER_UNFOLLOW("Feed", "suggested_user", "unfollow"),
    MYFEED_SUGGESTED_USER_FLIKING("Feed", "suggested_user", "fliking"),
    MYFEED_RECOMMENDED_POST_FOLLOW("Feed", "recommended_post", "follow"),
    MYFEED_RECOMMENDED_POST_UNFOLLOW("Feed", "recommended_post", "unfollow"),
    MYFEED_RECOMMENDED_POST_PROFILE("Feed", "recommended_post", "profile"),
    MYFEED_RECOMMENDED_POST_ALBUM("Feed", "recommended_post", "album"),
    MYFEED_RECOMMENDED_POST_THUMB("Feed", "recommended_post", "thumb"),
    MYFEED_SUGGEST_POST_THUMB("Feed", "suggest_post", "thumb"),
    MYFEED_SUGGEST_POST_LIKE("Feed", "suggest_post", "like"),
    MYFEED_SUGGEST_POST_UNLIKE("Feed", "suggest_post", "unlike"),
    MYFEED_SUGGEST_POST_FLIKING("Feed", "suggest_post", "fliking"),
    MYFEED_FEED_MORE("Feed", "feed", "more"),

    /**
     * MYFEED_TOP_BANNER uses category "top" with an empty action, while the swipe constant beside
     * it uses a different category, "top_banner".
     */
    MYFEED_TOP_BANNER("Feed", "top", ""),
    MYFEED_TOP_BANNER_FLIKING("Feed", "top_banner", "fliking"),


    // MYACCOUNT
    MYACCOUNT_SEARCH("Myaccount", "top", "search"),
    MYACCOUNT_PROFILE("Myaccount", "top", "profile"),
    MYACCOUNT_SETTING("Myaccount", "top", "setting"),
    MYACCOUNT_OTHERS_FOLLOW("Myaccount", "top", "others_follow"),
    MYACCOUNT_OTHERS_UNFOLLOW("Myaccount", "top", "others_unfollow"),
    MYACCOUNT_FOLLOWER("Myaccount", "top", "follower"),
    MYACCOUNT_FOLLOWING("Myaccount", "top", "following"),
    MYACCOUNT_POSTVIEW_THUMB("Myaccount", "postView", "thumb"),
    MYACCOUNT_CAMERA("Myaccount", "no_content", "camera"),
    MYACCOUNT_SHARE("Myaccount", "top", "share"),
    MYACCOUNT_FIND_FRIEND("Myaccount", "find_friends", "friendsearch"),
    MYACCOUNT_ALARM_ON("Myaccount", "option", "alarm_on"),
    MYACCOUNT_ALARM_OFF("Myaccount", "option", "alarm_off"),
    MYACCOUNT_BLOCK("Myaccount", "option", "block"),
    MYACCOUNT_UNBLOCK("Myaccount", "option", "unblock"),
    MYACCOUNT_TAB_POSTVIEW("Myaccount", "tab", "postView"),
    MYACCOUNT_TAB_ALBUMVIEW("Myaccount", "tab", "albumView"),
    MYACCOUNT_ALBUMVIEW_ALBUM("Myaccount", "albumView", "album"),
    MYACCOUNT_ALBUMVIEW_FOLLOW("Myaccount", "albumView", "follow"),
    MYACCOUNT_ALBUMVIEW_UNFOLLOW("Myaccount", "albumView", "unfollow"),
    MYACCOUNT_ALBUMVIEW_THUMB("Myaccount", "albumView", "thumb"),
    /**
     * "no_album_post" is the action of MYACCOUNT_ALBUMVIEW_NOALBUM and the category of the two
     * constants that follow, so the same string plays both roles.
     */
    MYACCOUNT_ALBUMVIEW_NOALBUM("Myaccount", "albumView", "no_album_post"),
    MYACCOUNT_NOALBUM_MOVE("Myaccount", "no_album_post", "move"),
    MYACCOUNT_NOALBUM_PRE("Myaccount", "no_album_post", "pre"),
    MYACCOUNT_ALBUMVIEW_CREATE("Myaccount", "albumView", "create"),
    MYACCOUNT_ALBUMVIEW_HELP("Myaccount", "albumView", "help"),
    /**
     * "setting_album" is likewise an action here and the category of the four constants after it;
     * the autosort choice is stored as two actions, "autosort_on" and "autosort_off".
     */
    MYACCOUNT_ALBUMVIEW_SETTING_ALBUM("Myaccount", "albumView", "setting_album"),
    MYACCOUNT_SETTING_ALBUM_PRE("Myaccount", "setting_album", "pre"),
    MYACCOUNT_SETTING_ALBUM_MOVING("Myaccount", "setting_album", "moving"),
    MYACCOUNT_SETTING_ALBUM_AUTOSORT_ON("Myaccount", "setting_album", "autosort_on"),
    MYACCOUNT_SETTING_ALBUM_AUTOSORT_OFF("Myaccount", "setting_album", "autosort_off"),
    MYACCOUNT_TOP_TALKTALK("Myaccount", "top", "talktalk"),
    MYACCOUNT_TOP_STAT("Myaccount", "top", "stat"),

    // FIND FRIEND
    FIND_FRIENDS_FACEBOOK_TAB("Find_friends", "facebook", "tab"),
    FIND_FRIENDS_FACEBOOK_CONNECT("Find_friends", "facebook", "connect"),
    FIND_FRIENDS_FACEBOOK_FOLLOW("Find_friends", "facebook", "follow"),
    FIND_FRIENDS_FACEBOOK_UNFOLLOW("Find_friends", "facebook", "unfollow"),
    FIND_FRIENDS_FACEBOOK_DISCONNECT("Find_friends", "facebook", "disconnect"),
    FIND_FRIENDS_FACEBOOK_PROFILE("Find_friends", "facebook", "profile"),

    FIND_FRIENDS_ADDRESSBOOK_TAB("Find_friends", "addressbook", "tab"),
    FIND_FRIENDS_ADDRESSBOOK_CONNECT("Find_friends", "addressbook", "connect"),
    FIND_FRIENDS_ADDRESSBOOK_FOLLOW("Find_friends", "addressbook", "follow"),
    FIND_FRIENDS_ADDRESSBOOK_UNFOLLOW("Find_friends", "addressbook", "unfollow"),
    FIND_FRIENDS_ADDRESSBOOK_DISCONNECT("Find_friends", "addressbook", "disconnect"),
    FIND_FRIENDS_ADDRESSBOOK_INVITE("Find_friends", "addressbook", "friendinvite"),
    FIND_FRIENDS_ADDRESSBOOK_PROFILE("Find_friends", "addressbook", "profile"),

    FIND_FRIENDS_RECOMMEND_TAB("Find_friends", "recommend", "tab"),
    FIND_FRIENDS_RECOMMEND_PROFILE("Find_friends", "recommend", "profile"),
    FIND_FRIENDS_RECOMMEND_THUMB("Find_friends", "recommend", "thumb"),
    FIND_FRIENDS_RECOMMEND_FOLLOW("Find_friends", "recommend", "follow"),
    FIND_FRIENDS_RECOMMEND_UNFOLLOW("Find_friends", "recommend", "unfollow"),

    // PROFILE
    PROFILE_PRE("Profile", "profile", "pre"),
    PROFILE_SHARE("Profile", "profile", "share"),
    PROFILE_EDIT("Profile", "profile", "edit"),
    PROFILE_PHOTO("Profile", "option", "takeaphoto"),
    PROFILE_GALLERY("Profile", "option", "gallery"),
    PROFILE_DELETE("Profile", "option", "delete"),
    PROFILE_REPORT("Profile", "profile", "report"),

    // FOLLOWER
    FOLLOWER_PRE("Follower_list", "follower", "pre"),
    FOLLOWER_PROFILE("Follower_list", "follower", "profile"),
    FOLLOWER_FOLLOW("Follower_list", "follower", "follow"),
    FOLLOWER_UNFOLLOW("Follower_list", "follower", "unfollow"),

    // FOLLOWING
    FOLLOWING_USER_ALARM_ON("Following_list", "user", "alarm_on"),
    FOLLOWING_USER_ALARM_OFF("Following_list", "user", "alarm_off"),
    FOLLOWING_TAB_USER("Following_list", "tab", "user"),
    FOLLOWING_TAB_ALBUM("Following_list", "tab", "album"),
    FOLLOWING_ALBUM_ALARM_ON("Following_list", "album", "alarm_on"),
    FOLLOWING_ALBUM_ALARM_OFF("Following_list", "album", "alarm_off"),
    FOLLOWING_ALBUM_FOLLOW("Following_list", "album", "following"),
    FOLLOWING_ALBUM_UNFOLLOW("Following_list", "album", "unfollowing"),
    FOLLOWING_ALBUM_ALBUM("Following_list", "album", "album"),
    /**
     * FOLLOWING_PRE stores screen "Follower_list", not "Following_list" like its neighbours, and
     * category "following"; the strings are used as declared.
     */
    FOLLOWING_PRE("Follower_list", "following", "pre"),
    FOLLOWING_USER_PROFILE("Following_list", "user", "profile"),
    FOLLOWING_USER_FOLLOW("Following_list", "user", "following"),
    FOLLOWING_USER_UNFOLLOW("Following_list", "user", "unfollowing"),
    FOLLOWING_HOTUSER("Following_list", "user", "hotuser"),

    // SETTINGS
    SETTINGS_CLOSE("Settings", "Settings", "close"),
    SETTINGS_PROFILE("Settings", "menu", "profile"),
    SETTINGS_MYACCOUNT("Settings", "menu", "myaccount"),
    SETTINGS_NOTIFICATION("Settings", "menu", "notification"),
    SETTINGS_DONOTDISTURB("Settings", "menu", "DoNotDisturb"),
    SETTINGS_CAMERA("Settings", "menu", "camera"),
    SETTINGS_VIDEO("Settings", "menu", "video"),
    SETTINGS_GIF("Settings", "menu", "gif"),
    /**
     * A menu toggle here is two constants: the "on" value has no suffix and the "off" value ends
     * in "_off", as with "data" and "data_off". The gif-download pair breaks this pattern and
     * stores "gif_down_on".
     */
    SETTINGS_DATA("Settings", "menu", "data"),
    SETTINGS_DATA_OFF("Settings", "menu", "data_off"),
    SETTINGS_GIFDOWN("Settings", "menu", "gif_down_on"),
    SETTINGS_GIFDOWN_OFF("Settings", "menu", "gif_down_off"),
    SETTINGS_HELP("Settings", "menu", "help"),
    SETTINGS_SEARCH("Settings", "menu", "search"),
    SETTINGS_NOTICE("Settings", "menu", "notice"),
    SETTINGS_BLOCK_USER("Settings", "menu", "blockuser"),
    SETTINGS_ABOUT("Settings", "menu", "aboutPholar"),
    SETTINGS_REPORT("Settings", "menu", "report"),
    SETTINGS_LOGOUT("Settings", "menu", "logout"),
    SETTINGS_LOCATION_ON("Settings", "menu", "location_on"),
    SETTINGS_LOCATION_OFF("Settings", "menu", "location_off"),
    SETTINGS_LANGUAGE("Settings", "menu", "language"),
    /**
     * Profile edits in settings use actions of the form field plus "_delete" or "_modify" (nick,
     * email, phone); "message_delete" and "status_modify" follow the same shape, and emailAgain
     * and phoneAuth are camel case.
     */
    SETTINGS_PROFILE_PRE("Settings", "profile", "pre"),
    SETTINGS_PROFILE_CAMERA("Settings", "profile", "camera"),
    SETTINGS_PROFILE_NICKDELETE("Settings", "profile", "nick_delete"),
    SETTINGS_PROFILE_NICKMODIFY("Settings", "profile", "nick_modify"),
    SETTINGS_PROFILE_MESSAGEDELETE("Settings", "profile", "message_delete"),
    SETTINGS_PROFILE_STATUSMODIFY("Settings", "profile", "status_modify"),
    SETTINGS_PROFILE_EMAIL("Settings", "profile", "email"),
    SETTINGS_PROFILE_EMAIL_DELETE("Settings", "profile", "email_delete"),
    SETTINGS_PROFILE_EMAIL_MODIFY("Settings", "profile", "email_modify"),
    SETTINGS_PROFILE_EMAIL_AGAIN("Settings", "profile", "emailAgain"),
    SETTINGS_PROFILE_PHONE("Settings", "profile", "phone"),
    SETTINGS_PROFILE_PHONE_DELETE("Settings", "profile", "phone_delete"),
    SETTINGS_PROFILE_PHONE_MODIFY("Settings", "profile", "phone_modify"),
    SETTINGS_PROFILE_PHONE_AUTH("Settings", "profile", "phoneAuth"),
    /**
     * Account sign-in states are logged as separate login and logout actions for each provider:
     * naver, facebook and line.
     */
    SETTINGS_ACCOUNT_NAVERLOGIN("Settings", "account", "naverlogin"),
    SETTINGS_ACCOUNT_NAVERLOGOUT("Settings", "account", "naverlogout"),
    SETTINGS_ACCOUNT_FACEBOOKLOGIN("Settings", "account", "facebooklogin"),
    SETTINGS_ACCOUNT_FACEBOOKLOGOUT("Settings", "account", "facebooklogout"),
    SETTINGS_ACCOUNT_FACEBOOK_PAGE("Settings", "account", "page"),
    /**
     * SETTINGS_ACCOUNT_FACEBOOK_PAGE_TIMELINE and _OTHERS carry the same triples as
     * SETTING_ACCOUNT_FACEBOOK_TIMELINE and _OTHERS further down, so their stored strings are
     * identical.
     */
    SETTINGS_ACCOUNT_FACEBOOK_PAGE_TIMELINE("Settings", "account", "fb_timeline"),
    SETTINGS_ACCOUNT_FACEBOOK_PAGE_OTHERS("Settings", "account", "fb_others"),
    SETTINGS_ACCOUNT_LINELOGIN("Settings", "account", "linelogin"),
    SETTINGS_ACCOUNT_LINELOGOUT("Settings", "account", "linelogout"),
    SETTINGS_ACCOUNT_DELETE("Settings", "account", "delete"),
    SETTINGS_ACCOUNT_OK("Settings", "account", "ok"),
    /**
     * These reuse LOGIN_LANGUAGE_KO's and LOGIN_LANGUAGE_EN's actions, "kor" and "eng", under a
     * different screen and the same category "language".
     */
    SETTINGS_LANGUAGE_KO("Settings", "language", "kor"),
    SETTINGS_LANGUAGE_EN("Settings", "language", "eng"),
    /**
     * Each notification switch is an on and off pair named x and x_off (on_off, sound, vibration
     * and so on); post_on and post_off, and userPost_on and userPost_off, carry an explicit on
     * suffix instead.
     */
    SETTINGS_NOTI_ONOFF("Settings", "notification", "on_off"),
    SETTINGS_NOTI_ONOFF_OFF("Settings", "notification", "on_off_off"),
    SETTINGS_NOTI_SOUND("Settings", "notification", "sound"),
    SETTINGS_NOTI_SOUND_OFF("Settings", "notification", "sound_off"),
    SETTINGS_NOTI_VIBRATION("Settings", "notification", "vibration"),
    SETTINGS_NOTI_VIBRATION_OFF("Settings", "notification", "vibration_off"),
    SETTINGS_NOTI_NEWFOLLOWER("Settings", "notification", "newfollower"),
    SETTINGS_NOTI_NEWFOLLOWER_OFF("Settings", "notification", "newfollower_off"),
    SETTINGS_NOTI_NEWCOMMENT("Settings", "notification", "newcomment"),
    SETTINGS_NOTI_NEWCOMMENT_OFF("Settings", "notification", "newcomment_off"),
    SETTINGS_NOTI_NEWLIKE("Settings", "notification", "newlike"),
    SETTINGS_NOTI_NEWLIKE_OFF("Settings", "notification", "newlike_off"),
    /**
     * SETTINGS_NOTI_SCRAP_OFF has the same triple as SETTING_NOTIFICATION_SCRAP_OFF further down,
     * while the on side differs: "scrap" here and "scrap_on" there.
     */
    SETTINGS_NOTI_SCRAP("Settings", "notification", "scrap"),
    SETTINGS_NOTI_SCRAP_OFF("Settings", "notification", "scrap_off"),
    SETTINGS_NOTI_ALBUM("Settings", "notification", "album"),
    SETTINGS_NOTI_ALBUM_OFF("Settings", "notification", "album_off"),
    SETTINGS_NOTI_NEWME("Settings", "notification", "newme"),
    SETTINGS_NOTI_NEWME_OFF("Settings", "notification", "newme_off"),
    SETTINGS_NOTI_FOLLOWING("Settings", "notification", "following"),
    SETTINGS_NOTI_FOLLOWING_OFF("Settings", "notification", "following_off"),
    SETTINGS_NOTI_FOLLOW_USER_NEW("Settings", "notification", "post_on"),
    SETTINGS_NOTI_FOLLOW_USER_NEW_OFF("Settings", "notification", "post_off"),
    SETTINGS_NOTI_USERPOST_ON("Settings", "notification", "userPost_on"),
    SETTINGS_NOTI_USERPOST_OFF("Settings", "notification", "userPost_off"),
    /**
     * Do-not-disturb has a single "on_off" action, with no separate off constant, unlike the
     * notification switches above.
     */
    SETTINGS_DONOTDISTURB_ONOFF("Settings", "DoNotDisturb", "on_off"),
    /**
     * Camera settings use capitalised "Original" and "Original_off", next to lower-case "folder"
     * and "video"; each is an on and off pair.
     */
    SETTINGS_CAMERA_ORIGINAL("Settings", "camera", "Original"),
    SETTINGS_CAMERA_ORIGINAL_OFF("Settings", "camera", "Original_off"),
    SETTINGS_CAMERA_FOLDER("Settings", "camera", "folder"),
    SETTINGS_CAMERA_FOLDER_OFF("Settings", "camera", "folder_off"),
    SETTINGS_CAMERA_VIDEO("Settings", "camera", "video"),
    SETTINGS_CAMERA_VIDEO_OFF("Settings", "camera", "video_off"),
    /**
     * Video and gif autoplay each have three choices, "always", "wifi" and "off", stored as three
     * actions rather than an on and off pair.
     */
    SETTINGS_VIDEO_ALWAYS("Settings", "video", "always"),
    SETTINGS_VIDEO_WIFI("Settings", "video", "wifi"),
    SETTINGS_VIDEO_OFF("Settings", "video", "off"),
    SETTINGS_GIF_ALWAYS("Settings", "gif", "always"),
    SETTINGS_GIF_WIFI("Settings", "gif", "wifi"),
    SETTINGS_GIF_OFF("Settings", "gif", "off"),
    SETTINGS_BLOCKUSER_ON("Settings", "blockuser", "blockuser_on"),
    SETTINGS_BLOCKUSER_OFF("Settings", "blockuser", "blockuser_off"),
    /**
     * The about-page actions are stored exactly as typed: the location terms action is
     * "L_termsofuse" and the privacy action is "PrivacyPolicy" in mixed case.
     */
    SETTINGS_ABOUT_UPDATE("Settings", "aboutPholar", "update"),
    SETTINGS_ABOUT_TERMSOFUSE("Settings", "aboutPholar", "termsofuse"),
    SETTINGS_ABOUT_PRIVACYPOLICY("Settings", "aboutPholar", "PrivacyPolicy"),
    SETTINGS_ABOUT_LOCATION("Settings", "aboutPholar", "L_termsofuse"),
    SETTINGS_ABOUT_USE("Settings", "aboutPholar", "use"),
    SETTINGS_ABOUT_LICENSE("Settings", "aboutPholar", "license"),
    SETTINGS_ABOUT_TUTORIAL("Settings", "aboutPholar", "tutorial"),
    /**
     * The notice switch carries explicit "_on" and "_off" suffixes, like the userPost pair.
     */
    SETTINGS_NOTIFICATION_NOTICE_ON("Settings", "notification", "notice_on"),
    SETTINGS_NOTIFICATION_NOTICE_OFF("Settings", "notification", "notice_off"),


    // SETTING ALBUM
    SETTING_ALBUM_TOP_OK("Setting_album", "top", "OK"),
    SETTING_ALBUM_TOP_CANCEL("Setting_album", "top", "cancel"),
    SETTING_ALBUM_INPUT_TITLE("Setting_album", "input", "title"),
    SETTING_ALBUM_INPUT_INTRO("Setting_album", "input", "intro"),
    SETTING_ALBUM_INPUT_TAG("Setting_album", "input", "tag"),
    SETTING_ALBUM_BOTTOM_DELETE("Setting_album", "bottom", "delete"),
    SETTING_ALBUM_COVER_RANDOM("Setting_album", "cover", "random"),
    SETTING_ALBUM_COVER_SELECT("Setting_album", "cover", "select"),
    SETTING_ALBUM_COVER_DELETE("Setting_album", "cover", "delete"),
    SETTING_ALBUM_DELETE_POST_CHECK("Setting_album", "delete", "post_check"),
    SETTING_ALBUM_DELETE_POST_UNCHECK("Setting_album", "delete", "post_uncheck"),
    SETTING_ALBUM_DELETE_OK("Setting_album", "delete", "ok"),
    SETTING_ALBUM_DELETE_CANCEL("Setting_album", "delete", "cancel"),

    /**
     * Despite the SETTING_ prefix, these constants use screen "Settings", the same screen as the
     * SETTINGS_ constants.
     */
    SETTING_ACCOUNT_FACEBOOK("Settings", "account", "facebook"),
    SETTING_ACCOUNT_FACEBOOK_TIMELINE("Settings", "account", "fb_timeline"),
    SETTING_ACCOUNT_FACEBOOK_OTHERS("Settings", "account", "fb_others"),

    SETTING_MENU_LIKELIST("Settings", "menu", "likeList"),
    SETTING_MENU_BACKUP("Settings", "menu", "backup"),

    SETTING_NOTIFICATION_SCRAP_ON("Settings", "notification", "scrap_on"),
    SETTING_NOTIFICATION_SCRAP_OFF("Settings", "notification", "scrap_off"),

    /**
     * Three profile view actions: "set_view" opens the choice, and "view_album" and "view_post"
     * record which view is picked.
     */
    SETTING_PROFILE_SET_VIEW("Settings", "profile", "set_view"),
    SETTING_PROFILE_VIEW_ALBUM("Settings", "profile", "view_album"),
    SETTING_PROFILE_VIEW_POST("Settings", "profile", "view_post"),

    /**
     * The backup category has three actions: "tag", "rephol" and "pre".
     */
    SETTING_BACKUP_TAG("Settings", "backup", "tag"),
    SETTING_BACKUP_REPHOL("Settings", "backup", "rephol"),
    SETTING_BACKUP_PRE("Settings", "backup", "pre"),

    /**
     * talktalk is an on and off pair in category "account".
     */
    SETTING_ACCOUNT_TALKTALK_ON("Settings", "account", "talktalk_on"),
    SETTING_ACCOUNT_TALKTALK_OFF("Settings", "account", "talktalk_off"),

    // Activity
    ACTIVITY_ALL_BOAST("Activity", "all", "boast"),
    ACTIVITY_MY_PROFILE("Activity", "my", "profile"),
    ACTIVITY_MY_TAG("Activity", "my", "tag"),
    ACTIVITY_MY_FOLLOW("Activity", "my", "follow"),
    ACTIVITY_MY_UNFOLLOW("Activity", "my", "unfollow"),
    ACTIVITY_MY_BLOCK("Activity", "my", "block"),
    ACTIVITY_MY_UNBLOCK("Activity", "my", "unblock"),
    ACTIVITY_MY_THUMB_ALBUM("Activity", "my", "thumb_album"),
    ACTIVITY_MY_THUMB_POST("Activity", "my", "thumb_post"),
    ACTIVITY_FOLLOWING_PROFILE("Activity", "following", "profile"),
    ACTIVITY_FOLLOWING_TAB("Activity", "following", "tab"),
    ACTIVITY_FOLLOWING_THUMB("Activity", "following", "thumb"),
    ACTIVITY_FOLLOWING_ALBUM("Activity", "following", "album"),
    ACTIVITY_FOLLOWING_THUMB_ALBUM("Activity", "following", "thumb_album"),
    ACTIVITY_FOLLOWING_THUMB_USER("Activity", "following", "thumb_user"),
    ACTIVITY_FOLLOWING_THUMB_POST("Activity", "following", "thumb_post"),


    // Camera
    CAMERA_CLOSE("Camera", "camera", "close"),
    CAMERA_CAMERA("Camera", "camera", "camera"),
    CAMERA_NEXT("Camera", "camera", "next"),
    CAMERA_VIDEO("Camera", "camera", "video"),
    CAMERA_LOOPIC("Camera", "camera", "loopic"),
    CAMERA_VIDEO_NEXT("Camera", "camera", "video_next"),
    CAMERA_VIDEO_DELETE("Camera", "camera", "video_delete"),
    CAMERA_CAMERA_DELETE("Camera", "camera", "camera_delete"),
    CAMERA_NCLOUD("Camera", "camera", "ncloud"),
    CAMERA_FLASH("Camera", "option", "flash"),
    CAMERA_GUIDE("Camera", "option", "guidegrid"),
    CAMERA_ROTATION("Camera", "option", "rotation"),
    /**
     * The timer action is capitalised "Timer", unlike the other option actions.
     */
    CAMERA_TIMER("Camera", "option", "Timer"),
    CAMERA_GALLERY("Camera", "option", "gallery"),
    CAMERA_SHUTTER("Camera", "option", "shutter"),
    CAMERA_RATIO("Camera", "option", "ratio"),
    CAMERA_ZOOM("Camera", "option", "zoominout"),
    CAMERA_BRIGHTNESS("Camera", "option", "brightness"),
    /**
     * Each ratio is its own action, named r plus the two numbers joined by an underscore; both
     * orders appear separately, as with r3_4 and r4_3, or r9_16 and r16_9.
     */
    CAMERA_R1_1("Camera", "option", "r1_1"),
    CAMERA_R2_3("Camera", "option", "r2_3"),
    CAMERA_R3_4("Camera", "option", "r3_4"),
    CAMERA_R9_16("Camera", "option", "r9_16"),
    CAMERA_R3_2("Camera", "option", "r3_2"),
    CAMERA_R4_3("Camera", "option", "r4_3"),
    CAMERA_R16_9("Camera", "option", "r16_9"),
    CAMERA_FILTER_PRE("Camera", "filter", "pre"),
    CAMERA_FILTER_NEXT("Camera", "filter", "next"),
    /**
     * Both filter constants that carry an empty action, CAMERA_FILTER_FILTER here and
     * CAMERA_VIDEOFILTER_FILTER below, have only setAction to give them a non-empty action.
     */
    CAMERA_FILTER_FILTER("Camera", "filter", ""),
    CAMERA_VIDEOFILTER_PRE("Camera", "video_filter", "pre"),
    CAMERA_VIDEOFILTER_NEXT("Camera", "video_filter", "next"),
    CAMERA_VIDEOFILTER_EDITERTAB("Camera", "video_filter", "editer"),
    CAMERA_VIDEOFILTER_FILTERTAB("Camera", "video_filter", "filter"),
    CAMERA_VIDEOFILTER_FILTER("Camera", "video_filter", ""),
    /**
     * Editing tools are actions in category "menu". Each tool's sub-options then use a category
     * formed from "menu_" plus the tool, as menu_rotate holds rotate, flip and reset.
     */
    CAMERA_MENU_FILTER("Camera", "menu", "filter"),
    CAMERA_MENU_ROTATE("Camera", "menu", "rotate"),
    CAMERA_MENU_COLORTONE("Camera", "menu", "color_tone"),
    CAMERA_MENU_VINEGTTING_OUTFOCUS("Camera", "menu", "vinegtting_outfocus"),
    CAMERA_MENU_STICKER("Camera", "menu", "sticker"),
    CAMERA_MENU_STICKER_GIF("Camera", "menu", "sticker_gif"),
    CAMERA_MENU_MOSAIC("Camera", "menu", "mosaic"),
    CAMERA_MENU_FILTER_AUTOLEVEL("Camera", "menu_filter", "autolevel"),
    CAMERA_MENU_FILTER_AUTOWB("Camera", "menu_filter", "autowb"),
    CAMERA_MENU_ROTATE_ROTATE("Camera", "menu_rotate", "rotate"),
    CAMERA_MENU_ROTATE_FLIP("Camera", "menu_rotate", "flip"),
    CAMERA_MENU_ROTATE_RESET("Camera", "menu_rotate", "reset"),
    CAMERA_MENU_COLORTONE_BRIGHTNESS("Camera", "menu_color_tone", "brightness"),
    CAMERA_MENU_COLORTONE_CONTRAST("Camera", "menu_color_tone", "contrast"),
    CAMERA_MENU_COLORTONE_SATURATION("Camera", "menu_color_tone", "saturation"),
    /**
     * Vignette and outfocus share the single menu action "vinegtting_outfocus", but their
     * sub-options are split into two categories, menu_vinegtting and menu_outfocus.
     */
    CAMERA_MENU_VINEGTTING("Camera", "menu_vinegtting", "vinegtting"),
    CAMERA_MENU_OUTFOCUS_RADIAL("Camera", "menu_outfocus", "radial"),
    CAMERA_MENU_OUTFOCUS_LINEAR("Camera", "menu_outfocus", "linear"),
    CAMERA_MENU_MOSAIC_FACE("Camera", "menu_mosaic", "face"),
    CAMERA_MENU_MOSAIC_AREA("Camera", "menu_mosaic", "area"),
    CAMERA_MENU_MOSAIC_RETURN("Camera", "menu_mosaic", "return"),
    CAMERA_MENU_CROP("Camera", "menu", "crop"),

    // Camera pholar gallery
    CAMERA_PHOLAR_GALLERY("Camera", "option", "pholarGallery"),
    CAMERA_GALLERY_ZOOM("Camera", "pholarGallery", "zoominout"),
    CAMERA_GALLERY_GRID("Camera", "pholarGallery", "guidegrid"),
    CAMERA_GALLERY_RATIO("Camera", "pholarGallery", "ratio"),
    CAMERA_GALLERY_PICS("Camera", "pholarGallery", "pics"),
    CAMERA_GALLERY_ALBUM("Camera", "pholarGallery", "albumView"),
    CAMERA_GALLERY_RECENT("Camera", "pholarGallery", "recentView"),
    CAMERA_GALLERY_SITE("Camera", "pholarGallery", "siteView"),
    CAMERA_GALLERY_SHOW("Camera", "pholarGallery", "show"),
    CAMERA_GALLERY_HIDE("Camera", "pholarGallery", "hide"),
    CAMERA_GALLERY_NEXT("Camera", "pholarGallery", "next"),
    CAMERA_GALLERY_CLOSE("Camera", "pholarGallery", "close"),
    CAMERA_GALLERY_PRE("Camera", "pholarGallery", "pre"),
    /**
     * The same seven ratio actions as the camera option block appear here, so screen and action
     * match and only the category separates them.
     */
    CAMERA_GALLERY_R1_1("Camera", "pholarGallery", "r1_1"),
    CAMERA_GALLERY_R2_3("Camera", "pholarGallery", "r2_3"),
    CAMERA_GALLERY_R3_4("Camera", "pholarGallery", "r3_4"),
    CAMERA_GALLERY_R9_16("Camera", "pholarGallery", "r9_16"),
    CAMERA_GALLERY_R3_2("Camera", "pholarGallery", "r3_2"),
    CAMERA_GALLERY_R4_3("Camera", "pholarGallery", "r4_3"),
    CAMERA_GALLERY_R16_9("Camera", "pholarGallery", "r16_9"),
    CAMERA_GALLERY_PREVIEW("Camera", "pholarGallery", "preview"),

    /**
     * The loop speed levels are the digit strings "1" to "5" in category "loopic_speed", next to
     * "pre" and "next" in the same category.
     */
    CAMERA_LOOPIC_SPEED_1("Camera", "loopic_speed", "1"),
    CAMERA_LOOPIC_SPEED_2("Camera", "loopic_speed", "2"),
    CAMERA_LOOPIC_SPEED_3("Camera", "loopic_speed", "3"),
    CAMERA_LOOPIC_SPEED_4("Camera", "loopic_speed", "4"),
    CAMERA_LOOPIC_SPEED_5("Camera", "loopic_speed", "5"),
    CAMERA_LOOPIC_SPEED_PRE("Camera", "loopic_speed", "pre"),
    CAMERA_LOOPIC_SPEED_NEXT("Camera", "loopic_speed", "next"),
    /**
     * Loopic toggles are explicit on and off pairs, stabilize_on and stabilize_off, convert_on and
     * convert_off, in category "loopic".
     */
    CAMERA_LOOPIC_STABILIZE_ON("Camera", "loopic", "stabilize_on"),
    CAMERA_LOOPIC_STABILIZE_OFF("Camera", "loopic", "stabilize_off"),
    CAMERA_LOOPIC_CONVERT_ON("Camera", "loopic", "convert_on"),
    CAMERA_LOOPIC_CONVERT_OFF("Camera", "loopic", "convert_off"),
    CAMERA_LOOPIC_SPEED("Camera", "loopic", "speed"),
    CAMERA_LOOPIC_FILTER("Camera", "loopic", "filter"),
    /**
     * The trailing underscore in CAMERA_LOOPIC_FILTER_ keeps it separate from
     * CAMERA_LOOPIC_FILTER; it uses category "loopic_filter" with an empty action.
     */
    CAMERA_LOOPIC_FILTER_("Camera", "loopic_filter", ""),

    /**
     * STICKER and WRITING_STICKER share category "sticker" and an empty action, and differ only in
     * screen, "Camera" against "Writing".
     */
    STICKER("Camera", "sticker", ""),
    WRITING_STICKER("Writing", "sticker", ""),

    // WRITING
    WRITING_PRE("Writing", "top", "Pre"),
    WRITING_OK_IMAGE("Writing", "top", "OK_image"), //사진 글쓰기 완료
    WRITING_OK_VIDEO("Writing", "top", "OK_video"), //동영상 글쓰기 완료
    WRITING_EDIT("Writing", "top", "edit_ok"), //수정하기 OK
    /**
     * Tag help comes in two actions, "recommend" and "relatedTag", in category "tag", while the
     * utility bar's tag button is category "utility_bar".
     */
    WRITING_RECOMMEND("Writing", "tag", "recommend"),
    WRITING_RELATEDTAG("Writing", "tag", "relatedTag"),
    WRITING_TAG("Writing", "utility_bar", "tag"),
    /**
     * The cross-posting targets are stored in differing case: "LINE", "Facebook" and "Blog".
     */
    WRITING_LINE("Writing", "cross_posting", "LINE"),
    WRITING_FACEBOOK("Writing", "cross_posting", "Facebook"),
    WRITING_BLOG("Writing", "cross_posting", "Blog"),
    /**
     * Location picking records the source list (recent_list, domestic, oversea, search_list) and
     * "close".
     */
    WRITING_LOCATION_RECENT("Writing", "location", "recent_list"),
    WRITING_LOCATION_DOMESTIC("Writing", "location", "domestic"),
    WRITING_LOCATION_OVERSEA("Writing", "location", "oversea"),
    WRITING_LOCATION_CLOSE("Writing", "location", "close"),
    WRITING_SEARCH("Writing", "location", "search_list"),
    WRITING_UTILBAR_MENTION("Writing", "utility_bar", "mention"),
    WRITING_UTILBAR_LOCATION("Writing", "utility_bar", "location"),
    WRITING_UTILBAR_ADD("Writing", "utility_bar", "add"),
    WRITING_TOP_OK_MULTI("Writing", "top", "OK_multi"),
    /**
     * Image editing in the writing screen covers delete, modify, add, caption, represent, and
     * drag_up or drag_down for reordering, each as its own action.
     */
    WRITING_IMAGE_DELETE("Writing", "image", "delete"),
    WRITING_IMAGE_MODIFY("Writing", "image", "modify"),
    WRITING_IMAGE_ADD("Writing", "image", "add"),
    WRITING_IMAGE_CAPTION("Writing", "image", "caption"),
    WRITING_IMAGE_REPRESENT("Writing", "image", "represent"),
    WRITING_IMAGE_DRAGUP("Writing", "image", "drag_up"),
    WRITING_IMAGE_DRAGDOWN("Writing", "image", "drag_down"),
    WRITING_VIDEO_MODIFY("Writing", "video", "modify"),
    WRITING_TOP_SELECT_ALBUM("Writing", "top", "select_album"),
    WRITING_SELECT_ALBUM_ALBUM("Writing", "select_album", "album"),
    WRITING_SELECT_ALBUM_NOALBUM("Writing", "select_album", "no_album"),
    WRITING_SELECT_ALBUM_ADD_ALBUM("Writing", "select_album", "add_album"),
    WRITING_CONTENT_LOCATION("Writing", "content", "location"),
    /**
     * Closing an unfinished post gives three choices: cancel, continue and save. A saved draft is
     * later resumed or dropped with "load" or "cancel" in category "tmp".
     */
    WRITING_CLOSE_CANCEL("Writing", "close", "cancel"),
    WRITING_CLOSE_CONTINUE("Writing", "close", "continue"),
    WRITING_CLOSE_SAVE("Writing", "close", "save"),
    WRITING_TEMP_LOAD("Writing", "tmp", "load"),
    WRITING_TEMP_CANCEL("Writing", "tmp", "cancel"),
    WRITING_ITEM_DELETE("Writing", "item", "delete"),
    /**
     * The category "LIL.location" contains a period, unlike every other category in this enum.
     */
    WRITING_LILLOCATION_OK("Writing", "LIL.location", "ok"),

    // ALBUM
    ALBUM_OPTION_ALBUM_URLCOPY("Album", "option_album", "urlcopy"),
    ALBUM_OPTION_ALBUM_REPORT("Album", "option_album", "report"),
    ALBUM_OPTION_ALBUM_ALARM_ON("Album", "option_album", "alarmOn"),
    ALBUM_OPTION_ALBUM_ALARM_OFF("Album", "option_album", "alarmOff"),
    ALBUM_OPTION_ALBUM_SETTING("Album", "option_album", "setting"),
    ALBUM_OPTION_ALBUM_MOVE("Album", "option_album", "move"),
    ALBUM_OPTION_POST_URLCOPY("Album", "option_post", "urlcopy"),
    ALBUM_OPTION_POST_REPORT("Album", "option_post", "report"),
    ALBUM_OPTION_POST_ALARM_ON("Album", "option_post", "alarmOn"),
    ALBUM_OPTION_POST_ALARM_OFF("Album", "option_post", "alarmOff"),
    ALBUM_OPTION_POST_DELETE("Album", "option_post", "delete"),
    ALBUM_OPTION_POST_MODIFY("Album", "option_post", "modify"),
    /**
     * Most album content actions sit under "storyView", which covers like, scrap, comment, share,
     * option, tag, mention, origin site, view and location; "postView" carries only "thumb".
     */
    ALBUM_POSTVIEW_THUMB("Album", "postView", "thumb"),
    ALBUM_STORYVIEW_THUMB("Album", "storyView", "thumb"),
    ALBUM_STORYVIEW_LIKE_TAB("Album", "storyView", "like_tab"),
    ALBUM_STORYVIEW_LIKE("Album", "storyView", "like"),
    ALBUM_STORYVIEW_UNLIKE("Album", "storyView", "unlike"),
    ALBUM_STORYVIEW_UNSCRAP("Album", "storyView", "unscrap"),
    ALBUM_STORYVIEW_COMMENT("Album", "storyView", "comment"),
    ALBUM_STORYVIEW_SCRAP("Album", "storyView", "scrap"),
    ALBUM_STORYVIEW_SHARE_POST("Album", "storyView", "share_post"),
    ALBUM_STORYVIEW_OPTION_POST("Album", "storyView", "option_post"),
    ALBUM_STORYVIEW_TAG("Album", "storyView", "tag"),
    ALBUM_STORYVIEW_MENTION("Album", "storyView", "mention"),
    ALBUM_STORYVIEW_ORIGINSITE("Album", "storyView", "originSite"),
    ALBUM_STORYVIEW_VIEW("Album", "storyView", "view"),
    ALBUM_STORYVIEW_LOCATION("Album", "storyView", "location"),
    ALBUM_TAB_STORYVIEW("Album", "tab", "storyView"),
    ALBUM_TAB_POSTVIEW("Album", "tab", "postView"),
    ALBUM_TOP_PRE("Album", "top", "pre"),
    ALBUM_TOP_COMMENT("Album", "top", "comment"),
    ALBUM_TOP_SHARE("Album", "top", "share"),
    ALBUM_TOP_PROFILE("Album", "top", "profile"),
    ALBUM_TOP_TAG("Album", "top", "tag"),
    ALBUM_TOP_FOLLOWER("Album", "top", "follower"),
    ALBUM_TOP_OPTION("Album", "top", "option"),
    ALBUM_TOP_FOLLOW("Album", "top", "follow"),
    ALBUM_TOP_UNFOLLOW("Album", "top", "unfollow"),

    // ~ Stat top
    ALBUM_TOP_STAT("Album", "top", "stat"),

    // CREATE ALBUM
    CREATE_ALBUM_TOP_OK("Create_album", "top", "OK"),
    CREATE_ALBUM_TOP_OK_SCRAP("Create_album", "top", "OK_scrap"),
    CREATE_ALBUM_TOP_CANCEL("Create_album", "top", "cancel"),
    CREATE_ALBUM_COVER_RANDOM("Create_album", "cover", "random"),
    CREATE_ALBUM_COVER_SELECT("Create_album", "cover", "select"),
    CREATE_ALBUM_COVER_DELETE("Create_album", "cover", "delete"),

    // MODIFY ALBUM
    MODIFY_ALBUM_TOP_OK("Modify_album", "top", "OK"),
    MODIFY_ALBUM_TOP_OK_SCRAP("Modify_album", "top", "OK_scrap"),
    MODIFY_ALBUM_TOP_CANCEL("Modify_album", "top", "cancel"),
    MODIFY_ALBUM_COVER_RANDOM("Modify_album", "cover", "random"),
    MODIFY_ALBUM_COVER_SELECT("Modify_album", "cover", "select"),
    MODIFY_ALBUM_COVER_DELETE("Modify_album", "cover", "delete"),
    MODIFY_ALBUM_DELETE("Modify_album", "bottom", "delete"),
    /**
     * These reuse the "post_check" and "post_uncheck" actions of SETTING_ALBUM_DELETE_POST_CHECK
     * and its pair, under screen "Modify_album", so the screen separates the two delete dialogs.
     */
    MODIFY_ALBUM_DELETE_WITH_POST("Modify_album", "delete", "post_check"),
    MODIFY_ALBUM_DELETE_WITHOUT_POST("Modify_album", "delete", "post_uncheck"),
    MODIFY_ALBUM_DELETE_OK("Modify_album", "delete", "ok"),
    MODIFY_ALBUM_DELETE_CANCEL("Modify_album", "delete", "cancel"),

    // MOVE ALBUM
    MOVE_ALBUM_SELECT_POST_CHECK("Move_album", "select_post", "check"),
    MOVE_ALBUM_SELECT_POST_UNCHECK("Move_album", "select_post", "uncheck"),
    MOVE_ALBUM_SELECT_POST_PRE("Move_album", "select_post", "pre"),
    MOVE_ALBUM_SELECT_POST_OK("Move_album", "select_post", "OK"),
    MOVE_ALBUM_CREATEPOPUP_GO_ALBUM("Move_album", "create_popup", "goAlbum"),
    MOVE_ALBUM_CREATEPOPUP_CANCEL("Move_album", "create_popup", "cancel"),

    // ALBUM DIALOG
    ALBUM_DIALOG_SELECT_ALBUM("AlbumDialog", "select_album", "album"),
    ALBUM_DIALOG_SELECT_NO_ALBUM("AlbumDialog", "select_album", "no_album"),
    ALBUM_DIALOG_SELECT_CREATE("AlbumDialog", "select_album", "create"),
    ALBUM_DIALOG_SELECT_SCRAP("AlbumDialog", "select_album", "scrap"),
    ALBUM_DIALOG_SELECT_CREATE_SCRAP("AlbumDialog", "select_album", "create_scrap"),

    // SCRAP ALBUM
    SCRAPALBUM_OPTION_ALBUM_URLCOPY("ScrapAlbum", "option_album", "urlcopy"),
    SCRAPALBUM_OPTION_ALBUM_REPORT("ScrapAlbum", "option_album", "report"),
    SCRAPALBUM_OPTION_ALBUM_ALARM_ON("ScrapAlbum", "option_album", "alarmOn"),
    SCRAPALBUM_OPTION_ALBUM_ALARM_OFF("ScrapAlbum", "option_album", "alarmOff"),
    SCRAPALBUM_OPTION_ALBUM_SETTING("ScrapAlbum", "option_album", "setting"),
    SCRAPALBUM_OPTION_ALBUM_MOVE("ScrapAlbum", "option_album", "move"),
    SCRAPALBUM_OPTION_POST_URLCOPY("ScrapAlbum", "option_post", "urlcopy"),
    SCRAPALBUM_OPTION_POST_REPORT("ScrapAlbum", "option_post", "report"),
    SCRAPALBUM_OPTION_POST_ALARM_ON("ScrapAlbum", "option_post", "alarmOn"),
    SCRAPALBUM_OPTION_POST_ALARM_OFF("ScrapAlbum", "option_post", "alarmOff"),
    SCRAPALBUM_OPTION_POST_DELETE("ScrapAlbum", "option_post", "delete"),
    SCRAPALBUM_OPTION_POST_MODIFY("ScrapAlbum", "option_post", "modify"),
    SCRAPALBUM_POSTVIEW_THUMB("ScrapAlbum", "postView", "thumb"),
    SCRAPALBUM_STORYVIEW_THUMB("ScrapAlbum", "storyView", "thumb"),
    SCRAPALBUM_STORYVIEW_LIKE_TAB("ScrapAlbum", "storyView", "like_tab"),
    SCRAPALBUM_STORYVIEW_LIKE("ScrapAlbum", "storyView", "like"),
    SCRAPALBUM_STORYVIEW_UNLIKE("ScrapAlbum", "storyView", "unlike"),
    SCRAPALBUM_STORYVIEW_COMMENT("ScrapAlbum", "storyView", "comment"),
    SCRAPALBUM_STORYVIEW_SCRAP("ScrapAlbum", "storyView", "scrap"),
    SCRAPALBUM_STORYVIEW_UNSCRAP("ScrapAlbum", "storyView", "unscrap"),
    SCRAPALBUM_STORYVIEW_SHARE_POST("ScrapAlbum", "storyView", "share_post"),
    SCRAPALBUM_STORYVIEW_OPTION_POST("ScrapAlbum", "storyView", "option_post"),
    SCRAPALBUM_STORYVIEW_TAG("ScrapAlbum", "storyView", "tag"),
    SCRAPALBUM_STORYVIEW_MENTION("ScrapAlbum", "storyView", "mention"),
    SCRAPALBUM_STORYVIEW_THUMB_NEXT("ScrapAlbum", "storyView", "thumb_next"),
    SCRAPALBUM_STORYVIEW_THUMB_PRE("ScrapAlbum", "storyView", "thumb_pre"),
    SCRAPALBUM_STORYVIEW_CONTINUE("ScrapAlbum", "storyView", "continue"),
    SCRAPALBUM_TAB_STORYVIEW("ScrapAlbum", "tab", "storyView"),
    SCRAPALBUM_TAB_POSTVIEW("ScrapAlbum", "tab", "postView"),
    SCRAPALBUM_TOP_PRE("ScrapAlbum", "top", "pre"),
    SCRAPALBUM_TOP_COMMENT("ScrapAlbum", "top", "comment"),
    SCRAPALBUM_TOP_SHARE("ScrapAlbum", "top", "share"),
    SCRAPALBUM_TOP_PROFILE("ScrapAlbum", "top", "profile"),
    SCRAPALBUM_TOP_TAG("ScrapAlbum", "top", "tag"),
    SCRAPALBUM_TOP_FOLLOWER("ScrapAlbum", "top", "follower"),
    SCRAPALBUM_TOP_OPTION("ScrapAlbum", "top", "option"),
    SCRAPALBUM_TOP_FOLLOW("ScrapAlbum", "top", "follow"),
    SCRAPALBUM_TOP_UNFOLLOW("ScrapAlbum", "top", "unfollow"),
    SCRAPALBUM_STORYVIEW_ORIGINSITE("ScrapAlbum", "storyView", "originSite"),

    // STATISTIC
    STATISTIC_TOP_PRE("Statistics", "top", "pre"),
    STATISTIC_TOP_TODAY("Statistics", "top", "today"),
    STATISTIC_TOP_VISIT("Statistics", "top", "visit"),
    STATISTIC_TOP_USER("Statistics", "top", "user"),
    STATISTIC_TOP_RANK("Statistics", "top", "rank"),
    /**
     * The semicolon ends the constant list; new constants must go before it, and the trailing
     * comma on the last constant is legal Java.
     */
    ;

    /**
     * Set only by the constructor and exposed through getScreen; there is no setter for it.
     */
    private String screen;
    /**
     * Set only by the constructor and exposed through getCategory.
     */
    private String category;
    /**
     * The one field with a setter. Its value can differ from the declared literal once setAction
     * has run on this constant.
     */
    private String action;

    public String getScreen() {
        return screen;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the current action, which is the declared literal unless setAction has replaced it;
     * after setAction(null) it returns null.
     */
    public String getAction() {
        return action;
    }

    /**
     * Writes straight into the single shared instance of this constant, so the new action stays
     * for every caller until another setAction call. Nothing here restores the declared value or
     * checks the argument, so null or an empty string are stored as given.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Enum constructors are implicitly private, so this runs once for each constant, when the
     * class initializes, with the three literals from its declaration.
     */
    NClicks(String screen, String category, String action) {
        this.screen = screen;
        this.category = category;
        this.action = action;
    }
}
