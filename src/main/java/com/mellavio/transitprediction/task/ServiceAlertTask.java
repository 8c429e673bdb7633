/*
 * Loads the agency's alerts as a JSON array from the backend on AsyncTask's worker thread and
 * delivers them on the main thread. Non-2xx statuses and any exception become a null result, which
 * onPostExecute reports as onError. Gson's TypeToken supplies the generic list type, which a plain
 * class literal cannot express.
 */
package com.mellavio.transitprediction.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellavio.transitprediction.MBTA.Model.ServiceAlert;
import com.mellavio.transitprediction.util.ServerAddress;

import java.net.URLEncoder;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the agency's service alerts from the app's backend. The callback is called on the main
 * thread: onAlerts with the list, onError when the request failed, onCancelled when cancelled.
 */
public class ServiceAlertTask extends AsyncTask<Void, Void, List<ServiceAlert>> {
	/**
	 * Shared across instances so that requests reuse one connection pool.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	private final String agency;
	private final Callback callback;

	public ServiceAlertTask(String agency, Callback callback) {
		this.agency = agency;
		this.callback = callback;
	}

	public String getUrl() {
		// A null agency is encoded as an empty value, so the request still goes out.
		return ServerAddress.resolve(ServerAddress.BACKEND + "/api/alerts/get?agency=" + URLEncoder.encode(agency == null ? "" : agency));
	}

	@Override
	protected List<ServiceAlert> doInBackground(Void... params) {
		Request request = new Request.Builder().url(getUrl()).header("AuthToken", "<AUTH_TOKEN>").build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful())
				return null;
			// An empty body parses to null here and is reported as onError, like a failed request.
			return new Gson().fromJson(response.body().string(), new TypeToken<List<ServiceAlert>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<ServiceAlert> alerts) {
		if (callback == null)
			return;
		if (alerts == null)
			callback.onError();
		else
			callback.onAlerts(alerts);
	}

	@Override
	protected void onCancelled() {
		if (callback != null)
			callback.onCancelled();
	}

	public interface Callback {
		void onAlerts(List<ServiceAlert> alerts);

		void onError();

		void onCancelled();
	}
}
