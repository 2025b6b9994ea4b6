/*
 * Builds and posts status-bar notifications for incoming push messages described by NpushModel.
 * showNotification may first fetch a large icon with Glide, using the model's iconInfo.
 * postNotification then builds the notification with a PendingIntent that starts PholarPushService
 * with the model and the notification id. applyAlertSettings picks sound and vibration from the
 * ringer mode and NpushPrefs. Two static counters give each notification and each PendingIntent
 * its own id. On Android O and later, createChannel must already have registered the "default"
 * channel used here.
 */
package com.naver.android.pholar.npush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.ScreenUtils;

import org.apache.commons.lang3.StringUtils;

public class NpushNotifier {

    /**
     * Its current value becomes both the notiId extra and the id passed to notify, so the service
     * can later cancel that same notification.
     */
    private static int notificationId = 2000;
    /**
     * A new request code for each PendingIntent keeps FLAG_CANCEL_CURRENT from cancelling the
     * intent of an earlier notification that is still shown.
     */
    private static int pendingRequestCode = 1000;
    private static MainApplication appContext = MainApplication.getInstance();
    private static NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Both arrays are indexed by ScreenUtils.getDensityBucket(), so the bucket must be 0 to 6. The
     * last two entries in each array are equal.
     */
    private static final String iconSizeNames[] = {"origin", "fn48_48", "fn72_72", "fn96_96", "fn144_144", "fn192_192", "fn192_192"};
    private static final String roundIconSizeNames[] = {"origin", "round48_40", "round72_60", "round96_80", "round144_120", "round192_160", "round192_160"};

    public static void showNotification(final NpushModel model) {

        String info = model.iconInfo;

        if (StringUtils.isBlank(info)) {
            postNotification(model, null);
            return;
        } else {
            // iconInfo has the form "<type>|<url>". Anything that does not split into exactly two
            // parts, or whose URL SchemeRouter does not support, gets a notification without an
            // icon.
            String[] splits = info.split("\\|");
            if (splits.length != 2 || !SchemeRouter.isSupportedUrl(splits[1])) {
                postNotification(model, null);
                return;
            }

            String url;
            // "s", in any case, picks the square size names. Every other type falls through to the
            // round sizes.
            if ("s".equals(splits[0].toLowerCase())) {
                // URLs containing the thumbnail host substring get the size appended with "&" plus
                // a service parameter. Other URLs start a query with "?".
                if (StringUtils.isNotBlank(splits[1]) && splits[1].contains("dthumb.phinf.naver")) {
                    url = splits[1] + "&type=" + iconSizeNames[ScreenUtils.getDensityBucket()] + "&service=pholar";
                } else {
                    url = splits[1] + "?type=" + iconSizeNames[ScreenUtils.getDensityBucket()];
                }
            } else {  // round type
                url = splits[1] + "?type=" + roundIconSizeNames[ScreenUtils.getDensityBucket()];
            }

            try {
                // preload() fetches the bitmap without a view. A failed load still posts the
                // notification without an icon, while a ready but null bitmap posts nothing.
                // Returning false leaves Glide's default handling in place.
                Glide.with(appContext).load(ServerHostRewriter.rewriteImageUrl(url)).asBitmap().listener(new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object url, Target target, boolean b) {
                        return handleFailure(e, (String) url, target, b);
                    }

                    @Override
                    public boolean onResourceReady(Object o, Object s2, Target target, boolean b, boolean b1) {
                        return handleReady((Bitmap) o, (String) s2, target, b, b1);
                    }

                    public boolean handleFailure(Exception e, String uri, Target<Bitmap> view, boolean isFirst) {

                        postNotification(model, null);
                        return false;
                    }

                    public boolean handleReady(final Bitmap bitmap, String url, Target<Bitmap> view, boolean isFirst, boolean isFromMemoryCache) {

                        if (bitmap != null) {
                            postNotification(model, bitmap);
                        }
                        return false;
                    }
                }).preload();
            } catch (Exception e) {
                // dummy
            }
        }
    }

    private static void postNotification(NpushModel model, Bitmap iconImage) {

        // The service reads the model and id back under the same three keys: "key", "value" and
        // "notiId".
        Intent startServiceIntent = new Intent(appContext, PholarPushService.class);
        startServiceIntent.putExtra("key", "messageFromNotibar");
        startServiceIntent.putExtra("value", model);
        startServiceIntent.putExtra("notiId", "" + notificationId);
        PendingIntent pendingIntent = PendingIntent.getService(appContext, pendingRequestCode++, startServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String noti_contents = model.content;
        Bitmap largeIcon = iconImage;

        // Only pre-Lollipop devices fall back to the launcher icon. On newer versions a missing
        // icon leaves the large icon unset.
        if (iconImage == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_pholar);
        }

        Notification notification = new NotificationCompat.Builder(appContext, "default")
                .setTicker("PHOLAR")
                .setSmallIcon(R.drawable.ic_pholar_noti_small)
                .setContentTitle("PHOLAR")
                .setContentText(noti_contents)
                .setContentIntent(pendingIntent)
                    .setLargeIcon(largeIcon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        notification.number = 0;

        // Auto-cancel removes the notification once it is tapped. The LED blinks green, 1000 ms on
        // and 500 ms off.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 500;
        notification.ledARGB = 0xff00ff00;

        notification.when = System.currentTimeMillis();

        // Runs after build() so its sound and vibration values replace whatever the builder set.
        applyAlertSettings(notification);

        try {
            // Post-increment means the first notification uses id 2000 and the next one 2001. A
            // failing notify is logged, and the id is still used up.
            notificationManager.notify(notificationId++, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 소리/진동을 직접 발생하지 않고 Notification에 설정하도록 처리
    private static void applyAlertSettings(Notification notification) {
        // Sound starts cleared, so only normal ringer mode with soundYn "Y" sets it. Silent mode
        // gets neither sound nor vibration.
        notification.sound = null;
        final AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                if ("Y".equals(NpushPrefs.getVibrateYn())) {
                    // The pattern starts at once, vibrates 100 ms, pauses 200 ms, then vibrates
                    // 300 ms.
                    notification.vibrate = new long[]{0, 100, 200, 300};
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if ("Y".equals(NpushPrefs.getSoundYn())) {
                    notification.sound = Uri.parse("android.resource://com.naver.android.pholar/2131558402");
                }
                if ("Y".equals(NpushPrefs.getVibrateYn())) {
                    notification.vibrate = new long[]{0, 100, 200, 300};
                }
                break;
            default:
                break;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    public static void cancelNotification(int notiId) {
        notificationManager.cancel(notiId);
    }

    /**
     * On Android O and later this must run before any posting, because postNotification targets
     * the "default" channel. Older versions have no channels.
     */
    public static void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        CharSequence name = "pholar";
        NotificationChannel channel = new NotificationChannel("default", name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }
}
