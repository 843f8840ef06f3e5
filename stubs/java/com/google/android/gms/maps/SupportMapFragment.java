// Plain stand-in for the Google Maps service (not the real one): the fragment shows a plain
// placeholder instead of a rendered map, and getMap() gives the GoogleMap that draws into it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(0xFFE5E3DF);
		mMap = new GoogleMap(view);
		return view;
	}

	/** Null until the fragment's view exists. */
	public GoogleMap getMap() {
		return mMap;
	}
}
