/*
 * Schedules reminder alarms that deliver a message to the LocalNotification receiver after a
 * delay, and cancels them again. Each distinct message-and-delay pair gets a stable integer code,
 * held in memory and in shared preferences. That code is both the alarm's PendingIntent request
 * code and the posted notification's id. LocalNotificationUnscheduleAll walks every known code to
 * cancel pending alarms and shown notifications.
 */
package com.pelleto.core.LocalNotificationsManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelleto.core.Common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalNotificationsManager {
	public static final String MESSAGE_EXTRA = "message";
	public static final String REQUEST_CODE_EXTRA = "requestCode";
	
	Activity mActivity = null;
    
	/**
	 * The key is the message followed by the delay, so "Come back" with 3600 becomes "Come
	 * back3600".
	 */
	Map<String, Integer> messageCodeMap = new HashMap<String, Integer>();
	int codeCounter = 1;
	SharedPreferences mCodesPrefs = null;
	
	public LocalNotificationsManager(Activity activity) {
		InitJniBrige();
		mActivity = activity;
		// the codes outlive the process, so that unschedule-all still reaches the alarms set before a restart
		mCodesPrefs = activity.getSharedPreferences("LocalNotificationCodes", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : mCodesPrefs.getAll().entrySet()) {
			messageCodeMap.put(entry.getKey(), (Integer) entry.getValue());
			// The counter starts above every stored code, so a new pair never reuses one; with
			// stored codes 1 and 4 it starts at 5.
			codeCounter = Math.max(codeCounter, (Integer) entry.getValue() + 1);
		}
	}
	
	public void LocalNotificationSchedule(String message, int delay) {
		// The delay is in seconds: 60 sets the alarm one minute from now, in wall-clock time.
		long delayMiliseconds = delay * 1000L + System.currentTimeMillis();

		String uniqueNotificationIdString = message + delay;
		
		int uniqueNotificationIdInt;

		if (messageCodeMap.containsKey(uniqueNotificationIdString)) 
		{
			uniqueNotificationIdInt = messageCodeMap.get(uniqueNotificationIdString);
		} else {
			uniqueNotificationIdInt = codeCounter;
			messageCodeMap
					.put(uniqueNotificationIdString, uniqueNotificationIdInt);
			// commit writes synchronously, so the code is stored before the alarm is set.
			mCodesPrefs.edit().putInt(uniqueNotificationIdString, uniqueNotificationIdInt).commit();
			codeCounter++;
		}
		
		Logger.d("LocalNotificationSchedule: message "+message+"; code " + uniqueNotificationIdInt + "; delayMiliseconds " + delayMiliseconds);
		
		AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);		
	    final Intent intent = new Intent(mActivity, LocalNotification.class);
	    intent.putExtra(MESSAGE_EXTRA, message);
	    intent.putExtra(REQUEST_CODE_EXTRA, uniqueNotificationIdInt);
	    
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, uniqueNotificationIdInt, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    // Scheduling the same pair again replaces its earlier alarm instead of adding a second
	    // one.
	    am.cancel(pendingIntent);
	    am.set(AlarmManager.RTC_WAKEUP, delayMiliseconds, pendingIntent);
	}
	
	public void LocalNotificationUnscheduleAll() {
		Logger.d("LocalNotificationsUnscheduleAll inside!");
		
		AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);		
	    final Intent intent = new Intent(mActivity, LocalNotification.class);
	    NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

	    List<Integer> codes = new ArrayList<Integer>(messageCodeMap.values());
	    for(Integer code : codes) {
	    	Logger.d("LocalNotificationsUnscheduleAll: code "+code);
		    // This intent carries no extras, but PendingIntent matching ignores extras, so the
		    // same receiver and code reach the alarm set in LocalNotificationSchedule.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    am.cancel(pendingIntent);
		    notificationManager.cancel(code);
	    }
	}
	
	/***** JNI bridge ******/
	public native void InitJniBrige();		
}
