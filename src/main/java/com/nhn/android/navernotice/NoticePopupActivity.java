/*
 * Shows a notice page in the mini browser fragment with JavaScript turned off. Launch options come
 * from the intent extras mode, seq, closeOption and eventtype. In mode 2 it wires a toolbar close
 * button and, for event notices, a promotion control. The close option sets the layout and clicks:
 * null or "0" hides the notice with no end, a number hides it for that many days, and "NULL" or
 * empty offers only close. Each close path, back included, posts message 0 to NoticeManager's
 * handler. Link clicks, new windows and external schemes go to NoticeManager's launcher and popup
 * listener when those are set.
 */
package com.nhn.android.navernotice;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.notice.resource.IdResources;
import com.nhn.android.notice.resource.StringResources;
import com.nhn.android.minibrowser.MiniBrowserFragment;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.WebSettingsEx;

/**
 * Fragment showing a notice popup in a web view
 */
public class NoticePopupActivity extends MiniBrowserFragment {

	/**
	 * Taken from the eventtype extra; when false, no toolbar text is changed and no click is
	 * bound.
	 */
	public boolean eventType;
	public String closeOption2;
	private Button closeButton = null;
	private Button promotionButton = null;

	private TextView promotionText;
    private int noticeSeq;

    /**
     * Posted by scheduleFinish; sends a message with what 0 to the handler NoticeManager exposes.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            final NoticeManager manager = NoticeManager.getInstance();
            Handler handler = manager.getHandler();
            Message msg = Message.obtain(handler, 0);
            handler.sendMessage(msg);            
        }
    };

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        mode = intent.getIntExtra("mode", 0);
        // -1 when the seq extra is absent, and hideNoticeForDays would then store under key "-1".
        noticeSeq = intent.getIntExtra("seq", -1);
		closeOption2 = intent.getStringExtra("closeOption");
		eventType = intent.getBooleanExtra("eventtype", false);
	}

	@Override
	public void onWebViewAttached(ViewGroup container, NaverWebView webView) {
        super.onWebViewAttached(container, webView);

        WebSettingsEx webSettings = webView.getSettingsEx();

        if(NoticeManager.deviceId != null){
            // The device id is appended to the existing user agent after a space.
            webSettings.setUserAgent(webSettings.getUserAgent() + " "+NoticeManager.deviceId);
        }
           
        
        webSettings.setJavaScriptEnabled(false);

        // Toolbar controls are bound only in mode 2.
        if(mode == 2){
            bindViews();
        }
	}

	@Override
	public View createFooter(View mainView) {
		// Mode 0 keeps the parent's footer; mode 2 and any other mode get none.
		if(mode == 0){
			return super.createFooter(mainView);
		}else if(mode == 2){
			return null;
		}
		return null;
	}

	/**
	 * promotionText and promotionButton are looked up with the same id, so both refer to one view.
	 * Each branch calls the same two methods, which touch different properties, so the call order
	 * does not change the result.
	 */
	public void bindViews() {
		promotionText = (TextView) toolbar.findViewById(IdResources.notice_promotion_text);
		closeButton = (Button) toolbar.findViewById(IdResources.notice_close);
		promotionButton = (Button) toolbar.findViewById(IdResources.notice_promotion_text);
		if(closeOption2==null) {
			updateCloseButton(eventType, closeOption2);
			bindButtons(eventType, closeOption2);
		}else if(closeOption2.equals("NULL")||"".equals(closeOption2)){
			bindButtons(eventType,closeOption2);
			updateCloseButton(eventType, closeOption2);
		} else if(closeOption2.equals("0")	){
			updateCloseButton(eventType, closeOption2);
			bindButtons(eventType, closeOption2);
		}else{
			updateCloseButton(eventType, closeOption2);
			bindButtons(eventType, closeOption2);
		}
	}

    @Override
    public boolean shouldOverrideUrl(NaverWebView view, String url) {
        final NoticeManager manager = NoticeManager.getInstance();
        NoticeManager.NoticeLauncher launcher = manager.launcher;
		// With a launcher set, its return value alone decides whether the web view handles the
		// URL.
		if(launcher != null){
			return launcher.launch(url, getActivity());        
		}

		return super.shouldOverrideUrl(view, url);
	}

    private void scheduleFinish(){
        // new Handler() binds to the calling thread's looper, so the message is sent only after
        // the current click or back handling returns.
        Handler h = new Handler();
        h.post(finishRunnable);
    }

	/**
	 * Only for event notices. Null or "0" shows the don't-show-again text and right-aligns close.
	 * "NULL" or empty hides the text and centres close. Any other value is formatted into the
	 * promotion string, so "3" becomes that text with 3 filled in.
	 */
	private void updateCloseButton(boolean eventType, String closeOption) {
		if(eventType){
			if(closeOption==null){
				promotionText.setText(StringResources.notice_dont_show_agin_text);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, IdResources.notice_close);
			}else if(closeOption.equals("NULL")||"".equals(closeOption)){
				promotionText.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, IdResources.notice_close);
				closeButton.setLayoutParams(layoutParams);
			} else if(closeOption.equals("0")	){
				promotionText.setText(StringResources.notice_dont_show_agin_text);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, IdResources.notice_close);
			}else{
				promotionText.setText(String.format(getResources().getString(StringResources.notice_promotion_text, closeOption)));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, IdResources.notice_close);
			}	
		}
	}
	
	/**
	 * For "NULL" or empty only close is wired; in every other case both controls are.
	 */
	private void bindButtons(boolean eventType, String closeOption) {
		if(eventType){
			if(closeOption==null){
				bindPromotionClick(closeOption);
				bindCloseClick(closeOption);
			}else if(closeOption.equals("NULL")||"".equals(closeOption)){
				bindCloseClick(closeOption);
			} else if(closeOption.equals("0")	){
				bindPromotionClick(closeOption);
				bindCloseClick(closeOption);
			}else{
				bindPromotionClick(closeOption);
				bindCloseClick(closeOption);
			}	
		}
	}
	
	/**
	 * Null or "0" hides with no end (-1) and logs evt.never. Any other value must be a decimal day
	 * count: "3" hides for three days and logs evt.00day. Non-numeric text makes parseInt throw
	 * before close runs.
	 */
	private void bindPromotionClick(final String closeOption){
		promotionButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean zero = false;
				if(closeOption==null || "0".equals(closeOption)){
					zero = true;	
				}
				// The hide time is stored before close, so it is written even though the activity
				// finishes.
				NoticeHelper.hideNoticeForDays(getActivity(), noticeSeq, zero?-1:Integer.parseInt(closeOption));
				close();
				if(zero){
					NoticeLogger.log("evt.never");
				}else{
					NoticeLogger.log("evt.00day");
				}
			}
		});
	}
	
	private void bindCloseClick(final String closeOption){
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Close alone never stores a hide time; only the log label depends on the option.
				close();
				if(closeOption!=null && (closeOption.equals("NULL")||"".equals(closeOption))){
					NoticeLogger.log("evt.X");
				}else if(closeOption==null || "0".equals(closeOption)){
					NoticeLogger.log("evt.neverX");
				}else{
					NoticeLogger.log("evt.00dayX");
				}
			}
		});
	}

    public void close() {
        // The posted message runs after finish() has been requested.
        scheduleFinish();
        getActivity().finish();
    }

    @Override
    public boolean handleBackPress() {
        // Back also notifies the manager before default back handling.
        scheduleFinish();
        return super.handleBackPress();
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(webView != null){
			webView.requestLayout();
		}
    }

	@Override
	public boolean shouldOverrideNewWindow(String url, boolean usePost, boolean byJavascript) {
        final NoticeManager manager = NoticeManager.getInstance();
        NoticeManager.PopupListener listener = manager.popupListener;
        if(listener != null){
            // A listener takes over new windows entirely; the page does not open one.
            listener.onNewWindow();
            return true;
        }
		return super.shouldOverrideNewWindow(url, usePost, byJavascript);
	}

    @Override
    public boolean isExternalScheme(String url) {
        final NoticeManager manager = NoticeManager.getInstance();
        NoticeManager.PopupListener listener = manager.popupListener;
        if(listener != null){
            // A listener takes over external schemes entirely and reports them as handled.
            listener.onExternalScheme();
            return true;
        }
        return super.isExternalScheme(url);
    }
}
