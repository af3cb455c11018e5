/*
 * Plain stand-in for android-pdf-viewer's OnPageErrorListener (com.github.barteksc.pdfviewer).
 * The real view renders through native Android-only libraries that nothing here can run.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
