package com.mellavio.ttctransit.Util.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An implementation of {@link com.mellavio.ttctransit.Util.adapter.AnimationAdapter}
 * which is responsible for animating the views' alpha property to 1 from the passed float (0 by default).
 */
@SuppressWarnings("unused")
public class AlphaInAdapter extends AnimationAdapter {
	/**
	 * Starting alpha. Each bound view fades from it to 1, and the default 0 starts fully
	 * transparent. A value of 1 gives no visible fade.
	 */
	private final float alpha;

	public AlphaInAdapter(RecyclerView.Adapter adapter) {
		this(adapter, 0f);
	}

	public AlphaInAdapter(RecyclerView.Adapter adapter, float alpha) {
		super(adapter);
		this.alpha = alpha;
	}

	@Override
	protected Animator[] getAnimators(View view) {
		return new Animator[]{
				ObjectAnimator.ofFloat(view, "alpha", alpha, 1)
		};
	}
}
