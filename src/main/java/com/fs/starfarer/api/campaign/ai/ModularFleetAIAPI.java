/*
 * Exposes its four modules so that callers can reach each part of the fleet AI directly.
 */
package com.fs.starfarer.api.campaign.ai;

/** A fleet AI made of an assignment, a strategic, a tactical and a navigation module. */
public interface ModularFleetAIAPI extends CampaignFleetAIAPI {
	AssignmentModulePlugin getAssignmentModule();
	StrategicModulePlugin getStrategicModule();
	TacticalModulePlugin getTacticalModule();
	NavigationModulePlugin getNavModule();
}
