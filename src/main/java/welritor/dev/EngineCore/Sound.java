/*
 * Plays audio assets through one SoundPool shared by every Sound. The first Sound creates the pool
 * and registers it as the engine service "sound", where later instances find it. Each Sound loads
 * its asset at construction and remembers only its latest looping-capable stream for stop and
 * setVolume.
 */
package welritor.dev.EngineCore;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;

public class Sound {
    public static final String SOUND_SERVICE_NAME = "sound";

    private final static Object lock = new Object();

    private static class SoundPoolHolder implements Engine.EngineService {
        private SoundPool soundPool;

        private SoundPoolHolder() {
            Engine.addService(SOUND_SERVICE_NAME, this);

            // Both branches allow 20 simultaneous streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(20)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .build();
            else
                soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }

        @Override
        public void dispose() {
            soundPool.release();
            soundPool = null;
        }
    }

    private final int soundId;
    private int streamID;
    private final SoundPool soundPool;

    public Sound(String fileName) {
        // A service of another type under this name would fail the cast with a ClassCastException.
        SoundPoolHolder holder = (SoundPoolHolder)Engine.getService(SOUND_SERVICE_NAME);
        if (holder == null)
            holder = new SoundPoolHolder();

        soundPool = holder.soundPool;

        AssetFileDescriptor file;
        try {
            file = Engine.getAsset().openFd(fileName);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        // load returns an id while decoding continues in the background, so playing right after
        // construction may be silent.
        soundId = soundPool.load(file, 1);
        try {
            file.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void play(float volume) {
        synchronized (lock) {
            soundPool.play(soundId, volume, volume, 0, 0, 1);
        }
    }

    public int play(float volume, boolean loop) {
        synchronized (lock) {
            // Loop -1 repeats until stopped, 0 plays once. Only the latest id is kept, so stop and
            // setVolume reach just the newest stream started here.
            streamID = soundPool.play(soundId, volume, volume, 0, loop ? -1 : 0, 1);
            return streamID;
        }
    }

    public void stop() {
        synchronized (lock) {
            soundPool.stop(streamID);
        }
    }

    public void setVolume(float volume) {
        synchronized (lock) {
            soundPool.setVolume(streamID, volume, volume);
        }
    }

    /**
     * Frees this sound only; the shared pool lasts until the engine disposes the service.
     */
    public void dispose() {
        soundPool.unload(soundId);
    }

}
