/*
 * Settings reached by key; Global casts its instance to StarfarerSettings.
 */
package com.fs.starfarer.api;

public interface SettingsAPI {
	float getFloat(String key);
}
