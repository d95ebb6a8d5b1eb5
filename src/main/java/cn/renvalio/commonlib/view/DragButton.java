/*
 * Makes a TextView follow the finger by measuring each gesture from the screen position of its
 * down event and the view's position at that moment. When the finger moves further than the system
 * touch slop, the gesture becomes a drag. The drag cancels the long press and the pressed state,
 * and it consumes the remaining events, so no click fires. Shorter gestures go to TextView's
 * normal touch handling, and moveTo keeps the view inside its parent.
 */
package cn.renvalio.commonlib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import android.widget.TextView;

/**
 * A floating debug button that can be dragged inside its parent; a touch that does not move
 * beyond the touch slop counts as a click.
 */
public class DragButton extends TextView {
    private final int touchSlop;
    /**
     * Raw screen coordinates are used because event-relative ones shift as the view itself moves,
     * which would make the drag offset drift.
     */
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public DragButton(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example with a slop of 8: a move of (6, 6) is about 8.49 and starts a drag; (5,
                // 5) is about 7.07 and does not.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    cancelLongPress();
                    setPressed(false);
                }
                if (dragging) {
                    moveTo(startX + dx, startY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Consuming the up or cancel of a drag keeps super from performing a click.
                    return true;
                }
                break;
            default:
                break;
        }
        // The down event, moves within the slop and the up of a non-drag reach TextView, which
        // handles the press state and the click.
        return super.onTouchEvent(event);
    }

    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            // Clamped to 0 through parent size minus own size; if the button is larger than its
            // parent, max pins it at 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
