/*
 * Asks the backend whether an invite's code is approved and reports the answer on the main thread.
 * The result has three states: true or false from the reply's approved field, or null when the
 * call fails, the status is not 2xx or the reply cannot be read. onResult receives exactly what
 * doInBackground returned, null included.
 */
package com.mellavio.transitprediction;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.util.ServerAddress;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts an invite (with the code to check) as JSON to the app's backend, which answers
 * {"approved": true|false}. The listener is called on the main thread: onPreExecute before,
 * onResult after (null when the request failed), onCancelled when cancelled.
 */
public class InviteCodeTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * This field is package-visible so that DeviceStatusTask posts its JSON with the same media
	 * type.
	 */
	static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();

	private final Invt invite;
	private final ValidationListener listener;

	public InviteCodeTask(Invt invite, ValidationListener listener) {
		this.invite = invite;
		this.listener = listener;
	}

	public static String getUrl() {
		return ServerAddress.resolve(ServerAddress.BACKEND + "/api/invite/validate");
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Request request = new Request.Builder().url(getUrl()).header("AuthToken", "<AUTH_TOKEN>")
				.post(RequestBody.create(JSON, new Gson().toJson(invite))).build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful())
				return null;
			JsonObject answer = new Gson().fromJson(response.body().string(), JsonObject.class);
			// A reply without an approved field throws here, and so does an empty body that Gson
			// turns into null. Both end in the catch below, so the listener sees null rather than
			// false.
			return answer.get("approved").getAsBoolean();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Boolean approved) {
		if (listener != null)
			listener.onResult(approved);
	}

	@Override
	protected void onCancelled() {
		if (listener != null)
			listener.onCancelled();
	}

	public interface ValidationListener {
		void onResult(Boolean approved);

		void onPreExecute();

		void onCancelled();
	}
}
