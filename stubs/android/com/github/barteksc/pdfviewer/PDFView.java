/*
 * Plain stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer). The real view
 * is a renderer built on native Android-only libraries that nothing here can run, so this view
 * draws nothing. It takes the file through the chain the app calls and reports page 0 to
 * onPageError when the file is not a PDF (does not start with "%PDF").
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public void load() {
            try {
                if (!isPdf(file)) {
                    throw new IOException("Not a PDF file: " + file);
                }
            } catch (IOException e) {
                if (onPageErrorListener != null) {
                    onPageErrorListener.onPageError(0, e);
                }
            }
        }
    }

    private static boolean isPdf(File file) throws IOException {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n == -1) {
                    return false;
                }
                read += n;
            }
        }
        return new String(head, StandardCharsets.US_ASCII).equals("%PDF");
    }
}
