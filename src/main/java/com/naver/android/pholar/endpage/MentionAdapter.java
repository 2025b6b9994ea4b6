/*
 * Renders mention candidates in a list, where each row shows a nickname, an official badge and a
 * profile thumbnail. Row views are reused through a ViewHolder kept in the view's tag, so each
 * bind has to set every field it shows.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.mention.MentionModel;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MentionAdapter extends ArrayAdapter<MentionModel> {

    public MentionAdapter(Context context, int textViewResourceId, ArrayList<MentionModel> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // stored holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_listview_item, parent, false);
            holder = new ViewHolder();
            holder.profileButton = convertView.findViewById(R.id.btnProfile);
            holder.profileImage = (UrlSetableRoundedImageView) convertView.findViewById(R.id.imgProfile);
            holder.nicknameView = (FontSettableTextView) convertView.findViewById(R.id.txtNickname);
            holder.officialIcon = convertView.findViewById(R.id.imgOfficial);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MentionModel model = getItem(position);

        holder.nicknameView.setText(model.nickname);

        // Only the exact value 'Y' shows the badge; any other value, including null, hides it.
        if ("Y".equals(model.officialYn)) {
            holder.officialIcon.setVisibility(View.VISIBLE);
        } else {
            holder.officialIcon.setVisibility(View.GONE);
        }

        // The placeholder is set first so a recycled row does not keep the previous user's
        // picture; a non-blank URL then loads the thumbnail with the FOLLOW_ICON suffix.
        holder.profileImage.setImageResource(R.drawable.common_noneprofile_ss);
        if (!StringUtils.isBlank(model.profileUrl)) {
            holder.profileImage.setImageUrl(model.profileUrl + ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));
        }

        return convertView;
    }

    private class ViewHolder {
        View profileButton;
        UrlSetableRoundedImageView profileImage;
        FontSettableTextView nicknameView;
        View officialIcon;
    }
}
