/*
 * Posts the invite to the backend on AsyncTask's worker thread and turns the outcome into at most
 * one callback on the main thread. doInBackground sends it as JSON with the auth header. Every
 * failure collapses into a null result, whether a non-2xx status, an I/O error or unreadable JSON,
 * and onPostExecute reports that as onError. When the task is cancelled, AsyncTask runs
 * onCancelled instead of onPostExecute.
 */
package com.mellavio.transitprediction;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.util.ServerAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts this device's invite as JSON to the app's backend and reads back its DeviceStatus. The
 * callback is called on the main thread: onSuccess with the status, onError when the request
 * failed, onCancelled when cancelled.
 */
public class DeviceStatusTask extends AsyncTask<Void, Void, DeviceStatus> {
	/**
	 * One client serves all instances, so their requests share its connection pool and threads.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	private final Invt invite;
	private final DeviceStatusCallback callback;

	public DeviceStatusTask(Invt invite, DeviceStatusCallback callback) {
		this.invite = invite;
		this.callback = callback;
	}

	public static String getUrl() {
		return ServerAddress.resolve(ServerAddress.BACKEND + "/api/device/status");
	}

	@Override
	protected DeviceStatus doInBackground(Void... params) {
		Request request = new Request.Builder().url(getUrl()).header("AuthToken", "<AUTH_TOKEN>")
				.post(RequestBody.create(InviteCodeTask.JSON, new Gson().toJson(invite))).build();
		try (Response response = client.newCall(request).execute()) {
			// Gson returns null for an empty body, so the callback also sees that case as onError.
			return response.isSuccessful() ? new Gson().fromJson(response.body().string(), DeviceStatus.class) : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(DeviceStatus status) {
		if (callback == null)
			return;
		if (status == null)
			callback.onError();
		else
			callback.onSuccess(status);
	}

	@Override
	protected void onCancelled() {
		if (callback != null)
			callback.onCancelled();
	}

	public interface DeviceStatusCallback {
		void onSuccess(DeviceStatus status);

		void onError();

		void onCancelled();
	}
}
