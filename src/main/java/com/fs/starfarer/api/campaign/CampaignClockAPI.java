/*
 * Converts real seconds to campaign days and measures the days elapsed since a stored timestamp.
 */
package com.fs.starfarer.api.campaign;

/** The campaign's time; a timestamp is a moment of it in milliseconds of play. */
public interface CampaignClockAPI {
	long getTimestamp();
	float getElapsedDaysSince(long timestamp);
	float convertToDays(float realSeconds);
	float getSecondsPerDay();
}
