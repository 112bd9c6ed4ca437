/*
 * Steers a missile by reacting to how fast the bearing to its target is changing, measured against
 * its velocity direction, and accelerates on every frame it has a target. When the current target
 * is invalid, advance searches once; if that search finds nothing, noTargets stays set and advance
 * never searches again. Setters can still supply a target directly.
 */
package com.fs.starfarer.combat.ai.missile;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CombatEntity;
import com.fs.starfarer.prototype.Utils;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class MissileAISidewinder implements AI, GuidedMissileAI {
		
	private Missile missile;
	private Vector2f targetPoint;
	private float launchAngle;
	private CombatEntity target;
	
	private float timeSpent = 0;
	private float timeAlotted = 0;
	
	private boolean noTargets = false;
	
	/**
	 * Signed bearing from the previous call; the first call measures its rate against 0.
	 */
	private float prevAngleDiff = 0;
	
	public MissileAISidewinder(Missile missile) {
		this.missile = missile;
	}
	
	public MissileAISidewinder(Missile missile, Vector2f targetPoint) {
		this.missile = missile;
		this.targetPoint = targetPoint;
		target = missile.getSource().getShipTarget();
	}

	public void advance(float dt) {
		if (missile.isFizzling()) {
			return;
		}
		if (!noTargets && !isTargetValid()) {
			findTarget();
		}
		
		if (target != null) {
			seekTarget(dt);
		}
	}

	private void seekTarget(float dt) {
		
		float vel = Utils.getVectorAngle(missile.getVelocity());
		// The unsigned angle times the turn side gives a signed bearing, so its change shows which
		// way the target drifts.
		float angleDiff = Utils.getAngleDiffTo(vel, missile.getLocation(), target.getLocation()) *
				Utils.getTurnSide(vel, missile.getLocation(), target.getLocation());
		
		float diffDiff = angleDiff - prevAngleDiff;
		float turn = diffDiff / dt;
		prevAngleDiff = angleDiff;
		
		// Turns only when the bearing rate exceeds 2 per second either way, which leaves a dead
		// band so small drift gets no correction.
		if (turn > 2) {
			missile.giveCommand(Ship.ShipCommand.TURN_LEFT);
		} else if (turn < -2) {
			missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
		}
		
		missile.giveCommand(Ship.ShipCommand.ACCELERATE);

	}

	private void findTarget() {
		if (!isTargetValid()) {
			if (targetPoint != null) {
				// Frigate sources search fighters first, others ships first; both accept
				// non-friendly-fire projectiles. Without an aim point, the search is made relative
				// to the missile itself.
				if (missile.getSource().isFrigate()) {
					target = AIUtils.findTargetNear(targetPoint, missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP,
							CollisionClass.PROJECTILE_NO_FF);
				} else {
					target = AIUtils.findTargetNear(targetPoint, missile.getOwner(), CollisionClass.SHIP, CollisionClass.FIGHTER,
							CollisionClass.PROJECTILE_NO_FF);
				}
			} else {
				target = AIUtils.findTargetFor(missile, CollisionClass.SHIP, CollisionClass.FIGHTER,
							 CollisionClass.PROJECTILE_NO_FF);
			}
		}
		if (!isTargetValid()) {
			// Latches for the missile's lifetime, because advance checks this flag before
			// searching.
			noTargets = true;
			target = null;
			return;
		}
	}
	
	public void setTargetPoint(Vector2f targetPoint) {
		this.targetPoint = targetPoint;
	}
	
	public void setTarget(Ship target) {
		this.target = target;
	}
	
	public void setLaunchAngle(float launchAngle) {
		this.launchAngle = launchAngle;
	}
	
	private boolean isTargetValid() {
		if (target == null) return false;
		// A phased ship counts as valid before the hulk and owner checks run. Other targets must
		// still be in the engine's CombatEntity list.
		if (target instanceof Ship && ((Ship) target).isPhased()) return true;
		List list = CombatEngine.getInstance().getObjects(CombatEntity.class);
		if (target != null && target instanceof Ship) {
			if (((Ship) target).isHulk()) {
				return false;
			}
		}
		if (target != null && list.contains(target) && target.getOwner() != missile.getOwner()) {
			return true;
		}
		return false;
	}
	
	public void render() {}

	public CombatEntityAPI getTarget() {
		if (isTargetValid()) {
			return target;
		}
		return null;
	}

	public void setTarget(CombatEntityAPI target) {
		this.target = (CombatEntity) target;
	}

}
