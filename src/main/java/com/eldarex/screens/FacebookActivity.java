/*
 * Shares a screenshot to Facebook with a message, logging the user in first if needed. onCreate
 * reads the screenshot Uri and texts from the extras and loads the bitmap. onResume then decides
 * what happens. With an open session it uploads the photo. Without one it clicks a hidden
 * LoginButton once. When the user comes back without a session, the screen closes. Every lifecycle
 * callback is forwarded to UiLifecycleHelper, which the Facebook SDK needs to restore sessions and
 * complete logins. The upload shows a blocking progress dialog and closes the activity when the
 * request completes.
 */
package com.eldarex.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FacebookActivity extends Activity {

    LoginButton loginButton;

    private UiLifecycleHelper uiLifecycleHelper;
    String message = "";
    String subject = "";
    String url = "";
    Bitmap screenshot = null;
    /**
     * Starts true, so the first onResume without a session starts the login. It is cleared after
     * that, so the next onResume without a session closes the screen instead of opening login
     * again.
     */
    boolean loginPending = true;
    Uri screenshotUri;

    private boolean pendingPublishReauthorization = false;

    /**
     * Passed to UiLifecycleHelper so that session state changes reach onSessionStateChanged.
     */
    private Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChanged(session, state, exception);
        }
    };

    private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
        } else if (state.isClosed()) {
        }
    }

    /**
     * Uploads the bitmap as a photo to the session user's account and sets msg as the post text
     * through the request's message parameter.
     */
    public void postPhotoToFacebook(Session session, Bitmap bitmap, String msg) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot leave the screen while the upload is still running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Posting to Facebook, please wait...");
        progressDialog.show();

        Request request = Request.newUploadPhotoRequest(session, bitmap,
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        progressDialog.dismiss();
                        while (progressDialog.isShowing()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The activity closes once the request completes, without looking at
                        // whether the Response holds an error.
                        finish();
                    }
                });

        Bundle params = request.getParameters();
        params.putString("message", msg);
        request.setParameters(params);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the SDK finish a login or dialog that was started from this
        // activity; success and error are only logged.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle extras) {
                Log.i("Activity", "Success!");
            }

            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is never placed in a layout; it exists only so that performClick can start
        // the SDK's login flow.
        loginButton = new LoginButton(this);
        uiLifecycleHelper = new UiLifecycleHelper(this, sessionStatusCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The extras bundle and its screenshot entry must be present; the Uri points to an image
        // readable through the content resolver.
        screenshotUri = Uri.parse(extras.getString("screenshot"));

        message = extras.getString("message");
        subject = extras.getString("subject");
        url = extras.getString("url");

        if (savedInstanceState != null) {
            // Restored from what onSaveInstanceState wrote.
            pendingPublishReauthorization =
                    savedInstanceState.getBoolean("pendingPublishReauthorization", false);
        }
        try {
            // If loading fails, the exception is printed and screenshot stays null.
            screenshot = MediaStore.Images.Media.getBitmap(this.getContentResolver(), screenshotUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs both on first start and on return from the login screen, so both cases
        // pass through the branch below.
        uiLifecycleHelper.onResume();

        // post when logged in, otherwise start the login once and close on the next return
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
            postPhotoToFacebook(session, screenshot, message);
        } else if (loginPending) {
            loginButton.performClick();
            loginPending = false;
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper saves its session state here, and the flag is stored in the bundle that
        // onCreate reads back.
        uiLifecycleHelper.onSaveInstanceState(outState);
        outState.putBoolean("pendingPublishReauthorization", pendingPublishReauthorization);
    }
}
