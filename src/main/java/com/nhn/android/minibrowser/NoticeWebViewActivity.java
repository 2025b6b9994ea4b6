/*
 * Screen that shows the intent's data URL in a MiniBrowserFragment. onCreate builds the fragment
 * from the intent and publishes this instance as currentActivity for CloseWebviewHandler.
 * onPostCreate loads the URL once the fragment is committed, and onDestroy clears the static
 * reference only if it still points here.
 */
package com.nhn.android.minibrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.nhn.android.lifecycle.BaseActivity;
import com.nhn.android.resources.R;

public class NoticeWebViewActivity extends BaseActivity implements View.OnClickListener {
	protected String url = "";
	protected MiniBrowserFragment fragment = null;

	/** The notice web view screen now open, for CloseWebviewHandler; null when none is. */
	private static NoticeWebViewActivity currentActivity = null;

	public static NoticeWebViewActivity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, which noteFragmentStateNotSaved calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		currentActivity = this;
		noteFragmentStateNotSaved();
	}

	protected void noteFragmentStateNotSaved() {

		setContentView(R.layout.naver_notice_webview_layout);

		Intent intent = getIntent();
		// The intent must carry data, or this line throws.
		url = intent.getData().toString();
		
		fragment = new MiniBrowserFragment();
		fragment.readIntentExtras(intent); // intent 값을 전달한다.
		// Assigned before any load, because the fragment's page callbacks use the bar without a
		// null check.
		fragment.progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.replace(R.id.web_holder, fragment);
		// The commit runs asynchronously, so the URL is loaded later in onPostCreate.
		transaction.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		fragment.loadUrl(url);
	}
	

	/***********************************************
	 * 
	 * key enevt 처리
	 * 
	 ***********************************************/
	@Override
	public void onBackPressed() {	
		// Result 1001 tells a back-press exit apart from the toolbar close, which returns 1000.
		setResult(1001);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key-up goes to the fragment only when it reports being in-app; otherwise
			// normal handling applies.
			if (fragment != null && fragment.isInAppBrowserActivity()) {
				fragment.handleBackPress();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the reference, so it is cleared only while it
		// still points to this one.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

}
