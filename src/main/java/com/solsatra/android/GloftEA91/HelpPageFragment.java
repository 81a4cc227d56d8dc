package com.solsatra.android.GloftEA91;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the help pager: page 0, 1 or 2 shows help_page_1, 2 or 3.
 */
public final class HelpPageFragment extends android.support.v4.app.Fragment
{
	static final int[] pageTexts = { R.string.help_page_1, R.string.help_page_2, R.string.help_page_3 };
	
	public static HelpPageFragment newInstance(int page) {
		HelpPageFragment fragment = new HelpPageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_page, container, false);
		((TextView) view.findViewById(R.id.tv_help_page)).setText(pageTexts[getArguments().getInt("page")]);
		return view;
	}
}
