/*
 * Creates and shows a dialog styled with CustomProgressDialog whose only content is a ProgressBar.
 */
package com.naver.android.pholar.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.naver.android.pholar.R;

public class ProgressDialog2 extends Dialog {

	public static ProgressDialog2 show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		// Delegates with no cancel listener.
		return ProgressDialog2
				.show(context, title, message, indeterminate, cancelable, null);
	}

	public static ProgressDialog2 show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog2 dialog = null;
		// Any exception while building or showing is swallowed, so the result is null when
		// construction fails, or may be a dialog that was never shown.
		try {
			dialog = new ProgressDialog2(context);
			dialog.setTitle(title);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(cancelListener);
			dialog.addContentView(new ProgressBar(context),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
		} catch (Exception e) {

		}
		return dialog;
	}

	public ProgressDialog2(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

}
