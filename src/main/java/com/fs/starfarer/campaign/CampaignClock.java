/*
 * Counts campaign time in days, at SECONDS_PER_DAY seconds of play per day. It turns that time
 * into long timestamps in thousandths of a second of play, which getElapsedDaysSince converts back
 * to days.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignClockAPI;

/**
 * The campaign's clock: days pass at a fixed number of seconds of play each.
 */
public class CampaignClock implements CampaignClockAPI {

	public static final float SECONDS_PER_DAY = 10f;

	private float elapsedDays = 0f;

	public float convertToDays(float seconds) {
		return seconds / SECONDS_PER_DAY;
	}

	public float getSecondsPerDay() {
		return SECONDS_PER_DAY;
	}

	public void advance(float seconds) {
		elapsedDays += convertToDays(seconds);
	}

	public float getElapsedDays() {
		return elapsedDays;
	}

	public long getTimestamp() {
		// Example: at 2.5 days this gives 2.5 × 10 × 1000 = 25000, and at 4 days
		// getElapsedDaysSince(25000) returns 1.5.
		return (long) (elapsedDays * SECONDS_PER_DAY * 1000f);
	}

	public float getElapsedDaysSince(long timestamp) {
		return elapsedDays - timestamp / (SECONDS_PER_DAY * 1000f);
	}

	/** Whole days since the start. */
	public int getDay() {
		return (int) elapsedDays;
	}
}
