package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fentanex.multiplication_table.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import welritor.dev.EngineCore.Engine;
import welritor.dev.EngineCore.Screen;

/**
 * Part of the launcher stand-in: drives MainActivity (or another engine activity) under Robolectric
 * as a user would, with taps and Back key events on the engine's view, while the GLThreadShadow
 * draws frames and the main looper is kept idling so that what the engine posts to the UI thread
 * runs.
 */
public class AppDriver {
    private final ActivityController<? extends Activity> controller;
    private int toastsSeen;
    private boolean created;

    public AppDriver() {
        this(MainActivity.class);
    }

    public AppDriver(Class<? extends Activity> activity) {
        controller = Robolectric.buildActivity(activity);
    }

    /** Creates the activity, which attaches the engine. */
    public AppDriver create() {
        controller.create();
        created = true;
        return this;
    }

    /** Creates (unless done), starts, resumes and shows the activity, then waits for its first screen. */
    public AppDriver start() {
        if (!created) {
            create();
        }
        controller.start().postCreate(null).resume().visible();
        if (!waitUntil(() -> !(Engine.getActiveScreen() instanceof Screen.NullScreen), 10)) {
            throw new IllegalStateException("no screen was made within 10 s");
        }
        idle(0.1);
        return this;
    }

    public Activity activity() {
        return controller.get();
    }

    public View view() {
        return Engine.getView();
    }

    public Screen screen() {
        return Engine.getActiveScreen();
    }

    /** Keeps idling the main looper for the given time while the GL thread draws. */
    public void idle(double seconds) {
        waitUntil(() -> false, seconds);
    }

    /** Idles the main looper until the condition holds; false if the time ran out first. */
    public boolean waitUntil(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            SystemClock.sleep(5);
        }
    }

    /** A finger down and up at view pixels x, y (origin top left). */
    public void tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view().dispatchTouchEvent(down);
        view().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(0.1);
    }

    /** The Back key pressed and released on the engine's view. */
    public void back() {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0.1);
    }

    /** Text of the latest toast if one was shown since the last call, else null. */
    public String newToast() {
        int count = ShadowToast.shownToastCount();
        if (count == toastsSeen) {
            return null;
        }
        toastsSeen = count;
        return ShadowToast.getTextOfLatestToast();
    }

    public void pause() {
        controller.pause();
    }

    public void resume() {
        controller.resume();
        idle(0.1);
    }

    /**
     * Pauses, stops and destroys the activity, which stops the GL thread and the engine; after a
     * crash of the GL thread there is nothing left to finish.
     */
    public void finish() {
        if (created && !activity().isDestroyed()
                && !((GLThreadShadow) Shadow.extract(view())).crashed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The app's saved files, name to lines. */
    public Map<String, List<String>> files() throws IOException {
        Map<String, List<String>> files = new TreeMap<>();
        File[] list = activity().getFilesDir().listFiles();
        for (File file : list == null ? new File[0] : list) {
            files.put(file.getName(), Arrays.asList(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n", -1)));
        }
        return files;
    }
}
