package welritor.dev.EngineCore;

public class Vibrator implements Engine.EngineService {

    public static final String VIBRATOR_SERVICE_NAME = "vibrator";
    @SuppressWarnings("FieldCanBeLocal")
    private android.os.Vibrator vbr;
    static private Vibrator vibrator;

    private Vibrator() {
        Engine.addService(VIBRATOR_SERVICE_NAME, this);
        vbr =
                (android.os.Vibrator) Engine.getContext().
                        getSystemService(VIBRATOR_SERVICE_NAME);
    }

    @Override
    public void dispose() {
        vibrator = null;
    }

    /**
     * The instance is cached in a static field and reused from the engine service registry,
     * creating it on first use; dispose clears only the cache.
     */
    public static void vibrate(long milliseconds) {
        if (vibrator == null) {
            vibrator = (Vibrator) Engine.getService(VIBRATOR_SERVICE_NAME);
            if (vibrator == null) {
                vibrator = new Vibrator();
            }
        }

        vibrator.vbr.vibrate(milliseconds);
    }
}
