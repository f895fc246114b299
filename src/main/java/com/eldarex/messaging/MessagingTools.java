/*
 * Manages this device's push registration id and records in private preferences whether it has
 * been uploaded to the server. register checks Play Services and reuses a stored id only if it was
 * saved by the installed app version. If there is no such id, it fetches a new token on a worker
 * thread, stores it, and starts its upload. Storing an id always resets the sent flag to false.
 * register also re-uploads a stored id whose flag is still false. The registrationId field is
 * shared static state and is written both by register and by the background task.
 */
package com.eldarex.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.eldarex.utils.account.PushRegistrationTask;
import com.wts.highlightsgeniesmag.R;

import java.io.IOException;

public class MessagingTools {
    static String registrationId;
    static GoogleCloudMessaging gcm;
    /**
     * Name of the preferences file that holds registration_id, appVersion and
     * registration_id_status.
     */
    static String prefsName = "preference";
    static String LOG_TAG = "GCM IMPL";

    public static void setRegistrationStatus(Context context, boolean statusRegistered) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("registration_id_status", statusRegistered);
        editor.commit();
    }

    /**
     * The context must be an Activity whenever the error can be recovered, because the error
     * dialog needs one and the cast would otherwise fail.
     */
    public static boolean checkPlayServices(final Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, 9000).show();
            return false;
        }
        return true;
    }

    public static void register(final Context context) {
        Log.w("Inside", "MessagingTools");

        // When Play Services are missing, no token is fetched, but a previously stored id can
        // still be uploaded by the check below.
        if (checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            registrationId = getStoredRegistrationId(context);
            // An empty result covers both "never registered" and "registered by an older app
            // version"; the background task then stores and uploads the new id itself.
            if (registrationId.isEmpty()) {
                registerInBackground(context);
            }
        }

        // Handles a stored id for the current version whose upload was never marked as sent, so
        // the upload is retried on each register call until the flag becomes true.
        if (!isRegistrationSent(context) && !getStoredRegistrationId(context).equals("")) {
            uploadRegistrationId(context, getStoredRegistrationId(context));
        }
    }

    private static void uploadRegistrationId(Context context, String registrationId) {
        // The thread pool executor lets the upload run alongside other AsyncTasks instead of
        // queueing behind them on the serial executor.
        new PushRegistrationTask(context, registrationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d("async REG ID", registrationId);
    }

    public static boolean isRegistrationSent(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean("registration_id_status", false);
    }

    // stored id, or "" when none is stored or it was stored by another app version
    private static String getStoredRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            return "";
        }
        // With the Integer.MIN_VALUE default, an id saved without a version compares unequal to
        // the real versionCode and is treated as stale. For example, an id saved under version 12
        // returns "" after an update to version 13.
        int registeredAppVersion = prefs
                .getInt("appVersion", Integer.MIN_VALUE);
        if (registeredAppVersion != getAppVersion(context)) {
            return "";
        }
        return id;
    }

    private static void storeRegistrationId(Context context,
                                            String regId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        Log.d("SHARED REG ID", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
        // A fresh id is marked not yet sent; its upload starts after this and marks it sent.
        setRegistrationStatus(context, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(MessagingTools.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The app's own package is always installed, so the lookup is expected to succeed; a failure
     * becomes an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Fetches a token for the app's sender id on the thread pool. On IOException only an error
     * message is produced, nothing is stored, and the next register call tries again.
     */
    private static void registerInBackground(final Context context) {
        new AsyncTask<Void, Void, String>() {

            protected String doRegistration(Void... params) {
                String msg = "";
                try {
                    Log.i("app id", context.getString(R.string.app_gcm_id));
                    registrationId = InstanceID.getInstance(context).getToken(context.getString(R.string.app_gcm_id),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    msg = "Device registered, registration ID=" + registrationId;
                    System.out.println("MessagingTools.doInBackground" + msg);
                    // The id is stored, and so marked not yet sent, before its upload starts, so
                    // the reset cannot undo the upload's mark.
                    storeRegistrationId(context, registrationId);


                    uploadRegistrationId(context, registrationId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            protected void onRegistrationResult(String result) {
            }

            @Override
            protected String doInBackground(Void... params) {
                return doRegistration(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onRegistrationResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

    }
}
