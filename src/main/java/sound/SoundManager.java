/*
 * Keeps a pool of up to 32 OpenAL sources behind a synchronized singleton and picks one for each
 * effect. play first reuses any source that is not in the PLAYING state, then creates a new one
 * while under the cap, and otherwise takes the source at the head of the list and moves it to the
 * tail. Repeated steals therefore rotate through the pool.
 */
package sound;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.openal.AL10;

/**
 * The OpenAL sources that sound effects play on, made at first use.
 */
public class SoundManager {

	public static final int MAX_SOURCES = 32;

	private static SoundManager instance;

	private final List<Integer> sourceIds = new ArrayList<Integer>();

	public static synchronized SoundManager getInstance() {
		if (instance == null) instance = new SoundManager();
		return instance;
	}

	public synchronized List<Integer> getSourceIds() {
		// Returns a copy, so callers cannot change the pool.
		return new ArrayList<Integer>(sourceIds);
	}

	/**
	 * Plays the sound on a free source (the oldest one when all are busy), at a position in the
	 * world; distance does not lower the volume.
	 */
	public synchronized void play(Sound sound, float pitch, float volume, float x, float y, float vx, float vy) {
		int source = -1;
		for (int id : sourceIds) {
			if (AL10.alGetSourcei(id, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
				source = id;
				break;
			}
		}
		if (source == -1 && sourceIds.size() < MAX_SOURCES) {
			source = AL10.alGenSources();
			sourceIds.add(source);
		}
		if (source == -1) {
			source = sourceIds.remove(0);
			sourceIds.add(source);
		}
		// A rolloff factor of 0 turns off distance attenuation; position and velocity are still
		// set for OpenAL's spatial and Doppler handling.
		AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 0f);
		AL10.alSource3f(source, AL10.AL_POSITION, x, y, 0f);
		AL10.alSource3f(source, AL10.AL_VELOCITY, vx, vy, 0f);
		sound.play(source, pitch, volume, false);
	}
}
