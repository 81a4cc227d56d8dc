package com.solsatra.android.GloftEA91;

public final class ViewIds
{
    public static int[] buttonIds;
    
    static {
        // Twenty button view ids, each one higher than the last, in fixed order.
        ViewIds.buttonIds = new int[] { 2131297323, 2131297324, 2131297325, 2131297326, 2131297327, 2131297328, 2131297329, 2131297330, 2131297331, 2131297332, 2131297333, 2131297334, 2131297335, 2131297336, 2131297337, 2131297338, 2131297339, 2131297340, 2131297341, 2131297342 };
    }
}
