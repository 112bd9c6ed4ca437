package com.fs.starfarer.api.campaign;

public interface CampaignClockAPI {
	float convertToDays(float realSeconds);
	float getSecondsPerDay();
}
