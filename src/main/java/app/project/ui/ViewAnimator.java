/*
 * Runs one show or hide animation on a view and then applies the matching end state. Each view has
 * a three-slot registry, one slot per kind (fade, slide, height change), so starting an animation
 * cancels only the animation of the same kind already running on that view. Duration, delay and
 * interpolator are read at start(). hideOnEnd, persistent and onEnd are read only when the
 * animation finishes, so they can still be changed while it runs. A cancelled animation never
 * applies its end state and never runs onEnd.
 */
package app.project.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Shows or hides one view with an {@link AnimationType}: a fade, a slide or a height change.
 * Options are set before {@link #start()}; a new fade, slide or height change of a view cancels
 * the one of the same kind running there, so a fade and a slide can run together. Hiding types leave the view INVISIBLE (GONE with hideOnEnd or a collapse) unless
 * the animator is persistent, which keeps the view's visibility as it was.
 */
public class ViewAnimator {
    private static final long DEFAULT_DURATION = 250L;
    /**
     * Keys are held weakly, so a view that is no longer referenced drops its slots. Each array is
     * indexed by kind().
     */
    private static final WeakHashMap<View, Animator[]> RUNNING = new WeakHashMap<>();

    private final View view;
    private final AnimationType type;
    private final Animator.AnimatorListener listener;
    private AnimationSpeed speed = AnimationSpeed.ANIMATE;
    private long duration = DEFAULT_DURATION;
    private long delay = 0L;
    private TimeInterpolator interpolator;
    private boolean hideOnEnd;
    private boolean persistent;
    private Runnable onEnd;

    public ViewAnimator(View view, AnimationType type) {
        this(view, type, null);
    }

    public ViewAnimator(View view, AnimationType type, Animator.AnimatorListener listener) {
        this.view = view;
        this.type = type;
        this.listener = listener;
    }

    /** Cancels the animations running on the view, leaving it where it stands. */
    public static void cancel(View view) {
        // The whole entry is removed first. The end callbacks of the cancelled animators then
        // clear slots of an array that is no longer registered, and the next start() builds a
        // fresh one.
        Animator[] running = RUNNING.remove(view);
        if (running != null) {
            for (Animator animator : running) {
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
    }

    /** 0: fades, 1: slides, 2: height changes. */
    private int kind() {
        // Gives the index into a view's slot array. Every type not listed here, which means the
        // slides, shares slot 1.
        switch (type) {
            case ALPHA_IN:
            case ALPHA_OUT:
                return 0;
            case EXPAND_HEIGHT:
            case COLLAPSE_HEIGHT:
                return 2;
            default:
                return 1;
        }
    }

    public AnimationSpeed getSpeed() { return speed; }

    /** A null speed keeps the animation. */
    public void setSpeed(AnimationSpeed speed) {
        this.speed = speed != null ? speed : AnimationSpeed.ANIMATE;
    }

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public long getDelay() { return delay; }

    public void setDelay(long delay) { this.delay = delay; }

    public void setInterpolator(TimeInterpolator interpolator) { this.interpolator = interpolator; }

    public boolean getHideOnEnd() { return hideOnEnd; }

    public void setHideOnEnd(boolean hideOnEnd) { this.hideOnEnd = hideOnEnd; }

    public boolean getPersistent() { return persistent; }

    public void setPersistent(boolean persistent) { this.persistent = persistent; }

    public Runnable getOnEnd() { return onEnd; }

    /** Runs once the animation has reached its end, unless another animation cancelled it. */
    public void setOnEnd(Runnable onEnd) { this.onEnd = onEnd; }

    public void start() {
        Animator[] running = RUNNING.get(view);
        if (running == null) {
            running = new Animator[3];
            RUNNING.put(view, running);
        }
        // The listener below captures this array instead of looking it up again. Its cleanup
        // therefore always targets the array this animator was stored in, even after cancel(View)
        // has dropped the entry.
        final Animator[] slots = running;
        final int kind = kind();
        // The previous animator of the same kind marks itself cancelled in its own listener, so it
        // never applies its end state over the new animation.
        if (slots[kind] != null) {
            slots[kind].cancel();
        }
        // Read before the view is made visible. A visible view animates on from its current
        // values, and a hidden one starts from the type's hidden values. For example, ALPHA_IN on
        // an INVISIBLE view runs from 0 to 1, while on a visible view at alpha 0.4 it runs from
        // 0.4 to 1.
        final boolean wasShown = view.getVisibility() == View.VISIBLE;
        if (type.getShows()) {
            view.setVisibility(View.VISIBLE);
        }
        final Animator animator = create(wasShown);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        // Added before the internal listener, so the caller's onAnimationEnd runs before finish()
        // applies the end state.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animator still registered frees its slot, so a replaced animator cannot
                // clear the slot of its successor.
                if (slots[kind] == animator) {
                    slots[kind] = null;
                }
                if (cancelled) {
                    return;
                }
                finish();
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        slots[kind] = animator;
        animator.start();
        // end() jumps to the final values and fires the end callbacks at once, so finish() and
        // onEnd run before start() returns.
        if (speed == AnimationSpeed.INSTANT) {
            animator.end();
        }
    }

    private Animator create(boolean wasShown) {
        switch (type) {
            case ALPHA_IN:
                return ObjectAnimator.ofFloat(view, View.ALPHA, wasShown ? view.getAlpha() : 0f, 1f);
            case ALPHA_OUT:
                return ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
            case FROM_SIDE_VERTICAL:
                // Slides in from its own height below its place. A hidden view 200 pixels tall
                // goes from translationY 200 to 0.
                return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                        wasShown ? view.getTranslationY() : view.getHeight(), 0f);
            case FROM_SIDE_HORIZONTAL:
                return ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                        wasShown ? view.getTranslationX() : view.getWidth(), 0f);
            case TO_THE_BOTTOM:
                return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), view.getHeight());
            case TO_THE_RIGHT:
                return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), view.getWidth());
            case EXPAND_HEIGHT: {
                // Uses the height the content needs at the parent's width. A view that is already
                // shown grows from its current height; a hidden one grows from 0.
                int target = measuredHeight();
                return heightAnimator(wasShown ? view.getHeight() : 0, target);
            }
            default:
                // Every remaining type, COLLAPSE_HEIGHT included, shrinks from the current height
                // to 0.
                return heightAnimator(view.getHeight(), 0);
        }
    }

    private int measuredHeight() {
        View parent = (View) view.getParent();
        int width = parent != null ? parent.getWidth() : view.getWidth();
        // The width is exact when known and unconstrained otherwise. The height is unconstrained,
        // so the measured result is the content's natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private Animator heightAnimator(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                // Writing the height into the layout params and setting them back triggers a
                // relayout on each frame. A view without layout params does not change.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        return animator;
    }

    /** Puts the view in the end state of the type. */
    private void finish() {
        // Restores WRAP_CONTENT after either height change, so later content changes resize the
        // view instead of leaving the last animated pixel height.
        if (type == AnimationType.EXPAND_HEIGHT || type == AnimationType.COLLAPSE_HEIGHT) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
            }
        }
        if (!type.getShows() && !persistent) {
            view.setVisibility(hideOnEnd || type == AnimationType.COLLAPSE_HEIGHT ? View.GONE : View.INVISIBLE);
        }
    }
}
