/*
 * Static helpers shared by the app's activities: typed view lookups, activity navigation with
 * custom slide and zoom animations, and dialogs styled with CustomDialog. Several dialogs start
 * from createMessageDialog, which returns a non-cancelable builder with the title-and-message
 * layout so callers only add buttons; others inflate a dedicated layout. Button handlers record
 * choices through AppPrefs and report analytics through trackEvent. Many entry points catch and
 * drop exceptions, so a failed dialog, intent or analytics call leaves the calling screen running.
 * Outward actions go through ACTION_VIEW or ACTION_SEND intents.
 */
package com.mellavio.ttctransit.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mellavio.ttctransit.Activity.CommonActivity;
import com.mellavio.ttctransit.Activity.ImageActivity;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Activity.PredictionActivity;
import com.mellavio.ttctransit.Activity.SettingsActivity;
import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.model.Stop;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UiHelper {
    /**
     * Returns the builder rather than a dialog so callers can attach buttons first; because
     * setCancelable(false) is set, back presses and outside taps do not close it, only its buttons
     * do.
     */
    public static AlertDialog.Builder createMessageDialog(Context context, int titleRes, int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setCancelable(false);
        // Null parent, because the view is handed to the builder rather than attached to an
        // existing view tree.
        View dialogTitle = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);

        builder.setView(dialogTitle);
        TextView txtTitle = (TextView) dialogTitle.findViewById(R.id.txtTitle);
        txtTitle.setText(titleRes);
        TextView txtMessage = (TextView) dialogTitle.findViewById(R.id.txtMessage);
        // The message view is made visible explicitly because the same layout serves the save
        // dialog, which reveals it only for groups.
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(messageRes);
        return builder;
    }

    /**
     * Each find helper casts the result of findViewById: a missing id yields null, and an id bound
     * to another view type throws ClassCastException at the cast.
     */
    public static TextView findTextView(Activity activity, int resId) {
        return (TextView) activity.findViewById(resId);
    }

    public static RecyclerView findRecyclerView(Activity activity, int resId) {
        return (RecyclerView) activity.findViewById(resId);
    }

    public static Spinner findSpinner(Activity activity, int resId) {
        return (Spinner) activity.findViewById(resId);
    }

    public static ImageView findImageView(Activity activity, int resId) {
        return (ImageView) activity.findViewById(resId);
    }

    public static ProgressBar findProgressBar(Activity activity, int id) {
        return (ProgressBar) activity.findViewById(id);
    }

    public static FloatingActionButton findFloatingActionButton(Activity activity, int id) {
        return (FloatingActionButton) activity.findViewById(id);
    }

    public static Button findButton(Activity activity, int resId) {
        return (Button) activity.findViewById(resId);
    }

    /**
     * New screen slides up from the bottom while the old one zooms out; it applies to the
     * transition started just before, so callers invoke it right after startActivity.
     */
    public static void overrideSlideUpTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.zoom_out);
    }

    /**
     * The reverse pairing: zoom in for the incoming screen and a downward slide for the outgoing
     * one.
     */
    public static void overrideZoomInTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.slide_down_from_up);
    }

    public static void openPredictionActivity(Activity activity, Stop stop) {
        Intent intent = new Intent(activity, PredictionActivity.class);
        intent.putExtra("mRoute", stop.getRoute());

        // A null or empty agency is filled from the saved AGENCY preference, and the Stop object
        // itself is updated, so the caller's instance keeps that fallback afterwards.
        if(stop.getAgency() == null || "".equals(stop.getAgency())){
            stop.setAgency(AppPrefs.getString(activity, AppPrefs.PrefKey.AGENCY));
        }
        intent.putExtra("mAgency", stop.getAgency());
        intent.putExtra("mStopId", stop.getStopId());
        activity.startActivity(intent);
        overrideSlideUpTransition(activity);
    }

    /**
     * The which string is forwarded unchanged as the extra named which.
     */
    public static void openCommonActivity(Activity activity, String which) {
        Intent i = new Intent(activity, CommonActivity.class);
        i.putExtra("which", which);
        activity.startActivity(i);
        overrideSlideUpTransition(activity);
    }

    public static void openSettingsActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        // Started for a result with request code 501, so the calling activity's onActivityResult
        // receives the outcome under that code.
        activity.startActivityForResult(intent, 501);
        overrideSlideUpTransition(activity);
    }

    public static void openImageActivity(Activity activity) {
        Intent intent = new Intent(activity, ImageActivity.class);
        activity.startActivity(intent);
        overrideSlideUpTransition(activity);
    }

    /**
     * Receives the EditText itself rather than its text, so the listener reads the name as edited
     * at the moment Save is pressed.
     */
    public interface OnSaveListener {
        void onSave(final DialogInterface dialogInterface, final int i, EditText editText);
    }

    /**
     * Builds a save or rename dialog on the dialog_title layout, with the text field prefilled
     * with defaultName.
     */
    public static void showSaveStopDialog(final Activity activity,
                                          String title,
                                          int itemCount,
                                          String defaultName,
                                          boolean isRename,
                                          final OnSaveListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);

        View dialogTitle = LayoutInflater.from(activity).inflate(
                        R.layout.dialog_title, null);
        builder.setView(dialogTitle);

        final EditText txtText = (EditText) dialogTitle.findViewById(R.id.txtText);
        txtText.setVisibility(View.VISIBLE);
        txtText.setText(defaultName);

        // The group message appears only when more than two items are involved: with itemCount 3
        // it shows, with 2 it is left as the layout defines it.
        if (itemCount > 2) {
            TextView txtMessage = (TextView) dialogTitle.findViewById(R.id.txtMessage);
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(activity.getString(R.string.save_group, title));
        }

        // Rename uses a fixed title; saving formats the title argument into the saveStop string.
        if(isRename) {

            TextView txtTitle = (TextView) dialogTitle.findViewById(R.id.txtTitle);
            txtTitle.setText(R.string.renameStop);
        } else {

            TextView txtTitle = (TextView) dialogTitle.findViewById(R.id.txtTitle);
            txtTitle.setText(activity.getString(R.string.saveStop, title));
        }

        // The handler does not dismiss explicitly; AlertDialog closes itself after a button click.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                listener.onSave(dialogInterface, i, txtText);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Long-duration toast from a string resource id.
     */
    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sends one event through the application's shared Tracker; any exception, including one from
     * getTracker, is swallowed so analytics problems never reach the caller.
     */
    public static void trackEvent(App app, String category, String action, String label) {
        try {
            Tracker mTracker = app.getTracker();

            mTracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label).build());
        } catch (Exception e) {
        }
    }

    /**
     * Strictly greater than KITKAT (API 19), so true from API 20 upward and false on 19.
     */
    public static boolean isAboveKitKat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    public static boolean isXLargeScreen(Context context) {
        // screenLayout packs several fields; masking keeps only the size bits, and the comparison
        // then passes for the extra-large size value or any larger one.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // Hiding the keyboard needs a window token; with no focused view there is no token, so
        // nothing happens.
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        // Tries the store app's market scheme first; if no app handles it,
        // ActivityNotFoundException leads to the store's web page for the same package.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Rate opens the store page, stores APP_RATED true and logs a Rate event before closing, while
     * No only closes and leaves the preference unchanged; errors while building or showing are
     * dropped.
     */
    public static void showRateAppDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            builder.setCancelable(false);
            builder.setView(LayoutInflater.from(context).inflate(
                    R.layout.dialog_rate_app, null));
            builder.setPositiveButton(R.string.rate_review, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    rateApp(context);
                    AppPrefs.setBoolean(context, AppPrefs.PrefKey.APP_RATED, true);
                    trackEvent((App) context.getApplicationContext(), "Dialog", "Rate App", "Rate");
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Same two-step store lookup as rateApp, but for a fixed package id instead of this app's own.
     */
    public static void rateOldApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.example.myttc.old")));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.myttc.old")));
        }
    }

    /**
     * Try now opens the store page from rateOldApp and logs the same Rate App event as
     * showRateAppDialog, but stores no preference; Later only closes.
     */
    public static void showPromoDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            builder.setCancelable(false);
            builder.setView(LayoutInflater.from(context).inflate(
                    R.layout.dialog_myttc, null));
            builder.setPositiveButton(R.string.try_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    rateOldApp(context);
                    UiHelper.trackEvent((App) context.getApplicationContext(), "Dialog", "Rate App",
                            "Rate");
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public static void restartMainActivity(Activity activity) {
        try {
            android.content.Intent mStartActivity = new android.content.Intent(activity,
                    MainActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task and starts
            // MainActivity as its only one, so back navigation cannot return to the old screens.
            mStartActivity.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.finish();
            activity.startActivity(mStartActivity);
        } catch (Exception e) {
        }
    }

    /**
     * This builder keeps the default cancelable setting, so closing by back press skips the
     * restart that Done performs.
     */
    public static void showPurchaseSuccessDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        builder.setView(LayoutInflater.from(activity).inflate(
                        R.layout.dialog_purchase_success, null)
        );
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                restartMainActivity(activity);
            }
        });
        builder.create().show();
    }

    public static void showAdRemovalDialog(final Activity activity) {
        try {
            // Non-cancelable message dialog: Write review opens the store page for a fixed package
            // id with request code 555, and Done logs the event and restarts MainActivity; each
            // handler drops its own exceptions.
            AlertDialog.Builder builder = createMessageDialog(activity, R.string.congratulations, R.string.free_ad_removal_congratulations);
            builder.setPositiveButton(R.string.write_review, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    try {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.ttctransit")), 555);
                    } catch (Exception e) {
                    }
                }
            });
            builder.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    try {
                        UiHelper.trackEvent((App) activity.getApplicationContext(), "Dialog", "Remove Ads Success",
                                "Invite Success");
                        UiHelper.restartMainActivity(activity);
                    } catch (Exception e) {
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public static void shareApp(Context context) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The share text is formatted from invite_share with the saved ICODE preference and a
            // fixed package id; the chooser lets the user pick the sending app.
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_share,
                    AppPrefs.getString(context, AppPrefs.PrefKey.ICODE), "com.example.ttctransit"));
            shareIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().
                    getString(R.string.share)));
        } catch (Exception e) {
        }
    }

    /**
     * Opens a fixed web page; if no app can view it, the ActivityNotFoundException is dropped.
     */
    public static void openFacebookPage(Context context) {
        try {
            context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://facebook.com/exampletransitapp")));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Same as openFacebookPage, for a different fixed page.
     */
    public static void openTwitterPage(Context context) {
        try {
            context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/exampletransitapp")));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void sendFeedbackEmail(Context context){
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email; the recipient
            // and subject come from string resources.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { context.getResources().getString(R.string.contact_email) });
            email.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(
                    R.string.feedback_email_subject));
            context.startActivity(Intent.createChooser(email, context.getString(R.string.contact_us)));
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the purchase-success layout but overwrites its txtMessage with code_approved; unlike
     * showPurchaseSuccessDialog, Close only dismisses and does not restart MainActivity.
     */
    public static void showCodeApprovedDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_success, null);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText(context.getString(R.string.code_approved));
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Built on createMessageDialog, so Got it is the only way to close it.
     */
    public static void showWhatsNew(final Context context) {
        AlertDialog.Builder builder = createMessageDialog(context, R.string.whats_new, R.string.whats_new_text);
        builder.setPositiveButton(R.string.gotit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public static void showBusLocationHelp(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);

        builder.setView(LayoutInflater.from(context).inflate(
                R.layout.dialog_help_buslocation, null));
        builder.setPositiveButton(R.string.gotit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
                // Got it stores HELP_BUS_LOCATION false; this dialog is cancelable, so closing it
                // by back press leaves the preference unchanged.
                AppPrefs.setBoolean(context, AppPrefs.PrefKey.HELP_BUS_LOCATION, false);
            }
        });
        builder.create().show();
    }

    /**
     * Unlike rateApp there is no web fallback: without a handler for the market scheme the
     * exception is dropped and nothing opens.
     */
    public static void openMarketPage(Context context) {
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception e) {
        }
    }

    /**
     * Three outcomes: Update opens the store and logs Update, No stores NEW_VERSION_DIALOG true
     * and logs No, and Later only closes, storing and logging nothing.
     */
    public static void showUpdateDialog(final Context context) {
        try {
            AlertDialog.Builder builder = createMessageDialog(context, R.string.new_version, R.string.app_update_text);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openMarketPage(context);
                    trackEvent((App) context.getApplicationContext(), "Dialog", "New Version", "Update");
                }
            });
            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppPrefs.setBoolean(context, AppPrefs.PrefKey.NEW_VERSION_DIALOG, true);
                    trackEvent((App) context.getApplicationContext(), "Dialog", "New Version", "No");
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * A single button on a non-cancelable builder leaves Update as the only way to close the
     * dialog; the click still dismisses it, so it is gone when the user returns from the store.
     */
    public static void showForceUpdateDialog(final Context context) {
        try {
            AlertDialog.Builder builder = createMessageDialog(context, R.string.force_update, R.string.force_update_message);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openMarketPage(context);
                    trackEvent((App) context.getApplicationContext(), "Dialog", "Force", "Update");
                }
            });
            builder.create().show();
        } catch (Exception e) {
        }
    }
}
