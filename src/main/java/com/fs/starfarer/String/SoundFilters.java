/*
 * Drives two OpenAL EFX filters from static state: a direct lowpass or highpass filter put on
 * every SoundManager source, and a lowpass music filter put on SoundSourceRegistry sources.
 * setLowpass, setHighpass and setMusicFilter only record gains and raise flags; update, given the
 * elapsed time, pushes those gains to OpenAL and creates filter objects when needed. If a frame
 * passes with no new set call, update eases the gains toward 1 and deletes the filter once they
 * reach 1. Every OpenAL path returns early when efxSupported is false.
 */
package com.fs.starfarer.String;

import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EFX10;

import sound.SoundManager;
import sound.SoundSourceRegistry;

/**
 * This class provides access to a subset of OpenAL's EFX sound effects API.
 */
public class SoundFilters {

	/**
	 * True only if sound is enabled and the device reports ALC_EXT_EFX; any Throwable during the
	 * check leaves it false.
	 */
	public static boolean efxSupported = false;

	/**
	 * Filter type that update applies to the direct filter; null means no direct filter is active.
	 */
	private static FilterType pendingFilter = null;

	/**
	 * OpenAL handle of the direct filter, or -1 when none exists.
	 */
	private static int directFilterId = -1;
	/**
	 * Raised by setLowpass or setHighpass and cleared at the end of each update; while it is
	 * raised, the gains are held instead of eased.
	 */
	private static boolean directFilterPending = false;
	private static float filterGain = 1f;
	private static float lowpassGainHF = 1f;
	private static float highpassGainHF = 1f;

	/**
	 * OpenAL handle of the music filter, or -1 when none exists.
	 */
	private static int musicFilterId = -1;
	private static boolean musicFilterPending = false;
	/**
	 * Works like directFilterPending for the music filter, while musicFilterPending keeps the
	 * filter alive across updates.
	 */
	private static boolean musicFilterChanged = false;
	private static float musicGain = 1f;
	private static float musicGainHF = 1f;
	
	private static float spareGain = 1f;

	static {

		try {
			if (!StarfarerSettings.isSoundEnabled())
				efxSupported = false;
			else {
				efxSupported = ALC10.alcIsExtensionPresent(AL.getDevice(), "ALC_EXT_EFX");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			efxSupported = false;
		}
	}

	public static enum FilterType {
		LOWPASS,
		HIGHPASS,
		BANDPASS,
		NONE
	}

	public static class FilterSettings {
		public FilterType type;
		public float gain;
		public float gainHF;
		public float auxGain;
		public float auxGainHF;
		public float sendGain;
		public float sendGainHF;
	}

	/**
	 * Applies the pending filters and eases their gains back toward 1 over the elapsed time.
	 */
	public static void update(float elapsed) {
		if (!efxSupported) return;

		// direct filter
		if (pendingFilter != null) {

			// Only LOWPASS and HIGHPASS do anything here; any other type applies nothing.
			switch (pendingFilter) {
				case LOWPASS: applyLowpass(filterGain, lowpassGainHF); break;
				case HIGHPASS: applyHighpass(filterGain, highpassGainHF); break;
			}

			// Example: setLowpass(0.3, 0.1) runs in one frame. The next update applies those gains
			// and then clears the flag. Each later update first applies the current gains, then
			// moves them toward 1, until all three gains reach 1 and the filter is deleted.
			if (!directFilterPending) {

				// if we've hit the original values, kill it.
				if (isDirectFilterIdentity()) {
					releaseDirectFilter();
					pendingFilter = null;
				} else {
					filterGain = Utils.approach(filterGain, 1.0f, 2f, 1.0f, elapsed);
					lowpassGainHF = Utils.approach(lowpassGainHF, 1.0f, 2f, 1.0f, elapsed);
					highpassGainHF = Utils.approach(highpassGainHF, 1.0f, 2f, 1.0f, elapsed);
				}
			}

			// Cleared on every update, so a caller must call the setter each frame to hold the
			// effect.
			directFilterPending = false;
		}

		// music filter
		if (musicFilterPending) {

			applyMusicFilter(musicGain, musicGainHF);

			if (!musicFilterChanged) {
				// if we've hit the original values, kill it.
				if (isMusicFilterIdentity()) {
					releaseMusicFilter();
					musicFilterPending = false;
				} else {
					musicGain = Utils.approach(musicGain, 1.0f, 1f, 1.0f, elapsed);
					musicGainHF = Utils.approach(musicGainHF, 1.0f, 1f, 1.0f, elapsed);
				}
			}

			musicFilterChanged = false;
		}

	}

	public static void setLowpass(float gain, float gainHF) {
		// When the enableSoundFilters setting is off, the call is ignored and no state changes.
		if (!StarfarerSettings.getBoolean("enableSoundFilters")) {
			return;
		}
		pendingFilter = FilterType.LOWPASS;
		filterGain = gain;
		lowpassGainHF = gainHF;
		directFilterPending = true;
	}
	public static void setMusicFilter(float gain, float gainHF) {
		if (!StarfarerSettings.getBoolean("enableSoundFilters")) {
			return;
		}
		musicGain = gain;
		musicGainHF = gainHF;
		musicFilterChanged = true;
		musicFilterPending = true;
	}

	public static void setHighpass(float gain, float gainHF) {
		if (!StarfarerSettings.getBoolean("enableSoundFilters")) {
			return;
		}
		pendingFilter = FilterType.HIGHPASS;
		filterGain = gain;
		highpassGainHF = gainHF;
		directFilterPending = true;
	}

	private static boolean isDirectFilterIdentity() {
		// Exact float equality, so the filter is released only when easing lands on exactly 1.
		if (filterGain == 1f && lowpassGainHF == 1f && highpassGainHF == 1f) {
			return true;
		}
		return false;
	}
	private static boolean isMusicFilterIdentity() {
		if (musicGain == 1f && musicGainHF == 1f) {
			return true;
		}
		return false;
	}


	private static void createHighpassFilter(float gain, float gainHF) throws RuntimeException {
		if (!efxSupported) return;
		// Releases any existing handle first, so only one direct filter is held.
		if (directFilterId != -1) {
			releaseDirectFilter();
		}

		directFilterId = EFX10.alGenFilters();

		EFX10.alFilteri(directFilterId, EFX10.AL_FILTER_TYPE, EFX10.AL_FILTER_HIGHPASS);
	}

	private static void applyHighpass(float gain, float gainHF) throws RuntimeException {
		if (!efxSupported) return;
		// Rebuilds when no filter exists or the existing one is another type, for example a
		// lowpass left from an earlier call.
		if (directFilterId == -1 || EFX10.alGetFilteri(directFilterId, EFX10.AL_FILTER_TYPE) != EFX10.AL_FILTER_HIGHPASS) {
			createHighpassFilter(gain, gainHF);
		}

		EFX10.alFilterf(directFilterId, EFX10.AL_HIGHPASS_GAIN, gain);
		EFX10.alFilterf(directFilterId, EFX10.AL_HIGHPASS_GAINLF, gainHF);

		// Covers the sources listed right now; since this runs on every update while a filter is
		// pending, later sources are picked up too.
		for (Integer sourceId : SoundManager.getInstance().getSourceIds()) {
			AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, directFilterId);
		}
	}

	private static void createLowpassFilter(float gain, float gainHF) throws RuntimeException {
		if (!efxSupported) return;
		if (directFilterId != -1) {
			releaseDirectFilter();
		}

		directFilterId = EFX10.alGenFilters();

		EFX10.alFilteri(directFilterId, EFX10.AL_FILTER_TYPE, EFX10.AL_FILTER_LOWPASS);
	}

	private static void createMusicFilter(float gain, float gainHF) throws RuntimeException {
		if (!efxSupported) return;
		if (musicFilterId != -1) {
			releaseMusicFilter();
		}

		musicFilterId = EFX10.alGenFilters();

		EFX10.alFilteri(musicFilterId, EFX10.AL_FILTER_TYPE, EFX10.AL_FILTER_LOWPASS);
	}

	private static void applyLowpass(float gain, float gainHF) throws RuntimeException {
		if (!efxSupported) return;
		if (directFilterId == -1 || EFX10.alGetFilteri(directFilterId, EFX10.AL_FILTER_TYPE) != EFX10.AL_FILTER_LOWPASS) {
			createLowpassFilter(gain, gainHF);
		}

		EFX10.alFilterf(directFilterId, EFX10.AL_LOWPASS_GAIN, gain);
		EFX10.alFilterf(directFilterId, EFX10.AL_LOWPASS_GAINHF, gainHF);

		for (Integer sourceId : SoundManager.getInstance().getSourceIds()) {
			AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, directFilterId);
		}
	}

	private static void applyMusicFilter(float gain, float gainHF) throws RuntimeException {
		if (!efxSupported) return;
		// Created only once; its type is never checked, because createMusicFilter always makes a
		// lowpass filter.
		if (musicFilterId == -1) {
			createMusicFilter(gain, gainHF);
		}

		EFX10.alFilterf(musicFilterId, EFX10.AL_LOWPASS_GAIN, gain);
		EFX10.alFilterf(musicFilterId, EFX10.AL_LOWPASS_GAINHF, gainHF);

		// Holds the registry's lock while it reads the ids, skips negative ids, and does nothing
		// until the registry is initialized.
		synchronized(SoundSourceRegistry.getInstance()) {
			if (SoundSourceRegistry.getInstance().isInitialized()) {
				for (int sourceId : SoundSourceRegistry.getInstance().getSourceIds()) {
					if (sourceId >= 0) {
						AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, musicFilterId);
					}
				}
			}
		}
	}

	private static void releaseDirectFilter() {
		if (!efxSupported) return;
		if (directFilterId == -1) return;

		// Detaches the filter from the sources before deleting it; resetting to -1 makes the next
		// apply create a new one.
		for (Integer sourceId : SoundManager.getInstance().getSourceIds()) {
			AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, EFX10.AL_FILTER_NULL);
		}

		EFX10.alDeleteFilters(directFilterId);
		directFilterId = -1;
	}

	private static void releaseMusicFilter() {
		if (!efxSupported) return;
		if (musicFilterId == -1) return;

		// Sets every registry source back to AL_FILTER_NULL before the handle is deleted.
		for (int sourceId : SoundSourceRegistry.getInstance().getSourceIds()) {
			AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, EFX10.AL_FILTER_NULL);
		}

		EFX10.alDeleteFilters(musicFilterId);
		musicFilterId = -1;
	}
}
