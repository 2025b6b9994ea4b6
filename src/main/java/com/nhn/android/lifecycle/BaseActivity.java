/*
 * Base activity that keeps a bounded history of resumed screen names and counts live instances and
 * resumed activities in static fields shared by every subclass. Lifecycle calls go to an optional
 * ListenerGroup, and ActivityHelper is told of creation, resume, hiding and destruction. The
 * hiding and destruction notices are posted to the decor view, so they run after the current
 * lifecycle callback returns. Back key releases reach the listeners first and then consumeBackKey,
 * while volume and menu keys trigger debug actions only when DebugTools.enabled. After state is
 * saved it sets stateSaved and reaches the framework fragment manager by reflection.
 */
package com.nhn.android.lifecycle;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nhn.android.device.ActivityHelper;
import com.nhn.android.device.DebugTools;
import com.nhn.android.device.DeviceInfo;
import com.nhn.android.device.PermissionManager;
import com.nhn.android.logging.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Stack;

/**
 * Activity 의 Lifecycle 구현 및 공통 화면 로직을 위해 구현된 Base 액티비티
 */
public class BaseActivity extends FragmentActivity {
	
	/**
	 * Most recent screen names, with the oldest at index 0; pushScreen caps it at 12 entries.
	 */
	public static final Stack<String> screenStack = new Stack<String>();
	
	// count of resume
	public static int resumeCount = 0;
	/**
	 * Number of created but not yet destroyed instances, raised in onCreate and lowered in
	 * onDestroy.
	 */
	protected static int instanceCount = 0;
	
	// set after onSaveInstanceState, cleared on resume/restore
	protected boolean stateSaved = false;
	
	protected boolean pending = false;
	
	// Activity Listener
	protected ListenerGroup listenerGroup = null;
	
	// keeps the last 12 screen names, skipping repeats of the top entry
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void pushScreen(final String name) {
    	// Null names and a name equal to the current top are ignored, so resuming the same screen
    	// twice leaves a single entry.
    	if(name == null || (!screenStack.isEmpty() && name.equals(screenStack.peek())) )
    		return;
    	
    	screenStack.push(name);
    	
    	if(screenStack.size() > 12) {
    		// Drops the oldest entry; for example, the 13th distinct push removes index 0 and
    		// leaves 12.
    		screenStack.remove(0);
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanceCount++;
		ActivityHelper.onActivityCreated(this, instanceCount, true);
	}
	
	// visible
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// Resuming means state may change again, so the saved flag is cleared before listeners
		// run.
		stateSaved = false;
		pushScreen(getClass().getSimpleName());
		resumeCount++;
		
		super.onResume();
		
		if(listenerGroup != null)
			listenerGroup.resume();
		
		ActivityHelper.onActivityResumed(getApplicationContext());
	}
	
	final Runnable releaseTask = new Runnable() {
		@Override
		public void run() {
			ActivityHelper.onActivityHidden(getApplicationContext());
			onBackgroundCleanup();
		}
	};
	
	final Runnable destroyTask = new Runnable() {
		@Override
		public void run() {
			ActivityHelper.onActivityDestroyed(getApplicationContext(), instanceCount);
		}
	};
	
	@Override
	protected void onPause() {
		resumeCount--;
		
		// The onPause condition is the exact negation of the onStop one, so each device posts
		// releaseTask from exactly one of the two callbacks: at pause on older engines, otherwise
		// at stop.
		if (!DeviceInfo.isNaverWebViewEngine() && !DeviceInfo.isLollipopMr1OrLater()) {
			getWindow().getDecorView().post(releaseTask);
		}
		
		super.onPause();
		
		if(listenerGroup != null)
			listenerGroup.pause();
	}
	
	// invisible
	@Override
	protected void onStop() {
		super.onStop();
		
		if (DeviceInfo.isNaverWebViewEngine() || DeviceInfo.isLollipopMr1OrLater()) {
			getWindow().getDecorView().post(releaseTask);
		}
	}
	
	protected void onBackgroundCleanup() {
		// Override this method
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(listenerGroup != null)
			listenerGroup.destroy();
		
		// destroyTask reads instanceCount when it runs, not when it is posted, so it sees this
		// decrement and any change made before it runs.
		instanceCount--;
		getWindow().getDecorView().post(destroyTask);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(listenerGroup != null)
			listenerGroup.onActivityResult(requestCode, resultCode, data);
	}
	
	// disable some backkey event - override the item to use
	protected boolean consumeBackKey() {
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The listeners' return value is ignored; only consumeBackKey decides whether the event
		// stops here.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			// call activitylister
			if(listenerGroup != null)
				listenerGroup.handleBackKey();
			
			// consume the event to the sub activity
            if(consumeBackKey())
                return true;
		}
		
		// An exception from the framework's key handling is printed and the key is reported as
		// handled.
		try {
			return super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	// capture screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			
			if (DebugTools.enabled) {
				DebugTools.onVolumeDown(getApplicationContext());
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			
			if (DebugTools.enabled) {
				try {
					// Get screenshot
					if(DebugTools.saveScreenshot(getWindow().getDecorView())){
						Toast.makeText(getApplicationContext(), "Screen shot just saved ...", Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			
			if (DebugTools.enabled) {
				Toast.makeText(getApplicationContext(), "C/S Reporting...", Toast.LENGTH_SHORT).show();
				DebugTools.sendReport(getApplicationContext());
			}
			
		}
		// Debug actions never consume the key, so the default handling still runs for every key.
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	stateSaved = true;
    	// Runs after super has saved the state, asking the framework fragment manager to treat its
    	// state as not saved.
    	noteFragmentStateNotSaved();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	stateSaved = false;
    }
    
    // Activity 의 mFragments 에 대해 reflection 으로 noteStateNotSaved() 를 호출한다.
    private void noteFragmentStateNotSaved() {
    	// Framework fragments exist only from Honeycomb on, so older releases have no field to
    	// reach.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
    	
    	try {
    		Class<?> clazz = this.getClass();
    		
    		// Walks up the superclasses to the one named Activity; if none matches, getSuperclass
    		// eventually returns null and the resulting exception ends in the catch below.
    		while(true){
    			clazz = clazz.getSuperclass();
    			if("Activity".equals(clazz.getSimpleName())){
    				break;
    			}
    		}
    		
    		Field fldFragment = clazz.getDeclaredField( "mFragments" );
    		fldFragment.setAccessible( true );
    		Object FM = fldFragment.get( this );
    		// getDeclaredMethod searches only the runtime class itself, so a method declared in a
    		// superclass throws NoSuchMethodException, which is logged below.
    		Method methodNoteFragmentState = FM.getClass().getDeclaredMethod( "noteStateNotSaved" );
    		methodNoteFragmentState.invoke( FM );
    		
    		AppLog.debug("DLOutState", "Successful call for noteStateNotSaved!!!");
    	} catch( Exception ex ) {
    		AppLog.error("DLOutState", "Exception on worka FM.noteStateNotSaved", ex);
    	}
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are also handed to PermissionManager after the framework's own handling.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
