package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import app.reveal.Revealable.RevealInfo;

/**
 * Animations to be used when revealing views.
 */
public final class RevealAnimations {

    /**
     * Create an animator to reveal a {@link Revealable}.
     *
     * @param revealable The revealable view to reveal. On API 21+ it must return a non-null
     *   {@link Revealable.RevealInfo} when {@link Revealable#getRevealInfo()} is called.
     * @param endRadius The radius of the reveal when the reveal animation is complete.
     */
    public static Animator createRevealAnimator(final Revealable revealable,
                                                float centerX,
                                                float centerY,
                                                float endRadius) {
        // Animates the revealable's RevealInfo toward the target through the shared evaluator;
        // below API 21 this is the only animator.
        final ObjectAnimator animator = ObjectAnimator.ofObject(revealable,
                Revealable.RevealInfoProperty.PROPERTY, Revealable.RevealInfoEvaluator.EVALUATOR,
                new RevealInfo(centerX, centerY, endRadius));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Circular mask on API 21+
            final RevealInfo revealInfo = revealable.getRevealInfo();
            if (revealInfo == null)
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            final float startRadius = revealInfo.radius;
            // The native reveal truncates the center, so 10.7 becomes 10, while the property
            // animator keeps the float. The start radius is read once, here.
            final Animator circularReveal = ViewAnimationUtils.createCircularReveal((View)revealable,
                    (int)centerX, (int)centerY, startRadius, endRadius);

            // Callers get an AnimatorSet on API 21+ and the bare ObjectAnimator below that; a
            // listener added to the result fires once for the whole set.
            final AnimatorSet set = new AnimatorSet();
            set.playTogether(animator, circularReveal);
            return set;
        }
        return animator;
    }

    /**
     * Create an animator listener to be used with the reveal animation.
     * <p>
     * That listener notifies the revealable view when the animation starts and ends.
     *
     * @param revealable The revealable view to animate.
     */
    public static Animator.AnimatorListener createRevealListener(final Revealable revealable) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealable.onRevealStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so onRevealEnd runs in both
                // cases.
                revealable.onRevealEnd();
            }
        };
    }

}
