/*
 * Tests the weapon trackers alone, with no engine: ammo reload in batches, charge up and down with
 * its listener, a pivot's arc and idle return, and a looping animation's cycle. Each test steps a
 * tracker by hand with chosen times and checks the numbers those times must give.
 */
package com.fs.starfarer.combat.weapons;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;
import com.fs.starfarer.combat.entities.ship.trackers.ChargeController;
import com.fs.starfarer.combat.entities.ship.trackers.ChargeState;
import com.fs.starfarer.combat.entities.ship.trackers.LoopingAnimation;
import com.fs.starfarer.combat.entities.ship.trackers.PivotTracker;

/** The rules the weapon trackers follow. */
public class TrackersTest {

	@Test
	public void ammoReloadsInBatches() {
		// At 0.5 rounds per second with batches of 3, a batch comes every 3 / 0.5 = 6 s, up to 10
		// rounds.
		AmmoTracker ammo = new AmmoTracker(10, 0.5f, 3);
		// Nine shots from 10 leave 1.
		for (int i = 0; i < 9; i++) assertTrue(ammo.deductOneAmmo());
		assertEquals(1, ammo.getAmmo());
		ammo.advance(5.9f);
		assertEquals("a batch of 3 every 6 s", 1, ammo.getAmmo());
		ammo.advance(0.2f);
		// 5.9 + 0.2 = 6.1 s passes 6 s, so one batch: 1 + 3 = 4.
		assertEquals(4, ammo.getAmmo());
		ammo.advance(13f);
		assertEquals("two batches in a long frame, capped at the maximum", 10, ammo.getAmmo());
		ammo.advance(0f);
		assertEquals("the timer clears while full", 0f, ammo.getReloadProgress(), 0f);
		ammo.setAmmo(0);
		assertFalse(ammo.deductOneAmmo());
		// Same rate with a batch of 1: one round each 1 / 0.5 = 2 s, so 2.1 s gives 1.
		ammo.setReloadSize(1);
		ammo.advance(2.1f);
		assertEquals("a new batch size keeps the rate: 1 every 2 s", 1, ammo.getAmmo());
		// A maximum of Integer.MAX_VALUE means no ammo is counted, so every deduction succeeds.
		AmmoTracker unlimited = new AmmoTracker(Integer.MAX_VALUE, 0, 1);
		assertFalse(unlimited.usesAmmo());
		assertTrue(unlimited.deductOneAmmo());
	}

	@Test
	public void chargeCancelAndResume() {
		final List<ChargeState> states = new ArrayList<ChargeState>();
		ChargeController c = new ChargeController(2f, 1f, true, true, new ChargeController.StateListener() {
			public void onStateChange(ChargeState from, ChargeState to) {
				states.add(to);
			}
		});
		// 1.2 s of a 2 s charge-up is a level of 0.6.
		c.update(true, 1.2f);
		assertEquals(ChargeState.CHARGING_UP, c.getState());
		assertEquals(0.6f, c.getChargeLevel(), 0.001f);
		// let go at 60%: the discharge starts 40% in and advances this same tick
		c.update(false, 0.1f);
		assertEquals(ChargeState.CHARGING_DOWN, c.getState());
		assertEquals(0.5f, c.getElapsed(), 0.001f);
		// resume from the matching level: discharge 0.5 gives elapsed 1.0 of 2
		c.update(true, 0f);
		assertEquals(ChargeState.CHARGING_UP, c.getState());
		assertEquals(1f, c.getElapsed(), 0.001f);
		// Elapsed 1.0 + 1.03 passes the 2 s charge-up, so the weapon turns active.
		c.update(true, 1.03f);
		assertEquals(ChargeState.ACTIVE, c.getState());
		c.update(false, 0f);
		// From full charge, release and a 1 s tick bring it to idle.
		c.update(false, 1f);
		assertEquals(ChargeState.IDLE, c.getState());
		// The listener records each new state, so the last one seen is IDLE.
		assertEquals(ChargeState.IDLE, states.get(states.size() - 1));

		ChargeController hard = new ChargeController(1f, 1f, false, false, null);
		hard.update(true, 0.5f);
		hard.update(false, 0.1f);
		assertEquals("not dischargeable: straight to idle", ChargeState.IDLE, hard.getState());
	}

	/**
	 * A fixed pivot at the origin facing 90 degrees that never turns.
	 */
	private static class Pivot implements PivotTracker.PivotSource {
		float facing = 90f;
		public Vector2f getPivotLocation() { return new Vector2f(); }
		public Vector2f getRelativePivotLocation() { return new Vector2f(); }
		public float getPivotFacing() { return facing; }
		public float getPivotTurnRate() { return 0f; }
	}

	@Test
	public void pivotArcLimitsAndReturnToBase() {
		Pivot pivot = new Pivot();
		PivotTracker t = new PivotTracker(0f, 90f, 30f, pivot);
		// The target at (100, 100) is at 45 degrees, but after 1 s the aim has moved from 90 to
		// 60, so the turn rate is 30 degrees per second.
		t.advance(new Vector2f(100, 100), 1f);
		assertEquals(60f, t.getAimFacing(), 0.01f);
		// straight behind: held at the nearer arc edge
		for (int i = 0; i < 20; i++) t.advance(new Vector2f(0, -100), 0.5f);
		assertEquals(45f, t.getAimFacing(), 0.01f);
		t.advance(null, 14f);
		t.advance(null, 0.5f);
		// 14.5 s without a target, under 15 s, so the aim holds.
		assertEquals("holds without a target for 15 s", 45f, t.getAimFacing(), 0.01f);
		for (int i = 0; i < 10; i++) t.advance(null, 0.5f);
		// Five more seconds: past 15 s, the 45 degrees back to 90 take 1.5 s at 30 degrees per
		// second.
		assertEquals("back to base facing", 90f, t.getAimFacing(), 0.01f);
		t.setAimLocked(true);
		// While locked, a target at 0 degrees is ignored.
		t.advance(new Vector2f(100, 0), 1f);
		assertEquals(90f, t.getAimFacing(), 0.01f);
	}

	@Test
	public void loopingAnimationFinishesItsCycle() {
		LoopingAnimation a = new LoopingAnimation(4, 10);
		a.advance(0.1f, false);
		// Nothing plays before play(), so time does not move the frame.
		assertEquals(0, a.getFrame());
		a.play();
		a.advance(0.25f, false);
		// 0.25 s at 10 frames per second is 2.5 frames, so frame 2.
		assertEquals(2, a.getFrame());
		a.reset();
		a.advance(0.15f, false);
		// The leftover 2.5 plus 1.5 more frames is 4, a full cycle of 4, so it lands on frame 0
		// and stops.
		assertEquals("runs on to frame 0, then stops", 0, a.getFrame());
		a.advance(0.15f, false);
		assertEquals(0, a.getFrame());
	}
}
