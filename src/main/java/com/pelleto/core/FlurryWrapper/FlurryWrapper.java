/*
 * Forwards analytics calls to the Flurry SDK for one activity and writes a debug log line for each
 * call first. The constructor sets up the native bridge and keeps the activity, which is passed to
 * Flurry when a session starts and ends. AnalyticsStartSession initialises the agent and opens a
 * session with the same key, and onStop ends that session.
 */
package com.pelleto.core.FlurryWrapper;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.pelleto.core.Common.Logger;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper {
	Activity mActivity;
	
	public FlurryWrapper(Activity activity){
		InitJniBrige();
		mActivity = activity;
	}

	public native void InitJniBrige();
	
	public void onStart(){
        
    }
	
	/**
	 * Any exception from ending the session is caught and dropped, so onStop never throws.
	 */
	public void onStop() {
        try {
        	FlurryAgent.onEndSession(mActivity);
		} 
        catch (Exception e) {
		}
    }
	
	public void AnalyticsSetAppVersion(String version){
		Logger.d("AnalyticsSetAppVersion: " + version);
		FlurryAgent.setVersionName(version);
    }
	
	public void AnalyticsSetUserId(String userId){
		Logger.d("AnalyticsSetUserId: " + userId);
        FlurryAgent.setUserId(userId);
	}
    
	public void AnalyticsStartSession(String flurryKey){
		Logger.d("AnalyticsStartSession wowow: " + flurryKey);
		// The agent is initialised before the session is opened, and both calls use the same key.
		FlurryAgent.init(mActivity, flurryKey);
		FlurryAgent.onStartSession(mActivity, flurryKey);
		Logger.d("AnalyticsStartSession2: " + flurryKey);
    }
  
    public void AnalyticsEventSend(String flurryEvent){
    	Logger.d("AnalyticsEventSend: " + flurryEvent);
    	FlurryAgent.logEvent(flurryEvent);
    }
    
    @SuppressWarnings("unchecked")
	public void AnalyticsEventSendWithParams(String flurryEvent, Object params){
    	Logger.d("AnalyticsEventSendWithParams: " + flurryEvent);
    	
    	if (params instanceof HashMap<?,?>) {
    		
    		Map<String, String> paramsMap = (Map<String, String>) params;
    		 
    		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
    		    String key = entry.getKey();
    		    String value = entry.getValue();
    		    
    		    Logger.d("key: " + key + " value: " + value);
    		}
    		
    		FlurryAgent.logEvent(flurryEvent, paramsMap);
		}
    	else
    	{
    		Logger.e("params NOT instanceof HashMap!");
    	}
		
    }
}
