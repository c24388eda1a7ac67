package welritor.dev.EngineCore;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that hosts the engine: attaches it and shows its view before the subclass's own lines
 * run, and hands the activity's resume, pause and destroy on to the engine.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Engine.attach(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Engine.resume();
    }

    @Override
    protected void onPause() {
        // Shutdown runs in reverse of startup, so the engine pauses and is disposed before the
        // activity's own handling and is never left running on a paused activity.
        Engine.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Engine.dispose();
        super.onDestroy();
    }
}
