/*
 * Wraps android.util.Log so that all debug, warning and error output passes through one static
 * switch, m_logEnabled. The switch starts false, so nothing reaches the log until
 * setLogEnabled(true) is called.
 */
package com.pelleto.core.Common;

import android.util.Log;

public class Logger {
	static final String TAG = "Symbiont1";
	static boolean m_logEnabled = false ;
	
	public static void setLogEnabled(boolean enabled)
	{
		m_logEnabled = enabled;
	}
	
	/**
	 * The overloads that take no tag write under TAG.
	 */
	public static void d(String message) {
		if (m_logEnabled) 
			Log.d(TAG, message);
	}

	public static void d(String tag, String message) {
		if (m_logEnabled) 
			Log.d(tag, message);
	}
	
	public static void e(String tag, String message) {
		if (m_logEnabled) 
			Log.e(tag, message);
	}
	
	public static void w(String tag, String message) {
		if (m_logEnabled) 
			Log.w(tag, message);
	}
	
	
	public static void e(String message) {
		if (m_logEnabled) 
			Log.d(TAG, message);
	}
	
	/**
	 * If the exception has no message, the text logged starts with "null".
	 */
	public static void e(Exception ex)
	{
		if (m_logEnabled) 
			Log.e(TAG, ex.getMessage() + " " + ex.getStackTrace());
	}
	
	public static void e(String tag, Exception ex)
	{
		if (m_logEnabled) 
			Log.e(tag, ex.getMessage() + " " + ex.getStackTrace());
	}
	
}
