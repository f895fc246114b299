/*
 * Shows a password-recovery dialog and starts ForgotPasswordTask on the thread pool once both
 * fields pass. onAttach creates the network, alert and email-check helpers that the click handlers
 * use. onCreateView styles the window, binds two text fields and two buttons, and wires them.
 * Cancel removes the fragment by its key, and submit checks the network first and then the fields.
 * onDestroyView clears typefaces, drawable callbacks and listeners.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.utils.account.ForgotPasswordTask;
import com.eldarex.utils.misc.Validator;
import com.wts.highlightsgeniesmag.R;

/**
 * Dialog that asks for a user ID and an email and starts ForgotPasswordTask with both.
 */
public class ForgotPasswordFragment extends DialogFragment {

    Context context;
    EditText usernameField, emailField;
    private View rootView;
    Button cancelButton, submitButton;

    IssueManager connectionHelper;
    FragmentNavigator alertHelper;
    Validator emailValidator;
    public EasyTracker tracker;

    /**
     * Stores the activity as context. The click handlers later cast it to FragmentActivity for
     * alerts and removal.
     */
    @Override
    public void onAttach(Activity activity) {
        context = activity; 
        connectionHelper = new IssueManager();
        alertHelper = new FragmentNavigator();
        emailValidator = new Validator();
        tracker = EasyTracker.getInstance(context);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot, container, false);

        // This is a reference comparison, so it is true only when screenSize is the same String
        // instance as "XLARGE".
        if(AppConstants.screenSize == "XLARGE") {
            // Tablets show the dialog without a title bar
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            // On non-XLARGE screens the system title view gets a background, the window becomes
            // transparent and fullscreen, and the dialog fills the width.
            getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(android.R.color.transparent)));
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setGravity(Gravity.CENTER_VERTICAL);
            ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(TypefaceCache.loadTypeface(context,
                    AppConstants.robotoRegularFontPath));
            getDialog().setTitle("Forgot Your Password ?");
        }

        usernameField = (EditText) rootView.findViewById(R.id.et_forgot_username);
        emailField = (EditText) rootView.findViewById(R.id.et_forgot_email);

        cancelButton = (Button) rootView.findViewById(R.id.b_forgot_cancel);
        submitButton = (Button) rootView.findViewById(R.id.b_forgot_submit);

        usernameField.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));
        emailField.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));

        // The buttons use the bold font, while the fields use the regular one.
        cancelButton.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoBoldFontPath)); 
        submitButton.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoBoldFontPath));

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the dialog through alertHelper using forgotPasswordKey, so the dialog
                // must have been added under that key.
                alertHelper.removeFragment((FragmentActivity) context, AppConstants.ActionKeys.forgotPasswordKey);
            }});

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String usernameValue, emailValue;

                // Offline, the fields are not read and only the connection warning is shown.
                if(connectionHelper.isNetworkConnected(context)) {

                    usernameValue = usernameField.getText().toString();
                    emailValue = emailField.getText().toString();

                    // trim removes only leading and trailing whitespace, so inner spaces stay in
                    // both values.
                    usernameValue = usernameValue.trim(); emailValue = emailValue.trim();

                    // An empty ID gives the same focus and message whether or not the email is
                    // empty. The email is then checked for emptiness before its format.
                    if(usernameValue.equals("") && emailValue.equals("")) {
                        usernameField.requestFocus();
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter valid User ID.");
                    } else if(usernameValue.equals("")) {
                        usernameField.requestFocus();
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter valid User ID.");
                    } else if(emailValue.equals("")) {
                        emailField.requestFocus();
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter a valid email address.");
                    } else if(!emailValidator.isValidEmail(emailValue)) {
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter a valid email address.");
                    } else {
                        // The task gets the trimmed values. This handler does not dismiss the
                        // dialog.
                        new ForgotPasswordTask(context, usernameValue, emailValue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }

                } else {
                    alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Unable to connect with server. Please try later.");
                }

            }});

        // Records the screen name and sends an app-view hit each time the view is created.
        tracker.set("&cd", "FORGOT PASSWORD SCREEN");
        tracker.send(MapBuilder.createAppView().build());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each getBackground() call, including the one on rootView, relies on that view having a
        // background drawable.
        usernameField.setTypeface(null);
        usernameField.getBackground().setCallback(null);
        emailField.setTypeface(null);
        emailField.getBackground().setCallback(null);
        cancelButton.setTypeface(null);
        cancelButton.getBackground().setCallback(null);
        cancelButton.setOnClickListener(null);
        submitButton.setTypeface(null);
        submitButton.getBackground().setCallback(null);
        submitButton.setOnClickListener(null);
        rootView.getBackground().setCallback(null);
        rootView = null;
    } 
}
