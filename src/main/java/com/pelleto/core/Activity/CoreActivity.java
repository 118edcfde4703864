/*
 * Hosts a Cocos2d-x game and connects its native code to Android and to third-party SDKs. onCreate
 * registers the JNI bridge, then sets up Flurry, local notifications, Google Play Games through
 * GameHelper, Unity Ads and Chartboost, and the lifecycle methods forward start, stop, resume,
 * pause and destroy events to the helpers that need them. Native code calls the public methods to
 * share, send mail, open the store or a browser, read version, language and connectivity, post
 * scores and show ads. Results come back asynchronously through the native methods declared at the
 * top. Sharing and mail copy files into a public Downloads folder before handing file URIs to
 * other apps, and leaderboard loading builds one semicolon-separated string in the shared
 * bigResult field across two chained callbacks.
 */
package com.pelleto.core.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.WindowManager;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;
import com.pelleto.core.InAppManager.InAppManager;
import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;
import com.pelleto.core.basegameutils.GameHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Acts as the GameHelper sign-in listener, as the callback for immediate score submissions and as
 * the Unity Ads listener, so those SDKs report straight back into this activity.
 */
public class CoreActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener, ResultCallback<Leaderboards.SubmitScoreResult>, IUnityAdsListener{
    
    // JNI
    public native void InitJniBrige();
    /**
     * Called with 1 when an interstitial is closed and when a rewarded video is clicked or
     * completed, and with 0 when a rewarded video is dismissed.
     */
    public native void ChartboostRewardNative(int reward);
    /**
     * Receives 1 only when a Unity Ads video finishes with the COMPLETED state, and 0 for any
     * other finish state or for an ad error.
     */
    public native void UnityAdsRewardNative(int reward);
    /**
     * Receives 1 from onSignInSucceeded and 0 from onSignInFailed; a cancelled sign-in makes no
     * call here and only records a preference.
     */
    public native void GameCenterAuthCallback(int didSucceed);
    /**
     * Fed from onResult with the status, the leaderboard ID and the all-time raw score cast to
     * int, or with false, "zero" and 0 when the result, its status or its score data is missing.
     */
    public native void GoogleGamesScorePosted(boolean didSucceed, String leaderboardID, int score);
    /**
     * Receives either the assembled bigResult string or an empty string when either leaderboard
     * request fails.
     */
    public native void GoogleGamesLeaderboardScoresGot(String scores);
    
    /**
     * Created in onCreate and used by every Google Play Games method below, so those methods must
     * not run before onCreate.
     */
    private GameHelper mGameHelper;
    private FlurryWrapper mFlurryWrapper;
    /**
     * Stays null until native code calls InAppInitialize, which is why onActivityResult and
     * onDestroy check it before forwarding.
     */
    private InAppManager mInAppManager = null;
    private LocalNotificationsManager mLocalNotificationsManager;
    /**
     * Set only in onCreateView; MultitouchGet and MultitouchSet dereference it and need the view
     * to exist first.
     */
    private Cocos2dxGLSurfaceView mSurfaceView;

    static {
        // Runs once when the class loads, so logging is on before any instance method logs.
        Logger.setLogEnabled(true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window the superclass
        // creates.
        setTheme(com.lanmevik.simbiont.R.style.splashScreenTheme);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // PrintKeyHash only logs; InitJniBrige comes before the SDK setup below, so it runs before
        // any of their callbacks can call the native methods.
        PrintKeyHash();
        InitJniBrige();

        mFlurryWrapper = new FlurryWrapper(this);
        
        mLocalNotificationsManager = new LocalNotificationsManager(this);
        
        // GameHelper is built for the games client only and gets this activity as its listener, so
        // sign-in results arrive in the onSignIn callbacks.
        mGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        mGameHelper.setup(this);
        mGameHelper.enableDebugLog(true);
        // The gcGPSDeclined preferences file is shared with onSignInSucceeded and
        // onSignInCancelled, which keep its ConnectionDeclined flag.
        SharedPreferences prefs = getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
        // With connect-on-start off, onStart does not sign the player in on its own, and signing
        // in is left to GoogleGamesAuthenticate.
        mGameHelper.setConnectOnStart(false);
        SharedPreferences.Editor editor = prefs.edit();
        // FirstTimeLaunched is written as false on every creation, not only on the first launch.
        editor.putBoolean("FirstTimeLaunched", false);
        // commit writes synchronously, so the value is on disk before setup continues.
        editor.commit();
        
        // Unity Ads is initialized only on supported devices, with this activity as the listener
        // for the ready, start, finish and error events.
        if (UnityAds.isSupported()){
            UnityAds.initialize(this, "YOUR_UNITY_ADS_GAME_ID", this);        
        }
        
        // Each Chartboost call is wrapped so that an SDK exception is logged and does not abort
        // activity creation; the delegate field is already set by its field initializer at this
        // point.
        try{
            Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.onCreate(this);
            Chartboost.setDelegate(delegate);
        }catch(Exception e){
            Logger.e(e);
        }
        Logger.d("Gem Craft Adventure onCreate end");
    }
    
    // in app billing
    
    public void InAppInitialize(){
        // Each call builds a new InAppManager with the public key from GameConfig; billing results
        // reach it only after this call.
        Logger.d("InAppInitialize");
        mInAppManager = new InAppManager(this, GameConfig.getBase64EncodedPublicKey());
    }
    
    /**
     * Logs a Base64 SHA digest of each signing certificate of this app's package; any failure,
     * such as a missing package, is only logged.
     */
    private void PrintKeyHash()
    {
            try
            {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures)
                    {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        Logger.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                    }
                }
                catch (Exception e){Logger.e(e);}
        }
    
	@Override
	protected void onStart(){
		super.onStart();
        // Flurry and GameHelper receive the start event after the superclass, and Chartboost's
        // call is guarded so that its failure cannot stop the others.
        mFlurryWrapper.onStart();
        mGameHelper.onStart(this);
        
        try{
            Chartboost.onStart(this);
        }catch(Exception e){
            Logger.e(e);
        }
    }

	@Override
	protected void onStop()
	{
		super.onStop();
		// Mirrors onStart: the same three helpers receive the stop event, with Chartboost guarded.
		mFlurryWrapper.onStop();
		mGameHelper.onStop();
        
        try{
            Chartboost.onStop(this);
        }catch(Exception e){
            Logger.e(e);
        }
	}

    // in app billing
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results from billing flows, and from the achievements and leaderboards screens (request
        // codes 1 and 2), all arrive here.
        super.onActivityResult(requestCode, resultCode, data);
        
        if (mInAppManager != null){
            // Billing results are forwarded only once InAppInitialize has created the manager.
            mInAppManager.onActivityResult(requestCode, resultCode, data);
        }

        // GameHelper always sees the result, which it needs to finish sign-in resolution flows.
        mGameHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The billing manager exists only if InAppInitialize ran, hence the null check before
        // releasing it.
        if (mInAppManager != null){
            mInAppManager.onDestroy();
        }
        
        try{
            Chartboost.onDestroy(this);
        }catch(Exception e){
            Logger.e(e);
        }
    }
    
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		// Builds the GL view that Cocos2d-x renders into and keeps a reference to it for the
		// multitouch methods.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// RGBA8888 with a 16-bit depth and 8-bit stencil buffer
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		mSurfaceView = glSurfaceView;
		
		return glSurfaceView;
	}
	
	@Override
	protected void onResume(){
	    // Only Chartboost receives the resume event; Flurry and GameHelper are tied to start and
	    // stop instead.
	    super.onResume();
	    Logger.d("onResume!");
	    
	    try{
            Chartboost.onResume(this);
        }catch(Exception e){
            Logger.e(e);
        }
	}
	
	@Override
	protected void onPause(){        
	    super.onPause();
	    Logger.d("onPause!");
        
        try{
            Chartboost.onPause(this);
        }catch(Exception e){
            Logger.e(e);
        }
	}
	
	@Override
	public void onBackPressed(){
	    
	    try{
            // Chartboost gets the first chance to handle back, for example to close a showing ad;
            // when it does not handle it, or throws, the default back behaviour runs.
            if (!Chartboost.onBackPressed())
                super.onBackPressed();
        }catch(Exception e){
            super.onBackPressed();
            Logger.e(e);
        }
	}
	
	@Override
	protected void onNewIntent (Intent intent){
	    super.onNewIntent(intent);
	}
	
	public void OpenPlayStorePageForCurrentApp(){
       final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
       final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
       // The intent is started only if some activity can resolve it; without a store app nothing
       // happens and no fallback is tried, unlike rateApp.
       if (this.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
       {
           startActivity(rateAppIntent);
       }
   }
	
	public String getApplicationVersion() {
       
       // Stays empty if the package lookup throws, so callers get "" rather than an exception.
       String versionAndBuild = "";
       
       try{
           PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
           String version = pInfo.versionName;
           String build = String.valueOf(pInfo.versionCode);
           // Joined as versionName;versionCode, for example "1.4;27" for version name 1.4 and
           // version code 27.
           versionAndBuild = version + ";" + build;
       }catch(Exception e){
           Logger.e(e);
       }
       return versionAndBuild;
	}
	
	public String getOSVersion() {
	    // The user-visible release string, for example "9" or "7.1.2", not the SDK level.
	    return Build.VERSION.RELEASE;
	}

    public String getLanguage() {
        // Locale.toString gives the language and, when set, the country joined by an underscore,
        // for example "en_US" or just "en".
        String language = Locale.getDefault().toString();
        Logger.e("getLanguage: "+language);
        return language;
    }
    
    public void systemMessage(final String header, final String message, final String button) {
        Logger.e("systemMessage: " + header + "; " + message);
        
        try{
            // Native code may call in from a non-UI thread, and dialogs must be built on the UI
            // thread, so the work is posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CoreActivity.this);
                        
                        // The button argument is not used; the dialog shows the platform OK label
                        // with a null listener, so tapping it only dismisses the dialog.
                        builder.setTitle(header)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
                    }catch (Exception e)
                    {
                        Logger.e(e);
                    }
                }
            });
        }catch (Exception e)
        {
            Logger.e(e);
        }
    } 
    
    public static String urlEncode(String url)
    {
        try {
            // Form-encodes the text as UTF-8, so "hi you!" becomes "hi+you%21".
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            Logger.e("UTF-8 should always be supported", e);
            // Converts the checked encoding exception into an unchecked one, so callers need no
            // try block.
            throw new RuntimeException("URLEncoder.encode() failed for " + url);
        }
    }
    
    public void SocialShareTwitter(String message, String path)
    {
        try{
            // The web intent URL carries the encoded message and serves as the fallback when no
            // matching app handles the share directly.
            String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", urlEncode(message));
            final Intent intentTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
            
            boolean isTwitterIntegrated = false;
            final List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intentTwitter, 0);
            // Each resolved activity whose package starts with com.twitter gets its own direct
            // ACTION_SEND, so with two such packages two share screens are started.
            for (final ResolveInfo info : matches)
            {
                if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
                {
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // The wildcard type lets the target accept text with or without the attached
                    // file.
                    intent.setType("*/*");
                    intent.setPackage(info.activityInfo.packageName);
                    
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    
                    Uri uri = null;
                    // A file is attached only when external storage is mounted; otherwise the
                    // share carries just the text.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    {
                        String folder_main = "symbiont0";
                        // Files are copied into the symbiont0 folder under the public Downloads
                        // directory so that the receiving app can read them through a file URI.
                        File folderSymbiontExternal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + folder_main);
                       folderSymbiontExternal.mkdirs();
                       List<String> filePartsList = Arrays.asList(path.split("/"));
                       // The file name is the last path segment, so "/data/files/shot.png" gives
                       // "shot.png"; a path ending in "/" would give an earlier segment, because
                       // split drops trailing empty parts.
                       String fileName = filePartsList.get(filePartsList.size()-1);
                       File fileIn = new File(path);
                       
                       if (fileIn.exists()){
                           // Opening and closing the stream creates or truncates the target, so
                           // the file exists when setReadable runs on the next lines.
                           FileOutputStream fos = new FileOutputStream(folderSymbiontExternal + "/" + fileName);
                           fos.close();
                           File fileInExternal = new File(folderSymbiontExternal + "/" + fileName);
                           // Makes the copy readable by everyone (ownerOnly false), so the other
                           // app can open it.
                           fileInExternal.setReadable(true, false);
                           copyFile(fileIn, fileInExternal);
                           uri = Uri.fromFile(fileInExternal);
                       }
                    }
                    
                    if (uri != null){
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    
                    startActivity(intent);
                    
                    isTwitterIntegrated = true;
                }
            }
            
            // Falls back to the web intent only when no matching package was found in the loop.
            if (isTwitterIntegrated == false)
            {
                startActivity(intentTwitter);
            }
        }catch(Exception e)
        {
            Logger.e(e);
        }
    }
    
    public void SocialShareCommon(String message, String link, String path)
    {
        try{
            
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // The declared type is image/png even when no image is attached, which lets the system
            // offer image-capable share targets.
            intent.setType("image/png");
            
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message + " " + link);
            
            // As with the Twitter share, a copy is attached only when storage is mounted and the
            // source file exists.
            Uri uri = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
               String folder_main = "symbiont0";
               File folderSymbiontExternal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + folder_main);
               folderSymbiontExternal.mkdirs();
               List<String> filePartsList = Arrays.asList(path.split("/"));
               String fileName = filePartsList.get(filePartsList.size()-1);
               File fileIn = new File(path);
               
               if (fileIn.exists()){
                   FileOutputStream fos = new FileOutputStream(folderSymbiontExternal + "/" + fileName);
                   fos.close();
                   File fileInExternal = new File(folderSymbiontExternal + "/" + fileName);
                   fileInExternal.setReadable(true, false);
                   copyFile(fileIn, fileInExternal);
                   uri = Uri.fromFile(fileInExternal);
               }
            }
            
            if (uri != null){
                Logger.e("share 8");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            
            // With no package or chooser set, the system decides which app or picker handles the
            // share.
            startActivity(intent);
        }catch(Exception e)
        {
            Logger.e(e);
        }
    }
    
    public void MailWrite(String toString, String topic, String message, String attachmentsPathesString) {
        
        Logger.e("MailWrite: " + toString + ", " + topic + ", " + message + ", " + attachmentsPathesString);
        
        try{
            // ACTION_SEND_MULTIPLE is used so that any number of attachments can go in the
            // EXTRA_STREAM list below.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("plain/text");
            
            // Add data to the intent, the receiving app will decide
            // what to do with it.
            List<String> attachmentsList = null;
            
            List<String> addressesList = Arrays.asList(toString.split(","));
            
            // EXTRA_EMAIL expects a String array, so the list is copied into one.
            String[] addresesArray = new String[addressesList.size()];
            
            for (int i = 0; i < addressesList.size(); ++i){
                addresesArray[i] = addressesList.get(i);
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresesArray);
            
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, topic);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            
            // Attachments are processed only with mounted storage; otherwise the mail carries just
            // the addresses, subject and text.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                Logger.e("mounted");
                ArrayList<Uri> uris = new ArrayList<Uri>();
                
                // Attachment paths are split on commas like the recipients; paths that do not
                // exist are skipped silently.
                attachmentsList = Arrays.asList(attachmentsPathesString.split(","));
                
                String folder_main = "symbiont0";
                File folderSymbiontExternal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + folder_main);
                folderSymbiontExternal.mkdirs();
                for (String str : attachmentsList){
                    List<String> filePartsList = Arrays.asList(str.split("/"));
                    String fileName = filePartsList.get(filePartsList.size()-1);
                    File fileIn = new File(str);
                    
                    if (fileIn.exists()){
                        // Each attachment is copied under its last path segment, so two sources
                        // with the same file name end up in one copy, and the later one overwrites
                        // the earlier.
                        FileOutputStream fos = new FileOutputStream(folderSymbiontExternal + "/" + fileName);
                        fos.close();
                        File fileInExternal = new File(folderSymbiontExternal + "/" + fileName);
                        fileInExternal.setReadable(true, false);
                        copyFile(fileIn, fileInExternal);
                        Uri u = Uri.fromFile(fileInExternal);
                        uris.add(u);
                        Logger.e("attached");
                    }
                }
                
                Logger.e("ready to fire!");
                // The list is attached even when empty, for example when none of the paths
                // existed.
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                Logger.e("fired");                
            }
            
            
            // The chooser always lets the user pick the mail app rather than going to a default.
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
        }catch(Exception e)
        {
            Logger.e(e);
        }
    }
    
    /**
     * Overwrites dst with the whole content of src in a single transferTo call; both channels are
     * closed in the finally block, and IOException goes to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException
    {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
            {
                inChannel.close();
            }
            if (outChannel != null)
            {
                outChannel.close();
            }
        }
    }
    
    public int TimestampSecondsGet(){
        // Milliseconds are divided down to whole seconds before the cast to int, so
        // 1,500,000,000,999 ms gives 1500000000.
        return (int)(System.currentTimeMillis()/1000);
    }
    
    /**
     * Opens any URI through ACTION_VIEW; a failure, such as no app handling the scheme, is logged
     * and not passed on.
     */
    public void BrowserShow(String stringURL){
        
        Logger.e("BrowserShow inside, url: " + stringURL);
        
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringURL));
            startActivity(browserIntent);
        }catch (Exception e)
        {
            Logger.d("BrowserShow: exception opening: " + e.getStackTrace());
        }
    }
    
    // multitouch
    
    public boolean MultitouchGet(){
        // Reads the multitouch flag from the view created in onCreateView.
        return mSurfaceView.multitouchGet();
    }
    
    public void MultitouchSet(boolean active){
        mSurfaceView.multitouchSet(active);
    }
    
    // internet
    
    public boolean IsInternetConnected()
    {
        // A network that is still connecting also counts as connected; no active network gives
        // false.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();     
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
    
    // google games
    
    @Override
    public void onSignInFailed()
    {
        Logger.d("gps onSignInFailed");
        // Tells native code that authentication failed by passing 0.
        GameCenterAuthCallback(0);
    }

    @Override
    public void onSignInSucceeded()
    {   
        Logger.d("gps onSignInSucceeded");
        GameCenterAuthCallback(1);

        // A successful sign-in clears the declined flag that onSignInCancelled sets.
        SharedPreferences prefs = getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ConnectionDeclined", false);
        editor.commit();
    }

    @Override
    public void onSignInCancelled()
    {
        // A cancelled sign-in only records ConnectionDeclined as true and sends no auth callback
        // to native code.
        SharedPreferences prefs = getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ConnectionDeclined", true);
        editor.commit();
    }
    
    public boolean GoogleGamesIsAuthenticated()
    {
        boolean result = mGameHelper.isSignedIn();
        Logger.d("gps is authenticated " + result);
        
        return result;
    }
    
    public void GoogleGamesAuthenticate()
    {
        // Starts interactive sign-in; the outcome arrives later through onSignInSucceeded,
        // onSignInFailed or onSignInCancelled.
        mGameHelper.beginUserInitiatedSignIn();
    }
    
    public void GoogleGamesDisconnect()
    {
        mGameHelper.disconnect();
    }
    
    public void GoogleGamesPostScore(String boardID, int score) {
        Logger.d("gps post score to " + boardID + " " + score);
        // Fire-and-forget submission: no result is reported back to native code.
        Games.Leaderboards.submitScore(mGameHelper.getApiClient(), boardID, score);
    }
    
    public void GoogleGamesPostScoreWithCallback(String boardID, int score) {
        Logger.d("gps post score with callback to " + boardID + " " + score);
        // submitScoreImmediate sends right away, and its result is delivered to onResult in this
        // activity.
        Games.Leaderboards.submitScoreImmediate(mGameHelper.getApiClient(), boardID, score)
                .setResultCallback(this);
    }
    
    @Override
    public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
        Logger.d("gps post score onResult...");
        // A missing result, score data or status sends false, "zero" and 0 to native code, so the
        // caller always gets an answer in that case.
        if ((submitScoreResult != null)
                && (submitScoreResult.getScoreData() != null)  
                && (submitScoreResult.getStatus() != null)) {
            Logger.d("gps post score onResult; status " + submitScoreResult.getStatus().isSuccess());
            Logger.d("gps post score onResult; lb " + submitScoreResult.getScoreData().getLeaderboardId());
            // When the all-time score result is missing, only a log line is written and native
            // code receives no callback at all.
            if (submitScoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME) != null){
                Logger.d("gps post score onResult; score for timespan 2 is " + submitScoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore);
                Logger.d("gps post score onResult; score for timespan 2 as int is " + (int)submitScoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore);
                // The long raw score is cast to int before it is passed to native code.
                GoogleGamesScorePosted(submitScoreResult.getStatus().isSuccess(), submitScoreResult.getScoreData().getLeaderboardId(),(int)submitScoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore);
            }else{
                Logger.d("gps post score onResult; score for timespan 2 is null!");
            }
        }else{
            Logger.d("gps post score onResult; zero!");
            GoogleGamesScorePosted(false, "zero", 0);
        }
    }
    
    private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult){
        // Valid only when the result exists and carries a score for the current player.
        return scoreResult != null && scoreResult.getScore() != null;
    }
    
    /**
     * Accumulates the leaderboard reply across GoogleGamesGetLeaderboardScores and its two nested
     * callbacks; each call resets it, so overlapping calls share one string.
     */
    String bigResult;
    
    /**
     * Builds "boardID;name;rank;score;" followed by one "name;rank;score;" block per other player,
     * for example "lb1;Ann;3;1200;Bob;1;1500;", and passes it to native code, or "" on failure.
     */
    public void GoogleGamesGetLeaderboardScores(String boardID){
        Logger.d("gps get leaderboard scores for " + boardID);
        bigResult = "";
        bigResult += boardID;
        bigResult += ";";
        // The first request reads the current player's all-time public score; the daily top scores
        // are requested only after it succeeds.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGameHelper.getApiClient(), boardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
        .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>(){
        @Override
          public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult){
            // Check validity of the score result by calling isScoreResultValid method from above.
            if (isScoreResultValid(scoreResult)){
                // Append the local player's name, rank and score, then the top scores of the others.
                Logger.d("gps loadCurrentPlayerLeaderboardScore ok!");
                bigResult += scoreResult.getScore().getScoreHolder().getDisplayName();
                bigResult += ";";
                bigResult += scoreResult.getScore().getRank();
                bigResult += ";";
                bigResult += scoreResult.getScore().getRawScore();
                bigResult += ";";
                
                // The local player's ID is kept so that the top-score loop can skip that player's
                // entry.
                final String localPlayerID = scoreResult.getScore().getScoreHolder().getPlayerId();
                
                // Asks for the top 5 daily public scores, so at most five entries are read and
                // fewer are appended when the local player is among them.
                Games.Leaderboards.loadTopScores(mGameHelper.getApiClient(), boardID, LeaderboardVariant.TIME_SPAN_DAILY, LeaderboardVariant.COLLECTION_PUBLIC,5).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>(){
                      @Override
                      public void onResult(Leaderboards.LoadScoresResult result){
                        // Both the presence of scores and a successful status are required;
                        // otherwise native code receives an empty string, not the partial string.
                        if (result != null && result.getScores() != null && result.getStatus().isSuccess()) {
                            Logger.d("gps loadTopScores ok!");
                            int size = result.getScores().getCount();
                            for (int i = 0; i < size; ++i){
                                // Entries are compared by player ID, ignoring case, so the local
                                // player is not listed twice.
                                if (!result.getScores().get(i).getScoreHolder().getPlayerId().equalsIgnoreCase(localPlayerID)){
                                    bigResult += result.getScores().get(i).getScoreHolder().getDisplayName();
                                    bigResult += ";";
                                    bigResult += result.getScores().get(i).getRank();
                                    bigResult += ";";
                                    bigResult += result.getScores().get(i).getRawScore();
                                    bigResult += ";";
                                }
                            }
                            GoogleGamesLeaderboardScoresGot(bigResult);
                        }else{
                            Logger.d("gps loadTopScores failed... return");
                            GoogleGamesLeaderboardScoresGot("");
                        }
                      }
                    });                
                }else{
                    Logger.d("gps loadCurrentPlayerLeaderboardScore failed... return");
                    GoogleGamesLeaderboardScoresGot("");
                }
              }
          });
    }
    
    public void GoogleGamesPostAchievement(String achievID, int progress)
    {
        Logger.d("gps post achievement to " + achievID + " " + progress);
        // progress is only logged: the achievement is unlocked outright, whatever value is passed.
        Games.Achievements.unlock(mGameHelper.getApiClient(), achievID);
    }
    
    public void GoogleGamesShowLeaderboards() {
        // Request code 2 routes the screen's result back through onActivityResult to GameHelper.
        startActivityForResult(
                Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()), 2);
    }
    
    public void GoogleGamesShowAchievements() {
        // Request code 1 routes the result back through onActivityResult to GameHelper.
        startActivityForResult(
                Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), 1);
    }
    
    // crashlytics (logging only)
    
    public void CrashlyticsLog(String text)
    {
        // These Crashlytics-named methods only write to the local log, and the text argument is
        // not logged.
        Logger.d("CrashlyticsLog");
    }
    
    public void CrashlyticsSetValueString(String key, String value)
    {
        Logger.d("CrashlyticsSetValueString, key: " + key + ", value: " + value);
    }
    
    public void CrashlyticsSetValueInt(String key, int value)
    {
        Logger.d("CrashlyticsSetValueInt, key: " + key + ", value: " + value);
    }
    
    
    // unity ads
    
    public boolean UnityAdsIsVideoOfferAvailable(String placementID){
        // Reports whether Unity Ads has content ready for the placement at the moment of the call.
        boolean unityAdsVideoOfferAvailable = UnityAds.isReady(placementID);
        Logger.d("UnityAdsIsVideoOfferAvailable, placement: " + placementID + ", available: " + unityAdsVideoOfferAvailable);
        
        return unityAdsVideoOfferAvailable;        
    }
    
    public void UnityAdsVideoShow(String placementID){
        
        Logger.d("UnityAdsVideoShow, placementID: " + placementID);

        // A null or empty placement falls back to the SDK's default show call.
        if (placementID != null && !placementID.isEmpty()){
            UnityAds.show(this, placementID);
        }else{
            UnityAds.show(this);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        Logger.d("onUnityAdsError: " + error.toString() + ", " + message.toString());
        // An error is treated as no reward, so native code receives 0 before the error is logged
        // to Flurry.
        UnityAdsRewardNative(0);
        

        try{
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("error", error.toString());
            params.put("arg", message);
            // The Flurry event carries the error type and message; any exception from logging is
            // swallowed so the error path cannot fail.
            FlurryAgent.logEvent("unityAdsError", params);
        }catch(Exception e){
            
        }

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        Logger.d("onUnityAdsFinish: " + placementId.toString() + ", " + result.toString());
        // Only a COMPLETED finish grants the reward; skipped or error states give 0.
        UnityAdsRewardNative(result == UnityAds.FinishState.COMPLETED ? 1 : 0);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        Logger.d("onUnityAdsReady: " + placementId.toString());
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Logger.d("onUnityAdsStart: " + placementId.toString());
    }
    
    // chartboost
    
    public ChartboostDelegate delegate = new ChartboostDelegate() {
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Logger.d("Chartboost: Should request interstitial at " + location + "?");
			// Returning true lets every interstitial request go ahead, whatever the location.
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Logger.d("Chartboost: Should display interstitial at " + location + "?");
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Logger.d("Chartboost: Interstitial cached at "+location);
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Logger.d("Chartboost: Interstitial failed to load at "+location+" with error: "+error.name());

		}

		@Override
		public void willDisplayInterstitial(String location) {
			Logger.d("Chartboost: Will display interstitial at "+location);

		}

		@Override
		public void didDismissInterstitial(String location) {
			Logger.d("Chartboost: Interstitial dismissed at "+location);
		}

		@Override
		public void didCloseInterstitial(String location) {
			Logger.d("Chartboost: Interstitial closed at "+location);
			// Closing an interstitial counts as a reward of 1 for native code, and the same
			// location is cached again so the next show has an ad ready.
			ChartboostRewardNative(1);
			
			Chartboost.cacheInterstitial(location);
		}

		@Override
		public void didClickInterstitial(String location) {
			Logger.d("Chartboost: Interstitial clicked at "+location);

		}

		@Override
		public void didDisplayInterstitial(String location) {
			Logger.d("Chartboost: Interstitial displayed at "+location);

		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Logger.d("Chartboost: Failed to record click "+ (uri == null ? "null" : uri) + ", error: " + error.name());
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Logger.d("Chartboost: Should display rewarded video at " + location + "?");
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			Logger.d("Chartboost: Did cache rewarded video "+location);	
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			Logger.d("Chartboost: Rewarded Video failed to load at "+location+" with error: "+error.name());
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			Logger.d("Chartboost: Rewarded video dismissed at "+location);
			// Dismissing a rewarded video reports 0, while a click and a completion below each
			// report 1.
			ChartboostRewardNative(0);
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			Logger.d("Chartboost: Rewarded video closed at "+location);			
		}

		@Override
		public void didClickRewardedVideo(String location) {
			Logger.d("Chartboost: Rewarded video clicked at "+location);
			ChartboostRewardNative(1);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			Logger.d("Chartboost: Rewarded video completed at "+location+"for reward: "+reward);
			ChartboostRewardNative(1);
		}

		@Override
		public void didDisplayRewardedVideo(String location) {
			Logger.d("Chartboost: Rewarded video displayed at "+location);
		}

		@Override
		public void willDisplayVideo(String location) {
			Logger.d("Chartboost: Will display video at "+location);
		}
		
		@Override
		public void didCacheInPlay(String location) {
			Logger.d("Chartboost: In Play loaded at "+location);
		}

		@Override
		public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
			Logger.d("Chartboost: In play failed to load at "+location+", with error: "+error);
		}
		
		@Override
		public void didInitialize() {
			Logger.d("Chartboost: Chartboost SDK is initialized and ready!");
			
			// Pre-caches the two interstitial locations as soon as the SDK reports it is ready.
			Chartboost.cacheInterstitial("rewardedBannedAds");
			Chartboost.cacheInterstitial("spontaneousAds");
		}
    };
    
    public boolean ChartboostIsVideoOfferAvailable(String placementID){
        // Checks for a cached interstitial, not a video, then caches the location again so that a
        // later check may succeed.
        boolean chartboostVideoOfferAvailable = Chartboost.hasInterstitial(placementID);
        Logger.d("ChartboostIsVideoOfferAvailable (interstitial actually), placement: " + placementID + ", available: " + chartboostVideoOfferAvailable);
        Chartboost.cacheInterstitial(placementID);
        
        return chartboostVideoOfferAvailable;        
    }
    
    public void ChartboostVideoShow(String placementID){
        
        Logger.d("ChartboostVideoShow, placementID: " + placementID);

        // A null or empty placement falls back to Chartboost's default location.
        if (placementID != null && !placementID.isEmpty()){
            Chartboost.showInterstitial(placementID);
        }else{
            Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
        }
    }
    
    public boolean RateNativeAndroid()
    {
        // Always returns true, whether or not a store page could be opened.
        Logger.d("RateNativeAndroid");
        rateApp();
        return true;
    }
    
    public void rateApp() {
        try {
            Logger.d("rateApp");
            // Tries the store app first; when no activity handles the market scheme, startActivity
            // throws and the web URL is used instead.
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (Exception e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            // A failure on this web fallback is not caught here and propagates to the caller.
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Logger.d("rateIntentForUrl");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        Logger.d("rateApp url: "+String.format("%s?id=%s", url, getPackageName()));
        // NO_HISTORY keeps the store page off the back stack, so returning goes back to the game.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // From Lollipop on, NEW_DOCUMENT combined with MULTIPLE_TASK opens the store as a separate
        // document task; older versions use CLEAR_WHEN_TASK_RESET instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;        
    }
    
}
