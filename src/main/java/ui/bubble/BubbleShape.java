/*
 * Draws an edge from the path's current point to (width, 0) with a circular notch whose depth
 * morphRatio grows from none at 0 to full at 1. The notch is an arc of a circle centred at width/2
 * + horizontalOffset along the edge, joined to the line on each side by a small arc of radius
 * expansion * morphRatio that touches both.
 */
package ui.bubble;

import shape.PathBuilder;
import shape.Shape;

public class BubbleShape extends Shape {

    private float cradleWidth;

    private float expansion;

    private float cradleRadius;

    private float cradleVerticalOffset;

    private float horizontalOffset;

    public BubbleShape(float cradleRadius, float expansion, float cradleVerticalOffset) {
        super();
        this.cradleRadius = cradleRadius;
        this.expansion = expansion;
        this.cradleVerticalOffset = cradleVerticalOffset;
        if (cradleVerticalOffset < 0) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        }
        this.horizontalOffset = 0;
    }

    @Override
    public void buildPath(float width, float morphRatio, PathBuilder pathBuilder) {

        // A zero cradle width leaves the edge straight whatever the other values are.
        if (cradleWidth == 0) {
            pathBuilder.lineTo(width, 0);
            return;
        }

        // The notch radius grows by half the cradle width, e.g. cradleRadius 10 and cradleWidth 40
        // give 30.
        float cradleRadius = (this.cradleRadius * 2 + this.cradleWidth) / 2;
        float expansion = this.expansion * morphRatio;
        float offset = width / 2 + horizontalOffset;
        // Moves the notch centre's distance from the edge from the radius at morphRatio 0, where
        // the check below draws a straight line, to cradleVerticalOffset at 1.
        float cradleHeight = cradleVerticalOffset * morphRatio + cradleRadius * (1 - morphRatio);
        if (cradleHeight / cradleRadius >= 1) {
            pathBuilder.lineTo(width, 0);
            return;
        }

        float expandedCradleRadius = cradleRadius + expansion;
        float expandedCradleHeight = cradleHeight + expansion;
        // Distance along the edge from the notch centre to each joining circle's centre; those
        // centres sit expansion off the edge and radius + expansion from the notch centre, so the
        // circles touch. With radius 30, cradleVerticalOffset 10, expansion 8 and morphRatio 1:
        // sqrt(38² - 18²) ≈ 33.47, and alpha ≈ 61.7 degrees.
        float deltaX = (float) Math.sqrt(expandedCradleRadius * expandedCradleRadius -
                expandedCradleHeight * expandedCradleHeight);
        float x1 = offset - deltaX;
        float x2 = offset + deltaX;

        double angleRadians = Math.atan(deltaX / expandedCradleHeight);
        float alpha = (float) Math.toDegrees(angleRadians);

        float startAngle = 90 - alpha;

        // First
        pathBuilder.lineTo(x1 - expansion, 0);
        pathBuilder.arcTo(x1 - expansion, 0, x1 + expansion, expansion * 2, 270, alpha);

        // Second
        pathBuilder.arcTo(offset - cradleRadius, -cradleRadius - cradleHeight,
                offset + cradleRadius, cradleRadius - cradleHeight,
                180 - startAngle, startAngle * 2 - 180);

        // Third
        pathBuilder.arcTo(x2 - expansion, 0, x2 + expansion, expansion * 2, 270 - alpha, alpha);
        pathBuilder.lineTo(width, 0);

    }

    public float getCradleVerticalOffset() {
        return cradleVerticalOffset;
    }

    public void setCradleVerticalOffset(float cradleVerticalOffset) {
        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    public float getCradleRadius() {
        return cradleRadius;
    }

    public void setCradleRadius(float cradleRadius) {
        this.cradleRadius = cradleRadius;
    }

    public float getExpansion() {
        return expansion;
    }

    public void setExpansion(float expansion) {
        this.expansion = expansion;
    }

    public float getCradleWidth() {
        return cradleWidth;
    }

    public void setCradleWidth(float cradleWidth) {
        this.cradleWidth = cradleWidth;
    }

    public float getHorizontalOffset() {
        return horizontalOffset;
    }

    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }
}
