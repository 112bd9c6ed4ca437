/*
 * Creates a single OpenAL source for music on first request, behind a synchronized singleton. The
 * array stays empty until getMusicSource first runs, and isInitialized reports exactly that.
 */
package sound;

import org.lwjgl.openal.AL10;

/**
 * The OpenAL source that music plays on, made at first use.
 */
public class SoundSourceRegistry {

	private static SoundSourceRegistry instance;

	private int [] sourceIds = new int[0];

	public static synchronized SoundSourceRegistry getInstance() {
		if (instance == null) instance = new SoundSourceRegistry();
		return instance;
	}

	public synchronized boolean isInitialized() {
		return sourceIds.length > 0;
	}

	public synchronized int [] getSourceIds() {
		return sourceIds.clone();
	}

	public synchronized int getMusicSource() {
		if (!isInitialized()) {
			int source = AL10.alGenSources();
			// Relative to the listener and left at the default origin, the source stays at the
			// listener wherever the listener moves.
			AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
			sourceIds = new int[] {source};
		}
		return sourceIds[0];
	}
}
