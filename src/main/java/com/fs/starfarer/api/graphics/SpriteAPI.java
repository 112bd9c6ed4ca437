/*
 * Interface to set a sprite's angle, opacity and vertical centre, and to draw a texture region
 * centred at a point.
 */
package com.fs.starfarer.api.graphics;

/**
 * A sprite as plugins see it.
 */
public interface SpriteAPI {
	void setAngle(float angle);
	void setAlphaMult(float alphaMult);
	void setCenterY(float centerY);
	void renderRegionAtCenter(float x, float y, float texX, float texY, float texWidth, float texHeight);
}
