/*
 * Dialog that lets the user change their password. When Change is tapped, it shows a loading
 * indicator, requires a network connection, then reads and trims the three fields and validates
 * them in a fixed order. It starts ChangePasswordTask with the old and new passwords, username,
 * API value and a key from IssueManager. Each rejected step hides the indicator, usually focuses
 * the offending field, and shows a warning alert through FragmentNavigator.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.utils.account.ChangePasswordTask;
import com.eldarex.utils.misc.Validator;
import com.wts.highlightsgeniesmag.R;

/**
 * A fragment which displays a ui for user to change the password.
 */
public class ChangePasswordFragment extends DialogFragment {

    private Context context;
    UserPrefs session;
    IssueManager helper;
    FragmentNavigator dialogFactory;
    Validator validator;
    /**
     * apiKey is filled from AppConstants.apiVersion at click time and passed to the task
     * unchanged.
     */
    String userId, apiKey;
    LoadingHelper progress;

    private View rootView;
    EditText oldPassEdit, newPassEdit, reNewPassEdit;
    String oldPass, newPass, reNewPass;
    Button changeButton;
    public EasyTracker tracker;

    @Override
    public void onAttach(Activity activity) {

        context = activity;
        session = new UserPrefs(activity);
        helper = new IssueManager();
        progress = new LoadingHelper();
        dialogFactory = new FragmentNavigator();
        tracker = EasyTracker.getInstance(activity);
        validator = new Validator();

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_changepassword, container, false);

        // Same reference test on screenSize as the About dialog. XLARGE screens lose the title and
        // ignore outside touches; other sizes get the restyled full-width title bar.
        if (AppConstants.screenSize == "XLARGE") {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView tv = (TextView) getDialog().getWindow().findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
            getDialog().getWindow().setTitle("Change Password");

        }

        oldPassEdit = (EditText) rootView.findViewById(R.id.et_oldPass);
        newPassEdit = (EditText) rootView.findViewById(R.id.et_newPass);
        reNewPassEdit = (EditText) rootView.findViewById(R.id.et_reNewPass);

        oldPassEdit.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
        newPassEdit.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
        reNewPassEdit.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));

        changeButton = (Button) rootView.findViewById(R.id.bn_changePass);
        changeButton.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoBoldFontPath));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the network check, so every outcome starts with the indicator up.
                // Only the task branch leaves it showing here.
                progress.showLoading(context);
                if (helper.isNetworkConnected(context)) {

                    oldPass = oldPassEdit.getText().toString();
                    newPass = newPassEdit.getText().toString();
                    reNewPass = reNewPassEdit.getText().toString();

                    // After trimming, leading and trailing spaces never count, so an old password
                    // made only of spaces is treated as empty and rejected.
                    oldPass = oldPass.trim();
                    newPass = newPass.trim();
                    reNewPass = reNewPass.trim();

                    userId = session.getUsername();
                    apiKey = AppConstants.apiVersion;

                    // Checks stop at the first failure: old password present, new password
                    // accepted by Validator, both new entries equal, then old and new different.
                    // Identical old and new values that pass the first three checks are stopped by
                    // the last.
                    if (!oldPass.equals("")) {
                        if (validator.isValidPassword(newPass)) {
                            if (validator.isEqual(reNewPass, newPass)) {
                                if (!oldPass.equals(newPass)) {
                                    // THREAD_POOL_EXECUTOR lets the task run alongside other
                                    // AsyncTasks instead of queueing on the default serial
                                    // executor. The empty String array supplies no execute
                                    // parameters.
                                    new ChangePasswordTask(context, oldPass, newPass, userId, apiKey, helper.buildKeyT()).
                                            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                } else {
                                    progress.hideLoading();
                                    dialogFactory.showActivityAlert((FragmentActivity) context, "Warning", "Old Password and New Password cannot be same.");
                                }

                            } else {
                                // Focus moves to the field that failed so the user can correct it;
                                // the new and old password branches follow the same pattern.
                                reNewPassEdit.requestFocus();
                                progress.hideLoading();
                                dialogFactory.showActivityAlert((FragmentActivity) context, "Warning", "Password and ReEnter Password should match.");

                            }

                        } else {

                            newPassEdit.requestFocus();
                            progress.hideLoading();
                            dialogFactory.showActivityAlert((FragmentActivity) context, "Warning", "Plesae enter valid password." +
                                    "It should contain minimum 6 characters including one digit.!");
                        }

                    } else {

                        oldPassEdit.requestFocus();
                        progress.hideLoading();
                        dialogFactory.showActivityAlert((FragmentActivity) context, "Warning", "Plesae enter valid password.");
                    }

                } else {

                    // Without a connection, nothing is read from the fields and no task starts.
                    progress.hideLoading();
                    dialogFactory.showActivityAlert((FragmentActivity) context,
                            "Warning", "Unable to connect with server. Please try later.");
                }

            }
        });

        return rootView;
    }


}
