// Stand-in for the joanzapata PDFView library: told when a document has loaded.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
