/*
 * Lazily created singleton for the popup session. It holds the screen size taken once at
 * construction, the current popup key and campaign, the session's PopupData and its PopupQueue.
 * Static helpers turn an action string into an exit code and a bare action name, read the
 * localized value and resource id from a config, and test for cached files. Instance methods test
 * the pending popup and load a popup's layout bounds.
 */
package com.solsatra.popup;

import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.popup.util.PopupFiles;
import com.solsatra.popup.util.PopupLayout;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopupSession {
    private static PopupSession instance;
    private static String configFileName = "config.json";
    private PopupLayout defaultLayout;
    public PopupLayout layout;
    private int screenWidth;
    private int screenHeight;
    /**
     * Kept apart from data.pendingPopup; onVisibilityChanged deletes the popup file it names and
     * clears it.
     */
    String pendingPopup = "";
    String campaign = "";
    public String currentKey;
    PopupData data = new PopupData(this);
    public PopupQueue queue = new PopupQueue();
    /**
     * Any other key in a popup's config file is ignored when a layout is read.
     */
    private static String[] configKeys = {
        "left",
        "leftOffset",
        "right",
        "rightOffset",
        "top",
        "topOffset",
        "bottom",
        "bottomOffset",
        "aspectRatio",
        "keepAspectRatioUsingWidth",
        "keepAspectRatioUsingHeight"
    };
	
	PopupSession() {
		Display display = ((WindowManager) ActivityProvider.getContext()
				.getSystemService("window")).getDefaultDisplay();
		int m_screenW = display.getWidth();
		int m_screenH = display.getHeight();
        this.screenWidth = m_screenW;
        this.screenHeight = m_screenH;
        defaultLayout = new PopupLayout();
        layout = new PopupLayout();
	}
	
	public static PopupSession getInstance() {
		if (instance == null) {
			instance = new PopupSession();
		}
		return instance;
	}

    static Integer getResourceId(PopupConfig config)
    {
        // A config without a resource reports id 0.
        return config.resource != null  ? Integer.valueOf(config.resource.id) : Integer.valueOf(0);
    }

    /**
     * Empty unless the config is enabled and localMap holds the current popup key.
     */
    static String getLocalizedValue(PopupConfig config)
    {
        String key = getInstance().currentKey;

        if ((config.enabled) && (config.localMap != null) && (config.localMap.containsKey(key)))
            return (String)config.localMap.get(key);

        return "";
    }

    /**
     * "autoexit:" also contains "exit:", so it is tested first: "autoexit:x" gets the autoexit
     * code, "exit:x" the exit code, and text with no known prefix the default code.
     */
    static int getExitType(String action)
    {
        int code = 52454;

        if (action.contains("autoexit:"))
            code = 176673;
        else if (action.contains("exit:"))
            code = 52455;
        else if (action.contains("goto:"))
            code = 52453;

        return code;
    }

    /**
     * Removes every "goto:", or failing that every "xpromo:"; other text such as "exit:x" comes
     * back unchanged.
     */
    static String stripPrefix(String ac)
    {
        if (ac.contains("goto:"))
            ac = ac.replace("goto:", "");
        else if (ac.contains("xpromo:"))
            ac = ac.replace("xpromo:", "");

        return ac;
    }

    public static boolean isCached(String path)
    {
        return PopupFiles.exists(path);
    }

    public final boolean hasPendingPopup()
    {
        return !this.data.pendingPopup.isEmpty();
    }

    /**
     * Exact comparison with the stored pending name; a null path throws NullPointerException.
     */
    public final boolean isPendingPopup(String path)
    {
        return this.data.pendingPopup.compareTo(path) == 0;
    }

    /**
     * Takes the layout of a popup from the config.json of its unzipped archive (the keys of
     * configKeys); without a readable file the default layout, the whole screen, is used. Returns
     * {x, y, width, height} on the screen captured at creation.
     */
    final int[] loadLayout(String name)
    {
        // Reset to the default first, so a missing or unparsable file never leaves the previous
        // popup's layout in place; on a JSONException the partly read layout is discarded.
        layout = defaultLayout;
        String text = PopupFiles.readString(PopupFiles.buildPath("popup_lib_wd", name), configFileName);
        if (text != null)
        {
            try
            {
                JSONObject config = new JSONObject(text);
                PopupLayout read = new PopupLayout();
                for (int i = 0; i < configKeys.length; i++)
                {
                    if (config.has(configKeys[i]))
                        read.values.put(configKeys[i], config.get(configKeys[i]));
                }
                layout = read;
            }
            catch (JSONException e)
            {
            }
        }
        return layout.getBounds(screenWidth, screenHeight);
    }

}
