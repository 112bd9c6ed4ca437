/*
 * Loads a WAV game file through Java Sound, converts it to 16-bit signed little-endian PCM at the
 * file's own rate and channel count, and uploads it to one OpenAL buffer. play binds that buffer
 * to a source the caller supplies and remembers the source. isPlaying, setVolume and stop act only
 * while that source still holds this buffer, so a source since reused by another Sound is left
 * alone. unload stops playback and deletes the buffer, after which isLoaded is false.
 */
package sound;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;

import com.fs.starfarer.loading.LoadingUtils;

/**
 * A WAV game file in an OpenAL buffer, and the source that plays it while it plays.
 */
public class Sound {

	private final String path;
	/**
	 * Set to -1 again by unload.
	 */
	private int bufferId = -1;
	/**
	 * The source of the last play, or -1 before the first play and after stop.
	 */
	private int sourceId = -1;

	public Sound(String path) throws IOException {
		this.path = path;
		try (InputStream in = new BufferedInputStream(LoadingUtils.openStream(path));
				AudioInputStream audio = AudioSystem.getAudioInputStream(in)) {
			AudioFormat source = audio.getFormat();
			// 16-bit signed little-endian is the sample layout the two OpenAL formats below take;
			// the rate and channel count stay as they are in the file.
			AudioFormat format = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true, false);
			AudioInputStream pcm = AudioSystem.getAudioInputStream(format, audio);
			// Any channel count other than 1 is sent as stereo.
			int alFormat = format.getChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			pcm.transferTo(bytes);
			// OpenAL takes a direct buffer, so the bytes are copied into one from BufferUtils and
			// flipped, which sets its limit to the data length.
			ByteBuffer data = BufferUtils.createByteBuffer(bytes.size());
			data.put(bytes.toByteArray()).flip();
			bufferId = AL10.alGenBuffers();
			AL10.alBufferData(bufferId, alFormat, data, (int) format.getSampleRate());
		} catch (UnsupportedAudioFileException e) {
			// An unreadable format becomes an IOException, so callers handle one exception type.
			throw new IOException("Unsupported audio file " + path, e);
		}
	}

	public String getPath() {
		return path;
	}

	/** Plays on the given source, replacing what it played. */
	public void play(int sourceId, float pitch, float volume, boolean looping) {
		this.sourceId = sourceId;
		// The source must be stopped first, because OpenAL refuses to change the buffer of a
		// playing source.
		AL10.alSourceStop(sourceId);
		AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
		AL10.alSourcef(sourceId, AL10.AL_PITCH, pitch);
		AL10.alSourcef(sourceId, AL10.AL_GAIN, volume);
		AL10.alSourcei(sourceId, AL10.AL_LOOPING, looping ? AL10.AL_TRUE : AL10.AL_FALSE);
		AL10.alSourcePlay(sourceId);
	}

	public boolean isPlaying() {
		// Another Sound may have played on the same source since, so the buffer check stops this
		// one from reporting that playback as its own.
		return sourceId != -1 && AL10.alGetSourcei(sourceId, AL10.AL_BUFFER) == bufferId
				&& AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
	}

	public void setVolume(float volume) {
		if (isPlaying()) AL10.alSourcef(sourceId, AL10.AL_GAIN, volume);
	}

	public void stop() {
		if (isPlaying()) AL10.alSourceStop(sourceId);
		// The buffer is detached only while it is still this one, so that unload can delete it;
		// the stop above ran only if the source was playing.
		if (sourceId != -1 && AL10.alGetSourcei(sourceId, AL10.AL_BUFFER) == bufferId) {
			AL10.alSourcei(sourceId, AL10.AL_BUFFER, AL10.AL_NONE);
		}
		sourceId = -1;
	}

	/** Stops it and frees its buffer. */
	public void unload() {
		stop();
		if (bufferId != -1) AL10.alDeleteBuffers(bufferId);
		bufferId = -1;
	}

	public boolean isLoaded() {
		return bufferId != -1;
	}
}
