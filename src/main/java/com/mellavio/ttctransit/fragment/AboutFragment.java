package com.mellavio.ttctransit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseFragment;

public class AboutFragment extends BaseFragment {

	@Override
	public View a(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		try {
			setupAds();
		} catch (Exception e) {
		}
	}

	@Override
	public void q() {
		super.q();
		try {
			setToolbarTitle(R.string.about);
			trackScreen("About Fragment");
		} catch (Exception e) {
		}
	}

	/**
	 * Each button opens its target and then logs a Button/Navigation event. An exception in any
	 * step skips every later listener and the counter text.
	 */
	public void setupAds() {
		try {
			p().findViewById(R.id.txtFeeback).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.sendFeedback(i());
							UiHelper.sendEvent(getTracker(), "Button", "Navigation", "About Feedback");
						}
					});

			p().findViewById(R.id.txtRate).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.rateApp((Context) i());
							UiHelper.sendEvent(getTracker(), "Button", "Navigation", "About Like");
						}
					});

			p().findViewById(R.id.txtTwitter).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.openTwitter((Context) i());
							UiHelper.sendEvent(getTracker(), "Button", "Navigation", "About Twitter");
						}
					});

			p().findViewById(R.id.txtFacebook).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.openFacebook((Context) i());
							UiHelper.sendEvent(getTracker(), "Button", "Navigation", "About Facebook");

						}
					});

			p().findViewById(R.id.txtShare).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.shareApp(i());
							UiHelper.sendEvent(getTracker(), "Button", "Navigation", "About Share");
						}
					});

			TextView txtCounter = UiHelper.getTextView(i(), R.id.txtCounter);
			// Shows the stored launch counter, for example "App Launched: 12 times".
			txtCounter.setText("App Launched: "
					+ AppPrefs.getInt(h(), AppPrefs.PrefKey.COUNTER) + " times");
		} catch (Exception e) {
		}
	}
}
