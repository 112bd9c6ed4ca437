/*
 * While fading, each advance moves brightness by amount divided by the fade's duration, and parks
 * it at 1 or 0 when the fade ends. A three-way state picks the direction. With bounce set,
 * reaching the top or the bottom switches to the opposite fade instead of going idle, so setting
 * both flags makes it pulse without end.
 */
package com.fs.graphics.util;

/**
 * A brightness between 0 and 1 that fades in and out over set durations, and can bounce
 * (turn back at the top or the bottom).
 */
public class Fader {

	private enum State { IN, OUT, IDLE }

	/**
	 * Starts at 0 unless a value is given; setBrightness changes it without touching the state.
	 */
	private float brightness;
	private float durationIn;
	private float durationOut;
	private boolean bounceDown = false;
	private boolean bounceUp = false;
	private State state = State.IDLE;

	public Fader(float durationIn, float durationOut) {
		this(0f, durationIn, durationOut);
	}

	public Fader(float brightness, float durationIn, float durationOut) {
		this.brightness = brightness;
		this.durationIn = durationIn;
		this.durationOut = durationOut;
	}

	/**
	 * The bounce arguments come in the same order as setBounce: bounceUp first, then bounceDown.
	 */
	public Fader(float brightness, float durationIn, float durationOut, boolean bounceUp, boolean bounceDown) {
		this(brightness, durationIn, durationOut);
		setBounce(bounceUp, bounceDown);
	}

	public void advance(float amount) {
		if (state == State.IN) {
			// A duration of 0 or less jumps straight to full; otherwise durationIn 2 and a frame
			// of 0.5 add 0.25.
			brightness = durationIn <= 0 ? 1f : brightness + amount / durationIn;
			if (brightness >= 1f) {
				brightness = 1f;
				// bounceDown turns the fade around at the top.
				state = bounceDown ? State.OUT : State.IDLE;
			}
		} else if (state == State.OUT) {
			brightness = durationOut <= 0 ? 0f : brightness - amount / durationOut;
			if (brightness <= 0f) {
				brightness = 0f;
				state = bounceUp ? State.IN : State.IDLE;
			}
		}
	}

	public void fadeIn() {
		// Only the direction changes; brightness continues from where it is.
		state = State.IN;
	}

	public void fadeOut() {
		state = State.OUT;
	}

	public void forceIn() {
		brightness = 1f;
		// Acts like a fade that has just ended, so a bouncing fader turns around from here.
		state = bounceDown ? State.OUT : State.IDLE;
	}

	public void forceOut() {
		brightness = 0f;
		state = bounceUp ? State.IN : State.IDLE;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public void setBounce(boolean bounceUp, boolean bounceDown) {
		this.bounceDown = bounceDown;
		this.bounceUp = bounceUp;
	}

	public boolean isBounceUp() {
		return bounceUp;
	}

	public boolean isFadedIn() {
		return brightness >= 1f;
	}

	public boolean isFadedOut() {
		return brightness <= 0f;
	}

	public boolean isFadingIn() {
		return state == State.IN;
	}

	public boolean isFadingOut() {
		return state == State.OUT;
	}

	public boolean isIdle() {
		return state == State.IDLE;
	}
}
