/*
 * Shows up to three real-time arrival times for one stop in a TextView, coloured by how soon each
 * vehicle comes. The constructor saves the view and stop, builds a PredictionTask listener, then
 * starts one PredictionTask on the shared thread-pool executor. When a result arrives, the
 * listener takes the first real-time prediction for the stop's route and writes HTML into the
 * view. After each result it drops its task, listener and stop. The view keeps its earlier text if
 * the result is empty, malformed or has no match.
 */
package com.mellavio.ttctransit.Service;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionTask;
import com.mellavio.ttctransit.model.Stop;

import java.util.List;

public class ArrivalTextUpdater {
    private PredictionTask.PredictionListener callback;
    /**
     * Non-null only while a request is pending; fetchPredictions starts a task only when this is
     * null.
     */
    private PredictionTask fetchTask;
    private Stop stop;
    private TextView textView;

    /**
     * Each instance fetches only once. The constructor starts the only request, and the result
     * handler clears callback and stop afterwards.
     */
    public ArrivalTextUpdater(TextView textView, Stop stop) {
        try {
            this.textView = textView;
            this.stop = stop;
            startUpdates();
        } catch (Exception ex) {

        }
    }

    private void startUpdates() {
        try {
            createCallback();
            fetchPredictions();
        } catch (Exception ex) {

        }
    }

    private void fetchPredictions() {
        try {
            if (fetchTask == null) {
                // Needs a non-null stop. If stop is null or the task fails to start, the catch
                // leaves fetchTask null so no request is marked pending.
                fetchTask = new PredictionTask(callback, stop.getStopId(), stop.getTag(), stop.getAgency(), stop.getRoute());
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            fetchTask = null;
        }
    }


    private void createCallback() {
        try {
            callback = new PredictionTask.PredictionListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCancelled() {
                    fetchTask = null;
                }

                @Override
                public void onResult(List<Prediction> predictions) {
                    try {
                        fetchTask = null;
                        // A null or empty list goes to the catch, so the view keeps its old text
                        // and the finally block still clears the state.
                        if (predictions == null) throw new Exception("0");
                        if (predictions.size() == 0) throw new Exception("1");

                        for (Prediction prediction : predictions) {
                            // Only real-time predictions for the stop's own route are shown, and
                            // the break after the first match means only one prediction is ever
                            // used.
                            if (prediction.getLayout() != Prediction.Realtime) continue;
                            if (prediction.getRoute().equals(stop.getRoute())) {
                                if (textView != null) {
                                    if (prediction.getMinutes() != null && prediction.getMinutes().size() > 0) {
                                        int index = 0;
                                        String text = "";
                                        for (String minutes : prediction.getMinutes()) {
                                            if (index != 0) {
                                                text = text + ", ";
                                            }

                                            // A value that is not a whole number throws here. The
                                            // catch then skips setText, so a partly built text is
                                            // never shown.
                                            int minuteCount = Integer.parseInt(minutes);
                                            // Under 6 minutes is green, 6 to 15 is orange and 16
                                            // or more is red. For minutes 3, 9, 20, 25 the text
                                            // becomes 3 min, 9 min, 20 min in those colours, and
                                            // 25 is dropped by the limit of three.
                                            if (minuteCount < 6) {
                                                text = text + "<font color=\"#4CAF50\">" + minuteCount + " min</font>";
                                            } else if (minuteCount < 16) {
                                                text = text + "<font color=\"#e57300\">" + minuteCount + " min</font>";
                                            } else {
                                                text = text + "<font color=\"#ba2222\">" + minuteCount + " min</font>";
                                            }
                                            index++;
                                            if (index == 3) break;
                                        }
                                        if (textView != null) {
                                            textView.setText(Html.fromHtml(text));
                                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception ex) {

                    } finally {
                        try {
                            fetchTask = null;
                            callback = null;
                            stop = null;
                        } catch (Exception ex) {

                        }
                    }

                }
            };
        } catch (Exception ex) {

        }
    }
}
