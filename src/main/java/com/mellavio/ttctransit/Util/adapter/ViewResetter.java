package com.mellavio.ttctransit.Util.adapter;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Utility class to reset view.
 * To be sure all properties are at their default position/scale/rotation.
 */
public final class ViewResetter {

	/**
	 * Reset all properties to their default position/scale/rotation.
	 *
	 * @param view view to be reset
	 */
	public static void resetView(View view) {
		ViewCompat.c(view, 1f);
		ViewCompat.h(view, 1f);
		ViewCompat.g(view, 1f);
		ViewCompat.b(view, 0f);
		ViewCompat.a(view, 0f);
		ViewCompat.d(view, 0f);
		ViewCompat.f(view, 0f);
		ViewCompat.e(view, 0f);
		// Half the measured size, using integer division: a height of 101 gives 50. A view that
		// has not been measured yet has size 0, so 0 is passed.
		ViewCompat.j(view, view.getMeasuredHeight() / 2);
		ViewCompat.i(view, view.getMeasuredWidth() / 2);

		ViewCompat.s(view)
				.a((Interpolator) null);
	}
}
