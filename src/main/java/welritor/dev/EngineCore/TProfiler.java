/*
 * Sums the nanoseconds between start and each point or end call and counts frames. After 6000
 * frames it logs the total in microseconds divided by 100, which is the average per 60 frames,
 * then starts over. For example, 1000 microseconds every frame logs 60000.
 */
package welritor.dev.EngineCore;

public class TProfiler {
    private final static double logPeriodFactor = 1 / 100.0;
    private final static int logPeriod = 60;
    private final static int maxFrames = 100 * logPeriod;
    private int frames;
    private long totalTime;
    private long startTime;
    private String name;

    public TProfiler(String name) {
        this.name = name;
    }

    public void reset() {
        frames = 0;
        totalTime = 0;
    }

    public void start() {
        startTime = System.nanoTime();
    }

    public void point() {
        totalTime += System.nanoTime() - startTime;
        startTime = System.nanoTime();
    }

    public void end() {
        point();
        frame();
    }

    public void frame() {
        ++frames;
        if (maxFrames <= frames) {
            android.util.Log.i("TProfiler: " + name, "time: " + Math.round(totalTime * 0.001 * logPeriodFactor)
                    + " microsec per " + logPeriod + " frames");
            reset();
        }
    }
}
