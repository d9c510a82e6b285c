/*
 * Feeds every touch to a GestureDetector and always returns false, so the view still handles the
 * touch itself and only a fling decides anything. A qualifying fling first calls onShowOverlay,
 * then onNext or onPrevious depending on direction. The next ACTION_DOWN calls onHideOverlay
 * before the detector sees it. The four hooks are empty here, so nothing happens unless a subclass
 * overrides them.
 */
package app.bible.storage;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal swipes on a list or grid and lets the view go on scrolling. A swipe to the
 * left asks for the next page, a swipe to the right for the previous one; the overlay is shown just
 * before either and hidden at the next touch.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // Rejects flings that are mostly vertical, short or slow. For example, dx -150, dy
                // 40 and velocityX -800 pass and lead to onNext, while dx 80 fails the 100-pixel
                // minimum.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) {
                    return false;
                }
                onShowOverlay();
                if (dx < 0) {
                    onNext();
                } else {
                    onPrevious();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onHideOverlay();
        }
        detector.onTouchEvent(event);
        return false;
    }

    public void onNext() {
    }

    public void onPrevious() {
    }

    public void onShowOverlay() {
    }

    public void onHideOverlay() {
    }
}
