/*
 * Checks music and sound against the platform's media classes. A Music moves through play, pause,
 * resume and stop; when a one-second clip runs out it stops and reports completion to the screen,
 * its plain group, sprite group and sprite. Sounds made in turn share one SoundPool, keep the
 * stream of their last play, and the pool is released when the app finishes.
 */
package welritor.dev.EngineCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class AudioTest extends EngineCase {
    @Test
    public void musicPlaysPausesStopsAndReportsCompletion() {
        // Every source reports a 1000 ms duration with no preparation delay, so idling two seconds
        // later plays the clip through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start(() -> new Recording("screen"));
        Music music = new Music("tone.wav", 0.5f, false);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(music, "mediaPlayer"));
        // as on a device, a call in the wrong state throws
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Making a Music leaves its player prepared.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
        assertFalse(music.isLooping());

        music.play();
        assertTrue(music.isPlaying());
        assertTrue(music.pause());
        assertFalse(music.isPlaying());
        assertTrue(music.resume());
        assertTrue(music.stop());
        assertTrue(music.isStopped());
        // Resume after stop returns false, and play starts the music again.
        assertFalse(music.resume());
        music.play();
        assertTrue(music.isPlaying());

        // Two seconds pass the one-second clip, which stops it and sends completion to every
        // recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(music.isStopped());
        assertTrue(eventually(() -> events.containsAll(
                Arrays.asList("screen:music", "group:music", "rgroup:music", "sprite:music"))));
        music.play();
        assertTrue(music.isPlaying());
        music.dispose();
    }

    @Test
    public void soundsShareOnePoolPlayOnTheLastStreamAndAreReleased() {
        start(() -> new Recording("screen"));
        Sound sound = new Sound("tone.wav");
        Sound other = new Sound("tone.wav");
        SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
        assertSame(pool, ReflectionHelpers.getField(other, "soundPool"));

        sound.play(0.5f);
        // The looping play records loop -1 and volume 0.7, and its stream is kept in streamID; the
        // first play recorded loop 0.
        int stream = sound.play(0.7f, true);
        assertEquals(stream, (int) ReflectionHelpers.getField(sound, "streamID"));
        List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        assertEquals(0, (int) ReflectionHelpers.getField(played.get(0), "loop"));
        assertEquals(-1, (int) ReflectionHelpers.getField(played.get(1), "loop"));
        assertEquals(0.7f, ReflectionHelpers.getField(played.get(1), "leftVolume"), 0);
        sound.setVolume(0.2f);
        sound.stop();

        // The holder is the engine's sound service, and finishing the app clears its pool.
        Object holder = Engine.getService(Sound.SOUND_SERVICE_NAME);
        app.finish();
        assertNull(ReflectionHelpers.getField(holder, "soundPool"));
    }
}
