/*
 * Turns a list of notification models into list rows and wires each row's taps to navigation,
 * follow, block and read-state calls. getView picks one of three builders: penalty rows when the
 * model has a penalty, follow-style rows for frame types 'C' and 'D', and activity rows for every
 * other frame type. The row builders share setBodyText, which expands a $key$ template into plain
 * and linked text. Click listeners write the new follow, block or read state into the shared notis
 * list, so the next notifyDataSetChanged redraw shows it. markRead is the common path that reports
 * a read and turns the row white.
 */
package com.naver.android.pholar.noti.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.MemberRequester;
import com.naver.android.pholar.api.model.ActivityFormat;
import com.naver.android.pholar.api.model.BodyParam;
import com.naver.android.pholar.api.model.Noti;
import com.naver.android.pholar.api.model.Penalty;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonMiddle;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.noti.NotiController;
import com.naver.android.pholar.noti.NotiUtils;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class NotiAdapter extends ArrayAdapter<Noti> {

	/**
	 * Click-type codes passed to createThumbClickListener; only background, picture and message
	 * taps are logged there, while icon taps just mark read and route.
	 */
	private final int CLICK_BACKGROUND = 1;
	private final int CLICK_ICON = 2;
	private final int CLICK_PIC = 3;
	private final int CLICK_MESSAGE = 4;

	private BaseActivity activity;

	private ArrayList<Noti> notis;

	private LayoutInflater inflater;

	private NotiListFragment emptyListener;

	private NotiController notiReadManager;

	private FollowRequester followApi;

	private MemberRequester activityApi;

	/**
	 * False only when the tab type is "FOLLOW"; it chooses between the "my" and "following" click
	 * statistics.
	 */
	private boolean isMyTab = true;

	/**
	 * Passed to each read event so the controller knows which tab the read came from.
	 */
	private String tabType;

	/**
	 * Matches a placeholder such as $user$: a dollar sign, the shortest run of word characters,
	 * then a dollar sign. The regex string is kept separately because setBodyText also splits on
	 * it.
	 */
	private String paramRegex = "\\$[\\w]*?\\$";

	private Pattern paramPattern = Pattern.compile(paramRegex);

	public NotiAdapter(BaseActivity activity, ArrayList<Noti> notis, NotiListFragment emptyListener, String tabType) {
		// getView is overridden and never calls super, so this layout id is never inflated. The
		// same notis list is handed to the base class, so removals made through notis change the
		// adapter's count.
		super(activity, Integer.MIN_VALUE, notis);

		this.tabType = tabType;
		if ("FOLLOW".equals(tabType)) {
			isMyTab = false;
		}

		this.notis = notis;
		this.activity = activity;
		this.emptyListener = emptyListener;

		this.notiReadManager = new NotiController(activity);
		this.followApi = new FollowRequester(activity);
		this.activityApi = new MemberRequester(activity);

		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is not reused; each call inflates a fresh row.
		Noti noti = notis.get(position);

		// A penalty takes precedence over the frame type, so penalty models never reach the
		// activityFormat switch.
		if (noti.penalty != null) {
			return createPenaltyView(position, noti.penalty);
		}

		switch (noti.activityFormat.frameType) {
			case 'C':
			case 'D':
				return createFollowView(position, noti);
			default:
				return createNotiView(position, noti);
		}
	}

	private View createNotiView(int position, Noti noti) {
		ActivityFormat format = noti.activityFormat;

		View view = null;
		// Frame 'A' gets its own layout; 'B' and any other non-follow frame share layout b.
		if (noti.activityFormat.frameType == 'A') {
			view = inflater.inflate(R.layout.fragment_noti_row_a, null);
		} else {
			view = inflater.inflate(R.layout.fragment_noti_row_b, null);
		}

		View background = view.findViewById(R.id.fnr_background);
		UrlSetableRoundedImageView icon = (UrlSetableRoundedImageView)view.findViewById(R.id.fnr_icon);
		TextView message = (TextView)view.findViewById(R.id.fnr_message);
		UrlSetableImageView pic = (UrlSetableImageView)view.findViewById(R.id.fnr_pic);
		UrlSetableImageView play = (UrlSetableImageView)view.findViewById(R.id.fnr_play);
		UrlSetableImageView album = (UrlSetableImageView)view.findViewById(R.id.fnr_album);

		UrlSetableImageView typeIcon = (UrlSetableImageView)view.findViewById(R.id.fnr_type_icon);
		TextView ago = (TextView)view.findViewById(R.id.fnr_ago);

		View info = view.findViewById(R.id.fnr_info);
		View picArea = view.findViewById(R.id.fnr_pic_area);
		View rightMargin = view.findViewById(R.id.fnr_right_margin);

		// 읽었을 경우는 하얀 배경
		if (noti.isRead) {
			background.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		// 아이콘이미지 및 클릭시 링크
		icon.setImageUrl(format.leftImageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.NOTI_ROW_ICON));
		icon.setOnClickListener(createThumbClickListener(noti.activityId, position, format.leftSchemeUrl, CLICK_ICON));

		// 본문
		setBodyText(message, noti, position);

		// The three branches decide what the row opens: with a right image, the picture,
		// background and message open rightSchemeUrl; with only a base scheme, the picture area is
		// hidden and the background and message open it; with neither, only the icon is clickable.
		if (StringUtils.isNotBlank(format.rightImageUrl)) {
			String imageUrl = format.rightImageUrl
							  + ThumbUrlBuilder.getThumbUrlForHost(Thumb.NOTI_ROW_PIC, format.rightImageUrl);

			// The cache records each picture URL the first time it is shown. Only that first
			// appearance fades in, so rows rebuilt by notifyDataSetChanged do not flash again. The
			// stored "Y" is only a marker.
			if (!MapLruCache.contains(imageUrl)) {
				MapLruCache.put(imageUrl, "Y");
				pic.setImageAnimation(R.anim.bitmap_fade_in_200);
			} else {
				pic.setImageAnimation(0);
			}

			// 썸네일 이미지
			pic.setImageUrl(imageUrl);
			pic.setOnClickListener(createThumbClickListener(noti.activityId, position, format.rightSchemeUrl,
															CLICK_PIC));

			// 읽음 / 본문 / 썸네일 클릭
			background.setOnClickListener(createThumbClickListener(noti.activityId, position, format.rightSchemeUrl,
																   CLICK_BACKGROUND));
			message.setOnClickListener(createThumbClickListener(noti.activityId, position, format.rightSchemeUrl,
																CLICK_MESSAGE));

			// 센터 플레이 아이콘
			if (StringUtils.isNotBlank(format.rightCenterIconImageUrl)) {
				play.setVisibility(View.VISIBLE);
				play.setImageUrl(format.rightCenterIconImageUrl);
			}

			// 오른쪽 상단 아이콘
			if (StringUtils.isNotBlank(format.rightTopRightIconImageUrl)) {
				album.setVisibility(View.VISIBLE);
				album.setImageUrl(format.rightTopRightIconImageUrl);
			}
		} else if (StringUtils.isNotBlank(format.baseSchemeUrl)) {
			picArea.setVisibility(View.GONE);
			rightMargin.setVisibility(View.VISIBLE);

			// 읽음 / 본문 / 썸네일 클릭
			background.setOnClickListener(createThumbClickListener(noti.activityId, position, format.baseSchemeUrl,
																   CLICK_BACKGROUND));
			message.setOnClickListener(createThumbClickListener(noti.activityId, position, format.baseSchemeUrl,
																CLICK_MESSAGE));
		} else {
			picArea.setVisibility(View.GONE);
			rightMargin.setVisibility(View.VISIBLE);
		}

		// 하단 시간 / 아이콘
		if (noti.date == 0 && StringUtils.isBlank(format.smallIconImageUrl)) {
			info.setVisibility(View.GONE);
		} else {
			if (StringUtils.isNotBlank(format.smallIconImageUrl)) {
				typeIcon.setVisibility(View.VISIBLE);
				typeIcon.setImageUrl(format.smallIconImageUrl);
			} else {
				typeIcon.setVisibility(View.GONE);
			}

			ago.setText(DateUtils2.getShortRelativeTime(noti.date));
		}

		return view;
	}

	/**
	 * Builds rows for frames 'C' and 'D'. Both have a follow button, and a block control is wired
	 * only when the inflated layout contains fnr_block_message.
	 */
	private View createFollowView(int position, Noti noti) {
		ActivityFormat format = noti.activityFormat;
		final Profile user = format.activityUser;

		View view = null;
		if (noti.activityFormat.frameType == 'C') {
			view = inflater.inflate(R.layout.fragment_noti_row_c, null);
		} else {
			view = inflater.inflate(R.layout.fragment_noti_row_d, null);
		}

		FollowButtonMiddle followButton = (FollowButtonMiddle)view.findViewById(R.id.fnr_follow_button);
		View background = view.findViewById(R.id.fnr_background);
		UrlSetableRoundedImageView icon = (UrlSetableRoundedImageView)view.findViewById(R.id.fnr_icon);
		TextView message = (TextView)view.findViewById(R.id.fnr_message);
		UrlSetableImageView typeIcon = (UrlSetableImageView)view.findViewById(R.id.fnr_type_icon);
		TextView ago = (TextView)view.findViewById(R.id.fnr_ago);
		TextView blockMessage = (TextView)view.findViewById(R.id.fnr_block_message);
		ImageView blockImage = (ImageView)view.findViewById(R.id.fnr_block_image);
		final View blockButton = view.findViewById(R.id.fnr_block_button);

		// 읽었을 경우는 하얀 배경
		if (noti.isRead) {
			background.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		// 아이콘이미지 및 클릭시 링크
		icon.setImageUrl(format.leftImageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.NOTI_ROW_ICON));
		icon.setOnClickListener(createThumbClickListener(noti.activityId, position, format.leftSchemeUrl, CLICK_ICON));

		// 본문
		setBodyText(message, noti, position);

		// 팔로우
		followButton.setFollowDefault("Y".equals(format.activityUser.followingYn));
		// The click reads the current followingYn from the model and writes the new value back,
		// so repeated taps toggle from the latest state.
		followButton.setOnClickListener(createFollowClickListener(position, followButton, noti.activityId,
																  user.memberNo));

		// 하단 시간 / 아이콘
		if (StringUtils.isNotBlank(format.smallIconImageUrl)) {
			typeIcon.setVisibility(View.VISIBLE);
			typeIcon.setImageUrl(format.smallIconImageUrl);
		} else {
			typeIcon.setVisibility(View.GONE);
		}

		ago.setText(DateUtils2.getShortRelativeTime(noti.date));

		// 블럭
		if (blockMessage != null) {
			blockMessage.setTypeface(TextViewUtils.getRegularTypeface());
			if ("Y".equals(user.blockYn)) {
				blockImage.setImageResource(R.drawable.blocked_activity_on);
				blockMessage.setText(activity.getString(R.string.noti_unblock_user));
			} else {
				blockImage.setImageResource(R.drawable.blocked_activity_off);
				blockMessage.setText(activity.getString(R.string.noti_block_user));
			}
			// The listener captures the blockYn seen when this row was built; later redraws
			// rebuild the row and pick up the value the listener wrote back.
			blockButton.setOnClickListener(createBlockClickListener(view, position, noti.activityId, user.memberNo,
																	user.nickname, user.blockYn));
		}

		return view;
	}

	private View createPenaltyView(final int position, final Penalty penalty) {
		View view = null;

		// The first character of penaltyCode selects the layout: 'F' and 'C' have dedicated
		// layouts and anything else uses the "first" layout.
		switch (penalty.penaltyCode.charAt(0)) {
			case 'F':
				view = inflater.inflate(R.layout.fragment_noti_row_penalty_second, null);
				break;
			case 'C':
				view = inflater.inflate(R.layout.fragment_noti_row_penalty_umon, null);
				break;
			default:
				view = inflater.inflate(R.layout.fragment_noti_row_penalty_first, null);
				break;
		}

		TextView message = (TextView)view.findViewById(R.id.fnr_message);
		View messageArea = view.findViewById(R.id.fnr_message_area);
		FontSettableTextView comment = (FontSettableTextView)view.findViewById(R.id.fnr_comment);
		View closeButton = view.findViewById(R.id.fnr_close_button);

		message.setText(penalty.message);

		// 댓글 제재일 경우에 본문이 달림.
		if (penalty.isCommentPenalty) {
			if (StringUtils.isNotBlank(penalty.messageDetail)) {
				comment.setText(penalty.messageDetail);
				comment.setVisibility(View.VISIBLE);
			}
		}

		messageArea.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				activityApi.showNotice();
			}
		});

		// 닫기
		closeButton.setOnClickListener(new View.OnClickListener() {
			// Closing reports the penalty as read, then drops the row from the shared list and
			// redraws. When the list becomes empty the fragment is told to show its empty state.
			@Override public void onClick(View view5) {
				activityApi.readPenalty(penalty.penaltyNo, "my");

				notis.remove(position);
				notifyDataSetChanged();

				// 데이터가 없을 경우에 처리해줌.
				if (notis.size() == 0) {
					emptyListener.showNoData();
				}
			}
		});

		return view;
	}

	/**
	 * The tap re-reads followingYn from the model rather than the button, so the model stays the
	 * source of truth for the toggle.
	 */
	private View.OnClickListener createFollowClickListener(final int position, final FollowButtonMiddle followButton,
														   final long activityId, final long memberNo) {
		return new View.OnClickListener() {
			@Override public void onClick(View view) {

				// When ActivityPauser reports inactive, nothing changes and only a no-connection
				// toast is shown.
				if (ActivityPauser.isActive()) {
					if ("Y".equals(notis.get(position).activityFormat.activityUser.followingYn)) {
						StatLogger.logClick(NClicks.ACTIVITY_MY_UNFOLLOW);
						// The model and button are updated before the request is sent, so the UI
						// changes without waiting for the response.
						notis.get(position).activityFormat.activityUser.followingYn = "N";
						followButton.setFollowOff(true);
						followApi.followMember(memberNo, false);
					} else {
						StatLogger.logClick(NClicks.ACTIVITY_MY_FOLLOW);
						notis.get(position).activityFormat.activityUser.followingYn = "Y";
						followButton.setFollowOn(true);
						followApi.followMember(memberNo, true);
					}

					// 읽음 처리
					// 740ms 후에 읽음 처리
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							if (ActivityPauser.isActive()) {
								NotiAdapter.this.markRead(activityId, position);
							}
						}
					}, 740);
				} else {
					Toast.makeText(activity, activity.getString(R.string.common_no_connection), Toast.LENGTH_SHORT)
						 .show();
				}
			}
		};
	}

	private void setBodyText(TextView messageView, Noti noti, int position) {
		ActivityFormat format = noti.activityFormat;

		// 본문색상
		String color;
		// Link colour for parameter spans: frame 'B' uses a dark grey and every other frame uses
		// black.
		if (noti.activityFormat.frameType == 'B') {
			color = "#414042";
		} else {
			color = "#000000";
		}

		// 포맷대로 세팅
		String body = format.body;
		if (format.bodyParams != null) {

			// 파라미터로 매핑
			HashMap<String, BodyParam> hashMap = new HashMap<String, BodyParam>();
			for (BodyParam bodyParam : format.bodyParams) {
				hashMap.put(bodyParam.key, bodyParam);
			}

			// 각 파라미터 찾는 방법(부르는 순서)
			ArrayList<String> keys = new ArrayList<String>();
			Matcher matcher = paramPattern.matcher(body);
			while (matcher.find()) {
				// Strips the surrounding dollar signs, so "$post$" yields the key "post", in the
				// order the placeholders appear in the body.
				keys.add(body.substring(matcher.start(0) + 1, matcher.end(0) - 1));
			}

			int index = 0;

			// For "$user$ liked $post$", split gives ["", " liked ", ""] and keys give [user, post].
			// The loop emits "", user, " liked ", post, "" in that order.
			String[] bodies = body.split(paramRegex, -1);
			for (String text : bodies) {
				// Pieces that are empty or only whitespace are skipped, while the key with the
				// same index is still emitted.
				if (StringUtils.isNotBlank(text)) {
					// The first fragment replaces whatever text the view holds, and later
					// fragments append so that earlier spans are kept.
					if (messageView.length() == 0) {
						messageView.setText(text);
					} else {
						messageView.append(text);
					}
				}

				if (keys.size() > index) {
					String key = keys.get(index);
					BodyParam bodyParam = hashMap.get(key);

					if (messageView.length() == 0) {
						// A parameter without a scheme URL is plain text. One with a scheme
						// becomes a coloured link whose tap behaves like a message click and goes
						// through markRead and routing.
						if (StringUtils.isBlank(bodyParam.schemeUrl)) {
							messageView.setText(bodyParam.string);
						} else {
							messageView.setText(NotiUtils.createLinkText(bodyParam.string, createThumbClickListener(
								noti.activityId, position, bodyParam.schemeUrl, CLICK_MESSAGE), color));
						}
					} else {
						if (StringUtils.isBlank(bodyParam.schemeUrl)) {
							messageView.append(bodyParam.string);
						} else {
							messageView.append(NotiUtils.createLinkText(bodyParam.string, createThumbClickListener(
								noti.activityId, position, bodyParam.schemeUrl, CLICK_MESSAGE), color));
						}
					}
					index++;
				}
			}

			// Needed so the clickable spans built by createLinkText receive taps.
			NotiUtils.enableLinkMovement(messageView);
		} else {
			messageView.setText(body);
		}
	}

	private View.OnClickListener createThumbClickListener(final long activityId, final int position, final String schemeUrl, final int clickType) {
		return new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The row is marked read before routing, so the read event is sent even if the
				// scheme opens another screen.
				markRead(activityId, position);
				SchemeRouter.route(activity, schemeUrl);

				switch (clickType) {
					case CLICK_BACKGROUND:
					case CLICK_PIC:
					case CLICK_MESSAGE:
						// Statistics depend on the tab and on the scheme text: "goAlbum" counts as
						// an album tap; on the following tab, "goProfile" counts as a user tap;
						// anything else counts as a post tap.
						if (isMyTab) {
							if (schemeUrl.contains("goAlbum")) {
								StatLogger.logClick(NClicks.ACTIVITY_MY_THUMB_ALBUM);
							} else {
								StatLogger.logClick(NClicks.ACTIVITY_MY_THUMB_POST);
							}
						} else {
							if (schemeUrl.contains("goAlbum")) {
								StatLogger.logClick(NClicks.ACTIVITY_FOLLOWING_THUMB_ALBUM);
							} else if (schemeUrl.contains("goProfile")) {
								StatLogger.logClick(NClicks.ACTIVITY_FOLLOWING_THUMB_USER);
							} else {
								StatLogger.logClick(NClicks.ACTIVITY_FOLLOWING_THUMB_POST);
							}
						}
						break;
				}
			}
		};
	}

	private View.OnClickListener createBlockClickListener(final View root, final int position, final long activityId,
														  final long memberNo, final String nickname,
														  final String blockYn) {
		// Looked up from the row root once, so the listener can flip the image and label in place
		// without a full redraw.
		final ImageView blockImage = (ImageView)root.findViewById(R.id.fnr_block_image);
		final TextView blockMessage = (TextView)root.findViewById(R.id.fnr_block_message);

		return new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (ActivityPauser.isActive()) {

					// Unblocking happens at once, while blocking first asks for confirmation in a
					// dialog and changes nothing if it is cancelled.
					if ("Y".equals(blockYn)) {

						notis.get(position).activityFormat.activityUser.blockYn = "N";
						blockImage.setImageResource(R.drawable.blocked_activity_off);
						blockMessage.setText(activity.getString(R.string.noti_block_user));

						// Unblocking calls followMemberByEvent, and blocking below calls
						// unfollowMember; the model's blockYn is written before either request.
						activityApi.followMemberByEvent(memberNo);
						activity.showToast(activity.getString(R.string.profile_unblock_message),
										   Toast.LENGTH_SHORT);

						markRead(activityId, position);

						StatLogger.logClick(NClicks.ACTIVITY_MY_UNBLOCK);
					} else {
						new MaterialDialog.Builder(getContext())
							.title(String.format(getContext().getString(R.string.noti_block_title), nickname))
							.content(R.string.noti_block_content)
							.positiveText(R.string.block)
							.negativeText(R.string.cancel)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
									notis.get(position).activityFormat.activityUser.blockYn = "Y";
									blockImage.setImageResource(R.drawable.blocked_activity_on);
									blockMessage.setText(activity.getString(R.string.noti_unblock_user));

									activityApi.unfollowMember(memberNo);

									markRead(activityId, position);

									StatLogger.logClick(NClicks.ACTIVITY_MY_BLOCK);
								}
							}).show();
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.common_no_connection), Toast.LENGTH_SHORT)
						 .show();
				}
			}
		};
	}

	private void markRead(long activityId, int position) {
		// The read event is sent even when position is outside the current list, for example after
		// rows were removed.
		notiReadManager.sendEarEvent(activityId, tabType);

		// Guards against a position that no longer exists in the shrunken list. The redraw
		// rebuilds the rows, so the row turns white.
		if (notis.size() > position) {
			notis.get(position).isRead = true;
			notifyDataSetChanged();
		}
	}
}
