/*
 * Builds the NextBus predictions query, runs it on AsyncTask's worker thread and hands the parsed
 * Prediction objects to the main thread. parse walks the XML once with a pull parser, carrying the
 * current route and direction in locals and collecting each direction's rows in one reused list.
 * When a direction closes, addDirection sorts those rows by time and folds them into one
 * Prediction per branch. Any failure ends as a null result, from the network to a malformed
 * number.
 */
package com.mellavio.transitprediction;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.util.ServerAddress;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the NextBus predictions of one stop (limited to one route when route is non-empty) and
 * reports one Realtime Prediction per route, direction and branch, and one Disabled Prediction
 * per route with nothing coming. The listener is called on the main thread: onStart before the
 * request, onResult after it (null when the request or the feed failed), onCancelled instead
 * of onResult when the task was cancelled.
 */
public class PredictionTask extends AsyncTask<Void, Void, List<Prediction>> {
	private static final OkHttpClient client = new OkHttpClient();

	private final PredictionListener listener;
	private final String stopId, agency, route;

	/**
	 * stopTag is not used: the feed is asked by stopId. A null or empty agency means "ttc".
	 */
	public PredictionTask(PredictionListener listener, String stopId, String stopTag, String agency, String route) {
		this.listener = listener;
		this.stopId = stopId;
		this.agency = agency;
		this.route = route;
	}

	public String getUrl() {
		// The agency falls back to "ttc", and every parameter is URL-encoded so that spaces or
		// ampersands in tags cannot break the query.
		String url = ServerAddress.NEXTBUS_FEED + "?command=predictions&a=" + URLEncoder.encode(agency == null || agency.isEmpty() ? "ttc" : agency)
				+ "&stopId=" + URLEncoder.encode(stopId);
		if (route != null && !route.isEmpty())
			url += "&routeTag=" + URLEncoder.encode(route);
		return ServerAddress.resolve(url);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onStart();
	}

	@Override
	protected List<Prediction> doInBackground(Void... params) {
		// getUrl runs here, so an exception while building the address is caught below and also
		// yields null.
		try (Response response = client.newCall(new Request.Builder().url(getUrl()).build()).execute()) {
			return response.isSuccessful() ? parse(response.body().string()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Prediction> predictions) {
		if (listener != null)
			listener.onResult(predictions);
	}

	@Override
	protected void onCancelled() {
		if (listener != null)
			listener.onCancelled();
	}

	/**
	 * Parses a NextBus predictions answer; an Error element throws IOException.
	 */
	public static List<Prediction> parse(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		List<Prediction> result = new ArrayList<>();
		// These persist across elements: each direction and prediction inherits the route of the
		// last predictions element opened before it.
		String routeTag = null, routeTitle = null, direction = null;
		List<String[]> entries = new ArrayList<>(); // seconds, minutes, vehicle, trip, branch
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("Error")) {
					throw new IOException("feed error: " + parser.nextText().trim());
				} else if (name.equals("predictions")) {
					routeTag = parser.getAttributeValue(null, "routeTag");
					routeTitle = parser.getAttributeValue(null, "routeTitle");
					String nothingComing = parser.getAttributeValue(null, "dirTitleBecauseNoPredictions");
					// A route with nothing coming is added as soon as its element opens. It
					// therefore lands ahead of any realtime entries, which are added later at
					// direction ends.
					if (nothingComing != null)
						result.add(new Prediction(routeTag, nothingComing, routeTitle, routeTag, null, null, Prediction.Disabled));
				} else if (name.equals("direction")) {
					direction = parser.getAttributeValue(null, "title");
					// The list is cleared for each direction so that rows of an earlier direction
					// never mix into this one.
					entries.clear();
				} else if (name.equals("prediction")) {
					String branch = parser.getAttributeValue(null, "branch");
					// A missing or empty branch falls back to the route tag, so unbranched rows of
					// route 504 group under "504".
					entries.add(new String[]{parser.getAttributeValue(null, "seconds"), parser.getAttributeValue(null, "minutes"),
							parser.getAttributeValue(null, "vehicle"), parser.getAttributeValue(null, "tripTag"),
							branch == null || branch.isEmpty() ? routeTag : branch});
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("direction")) {
				addDirection(result, routeTag, routeTitle, direction, entries);
			}
		}
		return result;
	}

	private static void addDirection(List<Prediction> result, String routeTag, String routeTitle, String direction, List<String[]> entries) {
		// Example: in route 504, rows at 600 s on 504A, 120 s unbranched and 300 s on 504A sort to
		// 120, 300, 600. That gives "504" with one time, then "504A" with two. The LinkedHashMap
		// keeps branches in order of their soonest arrival.
		Collections.sort(entries, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Integer.compare(seconds(a), seconds(b));
			}
		});
		Map<String, Prediction> byBranch = new LinkedHashMap<>();
		for (String[] entry : entries) {
			Prediction prediction = byBranch.get(entry[4]);
			if (prediction == null) {
				prediction = new Prediction(entry[4], direction, routeTitle, routeTag,
						new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
				byBranch.put(entry[4], prediction);
			}
			// The feed's minutes text is kept as given. Seconds are converted only when it is
			// absent, so 125 s becomes "2".
			prediction.getMinutes().add(entry[1] != null ? entry[1] : String.valueOf(seconds(entry) / 60));
			prediction.getVehicle().add(entry[2]);
			prediction.getTrips().add(entry[3]);
		}
		result.addAll(byBranch.values());
	}

	/**
	 * The sort key is the seconds attribute if it parses, else minutes times 60, else
	 * Integer.MAX_VALUE so that rows without a time sort last. An unparsable minutes value throws
	 * out of the comparator and fails the whole parse.
	 */
	private static int seconds(String[] entry) {
		try {
			return Integer.parseInt(entry[0]);
		} catch (Exception e) {
			return entry[1] == null ? Integer.MAX_VALUE : Integer.parseInt(entry[1]) * 60;
		}
	}

	public interface PredictionListener {
		void onStart();

		void onResult(List<Prediction> predictions);

		void onCancelled();
	}
}
