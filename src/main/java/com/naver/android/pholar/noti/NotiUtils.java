/*
 * Helpers for clickable notification text, plus the two process-wide new-item flags that
 * NotiController sets from the server and NotiFragment clears once a page is viewed.
 */
package com.naver.android.pholar.noti;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.noti.span.LinkSpan;

public class NotiUtils {

    public static boolean hasNewMy = false;
    public static boolean hasNewFollow = false;

    public static void enableLinkMovement(TextView textView) {
        MovementMethod movementMethod = textView.getMovementMethod();
        // Leaves an existing LinkMovementMethod in place and does nothing when the view's links
        // are not clickable.
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 클릭 이벤트가 설정된 텍스트 생성
     */
    public static SpannableString createLinkText(CharSequence input, View.OnClickListener onClickListener, String textHighLightColor) {
        SpannableString spannable = new SpannableString(input);
        // The span covers the whole input. With INCLUSIVE_EXCLUSIVE, text inserted at the start
        // joins the span, while text appended at the end stays outside it.
        spannable.setSpan(new LinkSpan(onClickListener, textHighLightColor), 0, input.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
