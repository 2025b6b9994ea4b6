/*
 * Builds the app-info settings screen. It shows the installed version and an update button whose
 * state comes from the latest version name and code kept in PreferenceStore. Three document rows
 * open web pages through NoticeHelper, and a legal notice row opens LegalNoticeFragment.
 * onCreateView inflates rootView first and then calls each setup helper, because every helper
 * looks its views up inside rootView. A hidden overlay animation plays once the app icon has been
 * tapped 22 times.
 */
package com.naver.android.pholar.setting;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.nhn.android.navernotice.NoticeHelper;

public class AppinfoFragment extends BaseFragment {
    @SuppressWarnings("unused")
    private final String tag = "AppinfoFragment";
    
    private View rootView;
    
    /**
     * Counts taps on the app icon for the life of this fragment instance. It is never reset, so
     * the check against 22 matches at most once.
     */
    private int clickCount = 0;

    /**
     * One listener is shared by every row. It branches on the tapped view's id and logs the click.
     * The three document rows then open their URL, and the legal notice row pushes
     * LegalNoticeFragment. Any id not in the switch does nothing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.itemEula:
                StatLogger.logClick(NClicks.SETTINGS_ABOUT_TERMSOFUSE);
                NoticeHelper.openUrl(activity, PholarApiUrls.termsUrl());
                break;
            case R.id.itemPrivacy:
                StatLogger.logClick(NClicks.SETTINGS_ABOUT_PRIVACYPOLICY);
                NoticeHelper.openUrl(activity, PholarApiUrls.privacyUrl());
                break;  
            case R.id.itemPolicy:
                StatLogger.logClick(NClicks.SETTINGS_ABOUT_USE);
                NoticeHelper.openUrl(activity, PholarApiUrls.policyUrl());
                break;
            case R.id.itemlegalNotice:
                StatLogger.logClick(NClicks.SETTINGS_ABOUT_LICENSE);
                activity.showFragment(new LegalNoticeFragment());
                break;
            }
        }
    };
    
    public AppinfoFragment() {
        enabled = false;
        screenName = "AppinfoFragment";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before any setup helper below runs, since each one calls
        // findViewById on it.
        rootView = inflater.inflate(R.layout.fragment_setting_app_info, container, false);
        setupBackButton();
        setVersionText(String.format(getString(R.string.setting_version), getVersionName()));
        
        // The stored name only supplies the button label. Whether an update exists is decided
        // separately by comparing version codes, and both must agree before the button is active.
        String lastVersionName = PreferenceStore.getString("last_version_name");
        boolean can_update = isUpdateAvailable();
        
        setupVersionTapListener();
        setupUpdateButton(lastVersionName, can_update);
        setupItem(R.id.itemEula, getString(R.string.setting_item_eula));
        setupItem(R.id.itemPrivacy, getString(R.string.setting_item_privacy));
        setupItem(R.id.itemPolicy, getString(R.string.setting_item_policy));
        setupLegalNotice();
        return rootView;
    }
    
    private void setupBackButton() {
        rootView.findViewById(R.id.left1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeFragment(true);
            }
        });
    }
    
    private void setVersionText(String version) {
        ((TextView)rootView.findViewById(R.id.txtVersion)).setText(version);
    }
    
    private void setupVersionTapListener() {
        rootView.findViewById(R.id.fsai_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // This is an exact equality test, so the animation fires on the 22nd tap only.
                // Later taps keep incrementing the counter without replaying it.
                if (clickCount == 22) {
                    playDevelopAnimation();
                }
            }
        });
    }
    
    /**
     * The button has one of two states. If no latest name is stored, or the installed build is not
     * older, it shows the installed version with no listener. Otherwise it shows the stored latest
     * name and opens the update link. For example, when the code comparison says an update exists
     * but the stored name is empty, the button still stays inactive.
     */
    private void setupUpdateButton(String versionName, boolean updatable) {
        Button btnUpdate = ((Button)rootView.findViewById(R.id.btnUpdate));
        btnUpdate.setTypeface(TextViewUtils.getRegularTypeface());
        
        if (TextUtils.isEmpty(versionName) || !updatable) {
            btnUpdate.setText(String.format(activity.getString(R.string.setting_last_version), getVersionName()));
            btnUpdate.setBackgroundColor(Color.parseColor("#969696"));
            btnUpdate.setOnClickListener(null);
        }
        else {
            btnUpdate.setText(String.format(activity.getString(R.string.setting_update_last_version), versionName));
            btnUpdate.setBackgroundColor(Color.parseColor("#2C2C2C"));
            btnUpdate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read at tap time rather than at setup, so a value stored after
                    // the screen opened is still used. An empty link only logs the click.
                    String updateLinkUrl = PreferenceStore.getString("update_link_url");
                    if(!TextUtils.isEmpty(updateLinkUrl)){
                    	NoticeHelper.openUrl(activity, updateLinkUrl);                    	
                    }
                    
                    StatLogger.logClick(NClicks.SETTINGS_ABOUT_UPDATE);
                }
            });
        }
    }
    /**
     * The legal notice row uses the shared item listener like the others, but it also shows its
     * more button. That button is given a null listener, so it has no handler of its own.
     */
    private void setupLegalNotice() {
        View item = rootView.findViewById(R.id.itemlegalNotice);
        
        ((TextView)item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_legalnotice));
        item.setOnClickListener(itemClickListener);
        
        View btnMore = item.findViewById(R.id.btnMore);
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setOnClickListener(null);
    }
    
    /**
     * Every row found by viewId contains a child with id txtTitle. The lookup is scoped to the row
     * so that the shared id resolves to this row's own title.
     */
    private void setupItem(int viewId, String strTitle) {
        View item = rootView.findViewById(viewId);
        
        ((TextView)item.findViewById(R.id.txtTitle)).setText(strTitle);
        item.setOnClickListener(itemClickListener);
    }

    /**
     * Makes the overlay visible and runs the base animation on it; that animation's end callback
     * hides the overlay again. The ribbon and the four text views start their own animations in
     * the same call, so all of them begin together.
     */
    private void playDevelopAnimation() {
        final View develop = rootView.findViewById(R.id.fsai_develop);
        final View ribbon = rootView.findViewById(R.id.fsai_develop_ribbon);
        final View text00 = rootView.findViewById(R.id.fsai_develop_text00);
        final View text01 = rootView.findViewById(R.id.fsai_develop_text01);
        final View text02 = rootView.findViewById(R.id.fsai_develop_text02);
        final View text03 = rootView.findViewById(R.id.fsai_develop_text03);

        develop.setVisibility(View.VISIBLE);
        Animation base = AnimationUtils.loadAnimation(activity, R.anim.appinfo_base_in_out);
        base.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                develop.setVisibility(View.GONE);
            }
        });
        develop.startAnimation(base);
        
        ribbon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.appinfo_ribbon_in));
        text00.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.appinfo_text00_in));
        text01.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.appinfo_text01_in));
        text02.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.appinfo_text02_in));
        text03.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.appinfo_text03_in));
    }
    
    /**
     * Returns true only when the installed code is known (nonzero) and lower than the stored
     * latest code. For example, installed 105 with stored 110 gives true. With no stored value the
     * default is 0, and 105 < 0 is false.
     */
    private boolean isUpdateAvailable() {
        int appVersionCode = getVersionCode();
        int lastVersionCode = PreferenceStore.getInt("last_version_code", 0);

        return appVersionCode != 0 && appVersionCode < lastVersionCode;
    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    private String getVersionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Any exception while reading the code leaves 0, which isUpdateAvailable treats as unknown and
     * so never reports an update.
     */
    private int getVersionCode() {
        int code = 0;
        try {
            code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return code;
    }    
}
