/*
 * Shows a registration dialog that checks email, password, the repeated password and name, then
 * starts RegisterUserTask on the thread pool. On extra-large screens the dialog has no title and
 * ignores outside taps. Otherwise its title bar is styled and its window spans the full width.
 * Every ViewerControl method has an empty body, so those callbacks do nothing here. Each view
 * creation sends a screen view to Google Analytics, and onDestroyView detaches typefaces, drawable
 * callbacks and the click listener from the form views.
 */
package com.eldarex.uicomponents.fragments2;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.utils.misc.Validator;
import com.eldarex.utils.account.RegisterUserTask;
import com.wts.highlightsgeniesmag.R;

public class RegistrationFragment extends DialogFragment implements
        ViewerControl {


    Context context;

    UserPrefs settings;

    EditText emailField;
    EditText passwordField;
    EditText rePasswordField;
    EditText nameField;
    Button registerButton;
    FragmentNavigator helper;
    IssueManager appHelper;
    Validator validator;
    LoadingHelper loadingIndicator;
    /**
     * These four hold the values of the last tap on the register button and are overwritten on
     * every tap.
     */
    String email = "";
    String password = "";
    String rePassword = "";
    String fullName = "";
    public EasyTracker tracker;
    private View rootView;

    @Override
    public void showMessage(String title, String message) {
    }

    @Override
    public void setBusy(boolean isBusy) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showToolbar() {

    }
    @Override
    public void onReady() {

    }

    @Override
    public void onNextPage() {

    }

    @Override
    public void onPreviousPage() {

    }

    @Override
    public void hideToolbar() {

    }

    @Override
    public void onAttach(Activity activity) {
        // The context is kept before super.onAttach, and the helpers are built here. Click
        // handling later casts the context to FragmentActivity, so the host must be one.
        context = activity;
        settings = new UserPrefs(context);
        appHelper = new IssueManager();
        validator = new Validator();
        tracker = EasyTracker.getInstance(context);
        super.onAttach(activity);
        helper = new FragmentNavigator();
        loadingIndicator = new LoadingHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        // This branch removes the dialog title and stops an outside tap from dismissing the form.
        if(AppConstants.screenSize == "XLARGE"){
            getDialog().requestWindowFeature(STYLE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }else{
            // On other screen sizes the title view gets a header drawable. The window gets a
            // transparent background and the fullscreen flag, and its layout is full width with
            // wrapped height.
            getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getDialog().getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            ((TextView)getDialog().getWindow().findViewById(android.R.id.title)).setGravity(Gravity.CENTER_VERTICAL);
            ((TextView)getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
            // The title text is set after its view has been styled.
            getDialog().setTitle("Registration");

        }
        registerButton = (Button)rootView.findViewById(R.id.bn_account);
        emailField=(EditText)rootView.findViewById(R.id.et_email);
        passwordField=(EditText)rootView.findViewById(R.id.et_password);
        rePasswordField=(EditText)rootView.findViewById(R.id.et_repassword);
        nameField=(EditText)rootView.findViewById(R.id.et_name);
        registerButton.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoBoldFontPath));
        emailField.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
        passwordField.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
        rePasswordField.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
        nameField.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
        emailField.requestFocus();
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so nothing is read from the fields while offline.
                if(appHelper.isNetworkConnected(context)) {
                    email = emailField.getText().toString();
                    password = passwordField.getText().toString();
                    rePassword = rePasswordField.getText().toString();
                    fullName = nameField.getText().toString();
                    // Email and both passwords are trimmed, so "  abc123 " is checked as "abc123".
                    // The name is not trimmed, so isNotBlank decides on the raw text.
                    email = email.trim();
                    password  = password.trim();
                    rePassword = rePassword.trim();
                    fullName = nameField.getText().toString();
                    // Checks run in the order email, password, match, name. The first failure
                    // focuses its field and shows a single alert, so one tap reports at most one
                    // problem.
                    if (validator.isValidEmail(email)) {
                        if (validator.isValidPassword(password)) {
                            if (validator.isEqual(rePassword, password)) {
                                if (validator.isNotBlank(fullName)) {
                                    loadingIndicator.showLoading(context);
                                    // THREAD_POOL_EXECUTOR lets the task run alongside other
                                    // AsyncTasks instead of waiting on the serial executor. It
                                    // receives the name, password, app code, stored user id and
                                    // email.
                                    new RegisterUserTask((FragmentActivity)context, fullName, password,getActivity().getResources().getString(R.string.app_code),settings.getUserId() ,email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    nameField.requestFocus();
                                    helper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter a valid name.");
                                }
                            } else {
                                rePasswordField.requestFocus();
                                helper.showActivityAlert((FragmentActivity) context, "Warning", "Password and ReEnter Password should match.");
                            }
                        } else {
                            passwordField.requestFocus();
                            // The alert text describes the password rule, but the rule actually
                            // applied is whatever Validator.isValidPassword checks.
                            helper.showActivityAlert((FragmentActivity) context, "Warning", "Plesae enter valid password.It should contain minimum 6 characters including one digit.!");
                        }
                    } else {
                        emailField.requestFocus();
                        helper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter a valid email address.");
                    }
                } else {
                    helper.showActivityAlert((FragmentActivity) context, "Warning", "Unable to connect with server. Please try later.");
                }
            }
        });
        // "&cd" sets the screen name that the following app-view hit is recorded under.
        tracker.set("&cd" , "REGISTRATION SCREEN");
        tracker.send(MapBuilder.createAppView().build());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The cleanup dereferences every form view, so it assumes onCreateView has run. Clearing
        // drawable callbacks and typefaces stops the views from holding those objects after the
        // dialog view goes away.
        super.onDestroyView();
        emailField.setTypeface(null);
        emailField.getBackground().setCallback(null);
        passwordField.setTypeface(null);
        passwordField.getBackground().setCallback(null);
        rePasswordField.setTypeface(null);
        rePasswordField.getBackground().setCallback(null);
        nameField.setTypeface(null);
        nameField.getBackground().setCallback(null);
        registerButton.setTypeface(null);
        registerButton.getBackground().setCallback(null);
        registerButton.setOnClickListener(null);
        rootView = null;

    }


}
