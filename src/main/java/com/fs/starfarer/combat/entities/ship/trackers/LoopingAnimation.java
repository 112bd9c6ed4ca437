/*
 * Plays a frame animation by advancing a fractional frame position at frameRate frames per second,
 * wrapping it at frameCount. advance does nothing while paused. Otherwise it moves only if forced,
 * if playing, or if the current frame is not 0, so a stopped animation finishes its loop and rests
 * on frame 0.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.api.AnimationAPI;

public class LoopingAnimation implements AnimationAPI {

	private float frameCount;
	private float frameRate;
	
	private float frameTime = 0f;
	private float alphaMult = 1f;
	
	private boolean paused = false;
	private boolean playing = false;
	
	public LoopingAnimation(float frameCount, float frameRate) {
		this.frameCount = frameCount;
		this.frameRate = frameRate;
	}

	public void advance(float amount, boolean alwaysAdvance) {
		if (paused) return;
		
		if (alwaysAdvance || ((int) frameTime != 0) || playing) {
			// Wraps by repeated subtraction: frameCount 4, position 3.5 plus 1.0 becomes 0.5.
			frameTime += amount * frameRate;
			while (frameTime >= frameCount) frameTime -= frameCount;
		}
	}

	public float getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}
	
	
	public int getCurrFrame() {
		return (int) frameTime;
	}

	public int getNumFrames() {
		return (int) frameCount;
	}

	public int getFrame() {
		return getCurrFrame();
	}

	public void pause() {
		paused = true;
		playing = false;
	}

	public void play() {
		paused = false;
		playing = true;
	}

	public void setFrame(int frame) {
		frameTime = frame;
	}

	/**
	 * frameTime is kept, so after reset the animation runs on to frame 0 and then stops.
	 */
	public void reset() {
		paused = false;
		playing = false;
	}
	
	public float getAlphaMult() {
		return alphaMult;
	}

	public void setAlphaMult(float alpha) {
		alphaMult = alpha;
	}
}
