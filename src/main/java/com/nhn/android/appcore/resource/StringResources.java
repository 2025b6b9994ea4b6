/*
 * Mirrors R.string ids used by the permission request dialog, the common dialogs and the progress
 * text. A class with the same name holds toast ids in com.nhn.android.appcore.res, so an import
 * must name the right package. Each constant takes the value of the R.string field of the same
 * name.
 */
package com.nhn.android.appcore.resource;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.string ids under the names this library reads.
 */
public class StringResources {
    /**
     * Permission request texts: the two button labels, the request message and title, and the
     * display names of four permission kinds.
     */
    public static final int appcore_perm_btn_allow = R.string.appcore_perm_btn_allow;
    public static final int appcore_perm_btn_deny = R.string.appcore_perm_btn_deny;
    public static final int appcore_perm_msg_request_allow = R.string.appcore_perm_msg_request_allow;
    public static final int appcore_perm_name_camera = R.string.appcore_perm_name_camera;
    public static final int appcore_perm_name_mic = R.string.appcore_perm_name_mic;
    public static final int appcore_perm_name_midi_device = R.string.appcore_perm_name_midi_device;
    public static final int appcore_perm_name_protected_media = R.string.appcore_perm_name_protected_media;
    public static final int appcore_perm_title_request = R.string.appcore_perm_title_request;
    /**
     * Dialog button labels shared by the messages and titles below.
     */
    public static final int appcore_dialog_btn_agree = R.string.appcore_dialog_btn_agree;
    public static final int appcore_dialog_btn_cancel = R.string.appcore_dialog_btn_cancel;
    public static final int appcore_dialog_btn_ok = R.string.appcore_dialog_btn_ok;
    public static final int appcore_dialog_btn_retry = R.string.appcore_dialog_btn_retry;
    /**
     * Message ids pair with the title ids below by suffix (3g_notsupport, address_error,
     * auth_error, location_info_agree, network, normal_error, server_error). temp_network_error
     * has a message id here but no matching title id.
     */
    public static final int appcore_dialog_msg_3g_notsupport = R.string.appcore_dialog_msg_3g_notsupport;
    public static final int appcore_dialog_msg_address_error = R.string.appcore_dialog_msg_address_error;
    public static final int appcore_dialog_msg_auth_error = R.string.appcore_dialog_msg_auth_error;
    public static final int appcore_dialog_msg_location_info_agree = R.string.appcore_dialog_msg_location_info_agree;
    public static final int appcore_dialog_msg_network = R.string.appcore_dialog_msg_network;
    public static final int appcore_dialog_msg_normal_error = R.string.appcore_dialog_msg_normal_error;
    public static final int appcore_dialog_msg_server_error = R.string.appcore_dialog_msg_server_error;
    public static final int appcore_dialog_msg_temp_network_error = R.string.appcore_dialog_msg_temp_network_error;
    /**
     * Titles for the messages above, matched by the same suffix.
     */
    public static final int appcore_dialog_title_3g_notsupport = R.string.appcore_dialog_title_3g_notsupport;
    public static final int appcore_dialog_title_address_error = R.string.appcore_dialog_title_address_error;
    public static final int appcore_dialog_title_auth_error = R.string.appcore_dialog_title_auth_error;
    public static final int appcore_dialog_title_location_info_agree = R.string.appcore_dialog_title_location_info_agree;
    public static final int appcore_dialog_title_network = R.string.appcore_dialog_title_network;
    public static final int appcore_dialog_title_normal_error = R.string.appcore_dialog_title_normal_error;
    public static final int appcore_dialog_title_server_error = R.string.appcore_dialog_title_server_error;
    /**
     * A single text for a progress indicator, not tied to any dialog pair above.
     */
    public static final int appcore_msg_progress = R.string.appcore_msg_progress;
}
