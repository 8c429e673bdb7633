/*
 * Shows arrival predictions for one stop in a RecyclerView, using each Prediction's layout number
 * as its view type. buildViewHolder inflates a holder for that number, with the style field
 * choosing a full or simple layout for types 0 and 2. bindViewHolder then fills prediction rows
 * with the branch, the destination and up to three minute values. Tapping a prediction row opens
 * or closes its options bar, while the option icons, the show-all button and the help button pass
 * clicks to one shared listener. On every bind of a prediction row, a DatabaseHelper built from
 * the context checks whether this stop and route are a favourite, which picks the heart icon.
 */
package com.mellavio.ttctransit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.db.DatabaseHelper;

import java.util.List;

public class PredictionAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference: removeItem changes it in place and setPredictions replaces it.
     */
    private List<Prediction> predictions;
    private final OnPredictionClickListener listener;
    /**
     * One Animation object shared by every realtime icon and started again on each prediction
     * bind.
     */
    private Animation animation;
    /**
     * 0 selects the full layouts and separate minute fields; any other value selects the simple
     * layouts and joins the later times into one text.
     */
    private int style = 0;
    /**
     * Paired with a prediction's route as the key for the favourite lookup.
     */
    private String stopCode;
    private DatabaseHelper favoritesStore;
    private Context context;

    /**
     * Interface for listening to prediction clicks
     *
     */
    public interface OnPredictionClickListener {

        /**
         * Receives the prediction tied to the clicked view (null for the help row) and the view
         * itself, so the listener tells the option icons apart by the view.
         */
        public void onPredictionClick(Prediction prediction, View view);
    }

    public PredictionAdapter(List<Prediction> predictions, OnPredictionClickListener listener, Animation animation, int style, String stopCode, Context context) {
        this.predictions = predictions;
        this.listener = listener;
        this.animation = animation;
        this.style = style;
        this.stopCode = stopCode;
        this.context = context;
        // Created once per adapter from the given context and queried on each prediction bind.
        this.favoritesStore = new DatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An unlisted layout number makes buildViewHolder return a null holder.
        return predictions.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PredictionBaseViewHolder) holder, position);
    }

    /**
     * Bind prediction data to its view holder
     */
    public void bindViewHolder(PredictionBaseViewHolder holder, int position) {
        // If a step fails partway, the row keeps only what was set before the failure.
        try {
            final Prediction prediction = predictions.get(position);

            switch (holder.getItemViewType()) {
                case 0: // prediction
                    final PredictionViewHolder predictionHolder = (PredictionViewHolder) holder;
                    predictionHolder.routeTagText.setText(prediction.getBranch());
                    predictionHolder.titleText.setText(prediction.getTowards());
                    // The shared animation is attached to this icon and restarted on each bind, so
                    // all visible realtime icons run the same animation.
                    predictionHolder.realtimeIcon.setAnimation(animation);
                    animation.start();

                    // Shows the first minute value, or empty text when the list is null or empty.
                    predictionHolder.minuteText.setText(prediction.getMinutes() != null && prediction.getMinutes().size() > 0 ? prediction.getMinutes().get(0) : "");
                    // With one value or none, both extra fields are hidden. For example, minutes
                    // ["3", "12", "25"] in style 0 fill three fields with 3, 12 and 25; in any
                    // other style they show 3 and "12, 25 min".
                    if (prediction.getMinutes() == null || prediction.getMinutes().size() <= 1) {
                        predictionHolder.minutesText.setVisibility(View.GONE);
                        predictionHolder.minutes2Text.setVisibility(View.GONE);
                    } else {
                        if (style == 0) {
                            predictionHolder.minutesText.setText(prediction.getMinutes().get(1));
                            if (prediction.getMinutes().size() > 2) {
                                predictionHolder.minutes2Text.setText(prediction.getMinutes().get(2));
                                predictionHolder.minutes2Text.setVisibility(View.VISIBLE);
                            } else {
                                predictionHolder.minutes2Text.setVisibility(View.GONE);
                            }
                        } else {
                            // Simple style: one later value gives "12 min"; with three or more
                            // values the text is overwritten to include the third, and values past
                            // the third are never shown.
                            predictionHolder.minutesText.setText(prediction.getMinutes().get(1) + " min");
                            if(prediction.getMinutes().size() > 2) {
                                predictionHolder.minutesText.setText(prediction.getMinutes().get(1) + ", " + prediction.getMinutes().get(2) + " min");
                            }
                        }
                        // Runs for both styles once a second value exists.
                        predictionHolder.minutesText.setVisibility(View.VISIBLE);
                    }

                    // A tap on the whole row opens or closes the options bar; any state other than
                    // GONE, INVISIBLE included, becomes GONE.
                    predictionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(predictionHolder.optionsView.getVisibility() == View.GONE) {
                                predictionHolder.optionsView.setVisibility(View.VISIBLE);
                            } else {
                                predictionHolder.optionsView.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Each icon passes the same prediction; if an icon was not found in the
                    // inflated layout, bindClickListener falls back to itemView and replaces the
                    // toggle listener set just above.
                    predictionHolder.bindClickListener(predictionHolder.locationIcon, prediction, listener);
                    predictionHolder.bindClickListener(predictionHolder.shareIcon, prediction, listener);
                    predictionHolder.bindClickListener(predictionHolder.favoriteIcon, prediction, listener);
                    predictionHolder.bindClickListener(predictionHolder.timeIcon, prediction, listener);

                    // Checked on each bind, so a favourite change appears once the row is bound
                    // again.
                    if(favoritesStore.isFavorite(stopCode, prediction.getRoute())) {
                        predictionHolder.favoriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_dark));
                    } else {
                        predictionHolder.favoriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_outline_dark));
                    }

                    break;
                case 2: // disabled
                    // Disabled rows show only the branch and get no click listener.
                    RouteTagViewHolder disabledHolder = (RouteTagViewHolder) holder;
                    disabledHolder.routeTagText.setText(prediction.getBranch());

                    break;
                case 4: // show all button
                    ShowAllViewHolder buttonHolder = (ShowAllViewHolder) holder;
                    // The show-all button passes the row's own prediction to the listener.
                    holder.bindClickListener(buttonHolder.showAllButton, prediction, listener);

                    break;
                case 5: // help
                    HelpViewHolder helpViewHolder = (HelpViewHolder) holder;
                    // The help row passes a null prediction, so the listener must handle null.
                    helpViewHolder.bindClickListener(helpViewHolder.gotItButton, null, listener);

                    break;
                // Blank rows (type 3) and any other type bind nothing.
                default:
                    break;
            }
        }  catch (Exception ex) {
            // binding errors are ignored
        }
    }

    public void setPredictions(List<Prediction> predictions) {
        // Replaces the reference without copying and redraws every row.
        this.predictions = predictions;
        notifyDataSetChanged();
    }

    /**
     * Create ViewHolders for prediction rows
     */
    public PredictionBaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        PredictionBaseViewHolder ret = null;

        View v;
        switch (viewType) {
            case 0:
                // Style chooses between list_prediction and list_prediction_simple; an id that
                // PredictionViewHolder looks up but the chosen layout lacks leaves that field
                // null.
                if(style == 0) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                            list_prediction, parent, false);
                    ret = new PredictionViewHolder(v);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                            list_prediction_simple, parent, false);
                    ret = new PredictionViewHolder(v);
                }

                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        list_prediction_help, parent, false);
                ret = new HelpViewHolder(v);
                break;
            case 2:
                if(style == 0) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                            list_prediction_disabled, parent, false);
                    ret = new RouteTagViewHolder(v);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                            list_prediction_disabled_simple, parent, false);
                    ret = new RouteTagViewHolder(v);
                }
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        list_prediction_button, parent, false);
                ret = new ShowAllViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        list_prediction_blank, parent, false);
                ret = new PredictionBaseViewHolder(v);
                break;
            default:
                // Unknown types, 1 included, yield a null holder.
                ret = null;
                break;
        }
        return ret;
    }

    public void removeItem(int position) {
        // The held list must be mutable; an out-of-range position throws here, before any notify.
        predictions.remove(position);
        // Notifies only the removed position, so RecyclerView animates just that row instead of
        // redrawing all.
        notifyItemRemoved(position);
    }

    /**
     * True for help (5), blank (3) and show-all (4) rows; false for every other layout, for a null
     * list, and when any exception occurs, such as an out-of-range position.
     */
    public boolean isNonPredictionRow(int position) {
        boolean ret = false;
        try {
            if (predictions != null) {
                switch (predictions.get(position).getLayout()) {
                    case 5:
                    case 3:
                    case 4:
                        ret = true;
                        break;
                }
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Base prediction view holder. Adds click listener to views
     */
    public static class PredictionBaseViewHolder extends RecyclerView.ViewHolder {

        public PredictionBaseViewHolder(View v) {
            super(v);
        }

        /**
         * When view is null the listener goes on the whole row, otherwise only on the given child;
         * each call replaces the earlier listener on that target.
         */
        public void bindClickListener(final View view, final Prediction prediction, final OnPredictionClickListener listener) {

            View target = view == null ? this.itemView : view;
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPredictionClick(prediction, v);
                }
            });
        }
    }

    /**
     * Child views of a prediction row, looked up once per holder; a field stays null when the
     * inflated layout lacks its id.
     */
    public static class PredictionViewHolder extends PredictionBaseViewHolder {

        public TextView routeTagText;
        public TextView titleText;
        public TextView minuteText;
        public TextView minutesText;
        public TextView minutes2Text;
        public ImageView realtimeIcon;
        public LinearLayout optionsView;
        public ImageView favoriteIcon;
        public ImageView shareIcon;
        public ImageView timeIcon;
        public ImageView locationIcon;

        public PredictionViewHolder(View v) {
            super(v);
            routeTagText = (TextView) v.findViewById(R.id.txtRouteTag);
            minuteText = (TextView) v.findViewById(R.id.txtMinute);
            minutesText = (TextView) v.findViewById(R.id.txtMinutes);
            minutes2Text = (TextView) v.findViewById(R.id.txtMinutes2);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            realtimeIcon = (ImageView) v.findViewById(R.id.imgRealtime);
            optionsView = (LinearLayout) v.findViewById(R.id.viewOptions);
            favoriteIcon = (ImageView) v.findViewById(R.id.btnFavorite);
            timeIcon = (ImageView) v.findViewById(R.id.btnTime);
            shareIcon = (ImageView) v.findViewById(R.id.btnShare);
            locationIcon = (ImageView) v.findViewById(R.id.btnLocation);
        }
    }

    /**
     * Holds only the button that dismisses the help row.
     */
    public static class HelpViewHolder extends PredictionBaseViewHolder {

        public View gotItButton;

        public HelpViewHolder(View v) {
            super(v);
            gotItButton = v.findViewById(R.id.btnGotit);
        }
    }

    /**
     * Used for disabled rows in both styles, so both disabled layouts need the txtRouteTag id.
     */
    public static class RouteTagViewHolder extends PredictionBaseViewHolder {

        public TextView routeTagText;

        public RouteTagViewHolder(View v) {
            super(v);
            routeTagText = (TextView) v.findViewById(R.id.txtRouteTag);
        }
    }

    /**
     * Holds the button that asks the listener to show all departures.
     */
    public static class ShowAllViewHolder extends PredictionBaseViewHolder {

        public View showAllButton;

        public ShowAllViewHolder(View v) {
            super(v);
            showAllButton = v.findViewById(R.id.btnShowAllDepartures);
        }
    }
}
