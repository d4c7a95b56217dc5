/*
 * Keeps padding, resolved left and right insets, a dirty flag and a measured size for a widget
 * that groups child widgets, and measures those children with the measurer of its parent
 * ConstraintWidgetContainer. Padding setters fill the raw fields, and resolveDirection turns left
 * and right padding into resolved left and right values for the layout direction. measureChild
 * measures one widget on request and caches the parent's measurer in mMeasurer. measureChildren
 * fetches the measurer again on each call and measures every child that is neither a Guideline nor
 * match-constraint in both axes. Both methods reuse the single mMeasureSpec object, so each
 * measurement overwrites the previous request and result.
 */
package constraint;

import analyzer.BasicMeasure;

public class ConstraintContainer extends HelperWidget {
    public int mPaddingStart;
    public int mPaddingTop;
    public int mPaddingLeft;
    public int mPaddingRight;

    /**
     * Insets actually used after direction resolution; setPaddingLeft and setResolvedLeft/Right
     * also write them directly.
     */
    public int mResolvedLeft;
    public int mResolvedRight;

    public boolean mDirty;

    public int mMeasuredWidth;
    public int mMeasuredHeight;
    /**
     * One request/result object shared by both measuring methods instead of allocating one per
     * child.
     */
    public BasicMeasure.Measure mMeasureSpec;
    /**
     * Filled lazily by measureChild; measureChildren does not read or set it.
     */
    public BasicMeasure.Measurer mMeasurer;

    public ConstraintContainer() {
        this.mPaddingStart = 0;
        this.mPaddingTop = 0;
        this.mPaddingLeft = 0;
        this.mPaddingRight = 0;
        this.mResolvedLeft = 0;
        this.mResolvedRight = 0;
        this.mDirty = false;
        this.mMeasuredWidth = 0;
        this.mMeasuredHeight = 0;
        this.mMeasureSpec = new BasicMeasure.Measure();
        this.mMeasurer = null;
    }

    public void setPaddingStart(int paddingStart) {
        this.mPaddingStart = paddingStart;
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer constraintLayout) {
        // Marks every child as part of a virtual layout before the layout's constraints are built.
        this.updateChildren();
    }

    public void onBoundsChanged(int left, int top, int right, int bottom) {
    }

    public void resolveDirection(boolean rtlDirection) {
        // When neither left nor right padding is positive, the resolved values keep whatever they
        // held before.
        if (this.mPaddingLeft > 0 || this.mPaddingRight > 0) {
            // Example: left 4, right 10 with rtlDirection true gives resolvedLeft 10 and
            // resolvedRight 4; with false they stay 4 and 10.
            if (rtlDirection) {
                this.mResolvedLeft = this.mPaddingRight;
                this.mResolvedRight = this.mPaddingLeft;
            } else {
                this.mResolvedLeft = this.mPaddingLeft;
                this.mResolvedRight = this.mPaddingRight;
            }
        }
    }

    public void updateChildren() {
        // Null slots among the first mWidgetsCount entries are skipped.
        for (int i = 0; i < this.mWidgetsCount; ++i) {
            final ConstraintWidget w = this.mWidgets[i];
            if (w != null) {
                w.setInVirtualLayout(true);
            }
        }
    }

    public int getMeasuredHeight() {
        return this.mMeasuredHeight;
    }

    public int getMeasuredWidth() {
        return this.mMeasuredWidth;
    }

    public int getPaddingTop() {
        return this.mPaddingTop;
    }

    public int getResolvedLeft() {
        return this.mResolvedLeft;
    }

    public int getResolvedRight() {
        return this.mResolvedRight;
    }

    public int getPaddingStart() {
        return this.mPaddingStart;
    }

    public void measureChild(final ConstraintWidget constraintWidget, final DimensionBehaviour horizontalBehavior, final int horizontalDimension, final DimensionBehaviour verticalBehavior, final int verticalDimension) {
        // The parent must be a ConstraintWidgetContainer or the cast throws; once found, the
        // measurer is kept and not fetched again.
        if (this.mMeasurer == null && this.getParent() != null) {
            this.mMeasurer = ((ConstraintWidgetContainer) this.getParent()).getMeasurer();
        }
        // As in measureChildren, without a measurer the child is left unmeasured.
        if (this.mMeasurer == null) {
            return;
        }
        this.mMeasureSpec.horizontalBehavior = horizontalBehavior;
        this.mMeasureSpec.verticalBehavior = verticalBehavior;
        this.mMeasureSpec.horizontalDimension = horizontalDimension;
        this.mMeasureSpec.verticalDimension = verticalDimension;
        this.mMeasurer.measure(constraintWidget, this.mMeasureSpec);
        // Unlike measureChildren, this also copies the has-baseline flag into the widget.
        constraintWidget.setWidth(this.mMeasureSpec.measuredWidth);
        constraintWidget.setHeight(this.mMeasureSpec.measuredHeight);
        constraintWidget.setHasBaseline(this.mMeasureSpec.measuredHasBaseline);
        constraintWidget.setBaselineDistance(this.mMeasureSpec.measuredBaseline);
    }

    public boolean measureChildren() {
        final ConstraintWidget parent = this.mParent;
        BasicMeasure.Measurer measurer = null;
        if (parent != null) {
            // Fails with ClassCastException if the parent is not a ConstraintWidgetContainer.
            measurer = ((ConstraintWidgetContainer) parent).getMeasurer();
        }
        if (measurer == null) {
            // False tells the caller nothing was measured; true comes back even when there are no
            // children.
            return false;
        }
        for (int i = 0; i < this.mWidgetsCount; ++i) {
            final ConstraintWidget widget = this.mWidgets[i];
            if (widget != null) {
                if (!(widget instanceof Guideline)) {
                    DimensionBehaviour horizontalDimensionBehaviour = widget.getDimensionBehaviour(0);
                    DimensionBehaviour verticalDimensionBehaviour = widget.getDimensionBehaviour(1);
                    // Only a child that is MATCH_CONSTRAINT in both axes with neither default
                    // equal to 1 is skipped. Example: horizontal MATCH_CONSTRAINT with default 0
                    // and vertical FIXED is measured, with the horizontal axis sent as
                    // WRAP_CONTENT.
                    boolean fullyResolved = horizontalDimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT && widget.mMatchConstraintDefaultWidth != 1 && verticalDimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT && widget.mMatchConstraintDefaultHeight != 1;
                    if (!fullyResolved) {
                        // Any MATCH_CONSTRAINT dimension is measured as WRAP_CONTENT here.
                        if (horizontalDimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT) {
                            horizontalDimensionBehaviour = DimensionBehaviour.WRAP_CONTENT;
                        }
                        if (verticalDimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT) {
                            verticalDimensionBehaviour = DimensionBehaviour.WRAP_CONTENT;
                        }
                        this.mMeasureSpec.horizontalBehavior = horizontalDimensionBehaviour;
                        this.mMeasureSpec.verticalBehavior = verticalDimensionBehaviour;
                        // The current size goes in as the requested dimension, so a fixed size is
                        // passed through to the measurer.
                        this.mMeasureSpec.horizontalDimension = widget.getWidth();
                        this.mMeasureSpec.verticalDimension = widget.getHeight();
                        measurer.measure(widget, this.mMeasureSpec);
                        widget.setWidth(this.mMeasureSpec.measuredWidth);
                        widget.setHeight(this.mMeasureSpec.measuredHeight);
                        widget.setBaselineDistance(this.mMeasureSpec.measuredBaseline);
                    }
                }
            }
        }
        return true;
    }

    public boolean isDirty() {
        return this.mDirty;
    }

    public void setDirty(boolean mDirty) {
        this.mDirty = mDirty;
    }

    public void setMeasuredDimension(int mMeasuredWidth, int mMeasuredHeight) {
        this.mMeasuredWidth = mMeasuredWidth;
        this.mMeasuredHeight = mMeasuredHeight;
    }

    /**
     * Sets all four paddings to one value but leaves the resolved insets unchanged until
     * resolveDirection runs.
     */
    public void setPadding(int mPaddingStart) {
        this.mPaddingStart = mPaddingStart;
        this.mPaddingTop = mPaddingStart;
        this.mPaddingLeft = mPaddingStart;
        this.mPaddingRight = mPaddingStart;
    }

    public void setPaddingTop(int mPaddingTop) {
        this.mPaddingTop = mPaddingTop;
    }

    public void setPaddingRight(int mPaddingRight) {
        this.mPaddingRight = mPaddingRight;
    }

    public void setResolvedLeft(int mResolvedLeft) {
        this.mResolvedLeft = mResolvedLeft;
    }

    public void setResolvedRight(int mResolvedRight) {
        this.mResolvedRight = mResolvedRight;
    }

    public void setPaddingLeft(int mPaddingLeft) {
        // Also sets both resolved insets to this value, while mPaddingRight is left unchanged.
        this.mResolvedLeft = (this.mPaddingLeft = mPaddingLeft);
        this.mResolvedRight = mPaddingLeft;
    }
}
