package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void generatedRResolvesStringsAndInflatesLayouts() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Loading", context.getString(R.string.loading));
        View logo = LayoutInflater.from(context).inflate(R.layout.multi_game_logo, null);
        assertTrue(logo instanceof FrameLayout);
    }
}
