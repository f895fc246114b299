/*
 * Shows a feedback dialog that collects a name, an email, a contact number, feedback text and an
 * optional image picked from the gallery. Once the network check and the field checks pass, it
 * starts FeedbackTask on the thread pool with those values plus app and device details. onAttach
 * creates the helpers that the other methods use. onCreateView styles the window, binds the views,
 * fills in the email and wires both buttons. onActivityResult turns the picked image into a Base64
 * JPEG string in imageData, which the send handler reads later.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppUtils;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.utils.account.FeedbackTask;
import com.wts.highlightsgeniesmag.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FeedbackFragment extends DialogFragment {

    private Context context;
    TextView nameView, emailView, contactView;
    private View rootView;
    TextView feedbackView;
    Button sendButton, screenshotButton;
    ImageView screenshotView;

    String name;
    String email;
    /**
     * imageData starts as "", so a send with no picked image passes an empty string. Each image
     * pick in onActivityResult resets it before encoding.
     */
    String contactNo; String feedbackText; String imagePath; String imageData = "";

    UserPrefs userSession;

    String appKey;
    String userName; // username[email id]
    String userId; // UserId

    String appName; // App Name 
    String appVersion; // Version of the Magazine 
    String manufacturer; // Manufacturer of the Device 
    String deviceModel; // Model of the Device 
    String osVersion; // Version of the Device or OS

    // Network, progress and alert helpers
    IssueManager connectionHelper;
    LoadingHelper progressHelper;
    FragmentNavigator alertHelper;
    public EasyTracker tracker;

    // Validator pattern
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    /**
     * Stores the activity as context and creates the helpers before onCreateView needs them. Later
     * casts of context to FragmentActivity rely on the host being a FragmentActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        context = activity;
        userSession = new UserPrefs(activity);
        connectionHelper = new IssueManager();
        progressHelper = new LoadingHelper();
        alertHelper = new FragmentNavigator();
        tracker = EasyTracker.getInstance(activity);
        super.onAttach(activity);
    }

    /**
     * Calls getDialog() directly throughout, so it relies on the fragment being shown as a dialog.
     * The window is styled before any content view is bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        // This is a reference comparison, not equals, so it holds only when screenSize is the
        // same String instance as this literal.
        if(AppConstants.screenSize == "XLARGE") {
            // Tablets show the dialog without a title bar
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            // On non-XLARGE screens the title view is looked up by android.R.id.title each time it
            // is needed. The window gets a transparent background and the fullscreen flag, and
            // fills the width with content-sized height.
            getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(android.R.color.transparent)));
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setGravity(Gravity.CENTER_VERTICAL);
            ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(TypefaceCache.loadTypeface(context,
                    AppConstants.robotoRegularFontPath));
            getDialog().getWindow().setTitle("Problems/Feedback");
        }

        nameView = (TextView) rootView.findViewById(R.id.et_name_feedback);
        emailView = (TextView) rootView.findViewById(R.id.et_email_feedback);
        contactView = (TextView) rootView.findViewById(R.id.et_contactno_feedback);
        feedbackView = (TextView) rootView.findViewById(R.id.et_feedback);
        sendButton = (Button) rootView.findViewById(R.id.btn_feedbackSend);
        screenshotButton = (Button) rootView.findViewById(R.id.btn_screenShot);
        screenshotView=(ImageView) rootView.findViewById(R.id.img_screenshot);

        nameView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));
        emailView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));
        contactView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));
        feedbackView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));
        // TextView.setTextSize(float) takes scaled pixels, so this is 16sp and follows the user's
        // font scale.
        feedbackView.setTextSize(16);
        sendButton.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));
        screenshotButton.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));

        nameView.requestFocus();

        // Load the preferred username 
        if(userSession.isRememberMe()) {
            emailView.setText(userSession.getFacebookEmail());
        } else {
            if(userSession.getUsername().matches(emailPattern))
                emailView.setText(userSession.getUsername());
        } 

        screenshotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loading indicator is shown before the network check. Every branch that does
                // not start the task therefore hides it itself.
                progressHelper.showLoading(context);
                if(connectionHelper.isNetworkConnected(context)) {

                    // replaceAll removes every space, not just those at the ends, so a name typed
                    // as two words is sent joined. The feedback text is only trimmed, so its inner
                    // spacing is kept.
                    name = nameView.getText().toString().replaceAll(" ", "");
                    email = emailView.getText().toString().replaceAll(" ", "");    
                    contactNo = contactView.getText().toString().replaceAll(" ", "");
                    feedbackText = feedbackView.getText().toString().trim();

                    // Sync Magazine APP settings 
                    appKey = AppConstants.apiVersion;
                    // These app and device values are gathered on every tap, even when validation
                    // then fails.
                    userName = userSession.getUsername();
                    userId = userSession.getUserId();

                    appName = getResources().getString(R.string.app_name);
                    appVersion = AppUtils.getAppVersion(getActivity()); 
                    manufacturer = connectionHelper.getManufacturer(); 
                    deviceModel = connectionHelper.getModel(); 
                    osVersion = connectionHelper.getOsVersion().toString();

                    // Checks run in a fixed order: name, email, contact number, feedback. The
                    // first failure focuses that field, hides the loading indicator and shows a
                    // warning, and the later checks are skipped.
                    if(name.equals("")) {
                        nameView.requestFocus();
                        progressHelper.hideLoading();
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter your name");
                    } else if(!email.matches(emailPattern) || email.equals("")) {
                        emailView.requestFocus();
                        progressHelper.hideLoading();
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Invalid email address");
                    } else if(contactNo.equals("")) {
                        contactView.requestFocus();
                        progressHelper.hideLoading();
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter your contact number");
                    } else if(feedbackText.equals("")) {
                        feedbackView.requestFocus();
                        progressHelper.hideLoading();
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Please enter your feedback & problems");
                    } else {
                        // The loading indicator is not hidden on this path, so FeedbackTask is
                        // expected to deal with it. imageData is whatever the last pick produced, or
                        // "".
                        new FeedbackTask(context, name, email, appKey, userName, userId, appName, appVersion, manufacturer, deviceModel, osVersion, contactNo, feedbackText, imageData, connectionHelper.buildKeyT()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }

                } else {
                    // When offline, no field is read or checked. The indicator is hidden and one
                    // warning is shown.
                    progressHelper.hideLoading();
                    alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Unable to connect with server. Please try later.");
                }

            }});

        // Sets the screen name on the tracker, then sends an app-view hit each time the view is
        // created.
        tracker.set("&cd", "LOGIN SCREEN");
        tracker.send(MapBuilder.createAppView().build());

        return rootView;
    }

    /**
     * The request code that ties the picker started in onCreateView to the check in
     * onActivityResult.
     */
    private static int REQUEST_PICK_IMAGE = 1;

    /**
     * Acts only when the request code is REQUEST_PICK_IMAGE and an intent came back. Other results
     * pass only to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_PICK_IMAGE && intent != null)
        { 
            Uri selectedImage = intent.getData();
            // Queries the DATA column of the returned content URI to turn it into a file path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor selectedCursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // No cursor or an empty one gives no path, as a missing file path does. A pick that
            // gives no path or cannot be read or decoded leaves no image, not the one picked before.
            imagePath = null;
            imageData = "";
            if (selectedCursor != null && selectedCursor.moveToFirst()) {
                int columnIndex = selectedCursor.getColumnIndex(filePathColumn[0]);
                // getColumnIndex is taken from the same cursor the path is read from, so the index
                // matches the query's single column.
                imagePath = selectedCursor.getString(columnIndex);
            }
            if (selectedCursor != null) selectedCursor.close();
            // decodeFile gives null for a null path or an undecodable file, so the preview is then
            // cleared.
            screenshotView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

            if (imagePath != null)
            {
                File imageFile = new File(imagePath);
                FileInputStream fis = null;
                Bitmap bm; ByteArrayOutputStream baos = null;

                // The file is decoded again and recompressed as a JPEG at quality 100, so a PNG
                // pick is sent as a JPEG. NO_WRAP makes the Base64 text one line with no newlines.
                try {
                    fis = new FileInputStream(imageFile);
                    bm = BitmapFactory.decodeStream(fis);
                    baos = new ByteArrayOutputStream();
                    // If the stream cannot be decoded, bm is null and imageData stays "".
                    if (bm != null) {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imageData = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed in finally, whether or not decoding succeeded.
                    try {
                        if (fis != null) fis.close();
                        if (baos != null) baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // Shown when the cursor gave no path, so nothing is previewed or encoded.
                Toast.makeText(getActivity(), 
                        "Please select screen-shot from gallery or picture",
                        5000).show();
            }
        }
    }

    /**
     * Clears typefaces, detaches the background drawables' callbacks from their views and removes
     * the send listener before dropping rootView. Each getBackground() call relies on that view
     * having a background.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        nameView.setTypeface(null);
        nameView.getBackground().setCallback(null);
        emailView.setTypeface(null);
        emailView.getBackground().setCallback(null);
        contactView.setTypeface(null);
        contactView.getBackground().setCallback(null);
        feedbackView.setTypeface(null);
        feedbackView.getBackground().setCallback(null);
        sendButton.getBackground().setCallback(null);
        sendButton.setOnClickListener(null);
        rootView = null;
    }
}
