/*
 * Lists the notices fetched through NoticeLoader and lets each row expand to show its body and an
 * action button. onCreate sets the layout and starts the load behind a cancellable progress
 * dialog. onNoticesLoaded closes that dialog, then either builds the list or shows an error alert
 * whose button finishes the activity. The inner adapter binds the rows and keeps the expanded
 * notices in the activity's expandedNotices list, so recycled row views show the right state.
 * After a successful load the current time is stored through NoticeHelper and NoticeManager is
 * told the work is complete.
 */
package com.nhn.android.navernotice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.lifecycle.BaseActivity;
import com.nhn.android.logging.AppLog;
import com.nhn.android.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NaverNoticeArchiveActivity extends BaseActivity implements OnCancelListener, DialogInterface.OnClickListener, NoticeLoader.Callback {

    private ProgressDialog progressDialog;

    /**
     * Holds the valid notices taken from the first 30 loaded entries. The adapter reads this same
     * list.
     */
    private List<NaverNoticeData> noticeList;    // 알림목록
    /**
     * Notices whose body is open. They are kept outside the row views because ListView reuses
     * those views, and the adapter adds or removes entries as rows are toggled.
     */
    private List<NaverNoticeData> expandedNotices;

    /**
     * Dark text is used for enabled buttons and gray for the disabled latest-version button. The
     * divider color fills the strips above and below the list.
     */
    private static final int COLOR_TEXT_DARK = Color.rgb(0x2e, 0x2e, 0x2e);
    private static final int COLOR_TEXT_GRAY = Color.rgb(0xab, 0xab, 0xab);
    private static final int COLOR_DIVIDER = Color.rgb(0xdc, 0xdc, 0xdd);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.naver_notice_archive_activity);
        expandedNotices = new ArrayList<NaverNoticeData>();

        setupBackButton();

        loadNotices();
    }


    private void setupBackButton() {
        Button backButton = (Button)findViewById(R.id.naver_notice_title_back_button);
        backButton.setOnClickListener(backClickListener);
    }


    /**
     * The callback is registered before load so that results reach this activity. If anything here
     * throws, the exception is only printed and the screen is left with neither a list nor a
     * dialog.
     */
    private void loadNotices() {
        try {
            NoticeLoader loader = NoticeLoader.getInstance();
            loader.setCallback(this);
            loader.load(this);

            showLoadingDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancelling this dialog, for example with back, reaches onCancel and finishes the activity.
     */
    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.notice_msg_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
    }


    /**
     * The field is cleared even when dismiss throws, so a later call does not try the same dialog
     * again.
     */
    private void dismissLoadingDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            AppLog.info("dialog exception:", e.toString());
            progressDialog = null;
        }
    }


    // implements OnCancelListener
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog means the user gave up on the load, so the screen closes.
        finish();
    }


    // implements Callback
    @Override
    public void onNoticesLoaded(Long errorCode, List<NaverNoticeData> notices) {
        // The dialog is closed before the finishing check, so it is not left behind when the
        // activity is already going away.
        dismissLoadingDialog();

        if (isFinishing()) {
            return;
        }

        // A non-null list wins whatever errorCode is. Otherwise code 1 shows the network alert and
        // 2 the server API alert, and any other code leaves an empty screen with no alert.
        if (notices != null) {
            showNotices(notices);
            // showNotices has already read the stored update time before this overwrites it, so
            // the adapter compares against the time of the previous successful load.
            recordUpdateTimeAndRefresh();

        } else if (errorCode.longValue() == 1L) {
            // This activity is passed as the click listener, so the alert's button leads to
            // onClick and finishes the screen.
            NoticeHelper.showAlertDialog(getResources().getString(R.string.notice_popup_error_network), this, this);

        } else if (errorCode.longValue() == 2L) {
            NoticeHelper.showAlertDialog(getResources().getString(R.string.notice_popup_error_server_api), this, this);
        }
    }


    // implements DialogInterface.OnClickListener
    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish();
    }


    /**
     * An empty or null list hides the ListView and shows the no-items message instead. In that
     * case the fresh noticeList stays empty.
     */
    private void showNotices(List<NaverNoticeData> notices) {
        noticeList = new ArrayList<NaverNoticeData>();

        TextView emptyMsg = (TextView)findViewById(R.id.naver_notice_empty_msg);
        ListView listView = (ListView)findViewById(R.id.naver_notice_listview);

        boolean hasItems = (notices != null && notices.size() > 0);
        if (hasItems == false) {
            listView.setVisibility(View.GONE);
            emptyMsg.setText(getResources().getString(R.string.notice_msg_no_items));
            emptyMsg.setVisibility(View.VISIBLE);
            return;
        }

        emptyMsg.setVisibility(View.GONE);

        long timePoint = NoticeHelper.getLastCountUpdate(this);
        // Only the first 30 entries are examined, and invalid ones are skipped after the cap. So
        // 40 loaded notices with 5 invalid among the first 30 give 25 rows, even if later entries
        // are valid.
        int maxCount = Math.min(notices.size(), 30);

        for (int i = 0; i < maxCount; i++) {
            NaverNoticeData noticeData = notices.get(i);
            if (noticeData.getValidNotice() == false) {
                continue;
            }
            noticeList.add(noticeData);
        }

        //상단 divider 붙이기
        View divider = new View(this);
        // The header and footer are plain colored strips, 7dp above the rows and 4dp below. They
        // are added as non-selectable so taps on them do nothing, and both go in before
        // setAdapter, which older ListView versions require.
        int dividerHeight = NoticeHelper.dpToPx(this, 7.0f);
        divider.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, dividerHeight));
        divider.setBackgroundColor(COLOR_DIVIDER);
        listView.addHeaderView(divider, null, false);

        //하단 divider 붙이기
        divider = new View(this);
        dividerHeight = NoticeHelper.dpToPx(this, 4.0f);
        divider.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, dividerHeight));
        divider.setBackgroundColor(COLOR_DIVIDER);
        listView.addFooterView(divider, null, false);

        NoticeListAdapter adapter = new NoticeListAdapter(this, R.layout.naver_notice_archive_list_item, noticeList, timePoint);

        listView.setAdapter(adapter);
    }


    private void recordUpdateTimeAndRefresh() {
        // 업데이트 했으니까 기록을 한다.
        Date dateNow = Calendar.getInstance().getTime();
        // Stored as milliseconds since the epoch. The next load reads it back as timePoint.
        NoticeHelper.setLastCountUpdate(this, dateNow.getTime());

        // NoticeManager is notified on the UI thread, whichever thread delivered the load
        // callback.
        runOnUiThread(new Runnable() {
            public void run() {
                NoticeManager.getInstance().notifyComplete();
            }
        });
    }

    // implements
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes NoticeHelper's server configuration into the bundle. onRestoreInstanceState reads
        // it back, so the configuration survives the activity being recreated.
        NoticeHelper.putServerConfig(outState);
    }


    // implements
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        NoticeHelper.restoreServerConfig(savedInstanceState);
    }


    // implements
    @Override
    protected void onDestroy() {
        // Clearing drops the references to notice objects that were kept for expansion state.
        if (expandedNotices != null) {
            expandedNotices.clear();
        }
        super.onDestroy();
    }

    /*
     * 알림목록의 뒤로가기 버튼
     */
    private android.view.View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // This check stops finish from being called again when the button is tapped
            // repeatedly.
            if (!NaverNoticeArchiveActivity.this.isFinishing()) {
                NaverNoticeArchiveActivity.this.finish();
            }
        }
    };


    /**
     * Adapter over the filtered noticeList. referenceTime is the last stored update time, and it
     * is passed to NoticeHelper.isBeforeExposure to decide whether a title gets the new marker.
     */
    private class NoticeListAdapter extends BaseAdapter {

        private Context context;
        private int layoutResId;
        private List<NaverNoticeData> notices;
        private LayoutInflater inflater;

        private long referenceTime;

        private NoticeListAdapter(Context context, int resId, List<NaverNoticeData> notices,
                                  long referenceTime) {
            this.context = context;
            this.layoutResId = resId;
            this.notices = notices;

            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.referenceTime = referenceTime;
        }


        // implements
        @Override
        public int getCount() {
            return (notices != null ? notices.size() : 0);
        }


        // implements
        @Override
        public Object getItem(int position) {
            // Returns the title string rather than the notice object. Item ids are simply the
            // positions.
            return notices.get(position).getTitle();
        }


        // implements
        @Override
        public long getItemId(int position) {
            return position;
        }


        // implements
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // Rows are recycled, so bindItemView must set every part of the view for the new
            // position, including visibility and click tags.
            if (convertView == null) {
                view = inflater.inflate(this.layoutResId, parent, false);
            } else {
                view = convertView;
            }

            bindItemView(view, position);

            return view;
        }


        public void bindItemView(View view, int position) {
            // For an out-of-range position or a null entry, the view keeps whatever it was last
            // bound with.
            if (notices == null) {
                return;
            }

            if (position >= notices.size()) {
                return;
            }

            NaverNoticeData noticeData = notices.get(position);
            if (noticeData == null) {
                return;
            }

            // type
            TextView typeView = (TextView)view.findViewById(R.id.naver_notice_type);
            // Unknown types, and a null context, give null, which is shown as empty text.
            String type = getTypeLabel(noticeData.getType());
            if (type != null) {
                typeView.setText(type);
            } else {
                typeView.setText("");
            }

            // title
            TextView titleView = (TextView)view.findViewById(R.id.naver_notice_title);

            // When isBeforeExposure holds for this notice against referenceTime, buildStyledTitle
            // adds a new icon after the title.
            if (NoticeHelper.isBeforeExposure(context, noticeData, referenceTime)) {
                CharSequence titleWithNewball = buildStyledTitle(noticeData.getTitle());
                titleView.setText(titleWithNewball);

            } else {
                titleView.setText(noticeData.getTitle());
            }

            // date
            TextView dateView = (TextView)view.findViewById(R.id.naver_notice_date);
            String exposureDate = noticeData.getExpsStartDate();
            if (exposureDate != null) {
                // Every dash becomes a dot, and a missing date shows as empty text.
                exposureDate = exposureDate.replace('-', '.');
            } else {
                exposureDate = "";
            }
            dateView.setText(exposureDate);

            // body
            bindBody(view, noticeData);

            // Expansion state comes from expandedNotices through the list's contains, not from the
            // reused view.
            boolean isBodyVisible = expandedNotices.contains(noticeData);

            // expand button
            CheckBox showButton = (CheckBox)view.findViewById(R.id.naver_notice_show_button);

            // body area
            ViewGroup bodyArea = (ViewGroup)(view.findViewById(R.id.naver_notice_body_area));

            showButton.setChecked(isBodyVisible);
            setBodyVisible(isBodyVisible, bodyArea, noticeData);

            // title card toggles the body
            ViewGroup target = (ViewGroup)view.findViewById(R.id.naver_notice_title_card);
            // Tags on the title card carry the body area and the notice, so the shared
            // itemClickListener can act on whichever row was tapped.
            target.setTag(R.string.key_body_view, view.findViewById(R.id.naver_notice_body_area));
            target.setTag(R.string.key_notice_data, noticeData);
            target.setOnClickListener(itemClickListener);
        }

        /**
         * Shared by every row. It flips the checkbox inside the tapped title card and applies the
         * new state through setBodyVisible, which also updates expandedNotices.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            public void onClick(View view) {
                if (view == null) {
                    return;
                }

                NaverNoticeData noticeData = (NaverNoticeData)view.getTag(R.string.key_notice_data);
                ViewGroup bodyArea = (ViewGroup)(view.getTag(R.string.key_body_view));
                if ((noticeData == null) || (bodyArea == null)) {
                    return;
                }

                CheckBox showButton = (CheckBox)view.findViewById(R.id.naver_notice_show_button);

                boolean isBodyVisible = !(showButton.isChecked());

                showButton.setChecked(isBodyVisible);
                setBodyVisible(isBodyVisible, bodyArea, noticeData);
            }
        };

        /**
         * Showing adds the notice only if it is absent, so repeated binds do not duplicate it.
         * Hiding removes one occurrence.
         */
        private void setBodyVisible(boolean isBodyVisible, ViewGroup bodyArea, NaverNoticeData data) {
            if ((bodyArea == null) || (data == null)) {
                return;
            }

            if (isBodyVisible) {
                if (expandedNotices.contains(data) == false) {
                    expandedNotices.add(data);
                }
                bodyArea.setVisibility(View.VISIBLE);
            } else {
                expandedNotices.remove(data);
                bodyArea.setVisibility(View.GONE);
            }
        }


        /**
         * Type 4 always shows the fixed check-details text. Other types show body, falling back to
         * content when body is null or empty.
         */
        private void bindBody(View view, NaverNoticeData noticeData) {
            if ((view == null) || (noticeData == null)) {
                return;
            }

            int type = noticeData.getType();

            // body text
            TextView bodyText = (TextView)view.findViewById(R.id.naver_notice_body_text);

            if (type == 4) {
                bodyText.setText(context.getResources().getString(R.string.notice_list_check_details_by_button));
            } else {
                String body = noticeData.getBody();
                String content = noticeData.getContent();

                if (!TextUtils.isEmpty(body)) {
                    bodyText.setText(body);
                } else {
                    // use content value when body is empty
                    bodyText.setText(content);
                }
            }

            // body button
            Button bodyButton = (Button)view.findViewById(R.id.naver_notice_body_button);

            String linkURL = noticeData.getLinkURL();
            // The literal text null, in any letter case, counts as no link. The button is then
            // hidden and the type switch is skipped.
            boolean needsButton = (TextUtils.isEmpty(linkURL) == false && "null".equalsIgnoreCase(linkURL) == false);
            if (needsButton == false) {
                bodyButton.setVisibility(View.GONE);
                return;
            }

            switch (type) {
                case 2:
                    // For an update notice that is not up to date, the button opens the notice
                    // through NoticeHelper, with the notice carried in its tag. When the app is up
                    // to date, the button is disabled, grayed and its tag cleared.
                    boolean usingLatestVersion = NoticeHelper.isAppUpToDate(context, noticeData);
                    bodyButton.setEnabled(!usingLatestVersion);
                    if (usingLatestVersion) {
                        bodyButton.setText(context.getResources().getString(R.string.notice_list_using_latest_version));
                        bodyButton.setEnabled(false);
                        bodyButton.setTextColor(COLOR_TEXT_GRAY);
                        bodyButton.setTag(null);

                    } else {
                        bodyButton.setText(context.getResources().getString(R.string.notice_list_upadte_latest_version));
                        bodyButton.setEnabled(true);
                        bodyButton.setTextColor(COLOR_TEXT_DARK);
                        bodyButton.setTag(noticeData);
                        bodyButton.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                NaverNoticeData noticeData = (NaverNoticeData)v.getTag();
                                NoticeHelper.openNotice(NaverNoticeArchiveActivity.this, noticeData);

                            }
                        });
                    }
                    bodyButton.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    // linkURL is known to be non-empty here, so the button shows unless provide is
                    // Y and isExposedNow is false.
                    boolean isProvide = (!TextUtils.isEmpty(linkURL) && "Y".equalsIgnoreCase(noticeData.getProvide()));
                    boolean show = (isProvide == false || NoticeHelper.isExposedNow(noticeData));
                    if (!TextUtils.isEmpty(linkURL) && show) {
                        bindLinkButton(bodyButton, linkURL);
                    } else {
                        bodyButton.setTag(null);
                        bodyButton.setVisibility(View.GONE);
                    }
                    break;

                // All other types, 3 and 4 included, get the plain details button.
                default:
                    if (!TextUtils.isEmpty(linkURL)) {
                        bindLinkButton(bodyButton, linkURL);
                    } else {
                        bodyButton.setTag(null);
                        bodyButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }


        public String getTypeLabel(int type) {
            if (context == null) {
                return null;
            }

            Resources resource = context.getResources();
            // Types 3 and 4 share the event label.
            switch (type) {
                case 1:
                    return resource.getString(R.string.notice_type_normal);

                case 2:
                    return resource.getString(R.string.notice_type_update);

                case 3:
                    return resource.getString(R.string.notice_type_event);

                case 4:
                    return resource.getString(R.string.notice_type_event);

                default:
                    break;
            }

            return null;
        }


        public SpannableStringBuilder buildStyledTitle(String text) {
            if (TextUtils.isEmpty(text)) {
                return null;
            }

            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(text);

            // Three spaces are appended and the image replaces only the last one, so the icon sits
            // two spaces after the text. An empty title returns null.
            SpannableString ss = new SpannableString("   ");
            ss.setSpan(new ImageSpan(context, R.drawable.ic_new4), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(ss);

            return sb;
        }


        public void bindLinkButton(Button bodyButton, String linkURL) {
            if ((bodyButton == null) || TextUtils.isEmpty(linkURL)) {
                return;
            }

            bodyButton.setText(context.getResources().getString(R.string.notice_list_show_details));
            bodyButton.setEnabled(true);
            bodyButton.setTextColor(COLOR_TEXT_DARK);
            // The URL travels in the tag, so the listener opens the link this button was last
            // bound with.
            bodyButton.setTag(linkURL);
            bodyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String linkURL = (String)view.getTag();
                    NoticeHelper.openUrl(NaverNoticeArchiveActivity.this, linkURL);
                }
            });
            bodyButton.setVisibility(View.VISIBLE);
        }

    }

}
