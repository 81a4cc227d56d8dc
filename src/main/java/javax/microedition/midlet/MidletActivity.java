/*
 * Android activity that hosts a MIDlet-style game on top of MidletBaseActivity. It reports screen,
 * device and descriptor properties to the game, runs the subclass hooks startGame, stopGame and
 * finalizeGame from the Android lifecycle, and turns command strings from the game into intents,
 * settings screens, toasts and orientation requests. Most state is static and shared with helpers
 * such as ActivityProvider, ClassicControls and LifecycleHelper, so it outlives any one activity
 * instance in the same process. onCreate prepares the window, the managers and the system
 * properties. onResume calls initializeGame until the instance is initialized, and the game screen
 * gets onKeyState(0, true) on resume, (0, false) on pause and (1, focus) on focus changes.
 * Property lookups go through getAppProperty, which answers built-in keys itself and otherwise
 * falls back to getProperty and its lazily filled key table.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solsatra.android.GloftEA91.GameTracking;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.FirstRunHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.LifecycleHelper;
import com.solsatra.android.wrapper.NativeUtils;
import com.solsatra.keyboard.KeyboardHelper;
import com.solsatra.signin.SignInFailureReason;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.GameScreen;
import javax.microedition.net.ActivityLaunchException;
import javax.microedition.sound.FileMediaPlayer;
import javax.microedition.sound.SoundPoolPlayer;

/**
 * Subclasses implement startGame, stopGame and finalizeGame; the lifecycle methods below decide
 * when each one runs.
 */
public abstract class MidletActivity extends MidletBaseActivity{
	
	/**
	 * Game surface that receives key-state signals: code 0 for pause and resume, code 1 for focus,
	 * with true meaning active. Most callers skip it when it is null; in onConfigurationChanged a
	 * null sends the resize into the swallowed catch.
	 */
	public GameScreen gameScreen = null;
	/**
	 * Shared toast created empty in onCreate; the Cancel_Toast command cancels it when it is
	 * non-null.
	 */
	public static Toast currentToast;
	public static int pendingCount;
	
	/**
	 * Both managers are assigned in onCreate's main branch, and isScreenLocked dereferences them,
	 * so that branch must have run before any lock check.
	 */
	private static PowerManager powerManager;
	private static KeyguardManager keyguardManager;
	
	/**
	 * Set by onCreate; getProperty passes it when it looks up GAME-IGP-CODE while expanding
	 * URL-SUPPORT.
	 */
	public static MidletActivity instance;
	public static Activity activity;
	
	public static boolean debugEnabled;
	public static boolean soundEnabled;
	public static int frameRate;
	public static boolean exitRequested;
	public static boolean finished;
	public static boolean restartPending;
	/**
	 * Passed to setResult by relaunchLoader and onDestroy, starting at 2 from the static block;
	 * inside onActivityResult a parameter of the same name hides this field.
	 */
	private static int resultCode;
	public static boolean vibrationEnabled;
	public static boolean fullScreen;
	public static boolean keepScreenOn;
	public static boolean sleepAllowed;
	public static boolean needsRestart;
	public static String midletVersion;
	public static String gameVersionName;
	public static boolean resourceLookupEnabled;
	public static boolean localizedMode;
	/**
	 * Key-to-value table shared by all instances; loadProperties fills it only while it is empty,
	 * and parseProperty writes each entry.
	 */
	private static Hashtable properties;
	public static boolean needsCleanup;
	public static boolean audioMuted;
	public static boolean musicPlaying;
	public static boolean inputLocked;
	public static boolean touchEnabled;
	public static boolean trackballEnabled;
	public static boolean keyRepeat;
	public static boolean networkAvailable;
	public static boolean logEnabled;
	public static boolean demoMode;
	public static boolean multiLanguage;
	public static boolean multipleJar;
	/**
	 * These metrics start at -1 and are read by getAppProperty and by the system properties set in
	 * onCreate; the double renders -1 as "-1.0", while the ints give "-1".
	 */
	public static double screenInches;
	public static int realWidth;
	public static int realHeight;
	public static int screenWidth;
	public static int screenHeight;
	private static boolean suspended;
	/**
	 * When true, onCreate skips all setup, and onStart, onPause, onResume and onStop skip their
	 * game work.
	 */
	public static boolean destroyed;
	public static boolean fullScreenMode;
	/**
	 * Set by the SCREEN_ORIENTATION_LANDSCAPE and LOCK_ORIENTATION_90 commands and cleared by
	 * other SCREEN_ORIENTATION commands. While it is true and forceLandscape is off, onResume and
	 * onWindowFocusChanged leave the requested orientation alone.
	 */
	public static boolean orientationLocked;
	public static int launchMode;
	/**
	 * Set in onCreate and cleared by initializeGame, so that method does its first-run work once
	 * per onCreate.
	 */
	private static boolean firstLaunch;
	private static boolean paused;
	/**
	 * Holds the inverse of the focus value FocusHelper returns; it is set before the screen-lock
	 * check, so a locked screen does not change it.
	 */
	public static boolean lostFocus;
	public static boolean surfaceReady;
	public static int orientation;
	public static boolean hasFocusListener;
	public static boolean bmc;
	public static int bmd;
	
	/**
	 * Created only in onCreate's main branch; onConfigurationChanged merges each new configuration
	 * into it.
	 */
	private Configuration configuration;
	/**
	 * Reset in onCreate and set by initializeGame after startGame returns. onResume uses it to
	 * call initializeGame until it is true, and to send the resume tracking event only after that.
	 */
	private boolean initialized;
	/**
	 * Acquired only when keepScreenOn is true in onCreate, and released in onDestroy under the
	 * same condition.
	 */
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Runs once when the class is loaded. It computes an orientation-adjusted screen size from the
	 * system display metrics and gives the static flags their starting values, which then persist
	 * across activity instances until the process ends.
	 */
	static
	{
		int staticWidth = 0;
		int staticHeight = 0;
		
		DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
		staticWidth = displaymetrics.widthPixels;
		staticHeight = displaymetrics.heightPixels;
		
		// sensorLandscape makes the longer side the width and portrait makes the shorter side the
		// width. For example, metrics of 1080 by 2340 under sensorLandscape become 2340 by 1080;
		// other orientation names keep the metrics as reported.
		if(AppFlags.screenOrientation.compareTo("sensorLandscape") == 0 && staticWidth < staticHeight)
		{
			staticWidth =  displaymetrics.heightPixels; 
			staticHeight = displaymetrics.widthPixels;
		}
		else if(AppFlags.screenOrientation.compareTo("portrait") == 0 && staticWidth > staticHeight) 
		{
			staticWidth =  displaymetrics.heightPixels;
			staticHeight = displaymetrics.widthPixels;
		}
		
		new StringBuilder("static Width = ").append(staticWidth).append(" Height = ").append(staticHeight);

		exitRequested = false;
		finished = false;
		restartPending = false;
		resultCode = 2;
		vibrationEnabled = false;
		fullScreen = false;
		keepScreenOn = false;
		sleepAllowed = false;
		needsRestart = false;
		gameVersionName = "";
		midletVersion = "";
		resourceLookupEnabled = false;
		localizedMode = false;
		properties = new Hashtable();
		needsCleanup = false;
		audioMuted = false;
		musicPlaying = false;
		inputLocked = false;
		touchEnabled = false;
		trackballEnabled = false;
		keyRepeat = false;
		networkAvailable = false;
		logEnabled = false;
		demoMode = false;
		multiLanguage = false;
		multipleJar =false;
		screenInches = -1;
		realWidth = -1;
		realHeight = -1;
		screenWidth = -1;
		screenHeight = -1;
		suspended = false;
		destroyed = false;
		fullScreenMode = false;
		orientationLocked = false;
		launchMode = 1;
		firstLaunch = false;
		paused = false;
		lostFocus = false;
		surfaceReady = false;
		orientation = -1;
		hasFocusListener = false;
	}
	
	/**
	 * Counts the screen as locked when the keyguard restricts input or the screen is off;
	 * onWindowFocusChanged treats a locked screen as a loss of focus.
	 */
	public static boolean isScreenLocked()
	{
		return keyguardManager.inKeyguardRestrictedInputMode() || !powerManager.isScreenOn();
	}

	/**
	 * Takes an Activity from the argument, or from ActivityProvider's context when the argument is
	 * not one. It returns null for a null or blank key, or when no context exists. The
	 * user-country key is answered directly, upper-cased; every other key goes through the shared
	 * property table, and URL keys are rewritten before they are returned.
	 */
	public static String getProperty(Object object, String key)
	{
		Activity mIDletActivity = null;
		if(key == null)
			return null;
		if(key.trim().length() == 0)
			return null;
		if(object instanceof Activity)
			mIDletActivity = (Activity)object;
		else
		if(ActivityProvider.getContext() == null)
			return null;
		else
			mIDletActivity = (Activity)ActivityProvider.getContext();
		if(key.compareTo("microedition.locale.usercountry") == 0)
			return ActivityProvider.getUserCountry().toUpperCase();
		// Setting localizedMode here also changes getAppProperty: from now on it keeps the dashes
		// in keys instead of turning them into underscores.
		localizedMode=true;
		if(!localizedMode)
		{
			int i = mIDletActivity.getResources().getIdentifier(key, "string", mIDletActivity.getPackageName());
			if(i == 0)
				return null;
			else
				return mIDletActivity.getResources().getString(i);
		} else
		{
			// The table loads on the first lookup; later calls go straight to it, because
			// loadProperties skips a non-empty table.
			if(localizedMode)
				loadProperties(mIDletActivity);
			if(properties.containsKey(key))
			{
				// A URL-SUPPORT value of "0" is returned unchanged. Otherwise the URL is
				// formatted, and the text between "from=" and the next "&" is replaced by the
				// GAME-IGP-CODE value: "a?from=old&b=1" becomes "a?from=" plus that code plus
				// "&b=1". The formatted URL must contain "from=" with a later "&", or the split or
				// the substring throws.
				if(key.compareTo("URL-SUPPORT") == 0)
				{
					String value = (String) properties.get(key);
					if(value.compareTo("0") != 0)
					{
						value = ActivityProvider.formatUrl(ActivityProvider.getUrlParameters(), value);
						String sTmp[] = value.split("from=");
						sTmp[1] =  getProperty(instance, "GAME-IGP-CODE") + sTmp[1].substring(sTmp[1].indexOf("&"), sTmp[1].length());
						value = sTmp[0] + "from=" + sTmp[1];
					}
					return value;
				} else
				if(key.compareTo("URL-TEMPLATE-GAME") == 0 || key.compareTo("URL-OPERATOR") == 0)
				{					
					// These two URL keys are formatted with the provider's URL parameters unless
					// the stored value is "0".
					String value = (String) properties.get(key);
					if(value.compareTo("0") != 0)
						value = ActivityProvider.formatUrl(ActivityProvider.getUrlParameters(), value);
					return value;
				} else
				{
					return (String) properties.get(key);
				}
			} else
			{
				return null;
			}
		}
	}

	/**
	 * Splits a descriptor line at its first colon and stores the trimmed halves, so
	 * "MIDlet-Version: 1.2" gives key "MIDlet-Version" and value "1.2". Lines with no colon, or
	 * with a colon in first position, are ignored, and a repeated key keeps its last value.
	 */
	private static void parseProperty(String line)
	{
		int colon = line.indexOf(":");
		if(colon > 0)
			properties.put(line.substring(0, colon ).trim(), line.substring(colon+1).trim());
	}

	/**
	 * Fills the shared table from ActivityProvider's property lines, calling parseProperty once
	 * per trimmed line, but only while the table is empty.
	 */
	private static void loadProperties(Object object)
	{
		ClassLoader classloader = object.getClass().getClassLoader();
		if(properties.size() <= 0)
		{
			Enumeration<?> enumeration = null;
			try
			{
				enumeration = Collections.enumeration(ActivityProvider.getPropertyLines());
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			try
			{
				// If fetching the lines failed, the enumeration is null, this loop throws, and the
				// catch leaves the table empty, so the next lookup tries again. Entries parsed
				// before a failure later in the loop stay, and then no retry happens.
				for(; enumeration.hasMoreElements(); parseProperty(((String)enumeration.nextElement()).trim()));
			}
			catch(Exception exception1)
			{
				exception1.printStackTrace();
			}
			Enumeration<?> enumeration1 = properties.keys();
			Collection<?> collection = properties.values();
			Iterator<?> iterator = collection.iterator();
			do
			{
				if(!enumeration1.hasMoreElements())
					break;
				new StringBuilder().append((String)enumeration1.nextElement()).append("^:^").append((String)iterator.next());
			} while(true);
		}
	}

	/**
	 * Deletes files ending in ".snddmp" from the app's private files directory, then lets
	 * FileMediaPlayer clean its own temporary files even if the listing failed.
	 */
	private static void cleanTempFiles(Context context)
	{
		try
		{
			String fileNames[] = context.fileList();
			if(fileNames != null)
			{
				for(int i = 0; i < fileNames.length; i++)
				{
					new StringBuilder("file found: ").append(fileNames[i]);
					String fileName = fileNames[i];
					if(fileName != null)
					{
						boolean deleted = false;
						if(fileName.endsWith(".snddmp"))
						{
							// Paths are resolved through ActivityProvider's context rather than
							// the argument, so the provider must already hold a context; onCreate
							// registers this activity before calling here.
							deleted = ActivityProvider.getContext().getFileStreamPath(fileName).delete();
							if(deleted)
							{
								new StringBuilder("Cleaning temp file ").append(fileName);
							}
						}
					}
				}

			}
		}
		catch(Exception exception)
		{
			new StringBuilder("Error while cleaning temp files: ").append(exception);
			exception.printStackTrace();
		}
		FileMediaPlayer.cleanTempFiles(context);
	}
	
	/**
	 * Ends this activity and starts the loading activity again. Only the first call made while
	 * finished is false sets the result, waits one second on the calling thread, starts the loader
	 * and finishes. Every call leaves exitRequested and finished true.
	 */
	public final void relaunchLoader()
	{
		exitRequested = true;
		
		if(!finished)
		{
			setResult(resultCode);
			boolean isGINGameloader = ActivityProvider.isGinGameloader;
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
			}
			Intent intent;
			try
			{
				String className = "com.solsatra.android.GloftEA91"+".LoadingActivity";
				intent = new Intent();
				intent.setClassName("com.solsatra.android.GloftEA91", className);
				// CLEAR_TOP with SINGLE_TOP brings an existing loader instance to the front and
				// removes the activities above it, instead of stacking a new loader.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				startActivity(intent);
				GameTracking.onRelaunch();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			// finish runs even when the loader failed to start, so a failed relaunch still closes
			// this screen.
			finish();
		}
		finished = true;
	}
	
	/**
	 * Starts the game through the subclass hook, marks the instance initialized and notifies the
	 * provider. On the first run after onCreate it also stores the first-activation preference,
	 * asks for READ_PHONE_STATE unless a permission request is pending, runs the first-launch
	 * helper and publishes the IMEI system property. needsRestart triggers the restart helper on
	 * every call.
	 */
	public final void initializeGame()
	{
		try
		{
			if (false)
			{
				throw (GameException) null;
			}
			// An unchecked exception from startGame leaves this method before initialized is set,
			// and none of the steps after it run.
			GameTracking.onGameStart();
			startGame();
			initialized = true;
		}
		catch (GameException e)
		{
			e.printStackTrace();
		}
		ActivityProvider.onGameStarted();
		if(firstLaunch)
		{

			ActivityProvider.savePreference("isFirstActivation", false, "FirstActivation");
			String[] requiredPermissions = new String[1];
			requiredPermissions = new String[]{
							"android.permission.READ_PHONE_STATE"
			};	

			if(!ActivityProvider.permissionRequestPending)
				ActivityProvider.askPermissions(requiredPermissions);
			firstLaunch = false;
			new StringBuilder("m_firstLaunch:").append(firstLaunch);
			FirstRunHelper.handleFirstLaunch();
			System.setProperty("IMEI", ActivityProvider.getImei());
		}
		if (needsRestart)
			FirstRunHelper.handleRestart();
	}

	/**
	 * Stops the game in a fixed order: the provider is marked inactive, then the tracking stop
	 * event and stopGame run, and last comes LifecycleHelper.deactivate, whose failures are only
	 * printed.
	 */
	public final void shutdownGame()
	{
		ActivityProvider.setActive(false);
		try
		{
			if (false)
			{
				throw (GameException) null;
			}
			GameTracking.onGameStop();
			stopGame();
		}
		catch (GameException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			LifecycleHelper.deactivate(this);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Sends the pause key state, code 0 with false, to the game screen if one is attached.
	 */
	public final void pauseGameDisplay()
	{
		if (gameScreen != null)
		{
			gameScreen.onKeyState(0,false);
		}
	}

	public final void resumeGameDisplay()
	{
		new StringBuilder("#-MIDlet-------ResumeGame Display.isGameHasToBePause() ").append(ClassicControls.isPaused());
		// The resume state is sent only when ClassicControls does not report the game as paused,
		// so a paused game is not resumed here.
		if (!ClassicControls.isPaused()  && gameScreen != null)
		{
			gameScreen.onKeyState(0,true);
		}
	}
	
	/**
	 * Answers device, screen, network, clock and identity keys directly and passes any other key
	 * to getProperty; a null or blank key gives null. Keys from microedition.locale through
	 * deviceuptimemillis are matched ignoring case, the rest only by exact text, and numbers are
	 * returned as decimal strings.
	 */
	public final String getAppProperty(String sAppname)
	{
		if(sAppname == null)
			return null;
		if(sAppname.trim().length() == 0)
			return null;
			// Before getProperty has run, localizedMode is false and dashes become underscores, so
			// "GAME-IGP-CODE" is looked up as "GAME_IGP_CODE"; after that the dashes stay.
			if(!localizedMode)
				sAppname = sAppname.replace("-", "_");
			if(sAppname.toLowerCase().compareTo("microedition.locale") == 0)
				return Locale.getDefault().toString();
			else
			if(sAppname.toLowerCase().compareTo("microedition.device") == 0)
				return Build.MODEL;
			else
			if(sAppname.toLowerCase().compareTo("microedition.device.manufacturer") == 0)
				return Build.MANUFACTURER;
			else
			if(sAppname.toLowerCase().compareTo("microedition.device.firmware") == 0)
				return Build.VERSION.RELEASE;
			else
			if(sAppname.toLowerCase().compareTo("mac") == 0)
				return ActivityProvider.getMac();
			else
			if(sAppname.toLowerCase().compareTo("microedition.inch") == 0)
				return ""+screenInches;
			else
			if(sAppname.toLowerCase().compareTo("microedition.widthreal") == 0)
				return ""+realWidth;
			else
			if(sAppname.toLowerCase().compareTo("microedition.heightreal") == 0)
				return ""+realHeight;
			else
			if(sAppname.toLowerCase().compareTo("microedition.width") == 0)
				return ""+screenWidth;
			else
			if(sAppname.toLowerCase().compareTo("microedition.height") == 0)
				return ""+screenHeight;
			else
			if(sAppname.toLowerCase().compareTo("microedition.screen.virtual") == 0)
				return "true";
			else
			if(sAppname.toLowerCase().compareTo("conectivity") == 0 
						|| sAppname.toLowerCase().compareTo("connectivity") == 0)
				return (ActivityProvider.isNetworkAvailable() ? "on" : "off" );
			else
			if(sAppname.toLowerCase().compareTo("type.connectivity") == 0)
				return ""+ActivityProvider.getConnectionType();
			else
			if(sAppname.toLowerCase().compareTo("injectedserialkey") == 0)
				return ActivityProvider.getInjectedSerialKey();
			else
			if(sAppname.toLowerCase().compareTo("injectedigp") == 0)
				return ActivityProvider.getInjectedIgp();
			else
			if(sAppname.toLowerCase().compareTo("deviceuptimemillis") == 0)
				return ActivityProvider.getDeviceUptimeMillis();
			else
			if (sAppname.compareTo("clock") == 0)
				return "" + NativeUtils.getClock();
			else
			if (sAppname.compareTo("timemillis") == 0)
				return "" + NativeUtils.getClockMillis();
			else
			if (sAppname.compareTo("timenano") == 0)
				return "" + NativeUtils.getClockNano();
			else
			if (sAppname.compareTo("getAvailableSpace") == 0)
				return "" + ActivityProvider.getAvailableSpace(getFilesDir().getPath(), ActivityProvider.getContext());
			else
			if (sAppname.compareTo("gameversionletter") == 0)
				return gameVersionName;
			else
			if (sAppname.compareTo("microedition.locale.country") == 0)
				return ActivityProvider.getCountry().toUpperCase();
			else
			if (sAppname.compareTo("microedition.locale.simcountry") == 0)
				return ActivityProvider.getSimCountry().toUpperCase();
			else
			if (sAppname.compareTo("URL-TERMS") == 0)
				return ActivityProvider.getTermsOfUseUrl(ActivityProvider.getLanguage());
			else
			if (sAppname.compareTo("URL-PRIVACY") == 0)
				return ActivityProvider.getPrivacyPolicyUrl(ActivityProvider.getLanguage());	
			else 
			if (sAppname.compareTo("DeviceID") == 0)
				return ActivityProvider.getImei();
			else
			if (sAppname.compareTo("MAC") == 0)
				return ActivityProvider.getMac();
			else 
			if (sAppname.compareTo("hasVibrator") == 0)
				return ActivityProvider.hasVibrator() ? "true" : "false";
			else 
			if (sAppname.compareTo("hasSim") == 0)
				return ActivityProvider.hasSim() ? "true" : "false";
			
		// Keys not matched above, including the descriptor keys that onCreate reads, fall through
		// to the property table.
		return getProperty(this, sAppname);
	}

	/**
	 * Called by initializeGame; if it throws an unchecked exception, the instance stays
	 * uninitialized.
	 */
	protected abstract void startGame();

	/**
	 * Called by shutdownGame, after the tracking stop event and before the lifecycle deactivation.
	 */
	protected abstract void stopGame();

	/**
	 * Called from onDestroy, before the platform's onDestroy, and only when needsCleanup is true.
	 */
	protected abstract void finalizeGame();
	
	/**
	 * Runs one game command. It returns true only for a query command whose answer is yes; every
	 * other command returns false. Branches are tested in order and the first match wins, some by
	 * exact text and some by prefix or substring, so a new command must not contain the text of an
	 * earlier substring test. Anything unmatched is opened as a URI with ACTION_VIEW, and the
	 * command must be non-null.
	 */
	public final boolean handleCommand(String sCommand) throws ActivityLaunchException
	{
		boolean result = false;
		if("MIDlet://minimize".equals(sCommand))
			moveTaskToBack(true);
		else
		if (sCommand.startsWith("GlotInitLogger:"))
		{
			// The text after the 15-character prefix is split at its first colon:
			// "GlotInitLogger:name:TRUE" starts logger "name" with the flag true, any other flag
			// text gives false, and text with no colon, or one right after the prefix, does
			// nothing. A GlotLogger: command passes the text after its 11-character prefix to
			// glotLog.
			String itemLength = sCommand.substring(15);
			String URLTokens[] = sCommand.substring(15).split(":");
			int i = itemLength.indexOf(":");
			if(i > 0)
				ActivityProvider.initLogger(itemLength.substring(0, i).trim(), 
				itemLength.substring(i+1).trim().equals("TRUE"), "");
		}
		else
		if(sCommand.startsWith("GlotLogger:"))
			ActivityProvider.glotLog(sCommand.substring(11));
		else 
		if("MIDlet://stayAwake".equals(sCommand))
			ActivityProvider.getActivity().runOnUiThread(new ShowStayAwakeTask(this));
		else
		if("MIDlet://allowSleep".equals(sCommand))
			ActivityProvider.getActivity().runOnUiThread(new AllowSleepTask(this));
		else
		if(sCommand.contains("Show_Toast"))
		{
			// Shows the text after the first "Show_Toast_" on the UI thread, so "Show_Toast_Saved"
			// shows "Saved"; a command with no text after that marker throws here.
			String s = sCommand.split("Show_Toast_")[1];
			runOnUiThread(new ShowToastTask(this, s));
		}
		else
		if(sCommand.equals("Cancel_Toast"))
		{
			if(currentToast!=null)
			{
				currentToast.cancel();
			}
		}
		else
			if (sCommand.equals("FACEBOOK"))
			{
					// This branch and the next four start fixed activity classes by name; the
					// quicklogin variants add a true quicklogin extra, and a failed start is only
					// printed.
					try
					{
						Intent intent = new Intent();
						intent.setClassName("_GAME_PKG_", "_GAME_PKG_.Facebook_Wrapper");
						startActivity(intent);							
					}
					catch(Exception e)
					{
						e.printStackTrace();

					}				
			}
			else
			if (sCommand.equals("FACEBOOK_quicklogin"))
			{
					try
					{
						Intent intent = new Intent();
						intent.setClassName("_GAME_PKG_", "_GAME_PKG_.Facebook_Wrapper");
						intent.putExtra("quicklogin", true);
						startActivity(intent);							
					}
					catch(Exception e)
					{
						e.printStackTrace();

					}				
			}
			else
			if (sCommand.equals("GLLIVE"))
			{
					try
					{
						Intent intent = new Intent();
						intent.setClassName("_GAME_PKG_", "_GAME_PKG_.Gllive_Login");
						startActivity(intent);								
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			}
			else
			if (sCommand.equals("GLLIVE_HTML5"))
			{
					try
					{
						Intent intent = new Intent();
						intent.setClassName("_GAME_PKG_", "_GAME_PKG_.GLiveHTML.GLLiveActivity");
						startActivity(intent);								
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			}
			else
			if (sCommand.equals("GLLIVE_HTML5_quicklogin"))
			{
					try
					{
						Intent intent = new Intent();
						intent.setClassName("_GAME_PKG_", "_GAME_PKG_.GLiveHTML.GLLiveActivity");
						intent.putExtra("quicklogin", true);
						startActivity(intent);									
					}
					catch(Exception e)
					{
						e.printStackTrace();

					}
			}
			else
			if(sCommand.equals("LAUNCH_AUTOUPDATE"))
			{
				try
				{
					// Opens the stored update address in a viewer, dropping any text before the
					// first "http". The stored address is cleared just before the start, and every
					// failure, including an absent address, is ignored.
					final String downloadURL = ActivityProvider.autoUpdateUrl;
					final Intent in = new Intent("android.intent.action.VIEW", Uri.parse(downloadURL.substring(downloadURL.indexOf("http"))));
					ActivityProvider.autoUpdateUrl=null;
					startActivity(in);
				}
				catch (Exception exception)
				{
				}
			}
			else
			if (sCommand.equals("isDeviceRooted"))
			{
				result = NativeUtils.CheckRoot();
			}
			else
			if (sCommand.equals("isConnectedWifi"))
			{
				result = ActivityProvider.isWifiConnected();
			}
			else
			if (sCommand.equals("isEnableVibration"))
			{
				// True only in vibrate ringer mode; normal and silent modes give false.
				AudioManager audioManager = (AudioManager) (ActivityProvider.getContext().getApplicationContext()).getSystemService("audio");
				
				int ringmode = audioManager.getRingerMode() ;
				
				if (ringmode == AudioManager.RINGER_MODE_VIBRATE)
				{
					result = true;
				}
			}
			else
			if (sCommand.equals("isEnableRotation"))
			{
				// True when the system auto-rotate setting is 1; an absent setting counts as 0.
				if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
				{
					result = true;
				}
			}
			else
			if (sCommand.equals("isConnectedMobile"))
			{
				result = ActivityProvider.isMobileConnected();
			}
			else
			if (sCommand.equals("openWifiSetting"))
			{
				ActivityProvider.openWifiSettings();
			}
			else
			if (sCommand.contains("openSetting"))
			{
				ActivityProvider.openSettings();
			}
			else
			if (sCommand.contains("openWirelessSetting"))
			{
				ActivityProvider.openWirelessSettings();
			}
			else
			if (sCommand.contains("SCREEN_ORIENTATION"))
			{
				// Every SCREEN_ORIENTATION command lands here. SCREEN_ORIENTATION_LANDSCAPE locks
				// to the landscape side the display shows now, using reverse landscape at a
				// rotation of 270 degrees; any other variant allows sensor landscape and unlocks.
				Display  mDisplay = getWindowManager().getDefaultDisplay(); 
				int orientation = mDisplay.getOrientation();
				
				if(sCommand.contains("SCREEN_ORIENTATION_LANDSCAPE"))
				{
					if(orientation == Surface.ROTATION_270)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					orientationLocked = true;
				}
				else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					orientationLocked = false;
				}
			}
			else
			if (sCommand.contains("LOCK_ORIENTATION_90"))
			{
				// Locks to standard landscape whatever the current rotation is.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientationLocked = true;
			}
			else
			if (sCommand.contains("restartApplication"))
			{
				ActivityProvider.restartApplication();
			}
			else
			if (sCommand.contains("isUserMusicActive"))
			{
				result = isUserMusicActive();
			}
			else
			if (sCommand.contains("stopAllSound"))
			{
				stopAllSound();
			} else
			{
				// If the start fails, the same intent is started once more. The caller then gets
				// ActivityLaunchException when that second start returns, or the second start's
				// own exception when it also fails.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sCommand));
				try
				{
					startActivity(intent);
				}
				catch(Exception exception)
				{
					intent = new Intent("android.intent.action.VIEW", Uri.parse(sCommand));
					startActivity(intent);
					throw new ActivityLaunchException();
				}
			}
			
		return result;
	}
	
	/**
	 * Handles only request code 60. RESULT_OK clears the pending-permission flag; result 1 opens
	 * this app's details settings and clears the flag; RESULT_CANCELED opens the same settings and
	 * then finishes; -2 finishes without opening anything; other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 60)
		{
			 if (resultCode == Activity.RESULT_OK)
			 {
				ActivityProvider.permissionRequestPending=false;
			 }
			 else
				 if(resultCode==1)
				 {
					 try
					 {
						 // The settings screen opens in a new task; a failed start is ignored, so
						 // the steps after the catch still run.
						 Intent intent =	new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						 intent.setData(Uri.parse("package:" + getPackageName()));
						 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 startActivity(intent);
					 }
					 catch (Exception e)
					 {
						new StringBuilder("error when open setting app screen:").append(e.toString());
					 }
					 ActivityProvider.permissionRequestPending=false;
				 } 
				 else 
				 	if(resultCode == Activity.RESULT_CANCELED)
				 	{
						 try
						 {
							 Intent intent =	new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							 intent.setData(Uri.parse("package:" + getPackageName()));
							 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 startActivity(intent);
						 }
						 catch (Exception e)
						 {
							new StringBuilder("error when open setting app screen:").append(e.toString());
						 }
						finish();
				 	}
					else
					 if (resultCode == -2)
					 {
						finish();
					 }
		}
		
	}
	
	/**
	 * Recomputes the game area from the current display size with the same swap as the static
	 * block, so a 1920 by 1080 display under portrait becomes 1080 by 1920, and passes it to the
	 * game screen. Any failure, such as a null configuration or game screen, skips the resize, but
	 * the classic control layout is rebuilt in every case.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		try
		{
			WindowManager wm = (WindowManager)ActivityProvider.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();				
			int w = display.getWidth();
			int h = display.getHeight();

			configuration.updateFrom(newConfig);
			int newWidth;
			int newHeight;
			
			if(AppFlags.screenOrientation.compareTo("sensorLandscape") == 0 && w < h)
			{
				newWidth =  h ; 
				newHeight = w;
			}
			else if(AppFlags.screenOrientation.compareTo("portrait") == 0 && w > h) 
			{
				newWidth =  h;
				newHeight = w;
			}
			else
			{
				newWidth =  w ; 
				newHeight = h;
			}
			
			new StringBuilder("onSizeChange: ").append(newWidth).append(", ").
			append(newHeight).append(" orientation:").
			append(AppFlags.screenOrientation);
			gameScreen.onResize(newWidth,newHeight);
	
		}
		catch (Exception e)
		{

		}
		ClassicControls.initClassicLayout();
	}

	/**
	 * Does nothing beyond the platform call when destroyed is true. Otherwise it registers this
	 * activity with the provider and loads the property table and version names. It then either
	 * sets up the window, managers and system properties, or relaunches the package's Start
	 * activity and finishes.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		if (!destroyed)
		{
		instance = this;
		ActivityProvider.setActivity(this);
		ActivityProvider.initialize();
		
		firstLaunch = true;
			// The result is discarded. The call runs getProperty, which switches localizedMode on
			// and loads the property table, so the lookups below keep the dashes in their keys.
			getAppProperty("GAME-IGP-CODE");
		

		MidletActivity.midletVersion = getAppProperty("MIDlet-Version");
		String sLetterVersion = getAppProperty("GAME_VERSION_LETTER");
		if(sLetterVersion != null)
		{
			MidletActivity.gameVersionName = MidletActivity.midletVersion + sLetterVersion;
		}
		else
			MidletActivity.gameVersionName = MidletActivity.midletVersion;
		
		new StringBuilder("GAME_VERSION_NAME_LETTER:").append(MidletActivity.gameVersionName);
		
		final String callingPackage = getCallingPackage();
		final SharedPreferences sharedPreferences = ActivityProvider.getActivity().getPreferences(Context.MODE_PRIVATE);
		
		// Once multipleJar is true, "1" is written to the activity's private preferences, so later
		// launches see the flag even when multipleJar is false.
		if(multipleJar)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("is_multiplejar", "1");
			editor.commit();
		}
		
		final String multipleJarFlag = sharedPreferences.getString("is_multiplejar", "0");
		// Full setup runs only when launching is enabled and either the stored flag is not "1" or
		// launch data exists; otherwise the else branch restarts through the Start activity.
		if(AppFlags.launchEnabled && (multipleJarFlag.compareTo("1") != 0 || ActivityProvider.launchData != null && ActivityProvider.launchData != ""))
		{	
			// Both variants go full screen without layout limits; fullScreen also keeps the screen
			// on through the window flag.
			if (!fullScreen)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
			{
				
				getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
			}
				
			// On Android 9 and later the window may draw into the short-edge display cutout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);
			}
				// A window feature must be requested before any content view is set, which is why
				// this comes early.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				// Media Volume Control
				setVolumeControlStream(AudioManager.STREAM_MUSIC);

				configuration = new Configuration();
				configuration.setToDefaults();
				configuration.orientation = -1;

				// Clears the flags left by an earlier relaunchLoader call so this instance can
				// relaunch again.
				MidletActivity.finished = false;
				MidletActivity.exitRequested = false;
				
				// getIdentifier returns 0 when the launcher icon is absent and getDrawable then
				// throws, so creation stops with an exception; a null drawable is turned into a
				// RuntimeException too.
				int iconId = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());
				if (getResources().getDrawable(iconId) == null)
					throw new RuntimeException();


				MidletActivity.cleanTempFiles(this);

				// A LANGUAGE extra is stored in the rmsLanguage record store: it overwrites record
				// 1 when a record exists and is added otherwise. Storage errors are ignored, and
				// getBytes uses the platform default charset.
				String extCountry = getIntent().getStringExtra("LANGUAGE");
				if (extCountry != null)
				{
					ActivityProvider.setActivity(this);
					try
					{
						javax.microedition.rms.RecordStore rmsLocale = javax.microedition.rms.RecordStore.openRecordStore("rmsLanguage", true);
						byte[] dataLang = extCountry.getBytes();
						if (rmsLocale.getNumRecords() > 0)
						{
							rmsLocale.setRecord(1, dataLang, 0, dataLang.length);
						}
						else
						{
							rmsLocale.addRecord(dataLang, 0, dataLang.length);
						}
					}
					catch (Exception e)
					{

					}
				}
				// requested orientation from the launch intent
				final int screen = getIntent().getIntExtra("SCREEN_ORIENTATION",ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

				// The default is UNSPECIFIED, so the requested orientation changes only when the
				// launch intent carries the extra.
				if(screen != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				{
					setRequestedOrientation(screen);
				}

				initialized=false;
				// Created up front so that Cancel_Toast has an object to cancel.
				currentToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

				if(keepScreenOn)
				{
					final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

					// FULL_WAKE_LOCK keeps the screen on at full brightness from here until
					// onDestroy releases it.
					wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
					wakeLock.acquire();
				}

				// These managers back isScreenLocked, which the synthetic focus call from onStart
				// already depends on.
				keyguardManager = (KeyguardManager) (ActivityProvider.getContext()).getSystemService("keyguard");
				powerManager = (PowerManager) getSystemService("power");

				// These system properties carry device facts to game code that reads
				// System.getProperty; the width and height are published as "-1" unless
				// screenWidth and screenHeight were set before this point.
				System.setProperty("microedition.sensor.version", "1.0");
				System.setProperty("microedition.device", ActivityProvider.getDeviceName());
				System.setProperty("microedition.device.version", ActivityProvider.getDeviceVersion());

				System.setProperty("HDIDFV", ActivityProvider.getAndroidId());
				System.setProperty("AndroidID", ActivityProvider.getAndroidId());
				System.setProperty("Serial", ActivityProvider.getSerial());

				System.setProperty("microetition.device.carrier", ActivityProvider.getCarrier());
				String isDeviceRooted= NativeUtils.CheckRoot() ?"1":"0";
				System.setProperty("isDeviceRooted",isDeviceRooted);
				System.setProperty("supports.mixing", "true");
				System.setProperty("microedition.media.version", "1.1");
				System.setProperty("microedition.device.volume", ""+ActivityProvider.getVolume());
				System.setProperty("glot.debug.infor", ""+ActivityProvider.getGlotDebugInfo());

				System.setProperty("com.solsatra.Signature", ""+ActivityProvider.getSignature());

				System.setProperty("microedition.width", ""+screenWidth);
				System.setProperty("microedition.height", ""+screenHeight);
				System.setProperty("microedition.screen.virtual", "true");

				LifecycleHelper.activate(ActivityProvider.getActivity());
			} else
			{
				// The fallback clears the whole task, starts the package's Start activity with
				// StartFromOutMem set to "Yes", and finishes this instance.
				Intent intent = new Intent();
				intent.putExtra("StartFromOutMem", "Yes");
				intent.setClassName(getPackageName(),getPackageName() + ".Start");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}

	}

	/**
	 * Builds the options menu from the game canvas's sprites list. Each entry gets item id 0, 1, 2
	 * and so on in list order, and the id is written back into the entry's errorCode. Returning
	 * true lets the menu show even with no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ClassicControls.attach(this);
		GameScreen gameCanvas = ClassicControls.getGameCanvas();
		if (gameCanvas != null)
		{
			int mID = 0;
			Iterator iterator = gameCanvas.sprites.iterator();
			while (iterator.hasNext())
			{
				SignInFailureReason entry = (SignInFailureReason)iterator.next();
				entry.errorCode = menu.add(Menu.NONE, mID, Menu.NONE, entry.getDescription()).getItemId();
				mID++;
			}
		}
		return true;
	}

	/**
	 * Tears the game down in a fixed order: tracking event, wake lock release, finalizeGame when
	 * needsCleanup is set, the platform call, the result and the finished flag, then release of
	 * controls, canvas and sound pool.
	 */
	@Override
	protected void onDestroy()
	{
		long timeplay = GameTracking.getPlayTime(GameConfig.gameCode);
		int level = GameTracking.getLevel(GameConfig.gameCode);
		GameTracking.trackEvent(GameConfig.gameCode,level,timeplay,313671);
		
		if(keepScreenOn && wakeLock != null)
			wakeLock.release();

		if (needsCleanup)
		{
			try
			{
				if (false)
				{
					throw (GameException) null;
				}
				finalizeGame();
			}
			catch (GameException e)
			{
				e.printStackTrace();
			}
		}
		super.onDestroy();

		setResult(resultCode);
		// With finished true, a later relaunchLoader call skips its relaunch, and a focus loss no
		// longer pauses the game screen or finishes the activity.
		finished = true;

		ClassicControls.reset();

		GameCanvas.cleanup();

		SoundPoolPlayer.releaseSoundPool();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		if (gameScreen != null && gameScreen.getView() == null)
		{
		}
		// Every generic motion event is reported as unhandled.
		return false;
	}

	/**
	 * LifecycleHelper sees every key press first. The key then goes to the game view; a key the
	 * view does not handle, or any key when there is no view, returns false so the platform's
	 * default handling still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		LifecycleHelper.onKeyDown(this,keyCode);

		if ((gameScreen != null && gameScreen.getView() != null))
		{
			return gameScreen.getView().handleKey(keyEvent);
		}

		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent)
	{		
		// Long presses take the same route to the view as presses, without the LifecycleHelper
		// call.
		if ((gameScreen != null && gameScreen.getView() != null))
		{
			return gameScreen.getView().handleKey(keyEvent);				
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{		
		if (gameScreen != null && gameScreen.getView() != null)
		{
			return gameScreen.getView().handleKey(keyEvent);
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Sets the provider's new-intent flag before the provider handles the intent.
		ActivityProvider.newIntentReceived = true;
		ActivityProvider.handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		ClassicControls.attach(this);
		// Returns false, so ClassicControls is attached but the selection is not consumed here.
		return false;
	}

	/**
	 * Marks the activity paused and pauses the classic display before the platform call.
	 * Afterwards, unless destroyed, it sends the pause key state, hides any soft keyboard,
	 * deactivates the lifecycle helper and records the pause.
	 */
	@Override
	protected void onPause()
	{	
		paused = true;
		ClassicControls.attach(this);
		ClassicControls.pauseGameDisplay();
		
		super.onPause();		
		
		if (!destroyed)
		{			
			if (gameScreen != null)
			{
				GameCanvas.instance.getView();
				gameScreen.onKeyState(0,false);			
			}
			// The keyboard is hidden only when the input method manager exists, and editField must
			// then be non-null.
			if (KeyboardHelper.inputMethodManager!=null)
				KeyboardHelper.inputMethodManager.hideSoftInputFromWindow(KeyboardHelper.editField.getWindowToken(), 0);
			
			LifecycleHelper.deactivate(instance);
			GameTracking.onPause();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (destroyed)
		{
		}
	}

	/**
	 * Reapplies the orientation rules before the platform onResume. Then, unless destroyed or
	 * blocked by the provider's resume filters, it starts the game if needed, records the resume,
	 * sends the resume key state and runs the provider's resume steps.
	 */
	@Override
	protected void onResume()
	{
		ClassicControls.attach(this);
		ClassicControls.resumeGameDisplay();
		
		orientation = getWindowManager().getDefaultDisplay().getOrientation();
		new StringBuilder("SetOrientation() m_Orientation:").append(orientation);
		
		try
		{
			// Without the extra the request defaults to portrait, so the sensor-landscape branch
			// runs only for an explicit SENSOR_LANDSCAPE request.
			int screen_request = getIntent().getIntExtra("SCREEN_ORIENTATION",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// With forceLandscape, auto-rotate on gives sensor landscape; off locks to the current
			// landscape side, reversed when the display is at 270 degrees. Exceptions from this
			// block, including ActivityLaunchException from handleCommand, are ignored.
			if (AppFlags.forceLandscape)
			{
				if(handleCommand("isEnableRotation"))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				else
				{
					Display  mDisplay = getWindowManager().getDefaultDisplay(); 
					
					if(mDisplay.getOrientation() == Surface.ROTATION_270)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			else
			{
				// Without forceLandscape, a sensor-landscape request follows the auto-rotate
				// setting: fixed landscape when it is 0, sensor landscape otherwise. An
				// orientation locked by a command is left as it is.
				if(!orientationLocked)
				{
					if(screen_request == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
					{
						if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						else 
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
				}
			}
		}
		catch (Exception exception)
		{
		}

		super.onResume();
		if (!destroyed)
		{
			if (!ActivityProvider.isFiltered(ActivityProvider.getContext(), ActivityProvider.getResumeFilters()))
			{
				if (gameScreen != null)
				{
					GameCanvas.instance.getView();
				}
				GameTracking.onResume();
				
				// The tracking event is sent only on resumes after the game has started, not on
				// the resume that starts it.
				if(initialized)
				{
					long timeplay = GameTracking.getPlayTime(GameConfig.gameCode);
					int level = GameTracking.getLevel(GameConfig.gameCode);
					GameTracking.trackEvent(GameConfig.gameCode,level,timeplay,313670);
				}
				if (!initialized)
				{
					initializeGame();
				}	
				
				if (gameScreen != null)
				{
					gameScreen.onKeyState(0,true);				
				}
				if (KeyboardHelper.inputMethodManager!=null)
					KeyboardHelper.inputMethodManager.hideSoftInputFromWindow(KeyboardHelper.editField.getWindowToken(), 0);
				
				LifecycleHelper.activate(ActivityProvider.getActivity());
				LifecycleHelper.deactivate(this);
				
				ActivityProvider.afterResume();
				ActivityProvider.finishResume();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * After the platform call it marks the provider active and calls onWindowFocusChanged(true)
	 * itself, so the focus logic, orientation rules included, runs before any real focus event.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (!destroyed)
		{
			ActivityProvider.setActivity(this);
			ActivityProvider.setActivity(this);
			ActivityProvider.setActive(true);
			
			this.onWindowFocusChanged(true);
		}
	}

	@Override
	protected void onStop()
	{	
		super.onStop();		
		// Hides the soft keyboard on stop when an input method manager exists.
		if(!destroyed && KeyboardHelper.inputMethodManager != null)
			KeyboardHelper.inputMethodManager.hideSoftInputFromWindow(KeyboardHelper.editField.getWindowToken(), 0);
	
	}

	@Override
	public boolean onTrackballEvent(MotionEvent motionEvent)
	{			
		if (gameScreen != null && gameScreen instanceof GameCanvas)
		{
			motionEvent.getX();
			motionEvent.getY();
		}
		// Trackball events are reported as unhandled, so they get the platform's default handling.
		return false;
	}

	/**
	 * Reduces focus to one effective value: FocusHelper may adjust it, and a locked screen forces
	 * it to false. A gain resumes the game screen with code 1 and reapplies the orientation rules.
	 * A loss while not finished pauses the screen, or finishes the activity when there is no game
	 * screen, and lifecycle activation follows the same value.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{				
		super.onWindowFocusChanged(hasFocus);
		hasFocus = FocusHelper.handleFocusChange(hasFocus);
		if(hasFocus)
		{
			paused = false;
		}
		// Records the helper's value before the lock check, so it can read false while the game is
		// still treated as unfocused.
		lostFocus = !hasFocus;
		new StringBuilder("MIDlet.onWindowFocusChanged: ").append(hasFocus);
		//If the screen is locked, MIDlet must be "paused".
		if (isScreenLocked())
		{
			hasFocus = false;
			new StringBuilder("lock guard: ").append(hasFocus);
		}
		
		if(hasFocus && gameScreen != null)
		{	
			gameScreen.onKeyState(1, hasFocus);
		}
		
		if(!hasFocus && !finished)
		{
			if(gameScreen != null)
			{
				gameScreen.onKeyState(1, hasFocus);				
			}
			else
				finish();
		}	
		// The provider's activity is activated on every focus change, before this activity is
		// activated on a gain or deactivated on a loss.
		LifecycleHelper.activate(ActivityProvider.getActivity());
		if(hasFocus)
		{		
			LifecycleHelper.activate(this);
			try
			{
				// The same orientation rules as onResume, run again on each effective focus gain.
				int screen_request = getIntent().getIntExtra("SCREEN_ORIENTATION",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (AppFlags.forceLandscape)
				{
					if(handleCommand("isEnableRotation"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
					{
						Display  mDisplay = getWindowManager().getDefaultDisplay(); 
						
						if(mDisplay.getOrientation() == Surface.ROTATION_270)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						else
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				else
				{
					if(!orientationLocked)
					{
						if(screen_request == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
						{
							if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							else 
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}
					}
				}
			}
			catch (Exception exception)
			{
			}
		} else
		{										
			LifecycleHelper.deactivate(this);
		}
	}
}
