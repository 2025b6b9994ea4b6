/*
 * Binds each MentionModel to a row inflated from mention_listview_item and reuses rows through a
 * ViewHolder kept in the view's tag. Each row shows the nickname, shows the official badge only
 * when officialYn is "Y", and shows the profile image. The image is loaded from profileUrl plus a
 * thumbnail suffix, over a placeholder.
 */
package com.naver.android.pholar.albumgallery.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.makeramen.RoundedImageView;
import com.naver.android.pholar.R;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.mention.MentionModel;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

public class MentionListAdapter extends ArrayAdapter<MentionModel> {
    public MentionListAdapter(Context context, int resource, ArrayList<MentionModel> mentionModels) {
        super(context, resource, mentionModels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A row is inflated and its child views looked up only when no recycled view is passed in.
        // Otherwise the holder saved in the tag is reused, which skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_listview_item,
                    parent, false);

            holder = new ViewHolder();
            holder.profileButton = convertView.findViewById(R.id.btnProfile);
            holder.profileImage = (RoundedImageView)convertView.findViewById(R.id.imgProfile);
            holder.nicknameText = (FontSettableTextView)convertView.findViewById(R.id.txtNickname);
            holder.officialBadge = convertView.findViewById(R.id.imgOfficial);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }


        MentionModel mentionModel = getItem(position);

        holder.nicknameText.setText(mentionModel.nickname);

        // The constant is compared first, so a null officialYn hides the badge instead of
        // throwing.
        if("Y".equals(mentionModel.officialYn)) {
            holder.officialBadge.setVisibility(View.VISIBLE);
        }else{
            holder.officialBadge.setVisibility(View.GONE);
        }


        // The placeholder is set before the load starts. Otherwise a recycled row would keep
        // showing the previous item's picture until the new one arrives.
        holder.profileImage.setImageResource(R.drawable.common_noneprofile_ss);
        ImageLoader.load(holder.profileImage, mentionModel.profileUrl+ ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row.
     */
    private class ViewHolder {
        RoundedImageView profileImage;
        FontSettableTextView nicknameText;

        View officialBadge;

        View profileButton;
    }
}
