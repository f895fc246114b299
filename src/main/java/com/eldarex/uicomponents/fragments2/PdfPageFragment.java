/*
 * Shows one PDF page file of the current issue in a PDFView and writes a reduced JPEG of that page
 * into the issue folder. newInstance stores only the file name. onAttach keeps the activity as the
 * context. onCreateView builds the full path from the issues directory and issue id, starts the
 * PDF load, and then saves the image. Tapping the page toggles the header bar shared through
 * ReaderActivity. The progress overlay stays up until loading completes.
 */
package com.eldarex.uicomponents.fragments2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.screens.ReaderActivity;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.wts.highlightsgeniesmag.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PdfPageFragment extends Fragment {
    Activity activity;
    UserPrefs settings;
    FragmentNavigator helper;
    Context context;
    private View rootView;
    private PDFView pdfView;
    private FrameLayout progressLayout;
    /**
     * Empty until onCreateView sets it, so loadPdf and saveCurrentPageAsImage must run after that
     * assignment.
     */
    String filePath = "";
    /**
     * Suffix of the JPEG name: the part of the file name after its last "page" and before its
     * extension.
     */
    String pageName = "";

    /**
     * Only the bare file name goes into the arguments. The issue folder is resolved later from
     * UserPrefs, so it follows whichever issue is current when the view is created.
     */
    public static PdfPageFragment newInstance(String path) {
        PdfPageFragment fragment = new PdfPageFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    // Renders the current page at a quarter of its size and stores it as a JPEG next to the issue files.
    private void saveCurrentPageAsImage() {
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        int pageNumber = pdfView.getCurrentPage();
        int width =0;
        int height = 0;
        FileOutputStream fos;
        Bitmap bitmap;
        try {
            // Opens the same file with the same password as loadPdf. Pdfium needs that password to
            // decode the page.
            PdfDocument pdfDocument = pdfiumCore.newDocument(ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_WRITE), IssueManager.getInstance().buildKeyR());
            pdfiumCore.openPage(pdfDocument, pageNumber);
            // Point sizes are divided by four with integer division, so a 612 x 792 point page
            // gives a 153 x 198 bitmap. RGB_565 stores two bytes per pixel and no alpha, which is
            // enough for an opaque JPEG.
            width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber)/4;
            height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber)/4;
            bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pdfView.getCurrentPage(), 0, 0, width, height);
            pdfiumCore.closeDocument(pdfDocument);
            // Example: ".../123/Pdf/page12.pdf" loses its extension at the last "." to become
            // ".../123/Pdf/page12". Splitting on "page" leaves "12" as the last piece, and the
            // image is written as "bitmap12.jpg".
            pageName = filePath;
            if (filePath.indexOf(".") > 0)
                pageName = filePath.substring(0, filePath.lastIndexOf("."));
            List<String> itemList = Arrays.asList(pageName.split("page"));
            pageName = itemList.get(itemList.size() - 1);
            // mkdirs creates the issue folder when needed. Its boolean result is ignored, and an
            // existing folder is fine.
            File f = new File(IssueManager.getIssuesDir(context) + settings.getIssueId());
            f.mkdirs();
            File file = new File(IssueManager.getIssuesDir(context) + settings.getIssueId(), "bitmap" + pageName + ".jpg");
            fos = new FileOutputStream(file);
            // JPEG quality 80 on the 0–100 scale. The stream is closed only on the success path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (IOException ex) {
            // A page not yet downloaded has no file; its image is made when PageDownloadTask has
            // written the file and makes the page's view again.
            ex.printStackTrace();
        }

    }

    private void loadPdf() {

        // fromFile loads asynchronously. Only the load-complete listener hides the progress
        // overlay, and the page is scaled to the view width by the fit policy.
        pdfView.fromFile(new File(filePath))
                .password(IssueManager.getInstance().buildKeyR())
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        // The header switches between VISIBLE and INVISIBLE, not GONE, so it keeps
                        // its layout space. Returning true consumes the tap.
                        if (ReaderActivity.headerLayout.getVisibility() == View.VISIBLE) {
                            if(ReaderActivity.headerLayout != null){ReaderActivity.headerLayout.setVisibility(View.INVISIBLE);}
                        } else { ReaderActivity.headerLayout.setVisibility(View.VISIBLE);
                            // bringToFront keeps the re-shown header drawn above the PDF view.
                            ReaderActivity.headerLayout.bringToFront(); }
                        return true;
                    }})
                .pageFitPolicy(FitPolicy.WIDTH)
                .onPageError(new OnPageErrorListener() {@Override public void onPageError(int page, Throwable t) {Log.d("error", "page");}
                })
                // A missing page keeps its progress shown until PageDownloadTask has written it.
                .onError(new OnErrorListener() {@Override public void onError(Throwable t) {t.printStackTrace();}})
                .onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {@Override
                            public void loadComplete(int nbPages) {progressLayout.setVisibility(View.GONE);}})
                .load();
    }

    @Override
    public void onAttach(Activity activity) {
        // The context is taken from the activity. Both onCreateView and saveCurrentPageAsImage use
        // it, so they need the fragment attached.
        context = activity;
        helper = new FragmentNavigator();
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pdf_reader, container, false);
        settings = new UserPrefs(context);
        pdfView = (PDFView) rootView.findViewById(R.id.pdfView);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        pdfView.setBackgroundColor(Color.BLACK);
        progressLayout.setVisibility(View.VISIBLE);
        // The issues directory string is joined directly to the issue id. For example, issue "123"
        // with name "page5.pdf" gives "<issuesDir>123/Pdf/page5.pdf".
        filePath = IssueManager.getIssuesDir(context) + settings.getIssueId()+"/Pdf/"+  getArguments().getString("path");
        loadPdf();
        // Runs on the main thread straight after the asynchronous load has been started. It reads
        // pdfView.getCurrentPage() at that moment.
        saveCurrentPageAsImage();
        return rootView;
    }

}
