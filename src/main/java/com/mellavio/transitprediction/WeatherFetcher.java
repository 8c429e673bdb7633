/*
 * Fetches weather on its own thread and reports the result through WeatherCallback. execute starts
 * a thread on run, which asks the backend by city when one is given and otherwise by lat and lon.
 * It sends the GET with OkHttp and parses a successful body into Weather with a Gson limited to
 * @Expose fields. Success goes to onSuccess and failures to onError, and run ends by calling
 * cancel, which clears the thread and the callback.
 */
package com.mellavio.transitprediction;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.mellavio.transitprediction.Model.IThread;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.util.ServerAddress;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

public class WeatherFetcher implements IThread, Runnable {
	private WeatherCallback callback = null;
	private Thread thread; // Task Thread.
	private String city, lat, lon;

	public WeatherFetcher(String city, String lat, String lon, WeatherCallback callback) {
		this.callback = callback;
		this.city = city;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	public void cancel() { // cancel task execution
		try {
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			callback = null;

		} catch (Exception ignored) {
		}
	}

	@Override
	public void execute() { // start task execution
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() { // here we put the network operation
		Response response = null;
		Request request = null;
		String url;

		OkHttpClient okHttpClient;
		try {
			try {
				// city wins whenever it is not null, and lat and lon are read only otherwise.
				if (city != null) {
					url = ServerAddress.resolve(ServerAddress.BACKEND + "/api/weather/get?city=" + URLEncoder.encode(city));
				} else {
					url = ServerAddress.resolve(ServerAddress.BACKEND + "/api/weather/get?lat=" + URLEncoder.encode(lat) + "&lon=" + URLEncoder.encode(lon));
				}
				okHttpClient = new OkHttpClient();

				request = new Request.Builder()
						.url(url)
						.header("AuthToken", "<AUTH_TOKEN>")
						.build();

				response = okHttpClient.newCall(request).execute();

				if (response.isSuccessful()) {
					Weather weather = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.body().string(), Weather.class);

					if (callback != null) {
						// If onSuccess throws, the catch below passes that exception to onError as
						// well.
						callback.onSuccess(weather);
					} else {
						// This throw lands in the catch below, where callback is also null, so
						// nothing is reported.
						throw new Exception("Callback is blank");
					}

				} else {
					// The failed response is closed before the throw; on success, reading the body
					// with string() closes it.
					response.close();
					throw new Exception("HTTP " + response.code());
				}
			} catch (Exception ex) {
				// request failures and error answers go to onError, before the finally clears the
				// callback
				if (callback != null) {
					callback.onError(ex);
				}
			} finally {
				this.cancel();
			}
		} catch (Exception ex) {
			if (callback != null) {
				callback.onError(ex);

			}
		}
	}

	/**
	 * Both methods run on the fetcher's worker thread, not on the thread that called execute.
	 */
	public interface WeatherCallback {
		void onSuccess(Weather weather);

		void onError(Exception ex);
	}
}
