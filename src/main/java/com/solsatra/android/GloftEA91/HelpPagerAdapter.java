package com.solsatra.android.GloftEA91;

public final class HelpPagerAdapter extends android.support.v4.app.ag {
    public HelpPagerAdapter(MenuHelpActivity activity, android.support.v4.app.q fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final int bd() {
        // Returns Integer.MAX_VALUE.
        return 2147483647;
    }

    @Override
    public final android.support.v4.app.f k(int position) {
        // Any position maps onto pages 0 to 2; position 7 gives page 1.
        return HelpPageFragment.newInstance(position % 3);
    }
}
