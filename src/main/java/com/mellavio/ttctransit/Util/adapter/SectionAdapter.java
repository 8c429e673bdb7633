/*
 * Shows exactly the wrapped adapter's rows, because item count, view types, holder creation,
 * binding and ids are all passed through unchanged with the same positions. Each data observer is
 * registered both on this adapter and on the wrapped one. Changes the wrapped adapter announces
 * therefore reach whichever list is watching this one.
 */
package com.mellavio.ttctransit.Util.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps another adapter and hands every call on to it, as AnimationAdapter does.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The adapter every call is handed to; a position here is the same position there.
	 */
	private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

	public SectionAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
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
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		super.registerAdapterDataObserver(observer);
		// Registering on the wrapped adapter as well lets notify calls made on that adapter reach
		// the RecyclerView that holds this one.
		adapter.registerAdapterDataObserver(observer);
	}

	@Override
	public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		super.unregisterAdapterDataObserver(observer);
		adapter.unregisterAdapterDataObserver(observer);
	}
}
