// Stand-in for the joanzapata PDFView library (a renderer): a plain view that draws nothing; load()
// counts the file's page objects and reports the count (at least 1) on the main thread.
package com.joanzapata.pdfview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * The page argument is ignored in this stub, unlike the PDFView library, where it picks
         * the page shown first once loading ends.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public void load() {
            final OnLoadCompleteListener listener = onLoadCompleteListener;
            final int pages = countPages(file);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.loadComplete(pages);
                    }
                }
            });
        }
    }

    /**
     * This stub counts pages by matching /Type /Page markers in the raw bytes instead of parsing
     * the document as the library does, and it reports 1 page even for a file it cannot read.
     */
    private static int countPages(File file) {
        int count = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
                Matcher m = PAGE.matcher(new String(bytes, 0, off, "ISO-8859-1"));
                while (m.find()) {
                    count++;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            count = 0;
        }
        return Math.max(count, 1);
    }
}
