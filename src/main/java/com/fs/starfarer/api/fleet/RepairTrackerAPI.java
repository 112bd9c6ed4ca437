/*
 * Interface to read and set a member's CR and its crash-mothballed flag.
 */
package com.fs.starfarer.api.fleet;

/** A fleet member's combat readiness, and whether it was mothballed in a hurry. */
public interface RepairTrackerAPI {
	float getCR();
	void setCR(float cr);
	boolean isCrashMothballed();
	void setCrashMothballed(boolean crashMothballed);
}
