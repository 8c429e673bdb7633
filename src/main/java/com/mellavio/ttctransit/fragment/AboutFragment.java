/*
 * Shows the About screen: inflates its layout, wires five text views to feedback, rating, Twitter,
 * Facebook and sharing actions that each also call trackEvent, and shows how many times the app
 * has been launched. Listeners are attached in onActivityCreated, after onCreateView has produced
 * the view that getView returns, while the toolbar title and screen tracking are set again on
 * every resume.
 */
package com.mellavio.ttctransit.fragment;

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
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any error while wiring is swallowed, and the layout still shows without the remaining
		// handlers.
		try {
			setupButtons();
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			setToolbarTitle(R.string.about);
			trackScreen("About Fragment");
		} catch (Exception e) {
		}
	}

	/**
	 * Each handler runs its action against the hosting activity, then calls trackEvent with
	 * category Button, action Navigation and its own label. One try covers the whole body, so the
	 * first missing view stops the wiring and leaves the later handlers and the counter unset.
	 */
	public void setupButtons() {
		try {
			getView().findViewById(R.id.txtFeeback).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.sendFeedbackEmail(getActivity());
							UiHelper.trackEvent(getApp(), "Button", "Navigation", "About Feedback");
						}
					});

			getView().findViewById(R.id.txtRate).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.rateApp(getActivity());
							UiHelper.trackEvent(getApp(), "Button", "Navigation", "About Like");
						}
					});

			getView().findViewById(R.id.txtTwitter).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.openTwitterPage(getActivity());
							UiHelper.trackEvent(getApp(), "Button", "Navigation", "About Twitter");
						}
					});

			getView().findViewById(R.id.txtFacebook).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.openFacebookPage(getActivity());
							UiHelper.trackEvent(getApp(), "Button", "Navigation", "About Facebook");

						}
					});

			getView().findViewById(R.id.txtShare).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							UiHelper.shareApp(getActivity());
							UiHelper.trackEvent(getApp(), "Button", "Navigation", "About Share");
						}
					});

			// The text comes from the integer stored under PrefKey.COUNTER; a value of 12 shows as
			// App Launched: 12 times.
			TextView txtCounter = UiHelper.findTextView(getActivity(), R.id.txtCounter);
			txtCounter.setText("App Launched: "
					+ AppPrefs.getInt(getContext(), AppPrefs.PrefKey.COUNTER) + " times");
		} catch (Exception e) {
		}
	}
}
