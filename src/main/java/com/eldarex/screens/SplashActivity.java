/*
 * Shows the launch screen for about six seconds, prepares the app's storage folders and then opens
 * the shelf. initialize moves files from an old external folder into the app's files path in the
 * background and creates the covers, nomedia and issues folders. It also records analytics,
 * registers messaging, and starts a thread that posts messages 1 to 4 to SplashHandler two seconds
 * apart. The handler fades the image in on 1, fades it out on 3, and on 4 starts ShelfActivity
 * with fromSplash set and finishes. The running flag, cleared in onDestroy, stops the handler from
 * acting after the screen is gone, and pausing finishes the screen.
 */
package com.eldarex.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.messaging.MessagingTools;
import com.wts.highlightsgeniesmag.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * This class represents the initial launch screen of the application.
 */
public class SplashActivity extends Activity {

    /**
     * Holds the activity weakly so pending messages do not keep a finished splash alive. After
     * collection get() returns null, and the message is dropped.
     */
    static class SplashHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        SplashHandler(final SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SplashActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Every branch requires running, so a message arriving after onDestroy does nothing.
            if (msg.what == 1 && activity.running) {
                activity.splashImage.startAnimation(activity.fadeInAnimation);
            } else if (msg.what == 2 && activity.running) {

            } else if (msg.what == 3 && activity.running) {
                activity.splashImage.startAnimation(activity.fadeOutAnimation);
            } else if (msg.what == 4 && activity.running) {
                // The image is blanked and the transition set to none, so the shelf appears
                // without a visible switch.
                activity.splashImage.setImageResource(android.R.color.black);
                final Intent homePage = new Intent(activity, ShelfActivity.class);
                // ShelfActivity reads this extra to select the newest year and decide whether to
                // sync.
                homePage.putExtra("fromSplash", true);
                activity.startActivity(homePage);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
            super.handleMessage(msg);
        }
    }
    private SplashHandler splashHandler;

    // Utils
    public UserPrefs settings;
    IssueManager storageHelper;

    EasyTracker analyticsTracker;

    // Animations
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    // UI components
    ImageView splashImage;

    Thread animationThread;
    /**
     * Set to false in onDestroy before the handler is released.
     */
    boolean running = true;

    String oldDirectoryPath = "";
    String newDirectoryPath = "";

    File oldDirectory;
    File newDirectory;

    private void initialize() {

        // The external storage root plus the folder name from resources, ending in "/".
        oldDirectoryPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_old_directory)
                + "/";

        storageHelper = new IssueManager();
        // Load animations from XML resources
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        splashImage = (ImageView) findViewById(R.id.iv_splash);

        // Load user settings
        settings = new UserPrefs(this);

        splashHandler = new SplashHandler(this);

        analyticsTracker = EasyTracker.getInstance(this);
        analyticsTracker.set("&cd",
                "SPLASH SCREEN");
        analyticsTracker.send(MapBuilder
                .createAppView()
                .build());

        newDirectoryPath = IssueManager.getExternalFilesPath(getApplicationContext());

        oldDirectory = new File(oldDirectoryPath);
        newDirectory = new File(newDirectoryPath);
        // The copy runs only when the old folder exists; a successful copy deletes it, so later
        // launches skip this step.
        if (oldDirectory.exists()) {
            new CopyOldFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        // mkdirs leaves existing folders in place, so repeating this on every launch is harmless.
        File coverDirectory = new File(storageHelper.getCoversDir(getApplicationContext()));
        coverDirectory.mkdirs();

        new File(storageHelper.getNomediaPath(getApplicationContext())).mkdirs();

        File cacheDirectory = new File(IssueManager.getIssuesDir(getApplicationContext()));
        cacheDirectory.mkdirs();

        // Run a background thread for controlling the splash screen animation effects
        animationThread = new Thread() {
            // Messages are sent at about 0, 2, 4 and 6 seconds. An interrupt during a sleep is
            // caught, and the later messages are not sent.
            @Override
            public void run() {
                try {
                    splashHandler.sendMessage(splashHandler.obtainMessage(1));
                    sleep(2000);

                    splashHandler.sendMessage(splashHandler.obtainMessage(2));
                    sleep(2000);

                    splashHandler.sendMessage(splashHandler.obtainMessage(3));
                    sleep(2000);

                    splashHandler.sendMessage(splashHandler.obtainMessage(4));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Start the thread
        animationThread.start();

        MessagingTools.register(this);
        Log.w("Called to ", "MessagingTools");
    }

    /**
     * The raw AsyncTask methods cast to the typed helpers; the cast in doInBackground succeeds
     * because execution passes a String[].
     */
    class CopyOldFilesTask extends AsyncTask {

        // Copies the old directory into the new one; null when the copy failed
        protected String copyInBackground(String... params) {
            try {
                copyRecursively(oldDirectory, newDirectory);
                // The new path serves only as a non-null success marker for finishCopy.
                return newDirectoryPath;
            } catch (final IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // Removes the old directory once the copy is done
        protected void finishCopy(String result) {
            // A failed copy keeps the old folder, so the next start copies it again.
            if (result != null) {
                storageHelper.deleteRecursive(oldDirectory);
            }

            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return copyInBackground((String[])params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            finishCopy((String)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public void copyRecursively(File sourcePath, File destinationPath) throws IOException {
        // Creates missing directories first and then recurses into each child. list() returns null
        // for unreadable directories, which fails the copy.
        if (sourcePath.isDirectory())
        {
            if (!destinationPath.exists())
            {
                // mkdir creates one level only; the recursion creates each parent before its
                // children, but the top destination's parent must already exist.
                destinationPath.mkdir();
            }

            String[] children = sourcePath.list();
            if (children == null)
            {
                throw new IOException("Cannot list " + sourcePath);
            }
            for (int i=0; i < children.length; i++)
            {
                copyRecursively(new File(sourcePath, children[i]), new File(destinationPath, children[i]));
            }
        }
        else
        {
            // Streams in 1 KB chunks. A read of 0 or -1 ends the loop, and both streams are closed
            // even if a read or write throws.
            try (InputStream in = new FileInputStream(sourcePath);
                 OutputStream out = new FileOutputStream(destinationPath)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ** Remove title bar, activate full screen, load XML layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Runs after setContentView because it looks up the splash image view.
        initialize();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so any message still queued finds the screen no longer running.
        running = false;

        if (splashHandler != null) {
            splashHandler.removeCallbacks(animationThread, null);
        }

        splashHandler = null;

        if (splashImage != null) {
            // Releases the drawable's reference to the image view.
            splashImage.getDrawable().setCallback(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the splash by any route finishes it, so returning to the app does not show it
        // again.
        this.finish();
        super.onPause();
    }


    /* (non-Javadoc)
    * @see android.app.Activity#onStart()
    */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop for analytics screen timing.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
