/*
 * Forwards touch, focus and D-pad key events to one MarkerListener. Touch positions are raw screen
 * coordinates. Until a listener is set, touches and keys get plain ImageView behaviour, and focus
 * changes are not reported.
 */
package com.media.bestrecorder.audiorecorder.maker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A start or end marker of the editor's selection. Touches report raw x positions, so a drag is
 * measured in screen pixels while the marker moves under the finger; left and right keys move it.
 */
public class MarkerView extends ImageView {
    public interface MarkerListener {
        void onMarkerPress(MarkerView marker, float x);

        void onMarkerDrag(MarkerView marker, float x);

        void onMarkerUp(MarkerView marker);

        void onMarkerFocus(MarkerView marker);

        void onMarkerKeyLeft(MarkerView marker, int velocity);

        void onMarkerKeyRight(MarkerView marker, int velocity);

        void onMarkerKeyCenter(MarkerView marker);

        void onMarkerFocusLost();

        void onMarkerKeyUp();
    }

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A marker must be focusable to receive D-pad key events at all.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Focus moves to the pressed marker so later D-pad keys move this marker, and
                // onFocusChanged reports it through onMarkerFocus.
                requestFocus();
                listener.onMarkerPress(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerUp(this);
                break;
        }
        // Every event is consumed, including unhandled actions, so this view keeps getting the
        // MOVE and UP events of the gesture.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (listener == null) return;
        if (gainFocus) listener.onMarkerFocus(this);
        else listener.onMarkerFocusLost();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null) {
            // Grows while the key is held, for example 1 on the first press and 5 after four
            // auto-repeats, so the listener can move faster.
            int velocity = 1 + event.getRepeatCount();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerKeyLeft(this, velocity);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerKeyRight(this, velocity);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerKeyCenter(this);
                return true;
            }
        }
        // Keys other than left, right and center get default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reported for every key released, not only the three keys handled in onKeyDown, and the
        // event still goes to the superclass.
        if (listener != null) listener.onMarkerKeyUp();
        return super.onKeyUp(keyCode, event);
    }
}
