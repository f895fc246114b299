/*
 * Keeps decoded page bitmaps in a memory LRU cache keyed by string, sized to an eighth of the
 * maximum heap. On a miss, getBitmap starts a background decode of the page file and immediately
 * returns the "default" placeholder. When the decode finishes, its result is put in the cache and
 * the listener is notified with the page number, so the caller can ask again and get the real
 * bitmap. The listener must be non-null before any decode completes.
 */
package com.eldarex.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public class PageCache {
        final int maxCacheSize, cacheSize;
        String height, width;
        Bitmap defaultBitmap;
        boolean legacyExecute = true, useRowBytes = true;
        ProgressListener listener;

        private LruCache<String, Bitmap> memoryCache;

        public PageCache(String width, String height, Bitmap defaultBitmap,ProgressListener listener) {
                this.height = height;
                this.width = width;
                this.defaultBitmap = defaultBitmap;
                this.listener = listener;

                // maxMemory is in bytes and dividing by 1024 gives KB, matching sizeOf. For
                // example, a 256 MB heap gives 262144 KB, so the cache holds 32768 KB.
                maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
                cacheSize = maxCacheSize / 8;

                // executeOnExecutor exists only from API 11. Older devices fall back to execute().
                if (Build.VERSION.SDK_INT >= 11)
                {
                        legacyExecute = false;
                }

                // getByteCount exists only from API 12; earlier devices compute rowBytes × height.
                // An 800×480 ARGB_8888 page is 3200 × 480 = 1536000 bytes, which counts as 1500
                // KB.
                if (Build.VERSION.SDK_INT >= 12)
                {
                        useRowBytes = false;
                }

                memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                        @SuppressLint("NewApi")
                        @Override
                        protected int sizeOf(String key, Bitmap bitmap) {
                                return (useRowBytes ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount()) / 1024;
                        }
                };

                // The placeholder is an ordinary entry, so LRU pressure or clear() can evict it.
                // After that, getBitmap("default") returns null.
                putBitmap("default", defaultBitmap);
        }

        public Bitmap getBitmap(String pageIndex) {
                return memoryCache.get(pageIndex);
        }

        /**
         * Width and height are ignored, and the file is decoded at full size.
         */
        public Bitmap decodeBitmap(String filePath,int dummyWidth,int dummyHeight)
        {
                return BitmapFactory.decodeFile(filePath);
        }

        @SuppressLint("NewApi")
        public Bitmap getBitmap(String pageIndex, String filePath,String pageText) {
                Bitmap bitmap = getBitmap(pageIndex);
                if (bitmap != null)
                        return bitmap;

                // Each miss starts a new task. Repeated requests for the same page before the
                // first decode finishes start duplicate decodes, but putBitmap keeps only the
                // first result.
                LoadPageTask loadPage = new LoadPageTask();
// Start the loading process
                try {
                        if (legacyExecute)
                        {
                                loadPage.execute(new String[]{pageIndex, filePath, width, height,pageText});
                        }
                        else
                        {
                                loadPage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{pageIndex, filePath, width, height,pageText});
                        }
                }
                catch (RejectedExecutionException e) {}

                return getBitmap("default");
        }

public void clear()
        {
                // Also evicts the placeholder, so later misses return null until "default" is put
                // again.
                memoryCache.evictAll();
        }

/**
 * The first write wins. To replace a page's bitmap, evict it or clear the cache first.
 */
public void putBitmap(String pageIndex, Bitmap bitmap) {
// Does not allow a load if an overwrite is going to occur
        if (getBitmap(pageIndex) == null)
        {
                memoryCache.put(pageIndex, bitmap);
        }
}

class LoadPageTask extends AsyncTask {
        String pageIndex;
        File pdfFile;
        Integer pageNoIndex;

        // params: page key, file path, width, height, page number
        protected Bitmap loadPage(String... params) {
// Load up task
                pageIndex = params[0];
                pdfFile = new File(params[1]);
                // The fifth argument, pageText, must be a decimal page number. It is parsed before
                // the file check, so non-numeric text throws even when the file is missing.
                pageNoIndex = Integer.parseInt(params[4]);

                // A missing file yields null, which means no cache entry and no listener call.
                if (pdfFile.exists()) {
                        return decodeBitmap(params[1], Integer.valueOf(params[2]), Integer.valueOf(params[3]));
                }

                return null;
        }

protected void deliverResult(Bitmap result) {
super.onPostExecute(result);

        if (result != null)
        {
                // The bitmap is stored before the listener fires, so a re-query made inside
                // onProgress finds it. onPostExecute runs on the main thread.
                putBitmap(pageIndex, result);
                listener.onProgress(pageNoIndex);
        }
}

        @Override
        protected Object doInBackground(Object[] params) {
                // The cast succeeds because execute passed a String[], and varargs hands that same
                // array through.
                return loadPage((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
                deliverResult((Bitmap)result);
        }

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
        }

}

/**
 * Receives the page number parsed from the task's last argument once that page's bitmap is cached.
 */
public interface ProgressListener
{
        public void onProgress(int pageNo);
}
}
