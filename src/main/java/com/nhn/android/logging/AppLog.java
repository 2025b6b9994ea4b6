/*
 * Static logging facade that forwards to a Logger, initially one that discards everything, and can
 * dump an exception's text and stack frames as info lines.
 */
package com.nhn.android.logging;

public class AppLog {
	private static Logger logger = new NullLogger();

	public static void debug(String tag, String msg) { logger.debug(tag, msg); }
	public static void info(String tag, String msg) { logger.info(tag, msg); }
	public static void error(String tag, String msg, Throwable tr) { logger.error(tag, msg, tr); }
	
	
	public static void logMessage(Exception ex) {
		ex.getMessage();
	}
	
	public static void logException(Exception ex) {
		// A null exception logs nothing.
		if(ex == null) { return; }
		
		info("Exception", ex.toString());
		
		StackTraceElement[] trace = ex.getStackTrace();
		for(int i = 0; i < trace.length; i++) {
			info("Exception", trace[i].toString());
		}
	}
}
