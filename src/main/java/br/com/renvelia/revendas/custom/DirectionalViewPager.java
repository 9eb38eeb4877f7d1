/*
 * ViewPager that can block swipes in one direction and report the drag direction. Both touch
 * handlers pass events to ViewPager only when isSwipeAllowed accepts them. isSwipeAllowed records
 * the x of each ACTION_DOWN so later moves are measured from it. onInterceptTouchEvent also tells
 * swipeListener whether each move goes right or left relative to that start.
 */
package br.com.renvelia.revendas.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DirectionalViewPager extends ViewPager {

    private SwipeDirection allowedDirection = SwipeDirection.all;
    private SwipeListener swipeListener;

    /**
     * Updated only when the direction is left or right, because all and none return before the
     * ACTION_DOWN check.
     */
    private float touchStartX;

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }
        // Refusing here stops the pager from scrolling for this event.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeListener != null){
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                try {
                    // Example: down at x = 200 and a move to 260 give dx = 60, which is reported
                    // as right. A dx of exactly 0 reports nothing.
                    float dx = event.getX() - touchStartX;
                    if (dx > 0){
                        swipeListener.onSwipe(SwipeDirection.right);
                    } else if (dx < 0){
                        swipeListener.onSwipe(SwipeDirection.left);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.isSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if(this.allowedDirection == SwipeDirection.all)return true;

        if (this.allowedDirection == SwipeDirection.none ) {
            //disable any swipe
            return false;
        }

        // ACTION_DOWN is always accepted so the pager still sees the start of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float diffX = event.getX() - touchStartX;
                // The value names the blocked motion: with right, a finger moving right (positive
                // diffX) is refused; with left, a finger moving left is refused. Every other move
                // is accepted.
                if (diffX > 0 && this.allowedDirection == SwipeDirection.right) {
                    return false;
                }
                else if (diffX < 0 && this.allowedDirection == SwipeDirection.left) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.allowedDirection = direction;
    }

    public interface SwipeListener{
        void onSwipe(SwipeDirection direction);
    }

    public enum SwipeDirection {
        all, left, right, none ;
    }
}
