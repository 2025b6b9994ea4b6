/*
 * Supplies lazily loaded bundled fonts and small TextView helpers for clickable colored spans and
 * link handling. The application instance is read when the class loads. Each typeface is created
 * from assets on first request and reused afterwards.
 */
package com.naver.android.pholar.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.common.ColorClickableSpan;

public class TextViewUtils {
	private static MainApplication appInstance = MainApplication.getInstance();
	private static Typeface boldTypeface;
	private static Typeface regularTypeface;
	private static Typeface notoTypeface;

	public static Typeface getBoldTypeface() {
		if (boldTypeface == null) {
			boldTypeface = Typeface.createFromAsset(appInstance.getAssets(),
					"fonts/NanumBarunGothicOTFBold.otf");
		}

		return boldTypeface;
	}
	
	public static Typeface getRegularTypeface() {
		if (regularTypeface == null) {
			regularTypeface = Typeface.createFromAsset(appInstance.getAssets(),
					"fonts/NanumBarunGothicOTF.otf");
		}

		return regularTypeface;
	}
	
	public static Typeface getNotoTypeface() {
		if (notoTypeface == null) {
			notoTypeface = Typeface.createFromAsset(appInstance.getAssets(),
					"fonts/notosans_regular.ttf");
		}

		return notoTypeface;
	}

    /**
     * Covers the whole text with one ColorClickableSpan. INCLUSIVE_EXCLUSIVE lets text inserted at
     * the start join the span, but not text added at the end.
     */
    public static SpannableString makeClickableSpan(CharSequence displayText,
                                                    View.OnClickListener clickListener, String color) {
        SpannableString spanString = new SpannableString(displayText);
        spanString.setSpan(new ColorClickableSpan(clickListener, color), 0,
            displayText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }

	/**
	 * Installs LinkMovementMethod, which makes clickable spans respond to touches, only when links
	 * are clickable and that method is not already set. Any other movement method is replaced in
	 * that case.
	 */
	public static void enableLinkMovement(TextView textView) {
		MovementMethod m = textView.getMovementMethod();
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			if (textView.getLinksClickable()) {
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
}
