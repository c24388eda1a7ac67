/*
 * Drives the engine through EngineCase's start, onGl and eventually helpers, and checks six
 * behaviours. A user event must reach the screen and each group and sprite, a screen switch must
 * tear down the old screen in a set order, and pause must block until a handler takes its message.
 * Orientation and screen bounds must survive a pause and resume, a shader file is split at its
 * fragment marker, and the profiler logs per block of frames.
 */
package welritor.dev.EngineCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EngineTest extends EngineCase {
    /**
     * Holds the VBounds most recently passed to setView, so a test can read what the engine handed
     * the screen.
     */
    private Engine.VBounds bounds;

    private Recording recording(String name) {
        return new Recording(name) {
            @Override
            protected void setView(Engine.VBounds vBounds) {
                super.setView(vBounds);
                bounds = vBounds;
            }
        };
    }

    @Test
    public void userEventReachesEveryGroupAndSprite() {
        start(() -> recording("screen"));
        // Code 7 is expected back, tagged by the screen, a group, an RGroup and a sprite, so the
        // one message must fan out to all four levels.
        Engine.addMsg(Engine.GlMsgType.ON_USER_EVENT, 7);
        assertTrue(eventually(() -> events.containsAll(
                Arrays.asList("screen:user 7", "group:user 7", "rgroup:user 7", "sprite:user 7"))));
    }

    @Test
    public void setActiveScreenSavesAndDisposesTheOldOneBeforeActivatingTheNew() {
        start(() -> recording("first"));
        assertTrue(eventually(() -> events.contains("first:view")));
        // Clearing leaves only the events of the switch, so the exact five-item list below can be
        // compared.
        events.clear();
        onGl(() -> Engine.setActiveScreen(recording("second")));
        // Waiting for exactly five items keeps the order check from running on a partial list. The
        // old screen must save, gldispose and dispose before the new one activates and gets its
        // view.
        assertTrue(eventually(() -> events.size() == 5));
        assertEquals(Arrays.asList("first:save", "first:gldispose", "first:dispose", "second:activate",
                "second:view"), events);
    }

    @Test
    public void pauseReturnsWhenAHandlerTakesThePauseMessage() throws InterruptedException {
        start(() -> recording("screen"));
        assertTrue(eventually(() -> events.contains("screen:view")));
        final AtomicBoolean taken = new AtomicBoolean();
        // compareAndSet makes the handler return true for the first ON_PAUSE only, which marks the
        // message as taken.
        Engine.addGlMsgHandler(msg -> msg.type == Engine.GlMsgType.ON_PAUSE && taken.compareAndSet(false, true));
        // pause runs on a thread of its own because it blocks until a handler takes the message.
        // The 5000 ms join bounds the wait, so a hang shows up as a live thread in the assert
        // below.
        Thread pause = new Thread(Engine::pause);
        pause.start();
        pause.join(5000);
        assertTrue(taken.get());
        assertFalse(pause.isAlive());
    }

    @Test
    public void orientationAndScreenBoundsAreKept() {
        start(() -> recording("screen"));
        Engine.setLandscape();
        // The short idle lets the orientation request reach the activity before it is read back.
        app.idle(0.05);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity().getRequestedOrientation());
        Engine.setPortrait();
        app.idle(0.05);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity().getRequestedOrientation());

        // After a pause and resume, setView should receive these values as left 10, bottom 20,
        // width 100 and height 200. The view part of the bounds keeps the view's own pixel width.
        Engine.setScreenBounds(10, 20, 100, 200);
        app.pause();
        // Resetting to null makes the wait below see a fresh setView call from the resume, not the
        // one from start.
        bounds = null;
        app.resume();
        assertTrue(eventually(() -> bounds != null));
        RectBounds screen = bounds.screen;
        assertEquals(Arrays.asList(10f, 20f, 100f, 200f),
                Arrays.asList(screen.left(), screen.bottom(), screen.width(), screen.height()));
        assertEquals(app.view().getWidth(), bounds.view.width(), 0);
    }

    @Test
    public void shaderFileSplitsAtTheFragmentMarker() {
        start(() -> recording("screen"));
        onGl(() -> assertNotEquals(0, new Shader("shader.glsl").shaderHandle));
        onGl(() -> {
            try {
                new Shader("no_fragment.glsl");
                fail();
            } catch (RuntimeException e) {
                // The expected error text includes the file's vertex line, so a file without the
                // fragment marker is reported with its contents.
                assertTrue(e.getMessage(), e.getMessage().contains("gl_Position = vec4(0.0);"));
            }
        });
    }

    @Test
    public void profilerLogsEvery6000FramesAndStartsOver() {
        TProfiler profiler = new TProfiler("frame");
        // 11999 frames pass one 6000-frame block and stop one short of the second, so exactly one
        // log is expected here and the single frame() call below completes the next block.
        for (int i = 0; i < 11999; i++) {
            profiler.start();
            profiler.point();
            profiler.end();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TProfiler: frame");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("time: \\d+ microsec per 60 frames"));
        profiler.frame();
        assertEquals(2, ShadowLog.getLogsForTag("TProfiler: frame").size());
    }
}
