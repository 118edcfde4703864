package com.pelleto.core.LocalNotificationsManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelleto.core.Common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalNotificationsManager {
	public static final String MESSAGE_EXTRA = "message";
	public static final String REQUEST_CODE_EXTRA = "requestCode";
	
	Activity mActivity = null;
    
	Map<String, Integer> messageCodeMap = new HashMap<String, Integer>();
	int codeCounter = 1;
	
	public LocalNotificationsManager(Activity activity) {
		InitJniBrige();
		mActivity = activity;
	}
	
	public void LocalNotificationSchedule(String message, int delay) {
		long delayMiliseconds = delay * 1000L + System.currentTimeMillis();

		String uniqueNotificationIdString = message;

		uniqueNotificationIdString = new StringBuilder()
				.append(uniqueNotificationIdString).append(delay).toString();
		
		int uniqueNotificationIdInt;

		if (messageCodeMap.containsKey(uniqueNotificationIdString)) 
		{
			uniqueNotificationIdInt = messageCodeMap.get(uniqueNotificationIdString);
		} else {
			uniqueNotificationIdInt = codeCounter;
			messageCodeMap
					.put(uniqueNotificationIdString, uniqueNotificationIdInt);
			codeCounter++;
		}
		
		Logger.d("LocalNotificationSchedule: message "+message+"; code " + uniqueNotificationIdInt + "; delayMiliseconds " + delayMiliseconds);
		
		AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);		
	    final Intent intent = new Intent(mActivity, LocalNotification.class);
	    intent.putExtra(MESSAGE_EXTRA, message);
	    intent.putExtra(REQUEST_CODE_EXTRA, uniqueNotificationIdInt);
	    
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, uniqueNotificationIdInt, intent, PendingIntent.FLAG_CANCEL_CURRENT);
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
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    am.cancel(pendingIntent);
		    notificationManager.cancel(code);
	    }
	}
	
	/***** JNI bridge ******/
	public native void InitJniBrige();		
}
