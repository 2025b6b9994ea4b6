/*
 * Fans activity callbacks out to a list of listeners, using each listener's StateFlag to avoid
 * repeated calls: code 2 is set on resume, 3 after pause, 5 after destroy.
 */
package com.nhn.android.lifecycle;

import android.content.Intent;

import java.util.Vector;

public class ListenerGroup implements ActivityListener {
	StateFlag state;
	protected Vector<ActivityListener> listeners;

	@Override
	public void resume() {
		
		for( ActivityListener listener : listeners ){
			if(listener==null)
				continue;
			
			// A listener already at state 2 is not resumed again, so two resumes in a row call it
			// once.
			if(!listener.getState().hasValue(2)){
				listener.getState().setValue(2);
				listener.resume();
			}
		}

	}

	@Override
	public void pause() {

		for( ActivityListener listener : listeners ){
			if(listener.getState().hasValue(2)){
				listener.pause();
				listener.getState().setValue(3);
			}
		}
	}

	@Override
	public boolean handleBackKey() {
		
		for( ActivityListener listener : listeners ){
			// The first listener that handles the key ends the loop; later listeners are not
			// asked.
			if(listener.handleBackKey())
				return true;
		}
		
		return false;
	}

	@Override
	public void destroy() {
		
		if(listeners!=null){
			for( ActivityListener listener : listeners ){
				listener.destroy();
				listener.getState().setValue(5);
			}
		}

		if(listeners!=null)
			listeners.clear();

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		for( ActivityListener listener : listeners ){
			listener.onActivityResult(requestCode, resultCode, data);
		}

		// Always reports unhandled, whatever the listeners return.
		return false;
	}

	@Override
	public StateFlag getState() {
		return state;
	}

}
