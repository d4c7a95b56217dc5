/*
 * Fixes MATCH_PARENT widgets to absolute edge positions in a LinearSystem, one axis at a time, but
 * only when the enclosing layout is not WRAP_CONTENT in that axis. Each pinned axis gets solver
 * variables for its two anchors, equalities to the edge positions, a resolution mark of 2 and a
 * direct dimension update.
 */
package constraint;

import solver.LinearSystem;

public class ConstraintUtils {
    public static boolean[] flags = new boolean[3];

    public static void measureMatchParent(ConstraintWidgetContainer constraintLayout, LinearSystem systems, ConstraintWidget constraintWidget) {
        // Both axes start at -1, so an axis that is not pinned below is left marked as unresolved.
        constraintWidget.mHorizontalResolution = -1;
        constraintWidget.mVerticalResolution = -1;
        if (constraintLayout.mListDimensionBehaviors[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && constraintWidget.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int leftMargin = constraintWidget.mLeft.mMargin;
            // Right edge is layout size minus the right margin. Example: width 300, left margin 8,
            // right margin 12 gives left 8 and right 288.
            int width = constraintLayout.getWidth() - constraintWidget.mRight.mMargin;

            ConstraintAnchor systemsLeft = constraintWidget.mLeft;
            systemsLeft.mSolverVariable = systems.createObjectVariable(systemsLeft);
            ConstraintAnchor systemsRight = constraintWidget.mRight;
            systemsRight.mSolverVariable = systems.createObjectVariable(systemsRight);
            systems.addEquality(constraintWidget.mLeft.mSolverVariable, leftMargin);
            systems.addEquality(constraintWidget.mRight.mSolverVariable, width);

            // Marks the axis as settled by this method, after the same edges are written straight
            // into the widget.
            constraintWidget.mHorizontalResolution = 2;
            constraintWidget.setHorizontalDimension(leftMargin, width);
        }
        if (constraintLayout.mListDimensionBehaviors[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && constraintWidget.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int topMargin = constraintWidget.mTop.mMargin;
            int height = constraintLayout.getHeight() - constraintWidget.mBottom.mMargin;

            ConstraintAnchor systemsTop = constraintWidget.mTop;
            systemsTop.mSolverVariable = systems.createObjectVariable(systemsTop);
            ConstraintAnchor systemsBottom = constraintWidget.mBottom;
            systemsBottom.mSolverVariable = systems.createObjectVariable(systemsBottom);
            systems.addEquality(constraintWidget.mTop.mSolverVariable, topMargin);
            systems.addEquality(constraintWidget.mBottom.mSolverVariable, height);

            // Baseline is pinned at top margin plus baseline distance only when that distance is
            // positive or the visibility is 8.
            if (constraintWidget.mBaselineDistance > 0 || constraintWidget.getVisibility() == 8) {
                ConstraintAnchor systemBaseline = constraintWidget.mBaseline;
                systemBaseline.mSolverVariable = systems.createObjectVariable(systemBaseline);
                systems.addEquality(constraintWidget.mBaseline.mSolverVariable, topMargin + constraintWidget.mBaselineDistance);
            }

            constraintWidget.mVerticalResolution = 2;
            constraintWidget.setVerticalDimension(topMargin, height);
        }
    }

    /**
     * True only if every bit of pFlag is set in pFlags. Example: pFlags 5 with pFlag 4 gives true,
     * with pFlag 6 gives false; pFlag 0 always gives true.
     */
    public static final boolean hasFlag(int pFlags, int pFlag) {
        return (pFlags & pFlag) == pFlag;
    }
}
