// Stand-in for android-pdf-viewer's PDFView (not served by any reachable registry): shows the first
// page of a PDF file, scaled by the fit policy. The page is counted, measured and rendered by the
// PdfiumCore stand-in (Apache PDFBox) on a thread of its own, as the viewer decodes in the background.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private static final String TAG = "PDFView";

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF pageRect = new RectF();
    private Bitmap pageBitmap;
    private int currentPage;
    private int pageCount;
    private FitPolicy fitPolicy = FitPolicy.WIDTH;
    private OnTapListener onTapListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * This is always 0 in this stub, which shows only the first page; the library's PDFView
     * reports the page the reader has moved to.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    // As in the viewer, the file is opened and its page rendered away from the main thread, and the
    // listeners hear of the outcome on the main thread.
    private void load(final Configurator config) {
        fitPolicy = config.fitPolicy;
        onTapListener = config.onTapListener;
        currentPage = 0;
        pageCount = 0;
        pageBitmap = null;
        invalidate();
        final float density = getResources().getDisplayMetrics().density;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            PdfiumCore core = new PdfiumCore(getContext());
            PdfDocument document;
            try {
                document = core.newDocument(
                        ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY), config.password);
            } catch (IOException | RuntimeException e) {
                main.post(() -> {
                    if (config.onErrorListener != null) {
                        config.onErrorListener.onError(e);
                    } else {
                        Log.e(TAG, "cannot load " + config.file, e);
                    }
                });
                return;
            }
            Bitmap bitmap = null;
            RuntimeException pageError = null;
            int pages;
            try {
                pages = core.getPageCount(document);
                // Rendered at the page's size in points times the screen density; onDraw scales it.
                try {
                    int width = Math.round(core.getPageWidthPoint(document, 0) * density);
                    int height = Math.round(core.getPageHeightPoint(document, 0) * density);
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    core.renderPageBitmap(document, bitmap, 0, 0, 0, width, height);
                } catch (RuntimeException e) {
                    bitmap = null;
                    pageError = e;
                }
            } finally {
                core.closeDocument(document);
            }
            final Bitmap page = bitmap;
            final RuntimeException error = pageError;
            final int count = pages;
            main.post(() -> {
                pageCount = count;
                pageBitmap = page;
                invalidate();
                if (error != null) {
                    if (config.onPageErrorListener != null) {
                        config.onPageErrorListener.onPageError(currentPage, error);
                    } else {
                        Log.e(TAG, "cannot render page " + currentPage, error);
                    }
                }
                if (config.onLoadCompleteListener != null) {
                    config.onLoadCompleteListener.loadComplete(count);
                }
                if (config.onPageChangeListener != null) {
                    config.onPageChangeListener.onPageChanged(currentPage, count);
                }
            });
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageBitmap == null) {
            return;
        }
        // This draws only the one bitmap of page 0, with no zoom or scroll offset, unlike the
        // library, which draws the visible pages at the current zoom.
        float scaleX = getWidth() / (float) pageBitmap.getWidth();
        float scaleY = getHeight() / (float) pageBitmap.getHeight();
        float scale;
        switch (fitPolicy) {
            case HEIGHT:
                scale = scaleY;
                break;
            case BOTH:
                scale = Math.min(scaleX, scaleY);
                break;
            default:
                scale = scaleX;
        }
        float width = pageBitmap.getWidth() * scale;
        float height = pageBitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2;
        float top = Math.max(0, (getHeight() - height) / 2);
        pageRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(pageBitmap, null, pageRect, paint);
    }

    // Every touch that ends counts as a tap: the stand-in does not scroll or swipe.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onTapListener != null) {
            onTapListener.onTap(event);
        }
        return true;
    }

    public class Configurator {
        private final File file;
        private String password;
        private FitPolicy fitPolicy = FitPolicy.WIDTH;
        private OnTapListener onTapListener;
        private OnErrorListener onErrorListener;
        private OnPageErrorListener onPageErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) {
            this.fitPolicy = fitPolicy;
            return this;
        }

        public Configurator onTap(OnTapListener onTapListener) {
            this.onTapListener = onTapListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        // Only one page is shown, so the swipe direction and page snapping change nothing.
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
