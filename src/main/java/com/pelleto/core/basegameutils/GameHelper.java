/*
 * Wraps one GoogleApiClient for an activity and turns its callbacks into sign-in succeeded, failed
 * or cancelled on a GameHelperListener. setup must run before the lifecycle methods, since it
 * creates the client they use. onStart connects when mConnectOnStart is set and CLIENT_GAMES is
 * requested, onStop disconnects, and the activity forwards onActivityResult so a resolution ending
 * in RESULT_OK can retry.
 */
package com.pelleto.core.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelleto.core.Common.Logger;

// Signs the player in to Google Play Games: connects the API client and resolves a failed
// connection once through the screen that Play services offers for it.
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();

		void onSignInCancelled();
	}

	/**
	 * A bit flag tested against clientsToUse; e.g. 0x01 lets onStart connect, 0 never does.
	 */
	public static final int CLIENT_GAMES = 0x01;
	static final int RC_RESOLVE = 9001;

	Activity mActivity;
	int mRequestedClients;
	GoogleApiClient mGoogleApiClient;
	GameHelperListener mListener;
	boolean mDebugLog = false;
	boolean mConnectOnStart = true;
	// a failure was already sent to its resolution in this sign-in
	boolean mResolutionTried = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	void debugLog(String message) {
		if (mDebugLog)
			Logger.d("GameHelper", message);
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public void onStart(Activity act) {
		// Takes the current activity so a later resolution screen opens from it.
		mActivity = act;
		if (mConnectOnStart && (mRequestedClients & CLIENT_GAMES) != 0)
			connect();
	}

	public void onStop() {
		disconnect();
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		// Only this reset allows a new resolution, so a connect from onStart after one was tried
		// fails straight to onSignInFailed.
		mResolutionTried = false;
		connect();
	}

	void connect() {
		debugLog("Connecting client.");
		mGoogleApiClient.connect();
	}

	public void disconnect() {
		if (mGoogleApiClient.isConnected()) {
			debugLog("Disconnecting client.");
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected: connected!");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed, error " + result.getErrorCode());
		// One resolution per sign-in: e.g. a first failure with a resolution opens its screen, and
		// a second failure in the same attempt goes to onSignInFailed.
		if (!result.hasResolution() || mResolutionTried) {
			mListener.onSignInFailed();
			return;
		}
		mResolutionTried = true;
		result.startResolutionForResult(mActivity, RC_RESOLVE);
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("onActivityResult: resolution result " + responseCode);
		// Reconnects with mResolutionTried still true, so if this connect fails too the listener
		// hears onSignInFailed.
		if (responseCode == Activity.RESULT_OK)
			connect();
		else
			mListener.onSignInCancelled();
	}
}
