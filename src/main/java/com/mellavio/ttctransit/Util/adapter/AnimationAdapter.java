/*
 * Wraps another RecyclerView adapter and passes counts, view types, ids, holder creation and
 * binding straight through to it. After each bind it either runs the subclass's animators on the
 * row or puts the row back to its resting state. The choice depends on lastPosition, the highest
 * position animated so far. Observers are registered on both this adapter and the wrapped one, so
 * the wrapped adapter's change notifications reach the RecyclerView.
 */
package com.mellavio.ttctransit.Util.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Base implementation enabling view animations for adapted View.
 */
public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Milliseconds given to every animator returned by getAnimators.
	 */
	private int duration = 300;
	private Interpolator interpolator = new LinearInterpolator();
	/**
	 * Starts at -1 so the first row bound, position 0, is always animated.
	 */
	private int lastPosition = -1;
	private boolean onlyFirst = true;

	private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

	/**
	 * Constructor supposed to be called by sub classes.
	 *
	 * @param adapter the adapter to be wrapped
	 */
	public AnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getItemCount() {
		return adapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		adapter.onBindViewHolder(holder, position);
		int adapterPosition = holder.getAdapterPosition();

		// With onlyFirst set, a row whose position is at or below the last animated one is reset
		// rather than animated. For example, once rows 0 to 5 have animated, rebinding row 3 while
		// scrolling back up resets it.
		if (onlyFirst && adapterPosition <= lastPosition) {
			ViewResetter.resetView(holder.itemView);
		} else {
			for (Animator anim : getAnimators(holder.itemView)) {
				anim.setDuration(duration)
						.start();
				anim.setInterpolator(interpolator);
			}
			// Only the animated branch moves the mark forward, so it grows as new rows first come
			// into view.
			lastPosition = adapterPosition;
		}
	}

	/**
	 * You can use ViewResetter#resetView to set your view to its initial state.
	 */
	protected abstract Animator[] getAnimators(View view);

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		// The observer is also put on the wrapped adapter, so that adapter's notify calls reach
		// the RecyclerView directly rather than through this wrapper.
		super.registerAdapterDataObserver(observer);
		adapter.registerAdapterDataObserver(observer);
	}

	@Override
	public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		super.unregisterAdapterDataObserver(observer);
		adapter.unregisterAdapterDataObserver(observer);
	}
}
