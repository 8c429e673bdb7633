/*
 * Queries the NextBus vehicle locations of one route on AsyncTask's worker thread and hands the
 * parsed vehicles to the main thread. parse reads every vehicle element's attributes as strings
 * into a Vehicle, and doInBackground turns any failure into null. onPostExecute reports null as
 * onFailure, while an empty list still counts as success.
 */
package com.mellavio.transitprediction;

import android.os.AsyncTask;

import com.mellavio.transitprediction.Model.Vehicle;
import com.mellavio.transitprediction.util.ServerAddress;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the NextBus vehicle locations of one route. The listener is called on the main thread:
 * onStart before the request, onSuccess with the vehicles (possibly none) after it, onFailure when
 * the request or the feed failed or the task was cancelled.
 */
public class VehicleTask extends AsyncTask<Void, Void, List<Vehicle>> {
	private static final OkHttpClient client = new OkHttpClient();

	private final VehicleListener listener;
	private final String agency, route;

	/**
	 * A null or empty agency means "ttc".
	 */
	public VehicleTask(VehicleListener listener, String agency, String route) {
		this.listener = listener;
		this.agency = agency;
		this.route = route;
	}

	public String getUrl() {
		// A null route makes encode throw. Because getUrl runs inside doInBackground, that ends in
		// onFailure.
		return ServerAddress.resolve(ServerAddress.NEXTBUS_FEED + "?command=vehicleLocations&a="
				+ URLEncoder.encode(agency == null || agency.isEmpty() ? "ttc" : agency) + "&r=" + URLEncoder.encode(route) + "&t=0");
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onStart();
	}

	@Override
	protected List<Vehicle> doInBackground(Void... params) {
		try (Response response = client.newCall(new Request.Builder().url(getUrl()).build()).execute()) {
			// Any exception becomes null here: network errors, parser errors, and the IOException
			// that parse throws for an Error element.
			return response.isSuccessful() ? parse(response.body().string()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Vehicle> vehicles) {
		if (listener == null)
			return;
		if (vehicles == null)
			listener.onFailure();
		else
			listener.onSuccess(vehicles);
	}

	@Override
	protected void onCancelled() {
		// Cancellation reuses onFailure, so the listener cannot tell a cancel from a failed
		// request.
		if (listener != null)
			listener.onFailure();
	}

	/**
	 * Parses a NextBus vehicleLocations answer; an Error element throws IOException.
	 */
	public static List<Vehicle> parse(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		List<Vehicle> vehicles = new ArrayList<>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Only start tags carry data here; text, end tags and other events are skipped.
			if (event != XmlPullParser.START_TAG)
				continue;
			if (parser.getName().equals("Error"))
				throw new IOException("feed error: " + parser.nextText().trim());
			// Missing attributes reach the Vehicle constructor as null, since getAttributeValue
			// returns null for them. A document with no vehicle elements yields an empty list.
			if (parser.getName().equals("vehicle"))
				vehicles.add(new Vehicle(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "lat"),
						parser.getAttributeValue(null, "lon"), parser.getAttributeValue(null, "secsSinceReport"),
						parser.getAttributeValue(null, "heading"), parser.getAttributeValue(null, "predictable")));
		}
		return vehicles;
	}

	public interface VehicleListener {
		void onStart();

		void onSuccess(List<Vehicle> vehicles);

		void onFailure();
	}
}
