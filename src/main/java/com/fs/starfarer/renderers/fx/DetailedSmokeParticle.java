/*
 * Forwards the colour and the start and end widths to ContrailParticle while fixing the blend mode
 * to NORMAL; callers cannot choose another.
 */
package com.fs.starfarer.renderers.fx;

import java.awt.Color;

import com.fs.starfarer.combat.entities.ContrailParticle;
import com.fs.starfarer.loading.specs.EngineSlot.BlendMode;

/** A puff of smoke: a contrail particle that covers what is under it instead of adding light. */
public class DetailedSmokeParticle extends ContrailParticle {

	public DetailedSmokeParticle(Color color, float width, float endWidth) {
		super(color, width, endWidth, BlendMode.NORMAL);
	}
}
