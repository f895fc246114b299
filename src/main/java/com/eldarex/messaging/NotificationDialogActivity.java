/*
 * Shows a pushed message as a dialog-style screen with a scrollable text, the app icon, and two
 * buttons. Cancel always just closes it. The other button depends on whether the app already has
 * activities in its task. If it does, the button reads OK and only closes the dialog, revealing
 * them. If not, it reads Open and starts the app's launcher activity before closing. Screen start
 * and stop are reported to EasyTracker analytics.
 */
package com.eldarex.messaging;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.TypefaceCache;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

public class NotificationDialogActivity extends Activity {

    // number of activities in this app's task, 1 when none is found
    public int getTaskActivityCount(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Scans every running task and takes the first one whose base activity belongs to this
        // package.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (context.getPackageName().equalsIgnoreCase(info.baseActivity.getPackageName()))
                return info.numActivities;
        }
        return 1;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_alert);

        // The payload extra comes from GcmIntentService.showNotificationDialog, which always sets
        // it, so the extras bundle is present on that path.
        Bundle extras = getIntent().getExtras();
        String message = extras.getString("payload");
        final Context context = this;

        TextView tv_app = (TextView) findViewById(R.id.tv_alert_app);
        TextView tv_message = (TextView) findViewById(R.id.tv_alert_message);
        ImageView iv_icon = (ImageView) findViewById(R.id.iv_alert_icon);
        Button b_ok = (Button) findViewById(R.id.b_alert_ok);
        Button b_cancel = (Button) findViewById(R.id.b_alert_cancel);

        tv_message.setText(message);
        // The movement method lets a long message scroll inside its TextView rather than being cut
        // off.
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        iv_icon.setImageResource(R.drawable.ic_launcher);

        b_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Typefaces come from a shared cache keyed by font path, so repeated dialogs do not reload
        // the font files.
        tv_message.setTypeface(TypefaceCache.loadTypeface(this, AppConstants.robotoRegularFontPath));
        tv_app.setTypeface(TypefaceCache.loadTypeface(this, AppConstants.robotoBoldFontPath));
        b_ok.setTypeface(TypefaceCache.loadTypeface(this, AppConstants.robotoBoldFontPath));
        b_cancel.setTypeface(TypefaceCache.loadTypeface(this, AppConstants.robotoBoldFontPath));

        // A count above 1 is taken to mean the app already has screens beneath this dialog, so
        // returning to them is enough.
        if (getTaskActivityCount(context) > 1) {
            b_ok.setText(getResources().getString(R.string.string_ok));
            b_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            b_ok.setText(getResources().getString(R.string.string_open));
            b_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Builds the same intent the home-screen launcher uses, so Open starts the
                        // app at its normal entry point.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        startActivity(launchIntent);
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The start and stop calls are paired so analytics measures the time this screen is
        // visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
