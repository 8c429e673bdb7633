/*
 * Runs the invite screen for free ad removal: it shows the device's invite code and remaining
 * installs, shares that code through the system chooser, and sends a typed code to the server for
 * checking. On view setup it starts a background status request, fills the labels from values
 * cached in AppPrefs, and wires the share and validate controls. The status callback replaces the
 * labels with server values and persists them through storeDeviceStatus, which can switch the app
 * to premium. Code entry is turned off when codes are not allowed, when the app is already
 * premium, or once a code is approved.
 */
package com.mellavio.ttctransit.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.InviteCodeTask;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.util.DeviceIdentity;
import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseFragment;

/**
 * Displays the ad removal invite code, share button, and code validation entry.
 * Loads device status from the server to determine invite state.
 */
public class InviteFragment extends BaseFragment {

    /**
     * Counts rejected codes for this fragment instance only; it is not saved, so a new instance
     * starts again at zero.
     */
    private int failedAttempts = 0;
    /**
     * Set in onPreExecute and cleared in onResult or onDestroyView, whichever runs first; null
     * means no dialog is showing.
     */
    private ProgressDialog progressDialog;
    private InviteCodeTask validationTask;
    private EditText codeField;
    private ImageView validateButton;
    /**
     * Holds the running status request; onSuccess and onError clear it, while a cancelled request
     * leaves it set.
     */
    private DeviceStatusTask statusTask;

    /**
     * Fetches the device status from the server and updates the UI accordingly.
     */
    private void loadDeviceStatus() {
        try {
            // The stored user type decides the codeallowed flag sent with the status request,
            // whereas validateCode always sends true.
            boolean isPremiumInvite = AppPrefs.getBoolean(getContext(),
                    AppPrefs.PrefKey.INVITE_USER_TYPE);

            statusTask = new DeviceStatusTask(createInvite(getContext(), isPremiumInvite),
                    new DeviceStatusTask.DeviceStatusCallback() {
                        @Override
                        public void onSuccess(DeviceStatus status) {
                            try {
                                statusTask = null;
                                // A null status leaves the labels showing the cached values that
                                // setupViews wrote.
                                if (status != null) {
                                    // If the view is already gone, getView() returns null, the
                                    // first findViewById throws, and the catch drops the rest, so
                                    // nothing is stored either.
                                    View root = getView();

                                    ((TextView) root.findViewById(R.id.lblCode)).setText(status.getCode());

                                    String installsText = getString(R.string.installs_remaining,
                                            status.getInstall());
                                    ((TextView) root.findViewById(R.id.lblInstalls)).setText(installsText);

                                    String successText = getString(R.string.user_invite_success,
                                            status.getTotalinstall());
                                    ((TextView) root.findViewById(R.id.lblUserSuccess)).setText(successText);

                                    if (!status.isCodeallowed()) {
                                        // The storeDeviceStatus call below runs later and
                                        // overwrites both prefs that disableCodeEntry writes with
                                        // the server's values.
                                        disableCodeEntry();
                                    }

                                    // Server granted ad removal while the app is not premium yet
                                    if (!App.isPremium && status.isremoveads()) {
                                        // This check must stay before storeDeviceStatus, which
                                        // sets App.isPremium; in the reverse order the dialog
                                        // would never show.
                                        UiHelper.showAdRemovalDialog(getActivity());
                                    }

                                    storeDeviceStatus(getContext(), status);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError() {
                            statusTask = null;
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
            statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the system share sheet with an invite message containing the user's invite code.
     */
    private void shareInvite() {
        try {
            UiHelper.trackEvent(getApp(), "Function", "Invite", "Invite Friends Share");

            // The share text is built from the code cached in AppPrefs, so it is the last code
            // stored by a status response, not one read from the label.
            String info = getString(R.string.invite_share,
                    AppPrefs.getString(getContext(), AppPrefs.PrefKey.ICODE),
                    "com.mellavio.ttctransit");

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, info);
            shareIntent.setType("text/plain");
            // Wrapping the intent in a chooser makes the system ask for a target app each time
            // instead of using a saved default.
            getActivity().startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.invite)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Validates the entered invite code against the server.
     * Refuses once more than 5 attempts have failed.
     */
    private void validateCode() {
        try {
            // After six rejections failedAttempts is 6, so the seventh tap is refused here without
            // contacting the server.
            if (failedAttempts > 5) {
                UiHelper.showToast(getContext(), R.string.max_attempt);
                UiHelper.hideKeyboard(getActivity());
                return;
            }

            // Stops before any task or dialog is created, so an offline tap does not count as a
            // failed attempt.
            if (!UiHelper.isNetworkConnected(getContext())) {
                UiHelper.showToast(getContext(), R.string.no_internet);
                return;
            }

            Invt invite = createInvite(getContext(), true);
            // The text is sent as typed; the six-character minimum is checked only by the validate
            // button's listener.
            invite.setCode(codeField.getText().toString());

            validationTask = new InviteCodeTask(invite, new InviteCodeTask.ValidationListener() {
                @Override
                public void onResult(Boolean approved) {
                    try {
                        validationTask = null;
                        // A null Boolean throws on unboxing here; the catch swallows it and the
                        // finally block still dismisses the dialog.
                        if (approved) {
                            disableCodeEntry();
                            UiHelper.trackEvent(getApp(), "Function", "Invite", "Code Approved");
                            UiHelper.showCodeApprovedDialog(getContext());
                        } else {
                            UiHelper.showToast(getContext(), R.string.invalid_invitation_code);
                            if (codeField != null) {
                                // Clearing the field means the next tap fails the length check
                                // until a new code is typed.
                                codeField.setText("");
                            }
                            failedAttempts++;
                            UiHelper.trackEvent(getApp(), "Function", "Invite", "Code Not Approved");
                        }
                    } catch (Exception ignored) {
                    } finally {
                        validationTask = null;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }

                @Override
                public void onPreExecute() {
                    try {
                        progressDialog = ProgressDialog.show(getActivity(),
                                getString(R.string.validating), null);
                        // Only onResult, or onDestroyView when the screen goes first, dismisses
                        // this dialog, so the user cannot close it while validation is in flight.
                        progressDialog.setCancelable(false);
                        UiHelper.hideKeyboard(getActivity());
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onCancelled() {
                }
            });
            validationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    /**
     * Disables the code entry section and marks the invite as premium.
     */
    private void disableCodeEntry() {
        try {
            // Marks the invite as premium and forbids codes in prefs, so later runs of setupViews
            // disable entry from the cached flag.
            AppPrefs.setBoolean(getContext(), AppPrefs.PrefKey.IS_PREMIUM_INVITE, true);
            AppPrefs.setBoolean(getContext(), AppPrefs.PrefKey.CODE_ALLOWED, false);

            View codeView = getView().findViewById(R.id.viewCode);
            // The background colour and enabled state change on the container alone; the button
            // and field below are disabled separately.
            codeView.setBackgroundColor(getResources().getColor(R.color.prediction_disabled));
            codeView.setEnabled(false);

            if (validateButton != null) {
                validateButton.setEnabled(false);
            }
            if (codeField != null) {
                codeField.setEnabled(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a new Invite model with the current app context and device identity.
     */
    public static Invt createInvite(Context context, boolean requestCode) {
        Invt invite = new Invt();
        invite.setAppname(context.getString(R.string.app));
        invite.setCity(AppPrefs.getString(context, AppPrefs.PrefKey.AGENCY_CITY));
        invite.setDeviceid(DeviceIdentity.getDeviceId());
        // The version is a fixed value sent with every request; it is not read from the package.
        invite.setVersion(18);
        invite.setCodeallowed(requestCode);
        return invite;
    }

    /**
     * Persists device status response values to {@link AppPrefs}.
     */
    public static void storeDeviceStatus(Context context, DeviceStatus status) {
        try {
            // Each response field replaces its cached value, including IS_PREMIUM_INVITE, which is
            // set false when the server does not grant ad removal.
            AppPrefs.setBoolean(context, AppPrefs.PrefKey.CODE_ALLOWED,
                    status.isCodeallowed());
            AppPrefs.setString(context, AppPrefs.PrefKey.ICODE, status.getCode());
            AppPrefs.setInt(context, AppPrefs.PrefKey.INSTALLS, status.getInstall());
            AppPrefs.setBoolean(context, AppPrefs.PrefKey.IS_PREMIUM_INVITE,
                    status.isremoveads());
            // Premium is only switched on, never off, so a later response without ad removal keeps
            // a premium app premium.
            if (!App.isPremium && status.isremoveads()) {
                AppPrefs.setBoolean(context, AppPrefs.PrefKey.IS_PREMIUM, true);
                App.setPremium(true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads device status from the server and populates the invite UI elements.
     */
    public void setupViews() {
        try {
            // The request starts first, but the labels below are filled from the cache at once and
            // are replaced only when onSuccess gets a status.
            loadDeviceStatus();

            View root = getView();

            ((TextView) root.findViewById(R.id.lblCode)).setText(
                    AppPrefs.getString(getContext(), AppPrefs.PrefKey.ICODE));

            String installsText = getString(R.string.installs_remaining,
                    AppPrefs.getInt(getContext(), AppPrefs.PrefKey.INSTALLS));
            ((TextView) root.findViewById(R.id.lblInstalls)).setText(installsText);

            root.findViewById(R.id.btnShare).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareInvite();
                        }
                    });

            codeField = (EditText) root.findViewById(R.id.txtCode);
            validateButton = (ImageView) root.findViewById(R.id.btnValidate);

            boolean codeAllowed = AppPrefs.getBoolean(getContext(),
                    AppPrefs.PrefKey.CODE_ALLOWED);

            // When entry is not allowed or the app is premium, neither listener is attached, so
            // validateCode cannot be reached from this screen.
            if (codeAllowed && !App.isPremium) {
                validateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // For example, a five-character code shows the field error and makes
                            // no request; six or more characters go on to validateCode.
                            if (codeField.length() < 6) {
                                codeField.setError("Please enter valid code");
                            } else {
                                validateCode();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });

                codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            // Routing the Go key through the button reuses its length check; other
                            // editor actions return false and keep their default handling.
                            validateButton.performClick();
                            handled = true;
                        }
                        return handled;
                    }
                });
            } else {
                disableCodeEntry();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // setupViews needs getView(), which is non-null only after onCreateView has returned the
            // inflated layout.
            setupViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Dismissing here stops a dialog from a still-running validation outliving the view;
            // onResult later finds it null and skips the dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Title, screen tracking and keyboard hiding run on every resume, not just on first
            // display.
            setToolbarTitle(R.string.free_ad_removal);
            trackScreen("Invite Fragment");
            UiHelper.hideKeyboard(getActivity());
        } catch (Exception ignored) {
        }
    }
}
