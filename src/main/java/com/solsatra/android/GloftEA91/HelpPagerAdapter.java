package com.solsatra.android.GloftEA91;

// A FragmentStatePagerAdapter keeps a list slot per position up to the current one, which the
// start position of about 2^30 cannot afford; this adapter keeps only the pages it has created.
public final class HelpPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    public HelpPagerAdapter(MenuHelpActivity activity, android.support.v4.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public final android.support.v4.app.Fragment getItem(int position) {
        // Any position maps onto pages 0 to 2; position 7 gives page 1.
        return HelpPageFragment.newInstance(position % 3);
    }
}
