/*
 * Settings screen that shows the signed-in member's profile icon, nickname, message, email, phone
 * and default profile tab, and opens a separate edit fragment for each. Icon, nickname, message
 * and tab value start from the fragment arguments, while email, pending email and phone come from
 * the profile request that loadProfile sends on every resume. Edit fragments report changes over
 * the application event bus, and onEvent applies them to the fields and views, so the bus
 * registration runs from onCreate to onDestroy. Nickname, email and phone editing is gated on a
 * stored privacy agreement flag. A new icon comes from the camera or the album and goes to
 * ProfileIconEditFragment together with the shared ProfilePicUploader.
 */
package com.naver.android.pholar.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.PrivacyPolicyRequester;
import com.naver.android.pholar.camera.CameraActivity;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.PrivacyAgreementDialog;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.profile.icon.ProfileIconDialog;
import com.naver.android.pholar.profile.icon.ProfileIconEditFragment;
import com.naver.android.pholar.profile.icon.ProfilePicUploader;
import com.naver.android.pholar.setting.disturb.ProfileUpdater;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingProfileFragment extends BaseFragment implements com.image.picker.api.ImagePickerListener {

    protected ProfileUpdater presenter;

    protected String nickname;
    protected String message;
    protected String email;
    /**
     * Email address awaiting confirmation; when empty or null, updateEmailViews treats email as
     * the confirmed address.
     */
    protected String changeEmail;
    /**
     * Filled only by loadProfile and the "ecp" event, so it is still null when onCreateView first
     * shows the phone row.
     */
    protected String phone;
    private View rootView;
    private ScrollView scrollView;

    private UrlSetableRoundedImageView profileImage;
    private com.image.picker.api.ImagePickerManager photoPicker;

    /**
     * Shared with every ProfileIconEditFragment this screen opens; the dialog's delete option
     * calls it with null.
     */
    private com.naver.android.pholar.profile.icon.ProfilePicUploader profileUpdater;
    /**
     * Made visible only when updateProfileIcon receives a blank URL.
     */
    private LinearLayout deleteIconLayout;
    private ProfileIconDialog iconDialog;

    /**
     * Starts from the arguments, is replaced by each "eci" event and set to null by the delete
     * option; ProfileIconDialog receives the current value.
     */
    private String iconUrl;
    /**
     * Forwarded to SettingProfileTabFragment and refreshed by the "ecdt" event that fragment
     * posts.
     */
    private String defaultAccountView;
    private final String logTag = "SettingProfileFragment";

    public SettingProfileFragment() {
        enabled = false;
        screenName = "SettingProfileFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests the policy only while the agreement flag is unset; the same flag gates the
        // nickname, email and phone rows below.
        if (!PreferenceStore.getBoolean("privacy_policy_agree", false)) {
            PrivacyPolicyRequester.loadPrivacyPolicy();
        }

        // getArguments() must be non-null here; a missing or blank value for any key becomes an
        // empty string, so these fields start non-null.
        iconUrl = StringUtils.defaultIfBlank(this.getArguments().getString("iconUrl"), "");
        nickname = StringUtils.defaultIfBlank(this.getArguments().getString("nickName"), "");
        message = StringUtils.defaultIfBlank(this.getArguments().getString("message"), "");
        defaultAccountView = StringUtils.defaultIfBlank(this.getArguments().getString("defaultAccountView"), "");

        presenter = new ProfileUpdater(this);
        profileUpdater = new ProfilePicUploader(app);
        // Registered here and unregistered in onDestroy, so events posted by edit fragments reach
        // this instance while it sits behind them.
        app.getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches email, pending email and phone on every resume, so values changed in an editor
        // are reloaded on return.
        loadProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_setting_profile,
                container, false);
        setupBackButton();

        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

        profileImage = (UrlSetableRoundedImageView) rootView.findViewById(R.id.profileImage);

        // With a blank URL the image view is left as inflated; otherwise the SETTING_EDIT_ICON
        // thumbnail suffix is appended to the base URL.
        if (StringUtils.isNotBlank(iconUrl)) {
            profileImage.setImageAnimation(R.anim.bitmap_fade_in_200);
            profileImage.setImageUrl(iconUrl + ThumbUrlBuilder.getThumbUrl(Thumb.SETTING_EDIT_ICON));
        }
        deleteIconLayout = (LinearLayout) rootView.findViewById(R.id.fsp_delete);

        rootView.findViewById(R.id.editProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconDialog = new ProfileIconDialog(activity, iconUrl);
                iconDialog.setCanceledOnTouchOutside(true);
                iconDialog.show();
                iconDialog.setOptionListener(new ProfileIconDialog.IconOptionListener() {
                    @Override
                    public void onIconOption(int type) {
                        // Option 0 opens the camera, 1 the album picker, and 2 clears iconUrl and
                        // uploads null; any other value does nothing.
                        switch (type) {
                            case 0:
                                StatLogger.logClick(NClicks.SETTINGS_PROFILE_CAMERA);
                                // The camera is refused with a toast unless PostInfoManager's
                                // status is -1.
                                if (PostInfoManager.getInstance().getStatus() != -1) {
                                    Toast.makeText(getActivity(), getString(R.string.camera_start_fail_during_sending_post), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                                // REQUEST_CAMERA is both the extra value and the request code that
                                // onActivityResult matches on.
                                cameraIntent.putExtra("cameraFrom", REQUEST_CAMERA);
                                startActivityForResult(cameraIntent, REQUEST_CAMERA);
                                break;
                            case 1:
                                // open album
                                photoPicker = new com.image.picker.api.ImagePickerManager(SettingProfileFragment.this, REQUEST_ALBUM, "pholar_temp", false);
                                photoPicker.setListener(SettingProfileFragment.this);
                                try {
                                    photoPicker.choose();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                // A dialog opened after this gets null as its URL until an "eci"
                                // event supplies a new one.
                                iconUrl = null;
                                profileUpdater.uploadPicture(null);
                                break;
                            default:
                        }
                    }
                });
            }
        });

        TextView nicknameTextView = (TextView) rootView.findViewById(R.id.profile_nickname);
        nicknameTextView.setText(nickname);
        rootView.findViewById(R.id.profile_nickname_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceStore.getBoolean("privacy_policy_agree", false)) {
                    // The editor opens directly once the agreement flag is stored, otherwise only
                    // after showPrivacyAgreement succeeds; the message row below has no such gate.
                    activity.showFragment(createNicknameFragment());
                } else {
                    showPrivacyAgreement(createNicknameFragment());
                }
            }
        });

        TextView messageTextView = (TextView) rootView.findViewById(R.id.profile_message);
        messageTextView.setText(message);
        rootView.findViewById(R.id.profile_message_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("nickName", nickname);
                bundle.putString("message", message);

                MessageSettingFragment messageSettingFragment = new MessageSettingFragment();
                messageSettingFragment.setArguments(bundle);

                activity.showFragment(messageSettingFragment);
            }
        });

        updateEmailViews();
        updatePhoneView();

        setupTabButton();
        return rootView;
    }

    @Override
    public void onItemSelected3(int actionId) {
        switch (actionId) {
            case 46:
                photoPicker = new com.image.picker.api.ImagePickerManager(this, REQUEST_ALBUM, "pholar_temp", false);
                photoPicker.setListener(SettingProfileFragment.this);
                try {
                    photoPicker.choose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 54:
                StatLogger.logClick(NClicks.SETTINGS_PROFILE_CAMERA);
                Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                cameraIntent.putExtra("cameraFrom", REQUEST_CAMERA);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
                break;
        }
    }

    /**
     * Shows the pending address with an unconfirmed label when changeEmail is set, otherwise the
     * confirmed email with the label hidden. The row listener is rebuilt on each call so it
     * captures the current state; for example, with changeEmail "" the email editor opens with
     * confirmYn true.
     */
    private void updateEmailViews() {
        TextView emailTextView = (TextView) rootView.findViewById(R.id.profile_email);
        TextView emailConfirmTextView = (TextView) rootView.findViewById(R.id.profile_email_confirmYn);
        boolean isConfirmed = false;
        if (TextUtils.isEmpty(changeEmail)) {
            isConfirmed = true;
            emailConfirmTextView.setVisibility(View.GONE);
            emailTextView.setText(TextUtils.isEmpty(email) ? "" : email);
        } else {
            emailConfirmTextView.setVisibility(View.VISIBLE);
            emailConfirmTextView.setText(activity.getString(R.string.setting_profile_email_no_auth));
            emailTextView.setText(changeEmail);
        }
        final boolean isConfirmed2 = isConfirmed;
        rootView.findViewById(R.id.profile_email_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceStore.getBoolean("privacy_policy_agree", false)) {
                    activity.showFragment(createEmailFragment(isConfirmed2));
                } else {
                    showPrivacyAgreement(createEmailFragment(isConfirmed2));
                }
                StatLogger.logClick(NClicks.SETTINGS_PROFILE_EMAIL);
            }
        });

    }

    private void updatePhoneView() {
        TextView phoneTextView = (TextView) rootView.findViewById(R.id.profile_phone);
        // Before the first profile response arrives, the formatter receives null here.
        phoneTextView.setText(CountryCode.formattingPhoneNumberWithCountryCode(phone));
        rootView.findViewById(R.id.profile_phone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceStore.getBoolean("privacy_policy_agree", false)) {
                    activity.showFragment(createPhoneFragment());
                } else {
                    showPrivacyAgreement(createPhoneFragment());
                }
                StatLogger.logClick(NClicks.SETTINGS_PROFILE_PHONE);
            }
        });
    }

    private void setupTabButton() {
        // Opens SettingProfileTabFragment with the current defaultAccountView; that fragment
        // reports its saved choice back through the "ecdt" event.
        View tabView = rootView.findViewById(R.id.setting_profile_tab);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("defaultAccountView", defaultAccountView);

                SettingProfileTabFragment settingProfileTabFragment = new SettingProfileTabFragment();
                settingProfileTabFragment.setArguments(bundle);

                activity.showFragment(settingProfileTabFragment);
                StatLogger.logClick(NClicks.SETTING_PROFILE_SET_VIEW);
            }
        });
        TextView txtTitle = (TextView) tabView.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.setting_item_profile_tab));
        tabView.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    private BaseFragment createPhoneFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);

        PhoneEditFragment fragment = new PhoneEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private NicknameSettingFragment createNicknameFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("nickName", nickname);
        bundle.putString("message", message);

        NicknameSettingFragment nicknameSettingFragment = new NicknameSettingFragment();
        nicknameSettingFragment.setArguments(bundle);
        return nicknameSettingFragment;
    }

    private EmailEditFragment createEmailFragment(boolean isConfirmed2) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("confirmYn", isConfirmed2);
        bundle.putString("email", isConfirmed2 ? email : changeEmail);
        if (!isConfirmed2) {
            bundle.putString("authEmail", email);
        }
        EmailEditFragment fragment = new EmailEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Attaches the agree listener in onShow, once the dialog is displayed. Agreeing POSTs the
     * agreement, and only a "success" status whose result.privacy reads true stores the flag and
     * opens the target fragment. Every response reaching the listener, including null or one that
     * fails to parse, dismisses the dialog.
     */
    private void showPrivacyAgreement(final BaseFragment fragment) {
        final PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(getActivity(), R.style.PersonalInfoAgreementDialog);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.setAgreeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String urlPrivacyPolicy = PholarApiUrls.modifyAgreementUrl(true);
                        activity.requestJson(
                            Request.Method.POST,
                            urlPrivacyPolicy,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response == null) {
                                        Logger.logError(logTag, "response is null");
                                        dialog.dismiss();
                                        return;
                                    }

                                    try {
                                        if ("success".equals(response.getString("resultStatus"))) {
                                            JSONObject result = response.getJSONObject("result");
                                            // Boolean.valueOf gives true only for the text "true"
                                            // in any letter case; any other value leaves the flag
                                            // unset and the dialog just closes.
                                            boolean privacy = Boolean.valueOf(result.getString("privacy"));
                                            Logger.logVerbose(logTag, "privacy agree = " + privacy);
                                            if (privacy) {
                                                PreferenceStore.putBoolean("privacy_policy_agree", privacy);
                                                activity.showFragment(fragment);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Logger.logError(logTag, e.getMessage());
                                    }

                                    dialog.dismiss();
                                }
                            }
                        );
                    }
                });
            }
        });
        dialog.show();
    }

    private void loadProfile() {
        // Sends nothing unless this fragment is the activity's current fragment.
        if (activity.getCurrentFragment() == null || !(activity.getCurrentFragment() instanceof SettingProfileFragment)) {
            return;
        }

        // The member number is captured before the request, and the reply is applied only if the
        // session still holds the same member, so a reply that arrives after an account change is
        // dropped.
        final long memberNo = MainApplication.getLoginManager().getMemberNo();
        String profileUrl = PholarApiUrls.myProfileUrl(memberNo);
        activity.requestJson(
            profileUrl,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response == null) {
                        return;
                    }

                    // A non-success status or any JSON error leaves email, changeEmail, phone and
                    // their views as they were.
                    try {
                        JSONObject result = response.getJSONObject("result");
                        if ("success".equals(response.getString("resultStatus")) && memberNo == LoginSession.getInstance().getMemberNo()) {
                            email = emptyIfNull(result.getString("email"));
                            changeEmail = emptyIfNull(result.getString("changeEmail"));
                            phone = emptyIfNull(result.getString("mobile"));

                            updateEmailViews();
                            updatePhoneView();

                        }
                    } catch (Exception e) {
                    }
                }
            }
        );
    }

    private String emptyIfNull(String s) {
        if (TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s)) {
            return "";
        } else {
            return s;
        }
    }

    private void setupBackButton() {
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.SETTINGS_PROFILE_PRE);
                activity.closeFragment(true);
            }
        });
    }

    @Override
    public void onImagePicked(final com.image.picker.api.PickedImage image) {
        // Opens the editor through runOnUiThread, with isFromCamera false because this path only
        // serves album picks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProfileIconEditor(image.getFilePath(), false);
            }
        });
    }

    /**
     * Passes the file path and its source to ProfileIconEditFragment and gives it the same
     * ProfilePicUploader this fragment holds.
     */
    private void showProfileIconEditor(String path, boolean isFromCamera) {
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", path);
        bundle.putBoolean("isFromCamera", isFromCamera);

        ProfileIconEditFragment fragment = new ProfileIconEditFragment();
        fragment.setArguments(bundle);
        fragment.setUploader(profileUpdater);
        activity.showFragment(fragment);
    }

    /**
     * Request codes shared by the album picker, the camera launch and onActivityResult; they must
     * stay distinct.
     */
    private static final int REQUEST_ALBUM = 291;
    private static final int REQUEST_CAMERA = 101;

    @Override
    public void onEvent(Map<String, Object> map) {
        if ("eci".equals(map.get("event"))) {
            updateProfileIcon((String) map.get("iconImageUrl"));
            // The field is updated after the view, so the next ProfileIconDialog opens with the
            // new URL.
            this.iconUrl = (String) map.get("iconImageUrl");
        } else if ("ecn".equals(map.get("event"))) {
            nickname = (String) map.get("nickname");
            ((TextView) rootView.findViewById(R.id.profile_nickname)).setText(nickname);
        } else if ("ecm".equals(map.get("event"))) {
            message = (String) map.get("message");
            ((TextView) rootView.findViewById(R.id.profile_message)).setText(message);
        } else if ("ece".equals(map.get("event"))) {
            changeEmail = (String) map.get("message");
            if (TextUtils.isEmpty(changeEmail)) {
                email = "";
            } else if (changeEmail.equalsIgnoreCase(email)) {
                email = changeEmail;
                changeEmail = "";
            }
            updateEmailViews();
        } else if ("ecp".equals(map.get("event"))) {
            phone = (String) map.get("message");
            if (TextUtils.isEmpty(phone)) {
                phone = "";
            }
            updatePhoneView();
        } else if ("ecdt".equals(map.get("event"))) {
            // Only stored; it is read the next time the tab row opens SettingProfileTabFragment.
            defaultAccountView = (String) map.get("defaultAccountView");
        }
    }

    /**
     * A blank URL shows the delete layout and the built-in no-profile image with a fade-in.
     * Otherwise it hides that layout and loads the URL with the PROFILE_EDIT_ICON suffix, which
     * differs from the suffix onCreateView uses.
     */
    public void updateProfileIcon(String imageUrl) {
        if (StringUtils.isBlank(imageUrl)) {
            deleteIconLayout.setVisibility(View.VISIBLE);
            profileImage.setImageResource(R.drawable.common_noneprofile);
            profileImage.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), R.anim.bitmap_fade_in_200));
        } else {
            deleteIconLayout.setVisibility(View.GONE);
            profileImage.setImageAnimation(R.anim.bitmap_fade_in_200);
            profileImage.setImageUrl(imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_EDIT_ICON));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, and any other request code, are ignored.
        switch (requestCode) {
            case REQUEST_ALBUM:
                if (activity.RESULT_OK == resultCode) {
                    // photoPicker is assigned only when the album is chosen, so this relies on
                    // that instance when the result returns.
                    photoPicker.submit(requestCode, data);
                }
                break;
            case REQUEST_CAMERA:
                if (activity.RESULT_OK == resultCode) {
                    // The camera image is read from CameraActivity's static photoData rather than
                    // from the intent; its bitmap is written to a temp file whose path goes to the
                    // editor with isFromCamera true.
                    showProfileIconEditor(DisplayUtil.saveToTempFile(CameraActivity.photoData.getBitmap(), 92).getPath(), true);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no further events reach this fragment.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onTextPairResult(String s1, String s2) {
    }

    public void onIntegerListResult(ArrayList<Integer> arg0) {

    }

    @Override
    public void onError(String s) {

    }
}
