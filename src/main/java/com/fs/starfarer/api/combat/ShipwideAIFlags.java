/*
 * Keeps a ship's timed AI flags in an EnumMap from each flag to its remaining time and payload.
 * setFlag stores or replaces an entry, advance counts every entry down and drops the expired ones,
 * and hasFlag and getCustom read whatever remains. unsetFlag drops an entry at once. A flag counts
 * as set exactly while it has an entry.
 */
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One ship's AI flags: each set for a time (or until unset), with an optional payload. The ship's
 * AI parts read and set them to tell each other what they intend.
 */
public class ShipwideAIFlags {

	public static enum AIFlags {
		ESCORT_OTHER_SHIP,
		CAMP_LOCATION,
		MOVEMENT_DEST,
		MOVEMENT_DEST_WHILE_SIDETRACKED,
		MAINTAINING_STRIKE_RANGE,
		DO_NOT_VENT,
		DO_NOT_BACK_OFF,
		DO_NOT_BACK_OFF_EVEN_WHILE_VENTING,
		SAFE_FROM_DANGER_TIME,
		SAFE_VENT,
		OK_TO_CANCEL_SYSTEM_USE_TO_VENT,
		HAS_INCOMING_DAMAGE,
		BACK_OFF,
		DO_NOT_AUTOFIRE_NON_ESSENTIAL_GROUPS,
		DO_NOT_USE_FLUX,
		BACKING_OFF,
		IN_CRITICAL_DPS_DANGER,
		STAY_PHASED,
		PHASE_BRAWLER_DUMPING_FLUX,
		PHASE_ATTACK_RUN,
		PHASE_ATTACK_RUN_TIMEOUT,
		PHASE_ATTACK_RUN_IN_GOOD_SPOT,
		PHASE_ATTACK_RUN_FROM_BEHIND_DIST_CRITICAL,
	}

	/** How long a flag set without a time lasts, in seconds. */
	public static final float DEFAULT_DURATION = 0.5f;

	/**
	 * One flag's entry: the seconds left before advance removes it, and the optional payload.
	 */
	private static class FlagData {
		float remaining;
		Object custom;
	}

	/**
	 * The EnumMap holds at most one entry per flag, and entries exist only for flags that are set.
	 */
	private final Map<AIFlags, FlagData> flags = new EnumMap<AIFlags, FlagData>(AIFlags.class);

	/** Counts the flags' times down; a flag whose time is up is unset. */
	public void advance(float amount) {
		// Removing through the iterator lets entries be dropped during the walk. A flag set for
		// 0.5 and advanced by 0.3 twice ends at -0.1 and is removed on the second call.
		for (Iterator<FlagData> i = flags.values().iterator(); i.hasNext();) {
			FlagData data = i.next();
			data.remaining -= amount;
			// A duration of 0 or less survives only until the next advance.
			if (data.remaining <= 0) i.remove();
		}
	}

	public void setFlag(AIFlags flag) {
		setFlag(flag, DEFAULT_DURATION);
	}

	public void setFlag(AIFlags flag, float duration) {
		setFlag(flag, duration, null);
	}

	public void setFlag(AIFlags flag, float duration, Object custom) {
		FlagData data = new FlagData();
		data.remaining = duration;
		data.custom = custom;
		// Setting a flag again replaces both its timer and its payload, so a null payload clears
		// the old one.
		flags.put(flag, data);
	}

	public void unsetFlag(AIFlags flag) {
		flags.remove(flag);
	}

	public boolean hasFlag(AIFlags flag) {
		return flags.containsKey(flag);
	}

	/** The flag's payload, or null when it has none or is not set. */
	public Object getCustom(AIFlags flag) {
		FlagData data = flags.get(flag);
		return data == null ? null : data.custom;
	}
}
