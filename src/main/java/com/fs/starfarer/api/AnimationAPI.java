/*
 * Controls a frame animation: which frame shows, playing, pausing and resetting, its frame rate
 * and its alpha multiplier.
 */
package com.fs.starfarer.api;

/**
 * A looping frame animation, as a weapon's frames play it.
 */
public interface AnimationAPI {
	int getNumFrames();
	int getFrame();
	void setFrame(int frame);
	void play();
	void pause();
	void reset();
	float getFrameRate();
	void setFrameRate(float frameRate);
	float getAlphaMult();
	void setAlphaMult(float alpha);
}
