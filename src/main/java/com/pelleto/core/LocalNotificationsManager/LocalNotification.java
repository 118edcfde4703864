/*
 * Receives the broadcast fired by an alarm from LocalNotificationsManager, clears every
 * notification this app shows, then posts one notification with the scheduled message that opens
 * Symbiont0, marked as a reminder launch.
 */
package com.pelleto.core.LocalNotificationsManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelleto.core.Common.Logger;
import com.lanmevik.simbiont.R;
import com.lanmevik.simbiont.Symbiont0;

public class LocalNotification extends BroadcastReceiver {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	      try {
	        String appName = context.getString(R.string.app_name);
	        // Both extras are set by LocalNotificationsManager.LocalNotificationSchedule; if the
	        // bundle is absent this throws and the catch below only logs it.
	        String message = intent.getExtras().getString(LocalNotificationsManager.MESSAGE_EXTRA);
	        int requestCode = intent.getExtras().getInt(LocalNotificationsManager.REQUEST_CODE_EXTRA);
	        
	        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

	        Logger.d("cancelAll");
	        notificationManager.cancelAll();	 
	        
	        Notification notifyDetails = new Notification(R.drawable.ic_notify, message, System.currentTimeMillis());
	        Intent launchIntent = new Intent(context, Symbiont0.class);
	        launchIntent.putExtra("StartFromLocalNotification", "LAUNCH_GAME_FROM_LOCAL_NOTIFICATION_REMINDER");
	        // The alarm's code keeps each reminder's launch intent distinct, and
	        // FLAG_CANCEL_CURRENT replaces an earlier one with the same code.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        notifyDetails.setLatestEventInfo(context, appName, message, contentIntent);    
	        // The sound repeats until the user reacts, and a tap removes the notification.
	        notifyDetails.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;	            
	        notificationManager.notify(requestCode, notifyDetails); 
	      }
	      catch(Exception ex)
	      {
	        Logger.e(ex);
	      }
	  }
}
