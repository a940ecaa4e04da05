/*
 * Lays out a SideGameBar 270 px tall and hooks up an overlay TextView and a recording listener. It
 * then feeds the bar a synthetic down, move and up sequence to check the letter picked at each
 * height, the overlay's visibility and text, and the order of touch and letter events.
 */
package test.liruimin.utils.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A touch on the index bar maps its height to A-Z and "#", shows the letter and reports it. */
@RunWith(RobolectricTestRunner.class)
public class SideGameBarTest {

    /**
     * Shared log of listener calls in the order they arrive, with letters and down/up markers
     * mixed.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a one-off event at x 10 and the given y with equal down and event times, dispatches
     * it to the view and recycles it.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchPicksTheLetterAtItsHeight() {
        SideGameBar bar = new SideGameBar(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 30, 270); // 27 letters of 10 px
        TextView overlay = new TextView(RuntimeEnvironment.getApplication());
        overlay.setVisibility(View.GONE);
        bar.setTextView(overlay);
        bar.setOnChangeLis(new SideGameBar.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                events.add(letter);
            }

            @Override
            public void onTouchingChanged(boolean isTouching) {
                events.add(isTouching ? "down" : "up");
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 5);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("A", overlay.getText().toString());
        touch(bar, MotionEvent.ACTION_MOVE, 8);   // still A: not reported again
        // 125 / 10 = 12, the zero-based index of M.
        touch(bar, MotionEvent.ACTION_MOVE, 125); // 13th row
        // 265 / 10 = 26, the last index, so the letter becomes #.
        touch(bar, MotionEvent.ACTION_MOVE, 265);
        // y 400 is past the bar; the expected # shows the index is held at the last entry, and
        // since # is already current nothing new is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 400); // below the bar
        assertEquals("#", overlay.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, 400);

        assertEquals(View.GONE, overlay.getVisibility());
        // down comes before the first letter and up after the last; the repeated A and # moves add
        // no entries.
        assertEquals(List.of("down", "A", "M", "#", "up"), events);
    }
}
