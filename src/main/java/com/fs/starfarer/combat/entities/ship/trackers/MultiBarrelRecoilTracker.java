/*
 * Animates per-barrel recoil for a projectile weapon sprite with several barrels. The constructor
 * derives a recoil speed from the weapon's fire delay and sorts barrels by their y position. It
 * then splits the sprite width into one strip per barrel. kickBarrel sets one barrel's offset to
 * maxRecoil, update pulls offsets back toward zero, and render draws each strip shifted by its own
 * offset. boostRecoil overshoots every barrel, and freeze holds every barrel at 80% and stops
 * update and recover until unfreeze.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlotSpec;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class MultiBarrelRecoilTracker {

	
	private float [] barrelOffsets;
	private float [] barrelPositions;

	private int barrelCount;
	private float recoilRate;

	private float maxRecoil;
    
    private ProjectileWeaponSpec weaponSpec;
    private WeaponSlotSpec slot;
    
    private boolean linked = false;
    private boolean frozen = false;
    private boolean boosted = false;
    private boolean suppressRecoil = false;

    
    private float baseCenterY;
    private Sprite sprite;
    
    private int [] slotOfBarrel;
    
    private static class BarrelEntry {
    	public int barrelIndex;
    	public float position;
    }
    
	public MultiBarrelRecoilTracker(WeaponSlotSpec slot, ProjectileWeaponSpec weaponSpec) {
		this.weaponSpec = weaponSpec;
		this.slot = slot;
		
		barrelCount = com.fs.starfarer.combat.entities.ship.ShipWeaponUtils.BarrelLayout.getBarrelCount(slot, weaponSpec);
		
		linked = (weaponSpec.getMode() == ProjectileWeaponSpec.BarrelMode.LINKED);
		suppressRecoil = weaponSpec.hasHint(BaseWeaponSpec.RenderHint.SUSPEND_RECOIL);
		
		float delay = weaponSpec.getRefireDelay();
		// Weapons that fire bursts time their recoil from the gap inside a burst instead of the
		// refire delay.
		if (weaponSpec.getBurstSize() > 1) {
			delay = weaponSpec.getBurstDelay();
		}
		
		// A barrel returns over 80% of the delay. Unlinked barrels fire in turn, so each one gets
		// barrelCount times as long. Example: delay 0.5 with 3 barrels gives 1.2 s, and a visual
		// recoil of 6 then gives a rate of 5 per second.
		float timeDelay = delay * 0.8f;
		if (!linked) {
			timeDelay *= barrelCount;
		}
		
		maxRecoil = weaponSpec.getVisualRecoil();
		recoilRate = maxRecoil / timeDelay;
		
		barrelOffsets = new float [barrelCount];
		barrelPositions = new float [barrelCount];
		slotOfBarrel = new int [barrelCount];
		
		sprite = com.fs.starfarer.combat.entities.ship.ShipWeaponUtils.BarrelLayout.getSprite(slot, weaponSpec);
		baseCenterY = sprite.getCenterY();
		
		float width = sprite.getWidth();
		
		List barrels = new ArrayList();
		for (int i = 0; i < barrelCount; i++) {
			barrelOffsets[i] = 0;
			BarrelEntry entry = new BarrelEntry();
			entry.position = com.fs.starfarer.combat.entities.ship.ShipWeaponUtils.BarrelLayout.getWeaponPosition(slot, weaponSpec, i).y;
			entry.barrelIndex = i;
			barrels.add(entry);
		}
		
		Collections.sort(barrels, new Comparator() {
			public int compare(Object o1, Object o2) {
				BarrelEntry e1 = (BarrelEntry) o1;
				BarrelEntry e2 = (BarrelEntry) o2;
				// Using signum keeps small float gaps such as 0.4 from being truncated to 0 by the
				// int cast.
				return (int) Math.signum(e1.position - e2.position);
			}
		});
		
		int index = 0;
		for (Iterator iter = barrels.iterator(); iter.hasNext();) {
			BarrelEntry entry = (BarrelEntry) iter.next();
			// slotOfBarrel maps each barrel index to its rank in the sorted order. Offsets are
			// stored by that rank.
			slotOfBarrel[entry.barrelIndex] = index++;
		}
		
		// split points between neighbouring barrels, as fractions of the sprite width
		for (int i = 0; i < barrelCount - 1; i++) {
			// Adding width/2 measures each position from the sprite's left edge. The split is the
			// midpoint of the two neighbours, as a fraction of width. Example: width 20 with
			// positions -5 and 5 gives (15 + 25) / 2 = 20? No: (0+10... gives 10, that is 0.5.
			barrelPositions[i] = (((BarrelEntry) barrels.get(i)).position + width/2f +
								  ((BarrelEntry) barrels.get(i + 1)).position + width/2f) / 2f;
			barrelPositions[i] /= width;
		}
		// The last strip always ends at the far edge of the sprite.
		barrelPositions[barrelCount - 1] = 1f;
	}
	
	
	public void boostRecoil() {
		for (int i = 0; i < barrelCount; i++) {
			barrelOffsets[i] = maxRecoil * 1.2f;
		}
		boosted = true;
	}

	public void update(float amount) {
		if (boosted) {
			// Boosted offsets start at 1.2 × maxRecoil and fall to 0.8 × maxRecoil. Boosting ends
			// once every barrel reaches that level, and normal decay to zero resumes after it.
			float resting = maxRecoil * 0.8f;
			boolean done = true;
			for (int i = 0; i < barrelCount; i++) {
				barrelOffsets[i] -= amount * recoilRate;
				if (barrelOffsets[i] < resting) {
					barrelOffsets[i] = resting;
				} else {
					done = false;
				}
			}
			boosted = !done;
			return;
		}
		
		// A frozen tracker skips normal decay, so offsets stay where freeze set them.
		if (frozen) return;
		
		for (int i = 0; i < barrelCount; i++) {
			barrelOffsets[i] -= amount * recoilRate;
			if (barrelOffsets[i] < 0) {
				barrelOffsets[i] = 0;
			}
		}
	}
	
	public void recover(float amount) {
		if (frozen) return;
		
		for (int i = 0; i < barrelCount; i++) {
			// recover raises offsets toward maxRecoil at the same rate that update lowers them.
			if (barrelOffsets[i] >= maxRecoil) continue;
			barrelOffsets[i] += amount * recoilRate;
			if (barrelOffsets[i] > maxRecoil) {
				barrelOffsets[i] = maxRecoil;
			}
		}
	}

	public void freeze() {
		for (int i = 0; i < barrelCount; i++) {
			barrelOffsets[i] = maxRecoil * 0.8f;
		}
		frozen = true;
	}
	
	public void unfreeze() {
		frozen = false;
	}
	
	public boolean isFrozen() {
		return frozen;
	}
	
	
	public void kickBarrel(int barrel) {
		int index = slotOfBarrel[barrel];
		// The offset is looked up by sorted rank, not by the raw barrel index.
		barrelOffsets[index] = maxRecoil;
	}
	
	
	public void setColor(Color color) {
		sprite.setColor(color);
	}
	
	public Sprite getSprite() {
		return sprite;
	}
	
	
	public void render(float angle, Vector2f offset, float alpha) {
		sprite.setAngle(angle - 90);
		float startY = 0;
		
		for (int i = 0; i < barrelCount; i++) {
			
			sprite.setAlphaMult(alpha);
			if (!suppressRecoil) {
				// Strips are read in reverse rank order: with 3 barrels, strip 0 uses offset 2.
				sprite.setCenterY(baseCenterY + barrelOffsets[barrelCount - i - 1]);
			}
			// Each strip covers the width fraction from the previous split to barrelPositions[i]
			// and the full height.
			sprite.renderRegionAtCenter(offset.x, offset.y,
										startY, 0,
										barrelPositions[i] - startY, 1f);
			startY = barrelPositions[i];
			
		}
	}
	
	/**
	 * Same drawing on a caller-supplied sprite. The recoil shift is still added to baseCenterY
	 * taken from this tracker's own sprite.
	 */
	public void render(SpriteAPI sprite, float angle, Vector2f offset, float alpha) {
		sprite.setAngle(angle - 90);
		float startY = 0;
		
		for (int i = 0; i < barrelCount; i++) {
			
			sprite.setAlphaMult(alpha);
			if (!suppressRecoil) {
				sprite.setCenterY(baseCenterY + barrelOffsets[barrelCount - i - 1]);
			}
			sprite.renderRegionAtCenter(offset.x, offset.y,
										startY, 0,
										barrelPositions[i] - startY, 1f);
			startY = barrelPositions[i];
			
		}
	}
}
