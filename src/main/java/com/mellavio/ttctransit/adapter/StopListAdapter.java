/*
 * Turns a list of ListItem rows into RecyclerView rows, using a numeric type code from each item
 * to pick both the layout in createHolder and the binding branch in bindHolder. The two switches
 * share the same codes, so a new row type needs a case in each. items is the displayed list;
 * allItems is a separate copy that filter rebuilds items from, and setAllItems must fill it first.
 * Each clickable view is wired through BaseHolder.bindClick to the single ItemClickListener, which
 * receives the row's item and the view that was tapped.
 */
package com.mellavio.ttctransit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.transitprediction.MBTA.Model.ServiceAlert;
import com.mellavio.transitprediction.Model.Tweet;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Service.ArrivalTextUpdater;
import com.mellavio.ttctransit.Util.TimelineView;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Route;
import com.mellavio.ttctransit.model.Stop;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StopListAdapter extends RecyclerView.Adapter {

	/**
	 * Holds the caller's list itself, so insertItem, filter, appendItems and clearItems change the
	 * caller's list as well.
	 */
	private List<ListItem> items;
	/**
	 * Starts empty and is filled only by setAllItems; filter reads from it.
	 */
	private List<ListItem> allItems;
	private final ItemClickListener listener;
	/**
	 * Set when the first holder is created and used by Picasso when binding tweet rows.
	 */
	private Context context;
	/**
	 * Passed to the timeline view of type 6 rows; it stays 0 when the two-argument constructor is
	 * used.
	 */
	private int style;

	public StopListAdapter(List<ListItem> items, ItemClickListener listener) {
		this.items = items;
		this.listener = listener;
		allItems = new ArrayList<>();
	}

	public StopListAdapter(List<ListItem> items, ItemClickListener listener, int style) {
		this.items = items;
		this.listener = listener;
		allItems = new ArrayList<>();
		this.style = style;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// This code must match a case in createHolder, which returns null for any other value,
		// such as 5.
		return items.get(position).getType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder made by createHolder extends BaseHolder, so this cast holds for all the
		// listed types.
		bindHolder((BaseHolder) holder, position);
	}

	public void bindHolder(BaseHolder holder, int position) {
		// Any exception while binding is swallowed, such as a null stop or route. The recycled row
		// then keeps whatever was set before the failure, possibly including an older click
		// listener.
		try {
			ListItem item = items.get(position);
			switch (holder.getItemViewType()) {
				case 0:
				case 1:
					FavoriteHolder stopHolder = (FavoriteHolder) holder;
					Stop stop = item.getStop();
					{
						// With route "504" and towards "east" the tag reads "504" and "E" on two
						// lines. With no route, types 0 and 1 show the first letter of towards
						// unchanged in case.
						if (stop.getRoute() != null && stop.getRoute().length() > 0) {
							String tagTitle = stop.getRoute();
							if (stop.getTowards() != null && stop.getTowards().length() > 0)
								tagTitle += "\n" + stop.getTowards().substring(0, 1).toUpperCase();
							stopHolder.tag.setText(tagTitle);
						} else
							stopHolder.tag.setText(stop.getTowards() != null && stop.getTowards().length() > 0 ? stop.getTowards().substring(0, 1) : "");
					}
					stopHolder.title.setText(stop.getTitle());
					stopHolder.stopNo.setText("Stop No: " + stop.getStopId());
					// The whole row always reports clicks. Type 0 also reports taps on the menu
					// icon, while type 1 hides the icon.
					stopHolder.bindClick(null, item, listener);
					if (holder.getItemViewType() != 1)
						stopHolder.bindClick(stopHolder.menu, item, listener);
					else
						stopHolder.menu.setVisibility(View.GONE);
					try {
						// An ArrivalTextUpdater is created with the stop-number view only when the
						// stop has a route; any failure here is ignored so the rest of the row is
						// kept.
						if (stop.getRoute() != null && stop.getRoute().length() > 0)
							new ArrivalTextUpdater(stopHolder.stopNo, stop);
					} catch (Exception ex) {
					}
					break;
				case 2:
					NearbyHolder nearbyHolder = (NearbyHolder) holder;
					stop = item.getStop();
					{
						// Unlike favourites, a nearby stop without a route gets an empty tag.
						if (stop.getRoute() != null && stop.getRoute().length() > 0) {
							String tagTitle = stop.getRoute();
							if (stop.getTowards() != null && stop.getTowards().length() > 0)
								tagTitle += "\n" + stop.getTowards().substring(0, 1).toUpperCase();
							nearbyHolder.tag.setText(tagTitle);
						} else
							nearbyHolder.tag.setText("");
					}
					nearbyHolder.title.setText(stop.getTitle());
					nearbyHolder.stopNo.setText("Stop No: " + stop.getStopId());
					// distance is shown with its first three characters
					nearbyHolder.distance.setText(String.valueOf(stop.getDistance()).substring(0, 3) + "\nKM");
					// If the distance text is shorter than three characters, the substring call
					// above throws and the outer catch skips this click binding. For example, a
					// distance of 1.2345 shows as "1.2" above "KM".
					nearbyHolder.bindClick(null, item, listener);
					try {
						if (stop.getRoute() != null && stop.getRoute().length() > 0)
							new ArrivalTextUpdater(nearbyHolder.stopNo, stop);
					} catch (Exception ex) {
					}
					break;
				case 3:
					RouteHolder routeHolder = (RouteHolder) holder;
					Route route = item.getRoute();
					routeHolder.tag.setText(route.getTag());
					routeHolder.title.setText(route.getTitle());
					routeHolder.bindClick(null, item, listener);
					// Route rows report clicks from the whole row and from the menu icon, and the
					// listener can tell them apart by the view passed.
					routeHolder.bindClick(routeHolder.menu, item, listener);
					break;
				case 4:
				// Type 10 inflates the warning layout but uses the same HeaderHolder, so it needs
				// a txtHeader view too.
				case 10:
					((HeaderHolder) holder).header.setText(item.getHeader());
					break;
				case 6:
					StopHolder timelineHolder = (StopHolder) holder;
					stop = item.getStop();
					timelineHolder.name.setText(stop.getTitle());
					// The row's position and the list size let the timeline draw differently for
					// the first, middle and last stops.
					timelineHolder.timeline.setPosition(position, items.size(), style);

					timelineHolder.bindClick(null, item, listener);
					break;
				case 7:
					TweetHolder tweetHolder = (TweetHolder) holder;
					Tweet tweet = item.getTweet();
					tweetHolder.text.setText(tweet.getText());
					tweetHolder.name.setText(tweet.getUserName());
					tweetHolder.time.setText(tweet.getTimeAgo());
					Picasso.with(context)
							.load(tweet.getProfileImageUrl())
							.into(tweetHolder.avatar);
					tweetHolder.bindClick(null, item, listener);
					break;
				// Service alerts reuse TweetHolder on their own layout; no avatar is loaded and no
				// click is bound.
				case 9:
					tweetHolder = (TweetHolder) holder;
					ServiceAlert alert = item.getServiceAlert();
					tweetHolder.name.setText(alert.getTitle());
					tweetHolder.text.setText(alert.getDescription());
					tweetHolder.time.setText(alert.getTimeAgo());
					break;
				case 11:
					HelpHolder helpHolder = (HelpHolder) holder;
					// The help button reports a null item, so the listener must tell this click
					// apart by its view.
					helpHolder.bindClick(helpHolder.button, null, listener);
					break;
				// The empty-favourites placeholder has nothing to bind.
				case 8:
					break;
			}
		} catch (Exception ex) {
		}

	}

	public void insertItem(ListItem item, int position) {
		items.add(position, item);
		notifyItemInserted(position);
	}

	public void filter(String query) {
		try {
			// items is cleared before allItems is read, so the two must be different lists, or the
			// filter would empty both.
			items.clear();
			if (query.length() == 0)
				items.addAll(allItems);
			else {
				for (ListItem item : allItems) {
					// Titles are lower-cased but the query is not. "queen" matches "Queen St", but
					// "Queen" never does. An empty query restores every item.
					if (item.getStop().getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
						items.add(item);
					}
				}
			}
			notifyDataSetChanged();
		} catch (Exception ex) {
		}
	}

	public void replaceItems(List<ListItem> items) {
		// Swaps the list reference; allItems is left as it was.
		this.items = items;
		notifyDataSetChanged();
	}

	public void setAllItems(List<ListItem> items) {
		try {
			if (allItems != null)
				allItems.clear();
			// A null argument makes this throw after the clear, leaving allItems empty.
			allItems.addAll(items);
		} catch (Exception ex) {
		}
	}

	public void appendItems(List<ListItem> items) {
		// The start index is taken before adding: with 5 rows plus 3 new ones, the arguments are 5
		// and 3.
		int currentCount = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(currentCount, items.size());
	}


	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public boolean isFullSpan(int position) {
		// Headers (4), the placeholder (8) and the help card (11) report true. The warning (10)
		// reports false even though it uses the header holder.
		switch (items.get(position).getType()) {
			case 4:
			case 8:
			case 11:
				return true;
			default:
				return false;
		}
	}

	public interface ItemClickListener {
		void onItemClick(ListItem item, View view);
	}

	public BaseHolder createHolder(ViewGroup parent, int viewType) {

		BaseHolder viewHolderResult = null;
		View view;

		switch (viewType) {
			case 0:
			case 1:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_favorite, parent, false);
				viewHolderResult = new FavoriteHolder(view);
				break;
			case 8:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_no_favorite, parent, false);
				viewHolderResult = new BaseHolder(view);
				break;
			case 3:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_route, parent, false);
				viewHolderResult = new RouteHolder(view);
				break;
			case 4:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_header, parent, false);
				viewHolderResult = new HeaderHolder(view);
				break;
			case 10:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_warning, parent, false);
				viewHolderResult = new HeaderHolder(view);
				break;
			case 2:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_nearby, parent, false);
				viewHolderResult = new NearbyHolder(view);
				break;
			case 6:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_stops, parent, false);
				viewHolderResult = new StopHolder(view);
				break;
			case 7:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_tweet, parent, false);
				viewHolderResult = new TweetHolder(view);
				break;
			case 9:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_service_alert, parent, false);
				viewHolderResult = new TweetHolder(view);
				break;
			case 11:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_favorite_help, parent, false);
				viewHolderResult = new HelpHolder(view);
				break;
		}
		return viewHolderResult;
	}

	public static class NearbyHolder extends BaseHolder {
		public TextView tag, title, stopNo, distance;

		public NearbyHolder(View itemView) {
			super(itemView);
			tag = itemView.findViewById(R.id.txtRouteTag);
			title = itemView.findViewById(R.id.txtTitle);
			stopNo = itemView.findViewById(R.id.txtStopNo);
			distance = itemView.findViewById(R.id.txtStopDistance);
		}
	}

	public static class TweetHolder extends BaseHolder {
		public TextView text;
		public TextView name;
		public TextView time;
		public ImageView avatar;

		public TweetHolder(View itemView) {
			super(itemView);
			text = itemView.findViewById(R.id.txtText);
			name = itemView.findViewById(R.id.txtName);
			time = itemView.findViewById(R.id.txtTime);
			avatar = itemView.findViewById(R.id.imgUserLogo);
		}
	}

	/**
	 * Serves both favourite types 0 and 1 from one layout.
	 */
	public static class FavoriteHolder extends BaseHolder {
		public TextView tag, title, stopNo;
		public ImageView menu;

		public FavoriteHolder(View itemView) {
			super(itemView);
			tag = itemView.findViewById(R.id.txtRouteTag);
			title = itemView.findViewById(R.id.txtTitle);
			stopNo = itemView.findViewById(R.id.txtStopNo);
			menu = itemView.findViewById(R.id.popup_menu_route);
		}
	}

	public static class RouteHolder extends BaseHolder {
		public TextView tag, title;
		public ImageView menu;

		public RouteHolder(View itemView) {
			super(itemView);
			tag = itemView.findViewById(R.id.txtTag);
			title = itemView.findViewById(R.id.txtTitle);

			menu = itemView.findViewById(R.id.popup_menu_route);
		}
	}

	public static class StopHolder extends BaseHolder {
		public TextView name;
		public TimelineView timeline;

		public StopHolder(View itemView) {
			super(itemView);

			timeline = itemView.findViewById(R.id.time_marker);
			name = itemView.findViewById(R.id.txtName);
		}
	}

	public static class HeaderHolder extends BaseHolder {
		public TextView header;

		public HeaderHolder(View itemView) {
			super(itemView);
			header = itemView.findViewById(R.id.txtHeader);
		}
	}

	public static class HelpHolder extends BaseHolder {
		public View button;

		public HelpHolder(View itemView) {
			super(itemView);
			button = itemView.findViewById(R.id.btnGotit);
		}
	}

	/**
	 * Used directly for the type 8 placeholder, which has no bound views.
	 */
	public static class BaseHolder extends RecyclerView.ViewHolder {
		public BaseHolder(View itemView) {
			super(itemView);
		}

		// Clicks go to the given view, or to the whole item when it is null
		public void bindClick(View view, ListItem item, ItemClickListener listener) {
			(view != null ? view : itemView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is the one captured at bind time, not looked up by position when
					// the click happens.
					listener.onItemClick(item, v);
				}
			});
		}
	}

}
