/*
 * Static game-wide state and setup steps: SDK tokens and listeners, the popup shop, launch
 * analytics, network checks, language codes and ban handling. Ban state flows in stages:
 * checkBanStatus reads the cloud profile's local data and records whether a game ban exists and
 * its text id. applyBanMessage turns a localized message into banMessage and persists it once. The
 * public flags are then read by the loading and dialog code. Clearing a ban resets both the fields
 * and the saved preferences.
 */
package com.solsatra.android.GloftEA91;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.analytics.CloudProfile;
import com.solsatra.services.analytics.EventTracker;
import com.solsatra.analytics.ProfileNotifier;
import com.solsatra.http.AccessTokens;
import com.solsatra.popup.PopupLauncher;
import com.solsatra.popup.PopupQueue;
import com.solsatra.popup.PopupSession;
import com.solsatra.popup.QueueWorker;
import com.solsatra.popup.util.PopupLayout;
import javax.microedition.midlet.MidletActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameState extends CloudProfile
{
  /**
   * Guards initShop so its setup runs once per process.
   */
  private static boolean shopInitialized = false;
  public static boolean initDone = false;
  public static boolean initStarted = false;

  /**
   * True once a ban has been written to preferences; applyBanMessage persists only when this
   * changes from false to true.
   */
  public static boolean bannedSaved = false;
  public static boolean banCheckPending = false;
  public static boolean gameBanned = false;
  public static boolean latamFlag = false;
  public static boolean banCheckDone = false;

  /**
   * An empty string means no ban message; the loading poll compares against empty rather than
   * null.
   */
  public static String banMessage = "";
  public static String banTextId = "";
  public static int retryCount = 0;
  public static long timestamp;
  public static JSONObject bannerData;
  public static String sessionToken;

  public static boolean soundEnabled = true;
  public static boolean pendingAction = false;
  public static boolean pendingReset = false;

  public static boolean updateRequired = false;
  public static boolean configReceived = false;
  public static boolean customMessageEnabled = false;
  public static boolean forceUpdate = false;

  /**
   * Decodes JSON string escapes by walking the text: at a backslash, the next character picks the
   * replacement, and other characters are copied as they are. For example, backslash followed by n
   * becomes a newline, and backslash followed by u reads the next four hex digits as one char.
   */
  private static String unescapeJson(String escaped)
  {
    String result = "";
    int length = escaped.length();
    int i = 0;
    while (true)
    {
      if (i >= length)
        return result;
      char current = escaped.charAt(i);
      if (current == '\\')
        switch (escaped.charAt(i + 1))
        {
        case 'u':
          result = result + (char)(int)Long.parseLong(escaped.substring(i + 2, i + 6), 16);
          // Skips the u and the four digits; the shared ++i below then steps past the backslash,
          // six chars in all.
          i += 5;
          break;
        case 'b':
          result = result + '\b';
          // Together with the ++i below, this moves past the two-char escape.
          ++i;
          break;
        case 'f':
          result = result + '\f';
          ++i;
          break;
        case 'n':
          result = result + '\n';
          ++i;
          break;
        case 'r':
          result = result + '\r';
          ++i;
          break;
        case 't':
          result = result + '\t';
          ++i;
          break;
        case '/':
          result = result + "/";
          ++i;
          break;
        case '\\':
          result = result + "\\";
          ++i;
          break;
        case '"':
          result = result + "\"";
          ++i;
          break;
        }
      else
        result = result + current;
      ++i;
    }
  }

  /**
   * Picks the message for textId in the saved language from messageData; null messageData does
   * nothing. An empty language clears banMessage, and a failed lookup leaves every field
   * unchanged.
   */
  public static void applyBanMessage(JSONObject messageData, String textId)
  {
    if (messageData != null)
    {
      try
      {
        String localeString = MenuLanguageActivity.getSavedLanguage();
        if (localeString.equals("sp"))
          localeString = "es";
        if (localeString.equals("br"))
          localeString = "pt";
        // This runs after the sp mapping, so an es_latam user with latamFlag set is looked up
        // under sp and not es.
        if (localeString.equals("es_latam"))
        {
          if (latamFlag)
            localeString = "sp";
          else
            localeString = "la";
        }
        if (!localeString.equals(""))
          banMessage = unescapeJson("" + messageData.getJSONObject(textId).getString(localeString));
        else
          banMessage = "";
        // Preferences are written only the first time; later calls update banMessage in memory
        // only.
        if (!bannedSaved)
        {
          bannedSaved = true;
          ActivityProvider.savePreference("save_banned", Boolean.TRUE, "com.solsatra.android.GloftEA91");
          ActivityProvider.savePreference("save_ban_message", banMessage, "com.solsatra.android.GloftEA91");
        }
      }
      catch (Exception localException)
      {
      }
    }
  }

  /**
   * Copies the game's properties into AccessTokens, computes a public token and a secret from it,
   * sets an anonymous account, and installs the response, profile and event listeners.
   */
  public static void initSdkConfig()
  {
    AccessTokens.setGameSpace(MidletActivity.getProperty(ActivityProvider.getContext(), "GAME-SPACE"));
    AccessTokens.setProductId(MidletActivity.getProperty(ActivityProvider.getContext(), "GAME-PRODUCT-ID"));
    AccessTokens.setGgi(MidletActivity.getProperty(ActivityProvider.getContext(), "GAME-GGI"));
    AccessTokens.setVersion(MidletActivity.getProperty(ActivityProvider.getContext(), "MIDlet-Version"));
    AccessTokens.setPlatform(MidletActivity.getProperty(ActivityProvider.getContext(), "GAME-PLATFORM"));
    AccessTokens.setShop(MidletActivity.getProperty(ActivityProvider.getContext(), "GAME-SHOP"));

    String publicToken = AccessTokens.createPublicToken(false, true);
    String secretLength = AccessTokens.createSecret(publicToken);
    AccessTokens.setPublicToken(publicToken);
    AccessTokens.setSecret(secretLength);

    AccessTokens.setAccount(ActivityProvider.getAccountId(), true);
    AccessTokens.setCredentialType("anonymous");
    AccessTokens.setResponseHandler(new ServerResponseHandler());
    ProfileNotifier.setListener(new LaunchTimerListener());
    EventTracker.getInstance().listener = new NoOpListener();
  }

  public static void initShop()
  {
    // shopInitialized is set even when setup throws, so a failed setup is not run again.
    if (!shopInitialized)
    {
      try
      {
        PopupLauncher.init();
        PopupSession session = PopupSession.getInstance();
        session.currentKey = "shop";
        // Reset the popup queue and start its worker thread.
        PopupQueue queue = session.queue;
        queue.active = true;
        queue.running = false;
        queue.thread = null;
        queue.items.clear();
        queue.hasItems = false;
        QueueWorker worker = new QueueWorker(queue);
        worker.queue = queue;
        queue.thread = new Thread(worker);
        if (queue.thread != null)
        {
          queue.thread.start();
          queue.running = true;
        }
        PopupLayout layout = new PopupLayout();
        PopupSession.getInstance().layout = layout;
      }
      catch (Exception localException)
      {
      }
      shopInitialized = true;
    }
  }

  /**
   * Sends one launch event marked as not resumed, carrying the first-time flag; a JSON error drops
   * the event.
   */
  public static void sendLaunchEvent()
  {
    try
    {
      boolean firstTime = SelectGameActivity.isFirstTime();
      JSONObject event = new JSONObject();
      event.put("first_time", firstTime);
      event.put("resumed", false);
      event.put("user_data", "launch_pointcut");
      EventTracker.getInstance().sendEvent("launch", event, 0L);
      return;
    }
    catch (JSONException localJSONException)
    {
    }
  }

  /**
   * Acts only when the profile operation result is 0, 1 or 4; other results leave ban state
   * untouched.
   */
  public static void checkBanStatus()
  {
    CloudProfile.getInstance();
    int opResult = CloudProfile.consumeOpResult();
    if ((opResult != 0) && (opResult != 1) && (opResult != 4))
      return;
    JSONObject localData = new JSONObject();
    // A nonzero return or a missing banned_from key keeps the current ban state.
    if ((CloudProfile.getInstance().getLocalData(localData) == 0) && (localData.has("banned_from")))
    {
      try
      {
        JSONObject bannedFrom = localData.getJSONObject("banned_from");
        // A game ban loads the named asset and records text_id; a missing message keeps the
        // previous banTextId.
        gameBanned = bannedFrom.has("game");
        if (gameBanned)
        {
          JSONObject gameBan = bannedFrom.getJSONObject("game");
          if (gameBan.has("message"))
          {
            try
            {
              JSONObject banEntry = gameBan.getJSONObject("message");
              String assetName = banEntry.getString("asset_name");
              banTextId = banEntry.getString("text_id");
              AccessTokens.loadBanAsset(assetName);
            }
            catch (Exception localException)
            {
            }
          }
        }
        else
        {
          // banned_from without a game entry clears the asset, the in-memory ban and both saved
          // preferences.
          AccessTokens.clearBanAsset();
          if (bannedSaved)
            bannedSaved = false;
          if (!banMessage.equals(""))
            banMessage = "";
          ActivityProvider.savePreference("save_banned", Boolean.FALSE, "com.solsatra.android.GloftEA91");
          ActivityProvider.savePreference("save_ban_message", banMessage, "com.solsatra.android.GloftEA91");
        }
      }
      catch (JSONException localJSONException)
      {
      }
    }
  }

  /**
   * True only when an active network exists and reports connected; any failure yields false.
   */
  public static boolean isNetworkConnected()
  {
    try
    {
      NetworkInfo networkInfo = ((ConnectivityManager)ActivityProvider.getContext().getSystemService("connectivity")).getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.isConnected()))
        return true;
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  /**
   * Lowercases the saved language, then maps br to pt and both sp and es_latam to es, e.g. SP
   * becomes es, and returns getLocaleId's result as a string.
   */
  public static String getLanguageCode()
  {
    String language = MenuLanguageActivity.getSavedLanguage().toLowerCase();
    if (language.equals("br"))
      language = "pt";
    if ((language.equals("sp")) || (language.equals("es_latam")))
      language = "es";
    return "" + ActivityProvider.getLocaleId(language);
  }
}
