/*
 * Presents a login dialog, checks the user ID and password fields when the login button is
 * clicked, and hands the trimmed, non-blank values to an AccountCheckTask. onAttach must run
 * before onCreateView, because it sets context, session, listener, progress and tracker, and the
 * view setup and click handlers read them. onCreateView creates connectivity and navigator,
 * inflates the layout, styles the dialog window by AppConstants.screenSize, binds the widgets and
 * wires four handlers. The username and password fields are shared between the login handler and
 * performLogin, so performLogin sends whatever the last login click stored.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.callbacks.ViewerControl;
import com.wts.highlightsgeniesmag.R;

/**
 * The host activity must implement ViewerControl and be a FragmentActivity, since onAttach and the
 * handlers cast it to both.
 */
public class LoginFragment extends DialogFragment {


    com.eldarex.cache.UserPrefs session;
    com.eldarex.cache.IssueManager connectivity;
    com.eldarex.cache.FragmentNavigator navigator;
    /**
     * The host activity, cast in onAttach; the touch handler on facebookLoginLayout calls its
     * onPreviousPage.
     */
    public ViewerControl listener;
    com.eldarex.cache.LoadingHelper progress;
    Context context;
    LinearLayout facebookLoginLayout;
    EasyTracker tracker;
    private View rootView;
    EditText usernameField, passwordField;
    Button loginButton, createAccountButton;
    TextView forgotPasswordLabel;
    /**
     * Hold the trimmed input from the last login click; performLogin reads them, so they stay null
     * until a click stores them.
     */
    String username, password;

    /**
     * The framework recreates fragments through this no-argument constructor, so state arrives
     * through onAttach rather than constructor arguments.
     */
    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        // The casts to FragmentActivity in the click handlers depend on this context being the
        // attached activity.
        context = activity;
        session = new com.eldarex.cache.UserPrefs(context);
        listener = (ViewerControl) activity;
        progress = new com.eldarex.cache.LoadingHelper();
        tracker = EasyTracker.getInstance(context);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // These helpers are built per view rather than in onAttach, and the click handlers created
        // below capture them.
        connectivity = new com.eldarex.cache.IssueManager();
        navigator = new com.eldarex.cache.FragmentNavigator();

        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // On XLARGE the dialog has no title bar and ignores touches outside it; on other sizes the
        // platform title view is kept, restyled and set to "Account".
        if ((AppConstants.screenSize == "XLARGE")) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            // Restyling android.R.id.title only works because this branch keeps the title feature
            // that the XLARGE branch removes.
            getDialog().getWindow().findViewById(android.R.id.title)
                    .setBackgroundResource(R.drawable.head_bitmap);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            // Full-screen flag plus MATCH_PARENT width and WRAP_CONTENT height make the dialog
            // span the screen width and only as tall as its content.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            ((TextView) getDialog().getWindow().findViewById(android.R.id.title))
                    .setGravity(Gravity.CENTER_VERTICAL);
            ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(
                    context,
                    com.eldarex.cache.AppConstants.robotoRegularFontPath));
            getDialog().setTitle("Account");
        }

        usernameField = (EditText) rootView.findViewById(R.id.et_login_username);
        passwordField = (EditText) rootView.findViewById(R.id.et_login_password);
        loginButton = (Button) rootView.findViewById(R.id.b_login_login);

        forgotPasswordLabel = (TextView) rootView.findViewById(R.id.tv_login_forgot_password);
        createAccountButton = (Button) rootView.findViewById(R.id.b_login_create_new_account);
        facebookLoginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_fb_login);

        // Each text widget gets a Roboto face from TypefaceCache: regular for the inputs, bold for
        // the buttons, light for the forgot-password label.
        usernameField.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,
                com.eldarex.cache.AppConstants.robotoRegularFontPath));
        passwordField.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,
                com.eldarex.cache.AppConstants.robotoRegularFontPath));
        loginButton.setTypeface(com.eldarex.cache.TypefaceCache
                .loadTypeface(context, com.eldarex.cache.AppConstants.robotoBoldFontPath));

        forgotPasswordLabel.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,
                com.eldarex.cache.AppConstants.robotoLightFontPath));
        createAccountButton.setTypeface(com.eldarex.cache.TypefaceCache
                .loadTypeface(context, com.eldarex.cache.AppConstants.robotoBoldFontPath));

        // Loading is shown before any check, so each rejecting branch calls hideLoading itself;
        // the performLogin branch does not hide it here.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show progress indicator
                progress.showLoading(context);

                if (connectivity
                        .isNetworkConnected(context)) {
                    // perform login
                    username = usernameField.getText().toString();
                    password = passwordField.getText().toString();
                    // Trimming makes input of only spaces count as empty, and " bob " is sent as
                    // "bob".
                    username = username.trim();
                    password = password.trim();
                    // Whenever the user ID is blank, focus and the message go to the user ID, even
                    // if the password is blank too; the password message appears only for a filled
                    // ID and a blank password.
                    if (username.equals("") || password.equals("")) {
                        if (username.equals("") && password.equals("")) {
                            usernameField.requestFocus();
                            progress.hideLoading();
                            navigator.showActivityAlert((FragmentActivity)context, "Warning", "Please enter valid User ID");
                        } else {
                            if (username.equals("")) {
                                usernameField.requestFocus();
                                progress.hideLoading();
                                navigator.showActivityAlert((FragmentActivity)context, "Warning", "Please enter valid User ID");
                            } else {
                                // Reached only with a non-empty user ID inside the either-empty
                                // branch, so the password is empty here.
                                if (password.equals("")) {
                                    passwordField.requestFocus();
                                    progress.hideLoading();
                                    navigator.showActivityAlert((FragmentActivity)context, "Warning", "Please enter valid Password");
                                }
                            }
                        }
                    } else {
                        performLogin();
                    }

                } else {
                    progress.hideLoading();
                    navigator.showActivityAlert((FragmentActivity)context, "Warning",
                            "Unable to connect with server. Please try later.");
                }
            }
        });

        // Consumes every touch event and calls onPreviousPage once per tap, when the finger lifts.
        facebookLoginLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN as well is what lets the later ACTION_UP reach
                // this listener.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    listener.onPreviousPage();
                return true;
            }
        });

        // Unlike create account, this opens its detail fragment without a network check.
        forgotPasswordLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.showDetailFragment((FragmentActivity)context, com.eldarex.cache.AppConstants.ActionKeys.forgotPasswordKey);
            }
        });

        createAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // navigate to 'create new account' fragment
                if (connectivity.isNetworkConnected(context)) {
                    navigator.showDetailFragment((FragmentActivity)context, com.eldarex.cache.AppConstants.ActionKeys.registrationKey);
                } else {
                    navigator.showActivityAlert((FragmentActivity)context, "Warning",
                            "Unable to connect with server. Please try later.");
                }
            }
        });


        // "&cd" sets the screen name on the tracker, so the app-view hit sent next is recorded
        // under "LOGIN SCREEN".
        tracker.set("&cd", "LOGIN SCREEN");
        tracker.send(MapBuilder.createAppView().build());
        return rootView;
    }

    /**
     * Sends the stored username and password along with session.getUserId(); THREAD_POOL_EXECUTOR
     * lets the task run in parallel instead of queuing behind other AsyncTasks.
     */
    public void performLogin() {
        new com.eldarex.utils.account.AccountCheckTask(context, username, password,
                session.getUserId()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // The widget fields still hold the views after super returns, so the cleanup below can
        // reach them.
        super.onDestroyView();

        // clear view resources and avoid memory leaks
        usernameField.setTypeface(null);
        // Clearing the background drawable's callback detaches the drawable from its view.
        usernameField.getBackground().setCallback(null);
        passwordField.setTypeface(null);
        passwordField.getBackground().setCallback(null);
        loginButton.getBackground().setCallback(null);
        loginButton.setOnClickListener(null);
        createAccountButton.getBackground().setCallback(null);
        createAccountButton.setOnClickListener(null);
        forgotPasswordLabel.setTypeface(null);
        // Dropping rootView lets the inflated hierarchy be collected while the fragment instance
        // stays alive.
        rootView = null;
    }

}
