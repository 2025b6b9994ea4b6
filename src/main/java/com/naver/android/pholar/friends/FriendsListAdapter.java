/*
 * Feeds an expandable list with friends held in groups. Group 0 rows are service members and show
 * a profile image, a follow toggle and a link to the profile. Group 1 rows are device contacts who
 * are not on the service; they show the contact photo and send an invite by SMS or email. Whether
 * one or two groups are present also decides which screen (Facebook or address book) the click
 * statistics are logged under. Follow clicks change the shared Profile first and then send the
 * request.
 */
package com.naver.android.pholar.friends;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.R;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.MessageComposer;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class FriendsListAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Outer index is the group: index 0 holds members and index 1 holds non-members. The adapter
     * keeps the reference it is given.
     */
    private ArrayList<ArrayList<FriendInfo>> groups;
    private FollowRequester friendsApi;
    private float contentWidth;

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    public FriendsListAdapter(BaseActivity activity, ArrayList<ArrayList<FriendInfo>> groups) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.groups = groups;
        this.friendsApi = new FollowRequester(activity);

        // Width left for the name text in a member row, the screen width minus 142.5 dp;
        // createUserView compares measured name widths with it.
        contentWidth = ScreenUtils.getScreenWidth() - DisplayUtil.dpToPxFloat(142.5f);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any position other than 0 reads group 1, so a list with a single group must only ever be
        // asked about position 0.
        if (groupPosition == 0) {
            return groups.get(0).size();
        } else {
            return groups.get(1).size();
        }
    } 

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override  
    public Object getChild(int groupPosition, int childPosition) {
        return getFriend(groupPosition, childPosition);
    }

    public FriendInfo getFriend(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override  
    public long getGroupId(int groupPosition) {
        return groupPosition;  
    }  
  
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group, which hasStableIds returning false allows for.
        return childPosition;
    } 

  
    @Override  
    public boolean hasStableIds() {  
        return false;  
    }

    private boolean isSingleGroup() {
        return getGroupCount() == 1;
    }

    @Override  
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,  
            ViewGroup parent) {  
        View view;

        view = inflater.inflate(R.layout.list_friends_group_layout, null);
        if (groupPosition == 0) {
            ((TextView) view.findViewById(R.id.txtIsPholarUser)).setText(activity.getString(R.string.find_friends_pholar_user));
        } else {
            ((TextView) view.findViewById(R.id.txtIsPholarUser)).setText(activity.getString(R.string.find_friends_pholar_nouser));
        }
        ((TextView) view.findViewById(R.id.txtCount)).setText(""+(groups.get(groupPosition).size())+activity.getString(R.string.person));

        // With one group the expand arrow is hidden; with two, the arrow image shows whether the
        // group is open.
        if (isSingleGroup()) {
            view.findViewById(R.id.imgExpand).setVisibility(View.GONE);
        } else {
            if (isExpanded) {
                view.findViewById(R.id.imgExpand).setBackgroundResource(R.drawable.friends_arrow_01);
            } else {
                view.findViewById(R.id.imgExpand).setBackgroundResource(R.drawable.friends_arrow_02);
            }
        }

        return view;
    }  
  
    @Override  
    public View getChildView(final int groupPosition,
                             final int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {

        View view = null;
        // Group 0 builds member rows, group 1 builds invite rows, and any other group yields a
        // null view.
        switch (groupPosition) {
            case 0:
                view = createUserView(groupPosition,childPosition);
                break;
            case 1:
                view = createNoUserView(groupPosition,childPosition);
                break;
            default:
                view = null;
                break;
        }

        return view;  
    }  
  
    @Override  
    public boolean isChildSelectable(int groupPosition, int childPosition) {  
        return false;  
    }

    // 지정된 친구에게 sms 또는 email 보내기
    private void inviteFriend(FriendInfo friend) {        
        // The phone number wins over email. The SMS gets the store URL appended after a space,
        // while the email uses separate subject and body strings. With neither present nothing is
        // sent.
        if (StringUtils.isNotEmpty(friend.phoneNumber)) {
            String url = activity.getString(R.string.invite_friend_message_text) + " " + activity.getString(R.string.market_url);
            sendText(friend.phoneNumber, url);
        } else if (StringUtils.isNotEmpty(friend.email)) {
            String url = activity.getString(R.string.invite_friend_message_email);
            String subject = activity.getString(R.string.invite_friend_email_subject);
            sendEmail(friend.email, subject, url);
        }
    }

    // sms 보내기
    private void sendText(String phoneNumber, String text) {
        MessageComposer composer = new MessageComposer();
        composer.sendSms(activity, phoneNumber, text);
    }

    // email 보내기
    private void sendEmail(String email, String subject, String text) {
        MessageComposer composer = new MessageComposer();
        composer.sendEmail(activity, email, subject, text);
    }


    private View createNoUserView(int groupPosition,int childPosition) {
        View view;

        view = inflater.inflate(R.layout.list_friends_group_pholar_nouser_row, null);

        NoUserHolder holder = new NoUserHolder();
        holder.background = (LinearLayout)view.findViewById(R.id.fpfr_background);
        holder.icon = (UrlSetableRoundedImageView) view.findViewById(R.id.fpfr_icon);
        holder.name = (TextView) view.findViewById(R.id.fpfr_name);
        holder.phoneNumber = (TextView) view.findViewById(R.id.fpfr_phone_number);
        holder.email = (TextView) view.findViewById(R.id.fpfr_email);
        holder.inviteButton = (Button) view.findViewById(R.id.fpfr_invite_button);

        holder.name.setTypeface(TextViewUtils.getBoldTypeface());
        holder.phoneNumber.setTypeface(TextViewUtils.getRegularTypeface());
        holder.email.setTypeface(TextViewUtils.getRegularTypeface());

        final FriendInfo friend = getFriend(groupPosition, childPosition);

        // Falls back to the default image when the contact has no photo or its bytes do not decode
        // into a bitmap.
        InputStream is = getContactPhoto(friend.contactId);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (is != null && bitmap != null) {
            holder.icon.setImageBitmap(bitmap);
        } else {
            holder.icon.setImageResource(R.drawable.common_noneprofile_ss);
        }

        holder.name.setText(friend.name);
        // A null or empty value hides that line instead of showing blank text.
        if (StringUtils.isNotEmpty(friend.phoneNumber)) {
            holder.phoneNumber.setText(friend.phoneNumber);
        } else {
            holder.phoneNumber.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(friend.email)) {
            holder.email.setText(friend.email);
        } else {
            holder.email.setVisibility(View.GONE);
        }

        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_INVITE);
                inviteFriend(friend);
            }
        });

        return view;
    }

    /**
     * Expects every group-0 entry to carry a non-null profile, since its fields are read without
     * checks.
     */
    private View createUserView(final int groupPosition,final int childPosition) {
        View view = inflater.inflate(R.layout.list_friends_group_pholar_user_row, null);

        final UserHolder holder = new UserHolder();
        holder.background = (LinearLayout)view.findViewById(R.id.fpfr_background);
        holder.icon = (UrlSetableRoundedImageView) view.findViewById(R.id.fpfr_icon);
        holder.name = (TextView) view.findViewById(R.id.fpfr_name);
        holder.realName = (TextView) view.findViewById(R.id.fpfr_realname);
        holder.message = (TextView) view.findViewById(R.id.fpfr_message);
        holder.followButton = (LinearLayout) view.findViewById(R.id.fpfr_follow_button);
        holder.followImage = (ImageView) view.findViewById(R.id.fpfr_follow_image);

        view.setTag(holder);

        FriendInfo friend = getFriend(groupPosition,childPosition);

        final Profile profile = friend.profile;

        holder.icon.setImageResource(R.drawable.common_noneprofile_ss);
        // The default icon stays when the URL is blank; otherwise it shows until the image loads,
        // and the URL gets the FOLLOW_ICON thumbnail suffix.
        if (StringUtils.isNotBlank(profile.imageUrl)) {
            holder.icon.setImageUrl(profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));
        }

        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, profile.memberNo);

                if (isSingleGroup()) { // facebook tab
                    StatLogger.logClick(NClicks.FIND_FRIENDS_FACEBOOK_PROFILE);
                } else { // address_book tab
                    StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_PROFILE);
                }
            }
        });

        holder.name.setText(profile.nickname);
        holder.realName.setText(friend.name);

        float nameLength = holder.name.getPaint().measureText(profile.nickname);
        float realNameLength = holder.name.getPaint().measureText(friend.name);
        float totalLength = nameLength + realNameLength;

        // Each width becomes a percentage of the combined width, e.g. a 60 px nickname and a 140
        // px real name give weights of 30 and 70.
        float nameWeight = nameLength/totalLength*100f;
        float realNameWeight = realNameLength/totalLength*100f;

        // cap the name weight at the measured name width
        boolean limited = nameWeight > nameLength ? true : false;
        if (limited) {
            nameWeight = nameLength;
            realNameWeight = realNameLength + nameWeight - nameLength;
        }

        // is exceeded the content width
        boolean exceeded = totalLength > contentWidth ? true : false;

        // If the names are too wide together, both get zero width and share the space by weight;
        // otherwise each is given its exact measured pixel width.
        if (exceeded) {
            holder.name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, nameWeight));
            holder.realName.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, realNameWeight));
        } else {
            holder.name.setLayoutParams(new LinearLayout.LayoutParams((int) nameLength, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.realName.setLayoutParams(new LinearLayout.LayoutParams((int) realNameLength, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // Only a null description hides the line; an empty string leaves it visible.
        if (profile.introduceDesc != null) {
            holder.message.setText(profile.introduceDesc);
            holder.message.setVisibility(View.VISIBLE);
        } else {
            holder.message.setVisibility(View.GONE);
        }

        if (profile.isFollowing) {
            holder.followImage.setImageResource(R.drawable.common_following);
        } else {
            holder.followImage.setImageResource(R.drawable.common_follow);
        }

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When ActivityPauser.isActive() is false, nothing changes and a no-connection
                // toast is shown.
                if (ActivityPauser.isActive()) {
                    if (profile.isFollowing) {

                        if (isSingleGroup()) { // facebook tab
                            StatLogger.logClick(NClicks.FIND_FRIENDS_FACEBOOK_UNFOLLOW);
                        } else { // address_book tab
                            StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_UNFOLLOW);
                        }

                        // The flag and the image change before the request is sent. The Profile
                        // object is the one held in groups, so a rebuilt row shows the new state;
                        // the outcome of the request is not checked here.
                        profile.isFollowing = false;
                        holder.followImage.setImageResource(R.drawable.common_follow);
                        friendsApi.followMember(profile.memberNo, false);

                    } else {

                        if (isSingleGroup()) { // facebook tab
                            StatLogger.logClick(NClicks.FIND_FRIENDS_FACEBOOK_FOLLOW);
                        } else { // address_book tab
                            StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_FOLLOW);
                        }

                        profile.isFollowing = true;
                        holder.followImage.setImageResource(R.drawable.common_following);
                        friendsApi.followMember(profile.memberNo, true);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.common_no_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }

    /**
     * Reads the PHOTO blob from the first row of the contact's photo directory. The bytes are
     * wrapped in a ByteArrayInputStream, so the stream stays usable after the cursor is closed in
     * the finally block. Returns null when there is no cursor, no row or no blob.
     */
    public InputStream getContactPhoto(long contactId) {
        Uri contactUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor = activity.getContentResolver().query(contactUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Views of one member row, attached to that row as its tag.
     */
    private static class UserHolder {
        public UrlSetableRoundedImageView icon;
        public LinearLayout background;
        public TextView name;
        public TextView realName;
        public TextView message;
        public LinearLayout followButton;
        public ImageView followImage;
    }

    private static class NoUserHolder {
        public UrlSetableRoundedImageView icon;
        public LinearLayout background;
        public TextView name;
        public TextView phoneNumber;
        public TextView email;
        public Button inviteButton;
    }

}
