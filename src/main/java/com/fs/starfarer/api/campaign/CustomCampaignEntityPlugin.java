/*
 * Given its entity and a parameter at init, then advanced with the frame time and drawn per layer
 * within a viewport.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.combat.CombatViewport;

/**
 * The behaviour and drawing of a custom entity, named by its spec.
 */
public interface CustomCampaignEntityPlugin {
	void init(SectorEntityToken entity, Object param);
	void advance(float amount);
	float getRenderRange();
	void render(CampaignEngineLayers layer, CombatViewport viewport);
}
