/*
 * Shows a reported member's name and round profile icon, read from the fragment arguments in
 * onCreate and bound to the inflated layout in onCreateView, with a back button that defers to the
 * host activity's back handling.
 */
package com.naver.android.pholar.profile.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import org.apache.commons.lang3.StringUtils;

public class ProfileReportFragment extends BaseFragment {

    private final String tag = "ProfileReportFragment";

    private long memberNo;

    private String iconUrl;
    private String name;

    private RelativeLayout rootView;

    private AppHolder appHolder;

    public ProfileReportFragment() {

        // enabled and screenName are fields inherited from BaseFragment, set here before any
        // lifecycle call.
        this.enabled = false;

        this.screenName = tag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires an arguments Bundle; a missing memberNo reads as 0 and a missing iconUrl or
        // name as null.
        final Bundle args = getArguments();

        memberNo = args.getLong("memberNo");

        iconUrl = args.getString("iconUrl");

        name = args.getString("name");

        // Wraps the app field inherited from BaseFragment.
        appHolder = new AppHolder(app);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_report, container, false);

        rootView.findViewById(R.id.fpr_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        final TextView nameText = (TextView) rootView.findViewById(R.id.fpr_name);
        nameText.setTypeface(TextViewUtils.getBoldTypeface());
        // A null name leaves the text view empty.
        nameText.setText(name);

        final String url = iconUrl;
        final UrlSetableRoundedImageView iconImage = (UrlSetableRoundedImageView) rootView.findViewById(R.id.fpr_icon);
        // isNotBlank rejects null, empty and whitespace-only URLs, leaving the image view with its
        // layout default and no load started.
        if(StringUtils.isNotBlank(url)) {
            iconImage.setImageAnimation(R.anim.bitmap_fade_in_400);
            // The icon URL gets the thumbnail suffix ThumbUrlBuilder returns for PROFILE_EDIT_ICON
            // appended before loading, after the fade-in animation is set.
            iconImage.setImageUrl(url + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_EDIT_ICON));
        }

        return rootView;

    }

}
