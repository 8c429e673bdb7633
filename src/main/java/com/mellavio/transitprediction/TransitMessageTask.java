/*
 * Fetches the message list on a plain Thread instead of AsyncTask and reports back on that same
 * thread, so listeners must move to the UI thread themselves. execute starts run on a new thread.
 * run does the GET, turns any failure into an exception and then delivers either the list or that
 * exception. cancel interrupts the thread and clears the listener that run checks before
 * delivering.
 */
package com.mellavio.transitprediction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellavio.transitprediction.Model.IThread;
import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.util.ServerAddress;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the transit messages for an app, agency and app version on a thread of its own, like
 * WeatherFetcher. The listener is called on that worker thread: onMessages with the list, or
 * onError when the request failed. cancel() interrupts the thread and drops the listener.
 */
public class TransitMessageTask implements IThread, Runnable {
	/**
	 * The field is volatile so that run, on the worker thread, sees a cancel made on the caller's
	 * thread.
	 */
	private volatile MessageListener listener;
	private Thread thread;
	private final String app, agency;
	private final int version;

	public TransitMessageTask(String app, String agency, int version, MessageListener listener) {
		this.app = app;
		this.agency = agency;
		this.version = version;
		this.listener = listener;
	}

	public String getUrl() {
		return ServerAddress.resolve(ServerAddress.BACKEND + "/api/messages/get?app=" + URLEncoder.encode(app == null ? "" : app)
				+ "&agency=" + URLEncoder.encode(agency == null ? "" : agency) + "&version=" + version);
	}

	@Override
	public void execute() {
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void cancel() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		listener = null;
	}

	@Override
	public void run() {
		List<TransitMessage> messages = null;
		Exception error = null;
		Request request = new Request.Builder().url(getUrl()).header("AuthToken", "<AUTH_TOKEN>").build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code());
			messages = new Gson().fromJson(response.body().string(), new TypeToken<List<TransitMessage>>() {
			}.getType());
		} catch (Exception e) {
			error = e;
		}
		// The listener is read once into a local, so a cancel between the null check and the call
		// cannot cause a NullPointerException.
		MessageListener current = listener;
		if (current == null)
			return;
		if (error != null)
			current.onError(error);
		else
			current.onMessages(messages);
	}

	public interface MessageListener {
		void onMessages(List<TransitMessage> messages);

		void onError(Exception e);
	}
}
