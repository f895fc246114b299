// Stand-in for pdfium-android's PdfiumCore (native, not usable here): opens, measures and renders
// PDF pages with Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class PdfiumCore {

    /**
     * The context is ignored here, whereas the library reads the screen density from it.
     */
    public PdfiumCore(Context context) {
    }

    // Reads the whole file behind the descriptor, then closes the descriptor.
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The library keeps the descriptor open until closeDocument, but here it is closed once
        // the bytes are read.
        try (fd) {
            byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
            return new PdfDocument(Loader.loadPDF(bytes, password));
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    // PDFBox reaches any page directly, so opening only checks the index and returns it as the handle.
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return (int) pageWidth(doc.document.getPage(pageIndex));
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return (int) pageHeight(doc.document.getPage(pageIndex));
    }

    // Draws the page stretched to drawSizeX x drawSizeY with its top-left corner at (startX, startY);
    // what falls outside the bitmap is cut off.
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        if (drawSizeX <= 0 || drawSizeY <= 0) {
            return;
        }
        PDPage page = doc.document.getPage(pageIndex);
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setBackground(java.awt.Color.WHITE); // PDFBox clears the page with it
            new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics,
                    drawSizeX / pageWidth(page), drawSizeY / pageHeight(page));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            graphics.dispose();
        }
        int left = Math.max(startX, 0);
        int top = Math.max(startY, 0);
        int right = Math.min(startX + drawSizeX, bitmap.getWidth());
        int bottom = Math.min(startY + drawSizeY, bitmap.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int[] pixels = image.getRGB(0, 0, drawSizeX, drawSizeY, null, 0, drawSizeX);
        bitmap.setPixels(pixels, (top - startY) * drawSizeX + (left - startX), drawSizeX,
                left, top, right - left, bottom - top);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Size of the page as shown: the crop box, turned when the page is rotated a quarter turn.
    private static float pageWidth(PDPage page) {
        return page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }

    private static float pageHeight(PDPage page) {
        return page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }
}
