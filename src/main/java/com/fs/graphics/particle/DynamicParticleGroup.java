/*
 * Holds particles in a list, advances each one per frame through this advance override, and draws
 * them all at a shared offset.
 */
package com.fs.graphics.particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fs.graphics.anim.BaseAnimation;

/**
 * A group of particles, advanced as one animation; particles that are done leave the group.
 */
public class DynamicParticleGroup extends BaseAnimation {

	private final List<BaseParticle> particles = new ArrayList<BaseParticle>();

	public void add(BaseParticle particle) {
		particles.add(particle);
	}

	/**
	 * This override does not count a duration or call finished, so the group ends only when
	 * setDone is called.
	 */
	public void advance(float amount) {
		for (Iterator<BaseParticle> i = particles.iterator(); i.hasNext();) {
			BaseParticle particle = i.next();
			particle.advance(amount);
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the list.
			if (particle.isDone()) i.remove();
		}
	}

	public void render(float x, float y) {
		for (BaseParticle particle : particles) {
			// x, y is the group's position, passed to each particle as its offset.
			particle.render(x, y);
		}
	}

	public List<BaseParticle> getParticles() {
		return particles;
	}
}
