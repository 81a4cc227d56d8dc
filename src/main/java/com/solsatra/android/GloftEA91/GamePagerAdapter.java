/*
 * Supplies splash fragments for the game pager, reporting gameCount * 20 pages; the listeners
 * reduce page indexes modulo gameCount.
 */
package com.solsatra.android.GloftEA91;

public final class GamePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
	public GamePagerAdapter(SelectGameActivity activity, android.support.v4.app.FragmentManager supportFragmentManager) {
		super(supportFragmentManager);
	}
	
	public final android.support.v4.app.Fragment getItem(int index) {
		return SplashFragment.newInstance(index);
	}
	
	public final int getCount() {
		return SelectGameActivity.gameCount * 20;
	}
	
	/**
	 * POSITION_NONE makes the pager recreate its pages whenever notifyDataSetChanged is called.
	 */
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
