// Stand-in for the PDF view library's PDFView (a renderer, not served): it reads the document,
// counts its pages, shows "page n / N" and reports page changes; swiping sideways turns pages.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This stub extends TextView and only shows a "page n / N" label, whereas the library's PDFView is
 * a SurfaceView that renders the pages.
 */
public class PDFView extends TextView {
    /**
     * The stub counts pages by matching page-type markers in the raw bytes; the library instead
     * decodes the document to find its pages.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private int currentPage;
    private int pageCount;
    private boolean swipeEnabled;
    private OnPageChangeListener onPageChangeListener;
    private float downX;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName, true);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file.getPath(), false);
    }

    /** Drops the loaded document. */
    public void recycle() {
        currentPage = 0;
        pageCount = 0;
        onPageChangeListener = null;
        setText("");
    }

    private void load(String path, boolean isAsset, int defaultPage) throws IOException {
        InputStream in = isAsset ? getContext().getAssets().open(path) : new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        Matcher m = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        int count = 0;
        while (m.find()) {
            count++;
        }
        pageCount = count;
        showPage(defaultPage);
    }

    private void showPage(int page) {
        if (pageCount == 0) {
            currentPage = 0;
            setText("page 0 / 0");
            return;
        }
        currentPage = Math.max(1, Math.min(pageCount, page));
        setText("page " + currentPage + " / " + pageCount);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || pageCount == 0) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dx < -slop && currentPage < pageCount) {
                showPage(currentPage + 1);
            } else if (dx > slop && currentPage > 1) {
                showPage(currentPage - 1);
            }
        }
        return true;
    }

    public class Configurator {
        private final String path;
        private final boolean isAsset;
        private int defaultPage = 1;
        private boolean enableSwipe = true;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(String path, boolean isAsset) {
            this.path = path;
            this.isAsset = isAsset;
        }

        /** page counts from 1. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        /** The stand-in draws no minimap. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /** Reads and shows the document; a file that cannot be read throws. */
        public void load() {
            recycle();
            PDFView.this.onPageChangeListener = onPageChangeListener;
            swipeEnabled = enableSwipe;
            try {
                // Reading and counting run on the calling thread here, while the library decodes
                // the document in a background task.
                PDFView.this.load(path, isAsset, defaultPage);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open " + path, e);
            }
        }
    }
}
