// Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout), which no registry here serves: the last child is
// the surface; a swipe in an enabled direction drags it aside and shows the view added for that edge; let go past
// half way it opens, otherwise it closes, and the listeners hear each step.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {Left, Right, Top, Bottom}

    public enum ShowMode {LayDown, PullOut}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final Map<DragEdge, Boolean> swipeEnabled = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge edge;
    private float downX, downY, startOffset, offset;
    private boolean dragging;
    private VelocityTracker velocity;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (DragEdge e : DragEdge.values()) swipeEnabled.put(e, true);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    /** The child shown when the surface is dragged away from this edge. */
    public void addDrag(DragEdge dragEdge, View child) {
        dragViews.put(dragEdge, child);
        if (offset == 0) child.setVisibility(INVISIBLE);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        swipeEnabled.put(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        swipeEnabled.put(DragEdge.Right, enabled);
    }

    public void setTopSwipeEnabled(boolean enabled) {
        swipeEnabled.put(DragEdge.Top, enabled);
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        swipeEnabled.put(DragEdge.Bottom, enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
            moveTo(Math.max(0, Math.min(distance(), startOffset + along(ev.getX() - downX, ev.getY() - downY))));
        return true;
    }

    private void track(MotionEvent ev) {
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop) startDrag(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                if (dragging) {
                    for (SwipeListener l : new ArrayList<>(listeners))
                        l.onHandRelease(this, velocity.getXVelocity(), velocity.getYVelocity());
                    // Opening here depends only on whether the surface is past half of the drag
                    // view's size, and a fixed 200 ms animation follows; the library's SwipeLayout
                    // also weighs the release velocity and settles through ViewDragHelper at a
                    // speed set by distance and velocity.
                    animateTo(offset > distance() / 2f ? distance() : 0);
                }
                dragging = false;
                velocity.recycle();
                velocity = null;
                break;
        }
    }

    private void startDrag(float dx, float dy) {
        DragEdge wanted = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? DragEdge.Left : DragEdge.Right)
                : (dy > 0 ? DragEdge.Top : DragEdge.Bottom);
        // An open layout is dragged back along the edge it opened from.
        if (offset > 0) wanted = edge;
        if (!swipeEnabled.get(wanted) || dragViews.get(wanted) == null || getChildCount() < 2) return;
        edge = wanted;
        dragging = true;
        startOffset = offset;
        downX += dx;
        downY += dy;
        getParent().requestDisallowInterceptTouchEvent(true);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (offset == 0) l.onStartOpen(this);
            else l.onStartClose(this);
        }
    }

    /** Distance moved in the opening direction of the current edge. */
    private float along(float dx, float dy) {
        switch (edge) {
            case Left: return dx;
            case Right: return -dx;
            case Top: return dy;
            default: return -dy;
        }
    }

    private int distance() {
        View drag = dragViews.get(edge);
        return edge == DragEdge.Left || edge == DragEdge.Right ? drag.getWidth() : drag.getHeight();
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        View surface = getChildAt(getChildCount() - 1);
        View drag = dragViews.get(edge);
        boolean horizontal = edge == DragEdge.Left || edge == DragEdge.Right;
        float sign = edge == DragEdge.Left || edge == DragEdge.Top ? 1 : -1;
        float surfaceShift = sign * offset;
        float dragShift = showMode == ShowMode.PullOut ? sign * (offset - distance()) : 0;
        if (horizontal) {
            surface.setTranslationX(surfaceShift);
            drag.setTranslationX(dragShift);
        } else {
            surface.setTranslationY(surfaceShift);
            drag.setTranslationY(dragShift);
        }
        drag.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        for (SwipeListener l : new ArrayList<>(listeners))
            l.onUpdate(this, (int) surface.getTranslationX(), (int) surface.getTranslationY());
    }

    private void animateTo(final int target) {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    if (target > 0) l.onOpen(SwipeLayout.this);
                    else l.onClose(SwipeLayout.this);
                }
            }
        });
        animator.start();
    }
}
