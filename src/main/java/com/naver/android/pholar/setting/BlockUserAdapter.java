/*
 * Binds the rows of the blocked-user list: a profile image, a nickname and a block toggle. A tap
 * on the toggle flips the row's BlockInfo flag, redraws that row in place and sends the matching
 * member request. The adapter keeps a reference to the same list it hands to ArrayAdapter, so
 * reading blocks by position matches the adapter's contents. After any toggle, BlockUserFragment
 * is told to refresh on its next retry.
 */
package com.naver.android.pholar.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.MemberRequester;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

public class BlockUserAdapter extends ArrayAdapter<BlockInfo>{
    /**
     * Caches a row's child views in the row's tag, so a recycled row can skip repeating
     * findViewById.
     */
    private static class ViewHolder {
        public UrlSetableRoundedImageView icon;
        public TextView nickname;
        public LinearLayout blockButton;
        public ImageView blockImage;
        public TextView blockText;
    }
    
    private MemberRequester memberApi;
    private List<BlockInfo> blocks;
    private BaseActivity activity;
    private BlockUserFragment listener;
    
    public BlockUserAdapter(BaseActivity activity, List<BlockInfo> blocks, BlockUserFragment listener) {
        // getView inflates its own row layout, so getView never uses the resource id given to
        // ArrayAdapter here.
        super(activity, Integer.MIN_VALUE, blocks);
        this.listener = listener;
        this.activity = activity;
        this.blocks = blocks;
        // A single requester is created per adapter and shared by every row's toggle.
        memberApi = new MemberRequester(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder pattern
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_block_user_row, null);

            viewHolder = new ViewHolder();
            viewHolder.icon = (UrlSetableRoundedImageView) convertView.findViewById(R.id.bu_icon);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.bu_nickname);
            viewHolder.blockButton = (LinearLayout) convertView.findViewById(R.id.bu_block_button);
            viewHolder.blockImage = (ImageView) convertView.findViewById(R.id.bu_block_image);
            viewHolder.blockText = (TextView) convertView.findViewById(R.id.bu_block_text);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final BlockInfo blockInfo = blocks.get(position);
        // The placeholder is set first so that a recycled row never keeps the previous user's
        // image when this user has no URL. When a URL exists, the thumbnail suffix is appended to
        // it before loading.
        viewHolder.icon.setImageResource(R.drawable.common_noneprofile_ss);
        if(!TextUtils.isEmpty(blockInfo.getImageUrl())) {
            viewHolder.icon.setImageUrl(blockInfo.getImageUrl() + ThumbUrlBuilder.getThumbUrl(Thumb.SETTING_BLOCK_USER_ICON));
        }
        viewHolder.nickname.setText(blockInfo.getNickname());
        
        // Rows whose nickname is "unknown", in any letter case, get no toggle. Both branches set
        // the visibility because a reused row may arrive in either state.
        if("unknown".equalsIgnoreCase(blockInfo.getNickname())) {
            viewHolder.blockButton.setVisibility(View.GONE);
        }
        else {
            viewHolder.blockButton.setVisibility(View.VISIBLE);
            viewHolder.blockImage.setImageResource(blockInfo.getIsBlocked() ? R.drawable.setting_unblock : R.drawable.setting_block);
            viewHolder.blockText.setText(activity.getString(blockInfo.getIsBlocked() ? R.string.setting_item_block_user_unblock : R.string.setting_item_block_user_block));
            
            // The listener is replaced on every bind so that it captures this position's BlockInfo
            // and holder, not the ones from the row's earlier use.
            viewHolder.blockButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // When ActivityPauser reports inactive, nothing changes and a no-connection
                    // toast is shown instead.
                    if(ActivityPauser.isActive()){
                        // Makes the fragment's next onRetry refresh the activity state.
                        listener.setRefreshOnResume(true);
                        if(blockInfo.getIsBlocked()) {
                            StatLogger.logClick(NClicks.SETTINGS_BLOCKUSER_OFF);
                            // The model and the row views are updated directly, without
                            // notifyDataSetChanged, so the new icon and label appear at once. The
                            // member request is sent afterwards and its result is not awaited
                            // here.
                            blockInfo.setIsBlocked(false);
                            viewHolder.blockImage.setImageResource(R.drawable.setting_block);
                            viewHolder.blockText.setText(activity.getString(R.string.setting_item_block_user_block));
                            memberApi.followMemberByEvent(blockInfo.getMemberNo());
                        }
                        else {
                            StatLogger.logClick(NClicks.SETTINGS_BLOCKUSER_ON);
                            blockInfo.setIsBlocked(true);
                            viewHolder.blockImage.setImageResource(R.drawable.setting_unblock);
                            viewHolder.blockText.setText(activity.getString(R.string.setting_item_block_user_unblock));
                            memberApi.unfollowMember(blockInfo.getMemberNo());
                        }
                    }
                    else {
                        Toast.makeText(activity, activity.getString(R.string.common_no_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return convertView;
    }
}
