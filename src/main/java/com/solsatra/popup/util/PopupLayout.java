package com.solsatra.popup.util;

import org.json.JSONObject;

/**
 * Where a popup sits on screen. Its values are the keys listed in PopupSession.configKeys, read
 * from a popup's config.json; a new layout holds none of them yet, and a key left out counts as 0
 * (false), so a new layout covers the whole screen.
 */
public final class PopupLayout {
    public final JSONObject values = new JSONObject();

    public PopupLayout() {
    }

    /**
     * left, right, top and bottom are the gaps between the screen's edges and the popup's, as
     * fractions of the screen's width or height, each plus its offset in pixels. aspectRatio
     * (width / height) is kept when keepAspectRatioUsingWidth (the height follows the width) or
     * keepAspectRatioUsingHeight (the width follows the height); the popup is then centred in the
     * box the gaps leave. Returns {x, y, width, height}.
     */
    public int[] getBounds(int screenWidth, int screenHeight) {
        int x = (int) (values.optDouble("left", 0) * screenWidth + values.optDouble("leftOffset", 0));
        int y = (int) (values.optDouble("top", 0) * screenHeight + values.optDouble("topOffset", 0));
        int width = screenWidth - x - (int) (values.optDouble("right", 0) * screenWidth + values.optDouble("rightOffset", 0));
        int height = screenHeight - y - (int) (values.optDouble("bottom", 0) * screenHeight + values.optDouble("bottomOffset", 0));
        double ratio = values.optDouble("aspectRatio", 0);
        if (ratio > 0) {
            if (values.optBoolean("keepAspectRatioUsingWidth")) {
                int h = (int) (width / ratio);
                y += (height - h) / 2;
                height = h;
            } else if (values.optBoolean("keepAspectRatioUsingHeight")) {
                int w = (int) (height * ratio);
                x += (width - w) / 2;
                width = w;
            }
        }
        return new int[] {x, y, width, height};
    }
}
