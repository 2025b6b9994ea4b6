/*
 * Process-wide singleton that shares engine timers among registered web views: a request while not
 * running resumes them through the requesting client, and removing the last client while running
 * pauses them through that client. Trace: request A gives refCount 1 and resumes; request B gives
 * 2 with no call; remove A keeps running; remove B pauses and leaves refCount 0.
 */
package com.nhn.webkit;

import java.util.Vector;

public class WebViewTimers {

	enum Status {
		NONE, RUNNING, PAUSED
	}

	public enum TimerStatus {
		None, Controlled
	}

	static WebViewTimers instance = null;

	int refCount = 0;
	Vector<NaverWebView> timerClients = new Vector<NaverWebView>();
	Status status = Status.NONE;
	public static TimerStatus defaultStatus = TimerStatus.None;
	boolean initialized = false;
	NaverWebView controller = null;

	public static WebViewTimers getInstance() {
		if (instance == null) {
			instance = new WebViewTimers();
			instance.initialized = false;
		}

		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void addTimerClient(NaverWebView timerClient) {
		refCount++;
		timerClients.add(timerClient);
	}

	/**
	 * start timers
	 */
	public int requestTimers(NaverWebView timerClient) {

		// Vector.contains uses equals, so repeated requests from one client are counted once.
		if (!timerClients.contains(timerClient))
			addTimerClient(timerClient);

		if (timerClients.size() == 0)
			return 0;

		if (status == Status.NONE || status == Status.PAUSED) {
			if (timerClient == null)
				timerClient = timerClients.lastElement();

			status = Status.RUNNING;
			timerClient.resumeTimers();
		}

		return refCount;
	}

	public int getTimerCount(NaverWebView timerClient) {

		if (timerClients.size() == 0)
			return 0;

		return refCount;

	}

	public void setController(NaverWebView controller) {
		this.controller = controller;
	}

	public void removeTimerClient(NaverWebView timerClient) {
		timerClients.removeElement(timerClient);
		if (status == Status.RUNNING) {
			if (timerClients.size() == 0) {
				// The removed client is the one used to pause, so it must still be usable when it
				// is removed.
				timerClient.pauseTimers();
				status = Status.PAUSED;
			}
		}
		refCount--;
	}
}
