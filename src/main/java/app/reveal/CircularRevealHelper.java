package app.reveal;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import app.math.FloatMath;
import app.reveal.Revealable.RevealInfo;

/** Helper for applying circular reveal masks to Views. */
public class CircularRevealHelper {
    /** A helper to access the drawing functions of a {@link View} host. */
    public interface RevealHost {
        /** Whether the host has reveal enabled. */
        boolean isRevealEnabled();

        /**
         * Draw the content of the host without a clipping mask.
         *
         * @param canvas the canvas to draw on
         */
        void drawContent(Canvas canvas);
    }

    // On API >= 21, the host content is drawn directly
    private static final int Strategy_API21 = 2;
    // On 18 <= API < 21, we use Canvas#clipPath
    private static final int Strategy_ALLAPI18 = 1;
    // On API < 18, we have to use a bitmap
    private static final int Strategy_ALLAPI = 0;
    /**
     * Chosen once at class load from the running API level; this class never changes it
     * afterwards.
     */
    public static int strategy;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            strategy = Strategy_API21;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            strategy = Strategy_ALLAPI18;
        else
            strategy = Strategy_ALLAPI;
    }

    public final RevealHost host;
    public final View view;

    public final Paint bitmapPaint;
    public boolean building;
    public boolean cacheReady;

    public final Paint maskPaint;
    public final Path clipPath;
    public Drawable overlay;

    public RevealInfo revealInfo;

    public CircularRevealHelper(RevealHost host) {
        this.host = host;
        this.view = (View) host;
        // host must be a View or the cast throws ClassCastException; setWillNotDraw(false) keeps
        // the draw pass running for views without a background.
        this.view.setWillNotDraw(false);

        this.clipPath = new Path();
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0 keeps shouldDrawMask false until a visible color is set.
        this.maskPaint.setColor(0x00000000);
    }

    /** Renders the view into a bitmap shader when the bitmap strategy is in use. */
    public void buildCache() {
        if (strategy != Strategy_ALLAPI) return;
        // cacheReady is false while the capture runs, so isRevealing is false and the content is
        // drawn whole; building also keeps mask and overlay out of the cache.
        building = true;
        cacheReady = false;
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        // A view with zero width or height gets no shader here.
        if (drawingCache == null && view.getWidth() != 0 && view.getHeight() != 0) {
            drawingCache = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawingCache);
            view.draw(canvas);
        }
        if (drawingCache != null)
            bitmapPaint.setShader(
                    new BitmapShader(drawingCache, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        building = false;
        cacheReady = true;
    }

    /** Releases the bitmap cache when the bitmap strategy is in use. */
    public void destroyCache() {
        if (strategy != Strategy_ALLAPI) return;
        cacheReady = false;
        view.destroyDrawingCache();
        bitmapPaint.setShader(null);
        view.invalidate();
    }

    /** Draws the host content with the current reveal, mask and overlay. */
    public void draw(Canvas canvas) {
        if (isRevealing()) {
            switch (strategy) {
                case Strategy_API21:
                    host.drawContent(canvas);
                    if (shouldDrawMask()) {
                        // Draws the mask color over the content.
                        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), maskPaint);
                    }
                    break;
                case Strategy_ALLAPI18:
                    // The clip is restored before drawOverlay, so the overlay is not cut by the
                    // circle.
                    int restoreCount = canvas.save();
                    canvas.clipPath(clipPath);
                    host.drawContent(canvas);
                    if (shouldDrawMask()) {
                        // Draws the mask color over the content.
                        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), maskPaint);
                    }
                    canvas.restoreToCount(restoreCount);
                    break;
                case Strategy_ALLAPI:
                    // The shader paint fills the circle with cached content at matching
                    // coordinates; the mask circle has the same size, so only the revealed area is
                    // tinted.
                    canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius,
                            bitmapPaint);
                    if (shouldDrawMask()) {
                        // Draws the mask color over the content.
                        canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius,
                                maskPaint);
                    }
                    break;
                default:
                    throw new IllegalStateException("Unsupported strategy " + strategy);
            }
        } else {
            host.drawContent(canvas);
            if (shouldDrawMask()) {
                // Draws the mask color over the content.
                canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), maskPaint);
            }
        }

        drawOverlay(canvas);
    }

    public final void drawOverlay(Canvas canvas) {
        if (!shouldDrawOverlay()) return;
        final Rect bounds = overlay.getBounds();
        // Centers the overlay's bounds on the reveal center: center (100, 50) with 40 by 20 bounds
        // translates by (80, 40). The reverse translate restores the canvas.
        final float centeredX = revealInfo.centerX - bounds.width() / 2f;
        final float centeredY = revealInfo.centerY - bounds.height() / 2f;
        canvas.translate(centeredX, centeredY);
        overlay.draw(canvas);
        canvas.translate(-centeredX, -centeredY);
    }

    public Drawable getOverlay() {
        return overlay;
    }

    public int getMaskColor() {
        return maskPaint.getColor();
    }

    /** Calculate the radius that completely covers the view from a center point. */
    public final float getMaxRevealRadius(RevealInfo info) {
        return FloatMath.distanceToFarthestCorner(info.centerX, info.centerY, 0, 0, view.getWidth(),
                view.getHeight());
    }

    /** Returns a copy of the reveal info with a maximum radius resolved to the view's size. */
    public RevealInfo getRevealInfo() {
        if (revealInfo == null) return null;
        // Returns a copy so callers cannot change the stored info; a maximum radius is resolved
        // against the current size.
        RevealInfo revealInfo = new RevealInfo(this.revealInfo);
        if (revealInfo.isMaxRadius()) revealInfo.radius = getMaxRevealRadius(revealInfo);
        return revealInfo;
    }

    public final void updateClipPath() {
        if (strategy == Strategy_ALLAPI18) {
            clipPath.rewind();
            if (revealInfo != null)
                clipPath.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius,
                        Path.Direction.CW);
        }
        view.invalidate();
    }

    /** Check if a mask is needed for the host to apply. */
    public boolean needsCircularMask() {
        return host.isRevealEnabled() && !isRevealing();
    }

    public void setOverlay(Drawable overlay) {
        this.overlay = overlay;
        view.invalidate();
    }

    public void setMaskColor(int maskColor) {
        this.maskPaint.setColor(maskColor);
        view.invalidate();
    }

    public void setRevealInfo(RevealInfo revealInfo) {
        if (revealInfo == null) {
            this.revealInfo = null;
        } else {
            // Stores a copy, reusing the existing instance. A radius within 0.0001 of the covering
            // radius becomes Float.MAX_VALUE, so it still covers after a resize and isRevealing
            // reports false.
            if (this.revealInfo == null) this.revealInfo =
                    new RevealInfo(revealInfo);
            else this.revealInfo.set(revealInfo);
            // A radius that covers the whole view is stored as the maximum radius
            if (FloatMath.nearlyEqual(revealInfo.radius, getMaxRevealRadius(revealInfo), 0.0001f))
                this.revealInfo.radius = Float.MAX_VALUE;
        }
        updateClipPath();
    }

    public final boolean isRevealing() {
        boolean reveallingAtInit = revealInfo == null || revealInfo.isMaxRadius();
        // Null info or a maximum radius means not revealing; the bitmap strategy also needs
        // cacheReady, so before buildCache the content is drawn whole.
        return strategy == Strategy_ALLAPI ? !reveallingAtInit && cacheReady : !reveallingAtInit;
    }

    public final boolean shouldDrawOverlay() {
        return !building && overlay != null && revealInfo != null;
    }

    public final boolean shouldDrawMask() {
        return !building && Color.alpha(maskPaint.getColor()) != 0;
    }
}
