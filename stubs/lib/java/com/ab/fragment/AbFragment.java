// Stand-in for the AndBase library's AbFragment: the base fragment of the app, a plain support-v4 Fragment.
package com.ab.fragment;

import android.support.v4.app.Fragment;

public class AbFragment extends Fragment {

	public AbFragment() {
		super();
	}
}
