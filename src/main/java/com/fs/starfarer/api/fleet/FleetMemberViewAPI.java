package com.fs.starfarer.api.fleet;

/**
 * How a fleet member is drawn on the campaign map.
 */
public interface FleetMemberViewAPI {
}
