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
		ViewCompat.setAlpha(view, 1f);
		ViewCompat.setScaleY(view, 1f);
		ViewCompat.setScaleX(view, 1f);
		ViewCompat.setTranslationY(view, 0f);
		ViewCompat.setTranslationX(view, 0f);
		ViewCompat.setRotation(view, 0f);
		ViewCompat.setRotationY(view, 0f);
		ViewCompat.setRotationX(view, 0f);
		// Half the measured size, using integer division: a height of 101 gives 50. A view that
		// has not been measured yet has size 0, so 0 is passed.
		ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
		ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);

		ViewCompat.animate(view)
				.setInterpolator((Interpolator) null);
	}
}
