package com.solsatra.android.GloftEA91;

public final class GamePagerAdapter extends android.support.v4.app.ag
{
	public GamePagerAdapter(SelectGameActivity activity, android.support.v4.app.q supportFragmentManager) {
		super(supportFragmentManager);
	}
	
	public final android.support.v4.app.f k(int index) {
		return SplashFragment.newInstance(index);
	}
	
	/**
	 * 20 pages per game, so 4 games give 80 pages; indices are reduced modulo gameCount elsewhere.
	 */
	public final int bd() {
		return SelectGameActivity.gameCount * 20;
	}
	
	public final int be() {
		return -2;
	}
}
