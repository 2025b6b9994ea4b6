/*
 * Renders user search results as list rows, one SearchUser per row, with a profile icon, the
 * nickname, a badge for the profile manage type and an optional intro. Tapping the icon only opens
 * the profile. Tapping the name button also stores the user in search history, posts an event map
 * to the app's event bus and logs a click. The adapter shares its list with UserResultFragment, so
 * rows the loader adds or clears show here.
 */
package com.naver.android.pholar.search.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.SearchUser;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserResultAdapter extends ArrayAdapter<SearchUser> {
    private ArrayList<SearchUser> users;
    private LayoutInflater inflater;
    private BaseActivity activity;

    private SearchHistoryCacheWrapper historyCache;

    public UserResultAdapter(BaseActivity activity, ArrayList<SearchUser> users) {
        // ArrayAdapter keeps this same list, so adapter add and clear change users too. Since
        // getView is overridden, this resource id is not used for rows.
        super(activity, Integer.MIN_VALUE, users);
        this.users = users;
        this.activity = activity;

        this.historyCache = new SearchHistoryCacheWrapper(activity);

        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused. Position counts
        // adapter rows only, not the list header.
        View rowView = inflater.inflate(R.layout.fragment_search_user_result_row, null);
        UrlSetableRoundedImageView iconView = (UrlSetableRoundedImageView) rowView.findViewById(R.id.fsr_icon);
        TextView nameView = (TextView) rowView.findViewById(R.id.fsr_name);
        TextView introView = (TextView) rowView.findViewById(R.id.fsr_intro);
        View nameButton = rowView.findViewById(R.id.fsr_name_button);

        final View officialAccount = rowView.findViewById(R.id.fsr_official);
        final View pholargrapher = rowView.findViewById(R.id.fsr_pholargrapher);
        final View traveler = rowView.findViewById(R.id.fsr_user_result_traveler);
        final View introLayout = rowView.findViewById(R.id.fsr_intro_area);

        final SearchUser searchUser = this.users.get(position);

        // The default profile image is set first, so a blank imageUrl leaves it in place.
        // Otherwise a thumbnail suffix for search row icons is appended to the URL.
        iconView.setImageResource(R.drawable.common_noneprofile_ss);
        if (StringUtils.isNotBlank(searchUser.imageUrl)) {
            iconView.setImageUrl(searchUser.imageUrl+ ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_ICON));
        }
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, searchUser.memberNo);
            }
        });
        nameView.setText(searchUser.nickname);

        // All three badges are hidden before the switch, so at most one shows. Any other type,
        // such as NONE, shows no badge.
        officialAccount.setVisibility(View.GONE);
        pholargrapher.setVisibility(View.GONE);
        traveler.setVisibility(View.GONE);
        switch (searchUser.profileManageType) {
            case OFFICIAL:
                officialAccount.setVisibility(View.VISIBLE);
                break;
            case PHOLARGRAPHER:
                pholargrapher.setVisibility(View.VISIBLE);
                break;
            case TRAVELER:
                traveler.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile before recording history. The member number as text is the
                // history key, and it is passed again as a number along with the nickname, image
                // URL and profile type.
                ScreenNavigator.openProfileDefault(activity, searchUser.memberNo);

                // search type 3: user
                historyCache.insertSearchHistory(searchUser.memberNo + "",
                        3, searchUser.nickname,
                        searchUser.memberNo, searchUser.imageUrl, 0, searchUser.profileManageType.getType(), 0);

                // The same event map the tag adapter posts after a tag tap.
                Map<String, Object> params = new HashMap<>();
                params.put("event", "ecsh");
                activity.getApp().getEventBus().post(params);

                StatLogger.logClick(NClicks.SEARCH_RESULT_USER_USER);
            }
        });

        // isNotEmpty rather than isNotBlank is used here, so an intro of only spaces still shows
        // the intro area.
        if (StringUtils.isNotEmpty(searchUser.introduceDesc)) {
            introView.setText(searchUser.introduceDesc);
            introLayout.setVisibility(View.VISIBLE);
        } else {
            introView.setText("");
            introView.setOnClickListener(null);
            introLayout.setVisibility(View.GONE);
        }

        return rowView;
    }
}
