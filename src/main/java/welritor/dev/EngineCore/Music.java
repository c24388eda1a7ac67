/*
 * Plays one audio asset through a MediaPlayer. setSourceFile resets the player, prepares it and
 * applies looping and volume. play starts playback and prepares again if stop or completion left
 * the player unprepared, while pause and resume keep it prepared. On completion the player is
 * stopped and ON_MUSIC_COMPLETE is posted to the engine with this instance. Reads and writes of
 * isPrepared in play, resume, stop and onCompletion are synchronized on this.
 */
package welritor.dev.EngineCore;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wraps one MediaPlayer; isPrepared is false after stop or natural completion, which stops the
 * player too, so play must prepare again.
 */
public class Music implements MediaPlayer.OnCompletionListener {
	
	private final MediaPlayer mediaPlayer;
	private boolean isPrepared;
	private String filename;
	
	public Music () {
		// Starts with no source; setSourceFile must be called before play.
		this(null, 1, false);
	}
	
	public Music (String fileName, float volume, boolean loop) {
		
		Log.d("filename = " + fileName
		+ "; volume = " + volume
		+ "; loop = " + loop);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		if (fileName != null)
			setSourceFile(fileName, volume, loop);
	}
	
	public Music setSourceFile (String fileName, float volume, boolean isLooping) {
		
		return setSourceFile(
		Engine.getAsset(), fileName, volume, isLooping);
	}
	public Music setSourceFile (AssetManager assetManager,
	String fileName, float volume, boolean isLooping) {
		
		Log.d("filename = " + fileName
		+ "; volume = " + volume
		+ "; isLooping = " + isLooping);
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		// reset returns the player to its idle state, which is the only state in which
		// setDataSource is accepted.
		mediaPlayer.reset();
		try {
			AssetFileDescriptor file = assetManager.openFd(fileName);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
				file.getStartOffset(), file.getLength());
			} finally {
				// The player keeps its own reference to the data, so the descriptor can be closed
				// right after setDataSource.
				file.close();
			}
			mediaPlayer.prepare();
			isPrepared = true;
			mediaPlayer.setLooping(isLooping);
			mediaPlayer.setVolume(volume, volume);
			filename = fileName;
		} catch(IOException e) {
			// An asset that fails to open or prepare surfaces as an unchecked exception, and
			// filename keeps its previous value.
			throw new RuntimeException(e);
		}
		
		return this;
	}
	
	public boolean isLooping () {
		
		return mediaPlayer.isLooping();
	}
	public boolean isPlaying () {
		
		return mediaPlayer.isPlaying();
	}
	public boolean isStopped () {
		
		return !isPrepared;
	}
	
	public void setLooping (boolean isLooping) {
		
		Log.d("filename = " + filename);
		mediaPlayer.setLooping(isLooping);
	}
	public void setVolume (float volume) {
		
		Log.d("filename = " + filename);
		mediaPlayer.setVolume(volume, volume);
	}
	
	public void dispose () {
		
		Log.d("filename = " + filename);
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		mediaPlayer.release();
	}
	
	public boolean pause () {

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			return true;
		} else
			return false;
	}
	public boolean resume () {

		Log.d("filename = " + filename);
		if (!mediaPlayer.isPlaying()) {
			synchronized (this) {
				// After stop or completion, resume returns false without starting; play must be
				// used instead, because it prepares again.
				if (!isPrepared)
					return false;
			}
			mediaPlayer.start();
			return true;
		} else
			return false;	
	}
	
	public void play () {
		
		Log.d("filename = " + filename);
		if (!mediaPlayer.isPlaying()) {
			try {
				synchronized (this) {
					if (!isPrepared) {
						mediaPlayer.prepare();
						isPrepared = true;
					}
					mediaPlayer.start();
				}
			} catch (IllegalStateException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	public boolean stop () {
		
		Log.d("filename = " + filename);
		// A paused player is not stopped here: it stays prepared and this returns false.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			synchronized (this) {
				isPrepared = false;
			}
			return true;
		} else
			return false;
	}
	
	public void onCompletion (MediaPlayer mp) {
		
		Log.d("filename = " + filename);
		synchronized (this) {
			// prepare is only valid once the player is stopped, not in the completed state.
			mp.stop();
			isPrepared = false;
		}
		// Posted after the flag is cleared, so handlers of the message already see isStopped()
		// return true.
		Engine.addMsg(Engine.GlMsgType.ON_MUSIC_COMPLETE, this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		super.finalize();
		Log.d("filename = " + filename);
	}
	
}
