/*
 * Feeds a RecyclerView navigation list from a list of NavItem objects, where each item's layout
 * number serves as its view type. RecyclerView asks getItemViewType for that number,
 * buildViewHolder inflates the matching layout and holder class, and bindViewHolder fills the
 * holder from the item and routes clicks to the one shared listener. The item list is held by
 * reference and changed in place by setWeather and insertItems, each of which then redraws the
 * whole list. Layout numbers that buildViewHolder creates but the bind switch skips, such as
 * headers and dividers, are shown with no data and no click handling.
 */
package com.mellavio.ttctransit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.model.NavItem;

import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter {

    /**
     * The list given to the constructor is kept by reference, not copied, so insertItems and
     * setWeather change the caller's list as well.
     */
    private List<NavItem> items;
    private final OnNavItemClickListener listener;

    /**
     * Interface for listening to navigation item clicks
     *
     */
    public interface OnNavItemClickListener {

        /**
         * Receives the clicked item and the view that took the click, which for every row bound
         * here is the whole row view.
         */
        public void onItemClick(NavItem item, View view);
    }

    /**
     * Navigation Adapter constructor.
     *
     * @param items a list of navigation items
     * @param listener a single event listener that is invoked whenever a navigation item is clicked
     */
    public NavigationAdapter(List<NavItem> items, OnNavItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's layout number is returned unchanged as the view type, so it must be one that
        // buildViewHolder handles; an unlisted number makes buildViewHolder return a null holder.
        return items.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NavBaseViewHolder) holder, position);
    }

    public void setWeather(Weather weather) {
        // Weather always goes into the item at index 0, so the list must not be empty, and that
        // item needs the weather layout for the data to show.
        NavItem item = items.get(0);
        item.setWeather(weather);
        // A full refresh rebinds every row, not only the weather row.
        notifyDataSetChanged();
    }

    /**
     * Bind navigation item data to its view holder
     */
    public void bindViewHolder(NavBaseViewHolder holder, int position) {
        NavItem item = items.get(position);
        // The holder's view type picks the branch; it comes from the same layout number as the
        // item at this position, so the casts below match.
        switch (holder.getItemViewType()) {
            case 0: // weather
                WeatherViewHolder weatherHolder = (WeatherViewHolder) holder;
                Weather weather = item.getWeather();
                // With no city name the break skips all the setters below and the click binding,
                // so the row's views keep whatever they already held.
                if (weather.getCityName() == null || weather.getCityName().equals("")) {
                    break;
                }
                weatherHolder.nameText.setText(weather.getCityName());

                // Only the exact string "Fahrenheit" selects the Fahrenheit value; any other
                // setting shows Celsius.
                if(weather.getWhichTemperature().equals("Fahrenheit")) {
                    weatherHolder.tempText.setText(weather.getFahrenheit() + " ℉");
                } else {
                    weatherHolder.tempText.setText(weather.getCelsius() + " ℃");
                }

                weatherHolder.conditionText.setText(weather.getWeatherCondition());
                weatherHolder.windText.setText("Wind " + weather.getWindSpeed() + "km/h");
                if (weather.getIcon() != null) {
                    weatherHolder.iconImage.setImageDrawable(weather.getIcon());
                    weatherHolder.iconImage.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so a missing icon takes no space in the row.
                    weatherHolder.iconImage.setVisibility(View.GONE);
                }
                // A null view attaches the listener to the whole row.
                holder.bindClickListener(null, item, listener);
                break;
            case 1: // agency
                // The cast depends on buildViewHolder creating an AgencyViewHolder for type 1; the
                // same pairing holds for WeatherViewHolder with 0 and ItemViewHolder with 2, and a
                // mismatch would throw ClassCastException.
                AgencyViewHolder agencyHolder = (AgencyViewHolder) holder;
                agencyHolder.titleText.setText(item.getTitle());
                agencyHolder.agencyText.setText(item.getAgency());
                holder.bindClickListener(null, item, listener);
                break;
            case 2: // normal item
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.titleText.setText(item.getTitle());
                itemHolder.itemImage.setImageDrawable(item.getIcon());
                holder.bindClickListener(null, item, listener);
                break;
            case 9: // transit message
                // The itemView itself is cast, so the transit message layout, like the type 10
                // layout, must have a TextView as its root.
                TextView tv = (TextView) holder.itemView;
                tv.setText(item.getTransitMessage().getTitle());
                holder.bindClickListener(null, item, listener);
                break;
            case 10: // item without icon
                TextView noIconTv = (TextView) holder.itemView;
                noIconTv.setText(item.getTitle());
                holder.bindClickListener(null, item, listener);
                break;
            case 6: // new version
                // The new version row has nothing to fill and only forwards clicks.
                holder.bindClickListener(null, item, listener);
                break;
            // Types 3, 4, 5, 7 and 8 land here and get neither data nor a click listener.
            default:
                break;
        }

    }

    /**
     * Inserts the given items right after the "Rate App" entry
     */
    public void insertItems(List<NavItem> newItems) {
        // Counts positions up to the "Rate App" entry, then puts each new item one slot further
        // on, keeping their order. For example, with items [A, B, Rate App, C] and new items [X,
        // Y], the index reaches 2 at Rate App, X goes to 3 and Y to 4, giving [A, B, Rate App, X,
        // Y, C].
        int destinationIndex = 0;
        for (NavItem item : items) {
            // The title match is exact and case-sensitive.
            if (!item.getTitle().equals("Rate App")) {
                destinationIndex++;
                continue;
            } else {
                for (NavItem i : newItems) {
                    destinationIndex++;
                    items.add(destinationIndex, i);
                }
                // Breaking right after the inserts keeps the for-each from advancing its iterator
                // over the changed list, which would throw ConcurrentModificationException.
                break;
            }
        }
        // If no item has that title, nothing is inserted, but the list is still redrawn.
        notifyDataSetChanged();
    }

    /**
     * Create ViewHolders for navigation items
     */
    public NavBaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type not listed below, and that null is what RecyclerView
        // receives.
        NavBaseViewHolder ret = null;

        View v;
        switch (viewType) {
            /**
             * Header and image views
             */
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_header, parent, false);
                // Header, image, version, divider, transit message, new version and no-icon rows
                // need no child views looked up, so the base holder is enough for them.
                ret = new NavBaseViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_image, parent, false);
                ret = new NavBaseViewHolder(v);
                break;

            /**
             * Basic navigation item
             */
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_item, parent, false);
                ret = new ItemViewHolder(v);
                break;

            /**
             * Navigation item under agency tag
             */
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_button, parent, false);
                ret = new AgencyViewHolder(v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_version, parent, false);
                ret = new NavBaseViewHolder(v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_divider, parent, false);
                ret = new NavBaseViewHolder(v);
                break;
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_divider_large, parent, false);
                ret = new NavBaseViewHolder(v);
                break;
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_transit_message, parent, false);
                ret = new NavBaseViewHolder(v);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_new_version, parent, false);
                ret = new NavBaseViewHolder(v);
                break;
            case 10:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_item_witout_icon, parent, false);
                ret = new NavBaseViewHolder(v);
                break;
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        nav_weather, parent, false);
                ret = new WeatherViewHolder(v);
                break;
        }
        return ret;
    }

    /**
     * Base navigation view holder. Adds click listener to views
     */
    public static class NavBaseViewHolder extends RecyclerView.ViewHolder {

        public NavBaseViewHolder(View v) {
            super(v);
        }

        /**
         * When view is null the listener goes on the whole row, otherwise only on the given child.
         * Each call replaces the earlier listener on that target, so the item and listener
         * captured are those from the latest bind of a recycled holder.
         */
        public void bindClickListener(final View view, final NavItem item, final OnNavItemClickListener listener) {

            View target = view == null ? this.itemView : view;
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, v);
                }
            });
        }
    }

    /**
    *
    * Basic navigation view holder. Add title text and icon to view
    */
    public static class ItemViewHolder extends NavBaseViewHolder {

        public TextView titleText;
        public ImageView itemImage;

        public ItemViewHolder(View v) {
            super(v);
            // Child views are looked up once per holder and reused on every later bind as
            // RecyclerView recycles it.
            titleText = (TextView) v.findViewById(R.id.txtItem);
            itemImage = (ImageView) v.findViewById(R.id.imgItem);
        }
    }

    /**
    * Navigation view holder displayed under agency heading. Add agency text to view
    */
    public static class AgencyViewHolder extends NavBaseViewHolder {

        public TextView titleText;
        public TextView agencyText;

        public AgencyViewHolder(View v) {
            super(v);
            // Uses the same txtItem id as ItemViewHolder, plus txtAgency, inside the nav_button
            // layout.
            titleText = (TextView) v.findViewById(R.id.txtItem);
            agencyText = (TextView) v.findViewById(R.id.txtAgency);
        }
    }

    /**
     * Holds the five views of the nav_weather layout, looked up once when the holder is created.
     */
    public static class WeatherViewHolder extends NavBaseViewHolder {

        public TextView nameText;
        public TextView conditionText;
        public ImageView iconImage;
        public TextView windText;
        public TextView tempText;

        public WeatherViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txtName);
            conditionText = (TextView) v.findViewById(R.id.txtWeatherCondition);
            windText = (TextView) v.findViewById(R.id.txtWindSpeed);
            tempText = (TextView) v.findViewById(R.id.txtTemp);
            iconImage = (ImageView) v.findViewById(R.id.imgIcon);
        }
    }
}
