/*
 * Steers a guided missile each frame using a small state machine. The constructor picks an initial
 * target. After that, advance dispatches on the current task: acquireAndPrepare finds or
 * revalidates a target and turns toward it, and seekTarget steers at a lead-computed intercept
 * point and chooses thrust commands. A missile with no valid target falls into a wandering state
 * that retries acquisition at random. Target choice prefers the source ship's target, then a
 * target shared by earlier missiles of the same burst, then a search near the aim point or the
 * missile. Setters change aiming behaviour, and later frames read the new values.
 */
package com.fs.starfarer.combat.ai.missile;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTrackerMap;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CombatEntity;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class MissileAI implements AI, GuidedMissileAI, MissileAIPlugin {
	
	/**
	 * Tasks that advance dispatches on; a null task is replaced by ACQUIRE_TARGET_AND_PREPARE on
	 * the first frame.
	 */
	private enum MissileTask {
		INITIAL_STAGE,
		ACQUIRE_TARGET_AND_PREPARE,
		SEEK_TARGET,
		NO_VALID_TARGETS
	}
	
	private Missile missile;
	private Vector2f targetPoint;
	private float launchAngle;
	private CombatEntity target;
	
	private MissileTask currTask = null;
	private float timeSpent = 0;
	private float timeAlotted = 0;
	
	private boolean isPd = false;
	
	/**
	 * When positive, this speed is fed to the intercept calculation in place of the
	 * guidance-scaled half of max speed; -1 disables it.
	 */
	private float projSpeedOverride = -1;
	
	private boolean directAim = false;
	/**
	 * Extra distance added to both the coasting and braking ranges, so the course offset drops to
	 * zero this much earlier before impact.
	 */
	private float zeroOffsetRange = 300f;
	
	private boolean useMineSteering = false;
	/**
	 * When set, seekTarget drops the target and searches again from the missile's position on each
	 * retargetInterval tick of 0.1 to 0.2 s.
	 */
	private boolean retargetNearest = false;
	
	private IntervalTracker pcoTracker = new IntervalTracker(1f, 3f);
	/**
	 * Heading bias in the same angle units as facing, added while the missile is far from its
	 * target so it approaches on a curve. It is rerolled every 1 to 3 s by pcoTracker and is 0
	 * when an aim-straight case applies.
	 */
	private float pursueCourseOffset;
	
	private boolean pickedSpreadOffset = false;
	/**
	 * Picked once per missile in [-1, 1). It places the missile's aim point across the target for
	 * MISSILE_SPREAD weapons.
	 */
	private float spreadOffsetMult = 0f;
	private IntervalTracker retargetInterval = new IntervalTracker(0.10f, 0.20f);
	
	public MissileAI(Missile missile, Vector2f targetPoint, boolean isPd) {
		this.missile = missile;
		if (targetPoint != null) {
			// Copied so that later changes to the caller's vector do not move this missile's aim
			// point.
			this.targetPoint = new Vector2f(targetPoint);
		}
		this.isPd = isPd;
		
		CombatEntity sourceTarget = missile.getSource().getShipTarget();
		if (sourceTarget == null && missile.getWeapon() != null &&
				missile.getWeapon().hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) {
			retargetNearest = true;
		}
		TimeoutTrackerMap custom = null;
		String key = null;
		if (missile.getWeapon() != null) {
			// The key is per weapon and slot, so every missile of a multi-shot burst from that
			// slot can share the first missile's target through the engine's timed custom data.
			key = "burstTarget_" + missile.getWeapon().getId() + "_" + missile.getWeapon().getSlot().getId();
			custom = CombatEngine.getInstance().getCustomDataWithTimeout();
			// A stored burst target is used only when the ship has no target of its own and
			// nearest-retargeting is off.
			if (custom.contains(key) && sourceTarget == null && !retargetNearest) {
				Object stored = custom.getItem(key);
				if (stored instanceof CombatEntity) {
					sourceTarget = (CombatEntity) stored;
				}
			}
		}
		// Point-defense missiles ignore both the ship's target and the burst target and always
		// search below, including missiles among the candidates.
		if (!isPd) target = sourceTarget;
		
		// Strike weapons look for ships first and fall back to fighters; other weapons search
		// fighters and ships together. The search is centred on targetPoint, or on the missile
		// when there is no aim point.
		if (target == null) {
			boolean strike = missile.getWeapon() != null &&
					missile.getWeapon().hasAIHint(WeaponAPI.AIHints.STRIKE);
			if (targetPoint != null) {
				if (isPd) {
					target = AIUtils.findTargetAt(targetPoint, missile.getOwner(),
							CollisionClass.MISSILE_FF, CollisionClass.MISSILE_NO_FF,
							CollisionClass.FIGHTER, CollisionClass.SHIP);
				} else { 
					if (strike) {
						target = AIUtils.findTargetAt(targetPoint, missile.getOwner(), CollisionClass.SHIP);
						if (target == null) target = AIUtils.findTargetAt(targetPoint, missile.getOwner(), CollisionClass.FIGHTER);
					} else {
						target = AIUtils.findTargetAt(targetPoint, missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
					}
				}
			} else {
				if (strike) {
					target = AIUtils.findTargetAt(missile.getLocation(), missile.getOwner(), CollisionClass.SHIP);
					if (target == null) target = AIUtils.findTargetAt(missile.getLocation(), missile.getOwner(), CollisionClass.FIGHTER);
				} else {
					target = AIUtils.findTargetAt(missile.getLocation(), missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
				}
			}
		}
		
		// custom and key are non-null here because they were set in the same weapon-non-null
		// branch above.
		if (missile.getWeapon() != null && target != null &&
				missile.getWeapon().getSpec().getBurstSize() > 1) {
			custom.add(key, target, 1f, 1f);
		}
		
		// Must run after target is chosen, because a target already inside coasting range zeroes
		// the offset.
		updateCourseOffset();
	}
	
	public boolean isRetargetNearest() {
		return retargetNearest;
	}

	public void setRetargetNearest(boolean retargetNearest) {
		this.retargetNearest = retargetNearest;
	}

	public float getZeroOffsetRange() {
		return zeroOffsetRange;
	}

	public void setZeroOffsetRange(float zeroOffsetRange) {
		this.zeroOffsetRange = zeroOffsetRange;
	}

	public boolean isDirectAim() {
		return directAim;
	}

	public void setDirectAim(boolean directAim) {
		this.directAim = directAim;
	}
	
	public boolean isUseMineSteering() {
		return useMineSteering;
	}

	public void setUseMineSteering(boolean useMineSteering) {
		this.useMineSteering = useMineSteering;
	}
	
	/**
	 * Rolls a fresh offset between 15 and 30 before scaling, then zeroes it for direct aim, for a
	 * DIRECT_AIM weapon, or for a target that is close. Example: max speed 400 and acceleration
	 * 200 give 400*400/200/2 = 400, plus 300 = 700. A target 500 away with radius 50 measures 550,
	 * which is below 700, so the offset is 0.
	 */
	private void updateCourseOffset() {
		float maxCourseOffset = 15f;
		pursueCourseOffset = maxCourseOffset + maxCourseOffset * (float) Math.random();
		pursueCourseOffset *= Utils.getOffsetScale();
		if (directAim) {
			pursueCourseOffset = 0;
			return;
		}
		
		if (missile.getWeapon() != null && missile.getWeapon().hasAIHint(WeaponAPI.AIHints.DIRECT_AIM)) {
			pursueCourseOffset = 0;
			return;
		}
		
		if (target != null) {
			// Acceleration is floored at 10 so the v squared over a range stays finite.
			float accel = Math.max(10, missile.getAcceleration());
			float maxSpeed = missile.getMaxSpeed();
			float straightCoastRange = maxSpeed * maxSpeed / accel / 2f;
			straightCoastRange += zeroOffsetRange;
			
			float dist = Utils.getDistance(target.getLocation(), missile.getLocation()) + target.getCollisionRadius();
			if (dist < straightCoastRange) {
				pursueCourseOffset = 0;
			}
		}
	}
	
	public void advance(float dt) {
		// A fizzling missile does no guidance; a mine-steered one keeps spinning right.
		if (missile.isFizzling()) {
			if (useMineSteering) {
				missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
			}
			return;
		}
		
		pcoTracker.advance(dt);
		if (pcoTracker.intervalElapsed()) {
			updateCourseOffset();
		}
		
		if (currTask == null) {
			currTask = MissileTask.ACQUIRE_TARGET_AND_PREPARE;
		}
		
		if (currTask == MissileTask.INITIAL_STAGE) {
			initialStage();
		} else if (currTask == MissileTask.ACQUIRE_TARGET_AND_PREPARE) {
			acquireAndPrepare();
		} else if (currTask == MissileTask.SEEK_TARGET) {
			retargetInterval.advance(dt);
			seekTarget();
		} else if (currTask == MissileTask.NO_VALID_TARGETS) {
			// Roughly one call in 62 retries acquisition. Meanwhile the missile keeps flying
			// straight, or spinning if it is a mine.
			if ((float) Math.random() < 0.016f) {
				currTask = MissileTask.ACQUIRE_TARGET_AND_PREPARE;
			}
			if (useMineSteering) {
				missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
			} else {
				missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			}
		}
		
		timeSpent += dt;
		if (timeSpent >= timeAlotted && currTask == MissileTask.INITIAL_STAGE) {
			currTask = MissileTask.ACQUIRE_TARGET_AND_PREPARE;
		}
		
		// Catches a target lost during this frame's seek, so the next frame starts a new search.
		if (!isTargetValid() && currTask == MissileTask.SEEK_TARGET) {
			currTask = MissileTask.ACQUIRE_TARGET_AND_PREPARE;
		}
	}
	
	private void seekTarget() {
		if (!isTargetValid()) {
			currTask = MissileTask.ACQUIRE_TARGET_AND_PREPARE;
			return;
		}
		
		// A phased ship stays a valid target, but the missile only accelerates straight ahead and
		// does not steer at it.
		if (target instanceof Ship && ((Ship) target).isPhased()) {
			missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			return;
		}
		
		// Clearing targetPoint makes the search centre on the missile, so it picks whatever is
		// nearest now. The task is forced back to SEEK_TARGET even if nothing was found; the
		// validity check at the end of advance then sends it back to acquisition.
		if (retargetNearest && retargetInterval.intervalElapsed()) {
			target = null;
			targetPoint = null;
			acquireAndPrepare();
			currTask = MissileTask.SEEK_TARGET;
			return;
		}
		
		Vector2f interceptPoint = new Vector2f(target.getLocation());
		
		if (!useMineSteering) {
			// Guidance is capped at 1. The second argument then runs from 1.5 at zero guidance to
			// 1.0 at full guidance. Example: guidance 0.5 passes 1.25 and, with an override, 0.875
			// times the override speed.
			float guidance = Math.min(1, missile.getGuidanceBonus());
			if (projSpeedOverride > 0) {
				interceptPoint = AIUtils.getInterceptPoint(missile,
						1.5f - guidance * 0.5f, 
						target, 
						projSpeedOverride * (0.75f + 0.25f * guidance));
			} else {
				interceptPoint = AIUtils.getInterceptPoint(missile,
						1.5f - guidance * 0.5f,
						target, 
						missile.getMaxSpeed() * 0.5f * guidance);
			}
		}
		
		// Mine steering skips lead, so interceptPoint is the target's current position. The
		// missile spins right and also turns toward it.
		if (useMineSteering) {
			missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
			if (interceptPoint != null) {
				float facingInterceptAngle = 
						Utils.getAngleTo(missile.getLocation(), interceptPoint);
				AIUtils.turnMissile(missile, facingInterceptAngle, 1000f);
			}
			return;
		}
		
		if (missile.getWeapon() != null && missile.getWeapon().hasAIHint(WeaponAPI.AIHints.MISSILE_SPREAD)) {
			// angle points sideways to the line between target and missile, and dest lies that far
			// off the intercept point. The target's extent toward dest is cut to two thirds and
			// scaled by spreadOffsetMult to shift the aim point sideways. Example: extent 150
			// becomes 100, and a mult of -0.5 shifts the aim 50 units to the opposite side.
			float angle = Misc.getAngleInDegrees(target.getLocation(), missile.getLocation()) + 90;
			Vector2f dir = Misc.getUnitVectorAtDegreeAngle(angle);
			dir.scale(target.getCollisionRadius() + 1000f);
			Vector2f dest = Vector2f.add(dir, interceptPoint, dir);
			float extent = AIUtils.getCollisionExtent(dest, target, false);
			extent *= 0.67f;
			if (!pickedSpreadOffset) {
				pickedSpreadOffset = true;
				spreadOffsetMult = (float) Math.random() - 0.5f;
				spreadOffsetMult *= 2;
			}
			
			Vector2f offsetDir = Misc.getUnitVectorAtDegreeAngle(angle);
			offsetDir.scale(spreadOffsetMult * extent);
			interceptPoint = Vector2f.add(interceptPoint, offsetDir, interceptPoint);
		}
		
		
		Vector2f zero = new Vector2f();
		
		// Angle between facing and velocity direction; large values mean the missile is drifting
		// sideways and should brake.
		float velocityAngle = Utils.getAngleDiffTo(missile.getFacing(), zero, missile.getVelocity());
		
		
		float dist = Utils.getDistance(target.getLocation(), missile.getLocation());
		
		float accel = Math.max(10, missile.getAcceleration());
		float maxSpeed = missile.getMaxSpeed();
		// A positive closing bonus raises the effective speed, which widens both ranges below
		// while the gap is shrinking.
		float closingBonus = AIUtils.getClosingBonus(target, missile.getLocation(), new Vector2f());
		if (closingBonus > 0) {
			maxSpeed += closingBonus;
		}
		
		float straightCoastRange = maxSpeed * maxSpeed / accel / 2f;
		straightCoastRange += zeroOffsetRange;
		
		// brakeRange is 2v squared over a, four times the v squared over a part of
		// straightCoastRange, and gives the outer end of the offset ramp.
		float brakeRange = maxSpeed * maxSpeed / accel * 2f;
		brakeRange += zeroOffsetRange;
		
		float targetAngle = Utils.getAngleTo(missile.getLocation(), interceptPoint);
		float flightTime = dist / missile.getMaxSpeed();
		if (Utils.getAbsAngleDiff(targetAngle, missile.getFacing()) > missile.getMaxTurnRate() * flightTime) {
			// can't turn fast enough to make use of a course offset, so aim straight at the intercept point
		} else {
			// The offset applies only beyond coast range plus target radius and ramps up toward
			// brake range. Example: coast 700 and brake 1900 (v 400, a 200) at distance 1300 give
			// mult (1300-700)/1200 = 0.5, so half the offset is used.
			if (dist > straightCoastRange + target.getCollisionRadius()) {
				float mult = 1;
				if (brakeRange > straightCoastRange) {
					mult = Math.min(1, (dist - straightCoastRange) / (brakeRange - straightCoastRange));
				}
				
				targetAngle += pursueCourseOffset * mult;
			}
		}
		// Direct aim discards lead, spread and offset and points at the target's current position.
		if (directAim) {
			targetAngle = Utils.getAngleTo(missile.getLocation(), target.getLocation());
		}
		AIUtils.steerMissile(missile, 0, targetAngle, 0);
		
		if (missile.getSpec().isAlwaysAccelerate()) {
			missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			return;
		}
		
		boolean accelerated = false;
		boolean decelerated = false;
		// Far out, up to 30 degrees of drift is tolerated and braking starts only past 90 degrees.
		// Close in, the limits tighten to 5 and 20 degrees so drift is cancelled before impact.
		if (dist > straightCoastRange) {
			if (velocityAngle > 90f) {
				decelerated = true;
				missile.giveCommand(Ship.ShipCommand.DECELERATE);
			} else if (velocityAngle > 30f) {
				accelerated = true;
				missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			} else if (missile.getVelocity().length() < missile.getMaxSpeed()) {
				accelerated = true;
				missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			}
		} else {
			if (velocityAngle > 20f) {
				decelerated = true;
				missile.giveCommand(Ship.ShipCommand.DECELERATE);
			} else if (velocityAngle > 5f) {
				accelerated = true;
				missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			} else if (missile.getVelocity().length() < missile.getMaxSpeed()) {
				accelerated = true;
				missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			}
		}
		// Every path but a braking one ends with an ACCELERATE command, so a missile never gets
		// DECELERATE and ACCELERATE in the same frame.
		if (!accelerated && !decelerated) {
			missile.giveCommand(Ship.ShipCommand.ACCELERATE);
		}
	}
	
	public void setProjSpeedOverride(float projSpeedOverride) {
		this.projSpeedOverride = projSpeedOverride;
	}

	/**
	 * Repeats the constructor's search, without the ship-target or burst lookups, whenever the
	 * current target is no longer valid.
	 */
	private void acquireAndPrepare() {
		if (!isTargetValid()) {
			boolean strike = missile.getWeapon() != null &&
					missile.getWeapon().hasAIHint(WeaponAPI.AIHints.STRIKE);
			
			if (targetPoint != null) {
				if (isPd) {
					target = AIUtils.findTargetAt(targetPoint, missile.getOwner(),
							CollisionClass.MISSILE_FF, CollisionClass.MISSILE_NO_FF,
							CollisionClass.FIGHTER, CollisionClass.SHIP);
				} else { 
					if (strike) {
						target = AIUtils.findTargetAt(targetPoint, missile.getOwner(), CollisionClass.SHIP);
						if (target == null) target = AIUtils.findTargetAt(targetPoint, missile.getOwner(), CollisionClass.FIGHTER);
					} else {
						target = AIUtils.findTargetAt(targetPoint, missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
					}
				}
			} else {
				if (strike) {
					target = AIUtils.findTargetAt(missile.getLocation(), missile.getOwner(), CollisionClass.SHIP);
					if (target == null) target = AIUtils.findTargetAt(missile.getLocation(), missile.getOwner(), CollisionClass.FIGHTER);
				} else {
					target = AIUtils.findTargetAt(missile.getLocation(), missile.getOwner(), CollisionClass.FIGHTER, CollisionClass.SHIP);
				}
			}
		
		}
		// With nothing to chase, the missile flies straight and waits in NO_VALID_TARGETS.
		if (!isTargetValid()) {
			missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			currTask = MissileTask.NO_VALID_TARGETS;
			return;
		}
		
		if (useMineSteering) {
			missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
			currTask = MissileTask.SEEK_TARGET;
			return;
		}
		
		Vector2f interceptPoint = new Vector2f(target.getLocation());
		
		float side = Utils.getTurnSide(missile.getFacing(), missile.getLocation(), interceptPoint);
		float facingInterceptAngle = Utils.getAngleDiffTo(missile.getFacing(), missile.getLocation(), interceptPoint);

		// Turning stops inside 5 degrees and the task switches inside 10. Between those two
		// values, seekTarget takes over without an extra turn here.
		if (facingInterceptAngle > 5) {
			if (side < 0) {
				missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
			} else if (side > 0) {
				missile.giveCommand(Ship.ShipCommand.TURN_LEFT);
			}
		}
		if (missile.getSpec().isAlwaysAccelerate()) {
			missile.giveCommand(Ship.ShipCommand.ACCELERATE);
		}
		
		if (facingInterceptAngle < 10) {
			currTask = MissileTask.SEEK_TARGET;
		}
	}
	
	private void initialStage() {
		if (useMineSteering) {
			currTask = MissileTask.ACQUIRE_TARGET_AND_PREPARE;
			return;
		}
		
		// Turns toward the set launchAngle until within 5 degrees, then controls speed with the
		// same drift thresholds seekTarget uses close in.
		float side = Utils.getSignedAngleDiff(missile.getFacing(), launchAngle);
		
		if (Utils.getAbsAngleDiff(missile.getFacing(), launchAngle) > 5) {
			if (side < 0) {
				missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
			} else if (side > 0) {
				missile.giveCommand(Ship.ShipCommand.TURN_LEFT);
			}
		} else if (missile.getVelocity().length() < missile.getMaxSpeed()) {
			missile.giveCommand(Ship.ShipCommand.ACCELERATE);
		} else {
			float velocityAngle = Utils.getAngleDiffTo(missile.getFacing(), new Vector2f(), missile.getVelocity());
			if (velocityAngle > 20f) {
				missile.giveCommand(Ship.ShipCommand.DECELERATE);
			} else if (velocityAngle > 5f) {
				missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			} else if (missile.getVelocity().length() < missile.getMaxSpeed()) {
				missile.giveCommand(Ship.ShipCommand.ACCELERATE);
			}
		}
	}
	
	public void setTargetPoint(Vector2f targetPoint) {
		this.targetPoint = targetPoint;
	}
	
	public void setTarget(CombatEntityAPI target) {
		this.target = (CombatEntity) target;
	}
	
	public void setLaunchAngle(float launchAngle) {
		this.launchAngle = launchAngle;
	}
	
	/**
	 * A target is valid only if it is non-null, not a hulked ship, not removed from the engine and
	 * owned by another side.
	 */
	private boolean isTargetValid() {
		if (target == null) return false;
		if (target != null && target instanceof Ship) {
			if (((Ship) target).isHulk()) {
				return false;
			}
		}
		if (target != null && !target.wasRemoved() && target.getOwner() != missile.getOwner()) {
			return true;
		}
		return false;
	}
	
	public void render() {}

	/**
	 * Returns null rather than a stale target, so callers never see a dead or friendly entity.
	 */
	public CombatEntityAPI getTarget() {
		if (isTargetValid()) {
			return target;
		}
		return null;
	}
}
