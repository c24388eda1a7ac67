/*
 * Measures the frame rate with static state: call count once per frame. Once the configured period
 * has passed, it computes fps, logs it and starts a new window.
 */
package welritor.dev.EngineCore;

import android.util.Log;

public class FPS
{
    private FPS() {}

    private static int fps;
    private static int frames;
    private static long msec = 1000;
    private static long startTime = System.nanoTime();

    public static void setPeriod(long msec)
    {
        FPS.msec = msec;
        reset();
    }

    public static void reset()
    {
        frames = 0;
        startTime = System.nanoTime();
    }

    public static void count()
    {
        ++frames;
        long deltaTime = System.nanoTime() - startTime;

        // Multiplying msec by 1000000 converts it to nanoseconds. For example, 120 frames over 2e9
        // ns gives fps 60; a result of 50 or less is logged as an error.
        if (deltaTime >= 1000000 * msec) {
            fps = (int) Math.round(((double) frames) / deltaTime * 1000000000);
            if (fps > 50)
                Log.i("FPS", "fps:" + fps + "; frames:" + frames);
            else
                Log.e("FPS", "fps:" + fps + "; frames:" + frames);
            reset();
        }
    }

    public static int getFPS()
    {
        return fps;
    }

    public static int getFrames()
    {
        return frames;
    }
}
