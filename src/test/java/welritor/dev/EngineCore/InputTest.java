/*
 * Records the touch and key messages that reach a GL message handler as short strings, while the
 * test feeds the engine's view with synthetic key and motion events. It checks how the Keys and
 * Touches filters pass or drop messages, and that touch y is measured from the bottom of the view.
 * inputAfter clears the record, runs an action, waits for a count of entries and then idles
 * briefly, so surplus messages also show up in the compared list.
 */
package welritor.dev.EngineCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class InputTest extends EngineCase {
    /**
     * Synchronized because the handler adds entries from the GL thread while the test thread
     * clears and copies the list.
     */
    private final List<String> input = Collections.synchronizedList(new ArrayList<String>());

    private void startRecordingInput(Runnable setUp) {
        start(() -> {
            // Runs inside the factory given to start, so the filter is set before the first screen
            // exists.
            setUp.run();
            return new Recording("screen");
        });
        Engine.addGlMsgHandler(msg -> {
            // Touches are recorded as type, pointer code and truncated x,y; keys as type and key
            // code; any other *_PRESSED message by its name alone.
            if (msg.type.name().startsWith("ON_TOUCH")) {
                input.add(msg.type + " " + msg.code + " " + (int) msg.x + "," + (int) msg.y);
            } else if (msg.type.name().startsWith("ON_KEY")) {
                input.add(msg.type + " " + msg.code);
            } else if (msg.type.name().endsWith("_PRESSED")) {
                input.add(msg.type.name());
            }
            // Returning false leaves the message untaken, so other handlers still see it.
            return false;
        });
        app.idle(0.1);
    }

    private boolean key(int code) {
        // Only the down event's result is returned; it tells whether the view consumed the key.
        boolean down = app.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        app.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return down;
    }

    private List<String> inputAfter(Runnable action, int count) {
        input.clear();
        action.run();
        assertTrue(input.toString(), eventually(() -> input.size() >= count));
        // The extra idle lets any surplus messages arrive, so they appear in the returned copy and
        // fail the comparison.
        app.idle(0.05);
        return new ArrayList<>(input);
    }

    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; the event goes back to the pool
        // with recycle once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        app.view().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down at 10,20, moved to 30,40 then 50,60 within one frame, and up there later. */
    private void stroke() {
        final CountDownLatch hold = new CountDownLatch(1);
        final AtomicBoolean held = new AtomicBoolean();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // The queued runnable parks the GL thread on the latch. Both moves are then queued
        // together and handled in the same pass once the latch is released.
        Engine.addMsg(Engine.GlMsgType.ON_USER_EVENT, (Runnable) () -> {
            held.set(true);
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The moves must not be sent before the GL thread is actually parked, or they could be
        // handled apart.
        assertTrue(eventually(held::get));
        touch(MotionEvent.ACTION_MOVE, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 50, 60);
        hold.countDown();
        // Idling before the up keeps it out of the pass that handles the two moves.
        app.idle(0.1);
        touch(MotionEvent.ACTION_UP, 50, 60);
    }

    @Test
    public void keysSendEverythingOrOnlyBackAndMenu() {
        startRecordingInput(() -> Keys.on(Keys.FilterType.ALL));
        // With ALL, Back (code 4) yields ON_BACK_PRESSED plus its down and up, and the view
        // consumes it; A (code 29) yields only down and up and is not consumed.
        assertEquals(Arrays.asList("ON_BACK_PRESSED", "ON_KEY_DOWN 4", "ON_KEY_UP 4"),
                inputAfter(() -> assertTrue(key(KeyEvent.KEYCODE_BACK)), 3));
        assertEquals(Arrays.asList("ON_KEY_DOWN 29", "ON_KEY_UP 29"),
                inputAfter(() -> assertFalse(key(KeyEvent.KEYCODE_A)), 2));

        // With BACK_AND_MENU the A key yields nothing, and Menu yields only ON_MENU_PRESSED.
        Keys.on(Keys.FilterType.BACK_AND_MENU);
        app.idle(0.05);
        assertEquals(Arrays.asList("ON_MENU_PRESSED"), inputAfter(() -> {
            key(KeyEvent.KEYCODE_A);
            assertTrue(key(KeyEvent.KEYCODE_MENU));
        }, 1));
    }

    @Test
    public void touchesSendMovesByFilterWithYFromTheBottom() {
        final List<String> hooks = Collections.synchronizedList(new ArrayList<String>());
        startRecordingInput(() -> Touches.on(Touches.FilterType.ALL));
        // The hook is expected to fire for the touch down alone: one entry per stroke, hence three
        // after three strokes.
        Touches.addTouchesHook((event, pointer, x, y) -> hooks.add(event + " " + (int) x + "," + (int) y));
        // y is flipped against the last pixel row. With a height of 800, bottom is 799 and a touch
        // at y 20 is reported as 779.
        int bottom = app.view().getHeight() - 1;
        String down = "ON_TOUCH_DOWN 0 10," + (bottom - 20);
        String up = "ON_TOUCH_UP 0 50," + (bottom - 60);
        String lastMove = "ON_TOUCH_MOVE 0 50," + (bottom - 60);
        assertEquals(Arrays.asList(down, "ON_TOUCH_MOVE 0 30," + (bottom - 40), lastMove, up),
                inputAfter(this::stroke, 4));
        assertEquals(Arrays.asList("0 10," + (bottom - 20)), hooks);

        // LAST_MOVES drops the earlier move at 30,40 from the pass and keeps only the last one.
        Touches.on(Touches.FilterType.LAST_MOVES);
        app.idle(0.05);
        assertEquals(Arrays.asList(down, lastMove, up), inputAfter(this::stroke, 3));

        // WITHOUT_MOVES passes no moves at all, only the down and the up.
        Touches.on(Touches.FilterType.WITHOUT_MOVES);
        app.idle(0.05);
        assertEquals(Arrays.asList(down, up), inputAfter(this::stroke, 2));
        assertEquals(3, hooks.size());
    }
}
