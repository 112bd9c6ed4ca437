/*
 * Gives the alpha multiplier that scales an entity's drawing by abyssal depth.
 */
package com.fs.starfarer.api.campaign;

/**
 * An entity that fades with the depth of the abyss it, or the player, is in.
 */
public interface RenderingAffectedByAbyssalDepth {
	float getAlphaMultFromAbyssalDepth();
}
