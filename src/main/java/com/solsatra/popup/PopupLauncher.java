/*
 * Static entry points that link popups to the host app. init must come first: it attaches the
 * current activity and root layout to PopupHost and creates the PopupBridge that showPopupOnUi and
 * trackAction use. trackAction gives the bridge its query string, derives an action code and name
 * from the action text and dispatches an event with the current popup's details through
 * EngineFacade. onVisibilityChanged clears pending state once the popup is hidden and moves
 * deferred names back into the queue.
 */
package com.solsatra.popup;

import android.app.Activity;
import android.widget.FrameLayout;

import com.solsatra.analytics.CloudProfile;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.engine.EngineFacade;
import com.solsatra.http.AccessTokens;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopupLauncher
{
    private static Activity activity = null;

    public static void init()
    {
        Activity curActivity = ActivityProvider.getActivity();

        PopupHost.getInstance().attach(curActivity, (FrameLayout)ActivityProvider.getRootLayout());

        activity = curActivity;

        PopupHost host = PopupHost.getInstance();
        PopupBridge bridge = new PopupBridge(host);
        host.bridge = bridge;
    }

    /**
     * Runs the bridge's show on the UI thread; activity stays null until init, so an earlier call
     * throws NullPointerException.
     */
    public static void showPopupOnUi()
    {
        activity.runOnUiThread(new ShowPopupTask());
    }

    public static void onInitFailed() {}

    public static void trackAction(String pActionType)
    {
        PopupSession popupSession = PopupSession.getInstance();

        PopupData data = popupSession.data;

        PopupConfig config = data.config;

        PopupBridge bridge = PopupHost.getInstance().bridge;

        // Stays "en" unless the cloud profile is initialized and its language field can be read.
        String lang = "en";

        if (CloudProfile.getInstance().initialized)
        {
            JSONObject cloudData = new JSONObject();
            CloudProfile.getInstance().getField("language", cloudData);
            try
            {
                lang = cloudData.getString("language");
            }
            catch (JSONException localJSONException)
            {
            }
        }
        // For token t, language en and campaign c this is
        // "?fed_access_token=t&lang=en&campaign=c".
        String query = "?fed_access_token=" + AccessTokens.getAccessToken() + "&lang=" + lang + "&campaign=" + popupSession.campaign;
        bridge.query = query;

        // Reported as "N/A" unless the config is enabled and remoteMap holds the current popup
        // key.
        String testKey = "N/A";

        String key = popupSession.currentKey;
        
        if (config.enabled && (config.remoteMap != null) && config.remoteMap.containsKey(key))
            testKey = (String)config.remoteMap.get(key);

        PopupSession.getLocalizedValue(data.config);
        // For "goto:shop" this gives the goto code from getExitType and the action name "shop".
        int actionType = PopupSession.getExitType(pActionType);
        String action = PopupSession.stripPrefix(pActionType);

        pActionType.contains("goto:");
        if ((pActionType.contains("xpromo:")) && (config.enabled))
            pActionType.replace("xpromo:", "");

        if (EngineFacade.getInstance() != null)
        {
            EngineFacade.dispatchObjects(51854, new Object[] {
                    data.info.id,
                    Integer.valueOf(actionType),
                    action,
                    data.info.platform,
                    data.info.title,
                    data.info.subtitle,
                    PopupSession.getResourceId(data.config),
                    testKey
            });
        }
    }

    /**
     * Only a state other than visible has an effect. The pending name in PopupData is cleared
     * first, so the enqueue calls below no longer defer. The file named by the session's own
     * pendingPopup is then deleted. Deferred names are queued, which adds them only while the
     * queue is running, and the deferred list is emptied either way.
     */
    public static void onVisibilityChanged(int state)
    {
        boolean visible = state == VisibilityState.E_VS_VISIBLE.code;
        
        PopupSession session = PopupSession.getInstance();
        if (session != null)
        {
        	if (!visible) {
        		session = PopupSession.getInstance();
        		PopupData data = session.data;
				data.pendingPopup = "";
				
				if (!session.pendingPopup.isEmpty())
				{
					PopupQueue.deletePopupFile(session.pendingPopup);
					session.pendingPopup = "";
				}
				
				PopupQueue queue = session.queue;
				
				for (String key : (Vector<String>) queue.deferred)
				{
					queue.enqueue(key);
				}
				queue.deferred.clear();
        	}
        }
    }
}
