/*
 * Keeps one shared list of BaseAnimation objects. addAnimation adds an animation to the list, and
 * each advance call moves every animation forward by the frame's time and removes those that
 * report done afterward.
 */
package com.fs.graphics.anim;

import java.util.ArrayList;
import java.util.List;

/**
 * Advances every running animation each frame and drops the ones that are done.
 */
public class AnimationManager {

	private static AnimationManager instance;

	private final List<BaseAnimation> animations = new ArrayList<BaseAnimation>();

	public static synchronized AnimationManager getInstance() {
		if (instance == null) instance = new AnimationManager();
		return instance;
	}

	public void addAnimation(BaseAnimation animation) {
		animations.add(animation);
	}

	public void advance(float amount) {
		// Iterating over a copy lets animations add or finish others during the loop. An animation
		// added here is first advanced on the next frame.
		for (BaseAnimation animation : new ArrayList<BaseAnimation>(animations)) {
			animation.advance(amount);
			if (animation.isDone()) animations.remove(animation);
		}
	}

	/**
	 * Returns the live list, not a copy: changes made through it alter what advance walks.
	 */
	public List<BaseAnimation> getAnimations() {
		return animations;
	}
}
