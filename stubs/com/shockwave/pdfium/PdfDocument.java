// Stand-in for pdfium-android's PdfDocument (native, not usable here): the document PdfiumCore
// opened, read by Apache PDFBox.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
