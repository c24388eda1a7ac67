/*
 * Plays vibrations through the system vibrator service, wrapped as an engine service. vibrate()
 * uses the static cache, then the engine registry, and only then builds an instance, which
 * registers itself; dispose() only clears the cache.
 */
package welritor.dev.EngineCore;

import android.content.Context;

public class Vibrator implements Engine.EngineService {

    public static final String VIBRATOR_SERVICE_NAME = "vibrator";
    @SuppressWarnings("FieldCanBeLocal")
    private android.os.Vibrator vbr;
    static private Vibrator vibrator;

    private Vibrator() {
        Engine.addService(VIBRATOR_SERVICE_NAME, this);
        vbr =
                (android.os.Vibrator) Engine.getContext().
                        getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void dispose() {
        vibrator = null;
    }

    public static void vibrate(long milliseconds) {
        // After dispose() the next call finds the instance through the registry instead of
        // creating another.
        if (vibrator == null) {
            vibrator = (Vibrator) Engine.getService(VIBRATOR_SERVICE_NAME);
            if (vibrator == null) {
                vibrator = new Vibrator();
            }
        }

        vibrator.vbr.vibrate(milliseconds);
    }
}
