/*
 * Keeps a vertically scrolling NestedScrollView from taking over gestures that travel more
 * sideways than up and down. Each ACTION_DOWN resets two running distance sums and records the
 * touch point. Each ACTION_MOVE adds the absolute x and y change since the previous point. While
 * the x sum exceeds the y sum the view declines to intercept; otherwise the NestedScrollView logic
 * decides.
 */
package com.daltanor.commonuicomponent.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class HorizontalInterceptNestedScrollView extends NestedScrollView {
    /**
     * Position of the previous event seen by onInterceptTouchEvent, used as the base for the next
     * move's change.
     */
    public float lastX;
    public float lastY;

    /**
     * Summed as absolute values, so a right-then-left drag counts its full travel; only
     * ACTION_DOWN resets them.
     */
    public float totalDeltaX;
    public float totalDeltaY;

    public HorizontalInterceptNestedScrollView(@NonNull Context context) {
        super(context);
        initEdgeSlop(context);
    }

    public HorizontalInterceptNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initEdgeSlop(context);
    }

    public HorizontalInterceptNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEdgeSlop(context);
    }

    public final void initEdgeSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int edgeSlopPixels = configuration.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaX = 0;
                totalDeltaY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                computeScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: moves from (0,0) to (10,3) and then to (4,5) give totalDeltaX 16 and
                // totalDeltaY 5, so false is returned.
                totalDeltaX += Math.abs(x-lastX);
                totalDeltaY += Math.abs(y-lastY);
                lastX = x;
                lastY = y;
                // Mostly horizontal drags are left to the children.
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
