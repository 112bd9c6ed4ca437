/*
 * Decides, for a ship with a phase cloak or a phase-type system, when to enter or leave phase, and
 * acts only through toggleCloak, which sends one command that flips the current state. Each
 * advance call runs a chain of early returns. Cloak state and flags are checked first, then a
 * throttled interval. Travel and retreat handling comes next, then flux dumping for ships on an
 * attack run. Last come the threat, flank and attack-run checks, feeding PhaseFluxController and
 * the shared ShipwideAIFlags, before ordered enter and leave rules. Timers kept between calls pace
 * these decisions, and all toggles share a half-second lockout.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.PhaseCloakStats;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver.ManeuverAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.StrafeTargetManeuverV2;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.combat.systems.PhaseCloakSystem;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.combat.tasks.FleetOrders;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class PhaseBrawlerAI implements ShipAI {

	private Ship ownShip;
	private final ShipwideAIFlags aiFlags;
	private PhaseFluxController phaseFlux;
	private ManeuverAI maneuverAI;
	/**
	 * The decision logic below the interval check in advance runs only on calls where this tracker
	 * reports an elapsed interval, not every frame.
	 */
	private IntervalTracker intervalTracker = new IntervalTracker(.1f, .2f);
	/**
	 * Chooses in toggleCloak between driving the phase cloak with TOGGLE_SHIELD and the ship
	 * system with USE_SYSTEM.
	 */
	private boolean usePhaseCloak;
	/**
	 * Taken from the phase cloak if present, else from the ship system. The cast throws
	 * ClassCastException if the chosen system is not a PhaseCloakSystem.
	 */
	private PhaseCloakSystem phaseCloak;
	private boolean isPhaseBrawler = false;
	
	private float cloakTimer = 2f;
	/**
	 * Seconds phased without a break, zeroed on any unphased call. After 3 seconds it widens the
	 * rear arcs used for angled and high.
	 */
	private float phasedTime = 0f;
	private float phasedTimeThreshold = .01f;
	/**
	 * Starts above the 0.5 second lockout in toggleCloak, so the first toggle request is not
	 * blocked.
	 */
	private float toggleTimer = 1f;
	
	/**
	 * Starts far above any idleThreshold, so the leave-after-idling rule is not held back at the
	 * start. Once that rule fires, it restarts between 0 and 1.
	 */
	private float idleTime = 100f;
	private float idleThreshold = 10f + (float) Math.random() * 10f;
	
	/**
	 * Latch with hysteresis. Set when flux runs low, cleared only once available flux reaches
	 * twice the per-use cost plus four times the half-second upkeep.
	 */
	private boolean fluxLow = false;
	
	public PhaseBrawlerAI(Ship ship,
						  ShipwideAIFlags aiFlags,
						  ManeuverAI maneuverAI,
						  boolean usePhaseCloak) {
		ownShip = ship;
		this.aiFlags = aiFlags;
		this.usePhaseCloak = usePhaseCloak;
		// One controller per AI. It is updated every interval in advance and queried for
		// readiness, peak damage, hull damage and time left.
		phaseFlux = new PhaseFluxController(ship, aiFlags, 5000f);
		this.maneuverAI = maneuverAI;
		
		if (ship.getPhaseCloak() != null) {
			phaseCloak = (PhaseCloakSystem) ship.getPhaseCloak();
		} else {
			phaseCloak = (PhaseCloakSystem) ship.getSystem();
		}
		
		
		// Marks the ship as a phase brawler when any installed hull mod carries the phase_brawler
		// tag.
		isPhaseBrawler = false;
		if (ship.getVariant() != null) {
			for (String id : ship.getVariant().getHullMods()) {
				if (Global.getSettings().getHullModSpec(id).hasTag("phase_brawler")) {
					isPhaseBrawler = true;
					break;
				}
			}
		}
	}
	
	/**
	 * This AI never asks the ship to retreat.
	 */
	public boolean canRetreat() {
		return false;
	}
	
	@Override
	public void advance(float amount, 
						ThreatEvaluator threatTracker,
						Vector2f moveTarget,
						Vector2f facingTarget,
						Ship target) {
		
		// With defenses disabled nothing is decided, and none of the timers advance for this call.
		if (ownShip.isDefenseDisabled()) return;
		
		// Both timers advance before any early return, so they track elapsed time even on calls
		// that return early.
		toggleTimer += amount;

		idleTime += amount;

		// IN and ACTIVE count as phased. While the cloak is fading OUT the method returns at once,
		// so no new toggle lands mid-exit.
		ShipSystemAPI.SystemState state = phaseCloak.getChargeTracker().getState();
		boolean phased = state == ShipSystemAPI.SystemState.IN || 
				 state == ShipSystemAPI.SystemState.ACTIVE;
		if (state == ShipSystemAPI.SystemState.OUT) return;
		// STAY_PHASED, set by the flux-dumping branch below for 0.25, holds the ship in phase
		// without further checks.
		if (phased && ownShip.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.STAY_PHASED)) return;
		
		if (phased) {
			maneuverAI.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT);
		}
		
		cloakTimer += amount;
		
		if (phased) {
			phasedTime += amount;
		} else {
			// Resetting to 0.01 means the ship spends at least that long phased before the later
			// checks run on a new phase.
			phasedTimeThreshold = .01f;
			phasedTime = 0f;
		}
		
		if (phased && phasedTime < phasedTimeThreshold) return;
		
		// When flux must not be used, a phased ship drops out of phase. An unphased ship just
		// carries on.
		if (aiFlags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_USE_FLUX)) {
			if (phased) {
				requestCloakToggle();
				return;
			}
		}
		
		intervalTracker.advance(amount);
		
		if (!intervalTracker.intervalElapsed()) return;
		
		Vector2f orderTargetLoc = null;
		
		// An order target location is kept only when the fleet member is carrying out a combat
		// task that has a target.
		CombatFleetManager fleetManager = CombatEngine.getInstance().getFleetManager(ownShip.getOriginalOwner());
		if (fleetManager != null) {
			FleetOrders orders = fleetManager.getTaskManager(ownShip.isAlly())
					.getOrdersForFleetMember(fleetManager.getDeployedFleetMember(ownShip));
			if (orders.getOrderType() == FleetOrders.OrderType.CARRY_OUT_COMBAT_TASK &&
					orders.getCurrentTask() != null &&
					orders.getCurrentTask().getTarget() != null) {
				orderTargetLoc = orders.getCurrentTask().getTarget().getLocation();
			}
		}
		
		float orderDist = 0f;
		if (orderTargetLoc != null) {
			orderDist = Utils.distance(ownShip.getLocation(), orderTargetLoc);
		}

        boolean inEngagement = false;
		if (ownShip.getAI() instanceof BasicShipAI) {
			inEngagement = ((BasicShipAI) ownShip.getAI()).isEngaged();
		}

		// True in two cases, each requiring the ship to be unengaged with no threat value or while
		// under attack. In the first, the ship is over 1000 units from its order target. In the
		// second, it has no target and is either phased or moving faster than half its max speed.
		boolean farFromAnythingAndUnderStraightMovement =
						(!inEngagement &&
						orderDist > 1000 &&
						(threatTracker.getThreatValue() <= 0f || threatTracker.isUnderAttack())) ||
						(target == null &&
						!inEngagement &&
						(ownShip.isPhased() || ownShip.getVelocity().length() > ownShip.getMaxSpeed() * .5f) &&
						 (threatTracker.getThreatValue() <= 0f || threatTracker.isUnderAttack()));
		
		// While travelling or retreating, phase in once hard flux is fully cleared. Drop out when
		// hard flux is above 25% and there is neither a move nor a facing target. Otherwise stay
		// phased while travelling. A retreating ship that is not travelling falls through to the
		// full logic.
		if (farFromAnythingAndUnderStraightMovement || ownShip.isRetreating()) {
			boolean clearedHardFlux = ownShip.getHardFluxLevel() <= 0f;
			boolean lowHardFlux = ownShip.getHardFluxLevel() <= .25f;
			
			if (!phased && clearedHardFlux) {
				requestCloakToggle();
				return;
			}

			if (phased && !lowHardFlux && farFromAnythingAndUnderStraightMovement &&
					moveTarget == null && facingTarget == null) {
				requestCloakToggle();
				return;
			}
			
			
			if (phased && farFromAnythingAndUnderStraightMovement) {
				return;
			}
		}
		
		
		boolean ourNonCombat = ownShip.isNonCombat(true);
		boolean targetNonCombat = target != null && target.getVariant().isNonCombat();
		
		// The strafe maneuver is updated on every interval, whatever is decided afterwards.
		StrafeTargetManeuverV2.strafeTarget(ownShip, target, ourNonCombat, targetNonCombat);
		
		
		// Flux dumping applies to phase brawlers, to non-frigates whose target is at least their
		// hull size, and to every cruiser and capital.
		boolean phaseAttackRun = isPhaseBrawler;
		if (!ownShip.isFrigate() && target != null && 
				target.getHullSize().ordinal() >= ownShip.getHullSize().ordinal()) {
			phaseAttackRun = true;
		}
		if (ownShip.isCruiser() || ownShip.isCapital()) {
			phaseAttackRun = true;
		}
		
		if (phaseAttackRun) {
			float totalWeight = 0f; 
			float readyWeight = 0f;
			float possibleBurstDamage = 0f;
			boolean usingOtherWeapons = false;
			
			// Weapon weights are 1 for small, 4 for medium and 8 for large. For example, one
			// reloading large weapon and two idle small ones give 8/10 = 0.8 of the weight ready,
			// which is above dumpFrac.
			for (WeaponAPI weapon : ownShip.getAllWeapons()) {
				if (weapon.isDecorative()) continue;

                float weight = 1f;
                if (weapon.getSize() == WeaponAPI.WeaponSize.SMALL) weight = 1f;
                if (weapon.getSize() == WeaponAPI.WeaponSize.MEDIUM) weight = 4f;
                if (weapon.getSize() == WeaponAPI.WeaponSize.LARGE) weight = 8f;

                totalWeight += weight;

				// weapon is cooling down or reloading ammo
				boolean ready = weapon.getCooldownRemaining() >= .7f;
				if (weapon.getAmmoPerSecond() > .1f) {
					ready = ready || weapon.getAmmo() < weapon.getMaxAmmo();
				}
				boolean using = weight > 0 &&
			(weapon.isInBurst() || weapon.isFiring() && weapon.getCooldownRemaining() <= 0f);
				// Point-defense weapons never count as the ship actively firing.
				usingOtherWeapons = usingOtherWeapons || (using && !weapon.hasAIHint(WeaponAPI.AIHints.PD));
				if (ready) {
					readyWeight += weight;
				}
				// Burst damage times flux per damage gives a flux figure, compared with the free
				// flux margin in the phased branch below.
				possibleBurstDamage += weapon.getDerivedStats().getBurstDamage() * weapon.getDerivedStats().getFluxPerDam();
			}
			// A ship with no non-decorative weapons gets a weightFraction of 0 instead of a
			// division by zero.
			if (totalWeight < 1) totalWeight = 1;
			float weightFraction = readyWeight / totalWeight;
			
			float dumpFrac = .49f;
			
			float hardFlux = ownShip.getHardFluxLevel();
			// softFlux is a fraction of max flux, while margin is absolute spare flux.
			float softFlux = ownShip.getFluxLevel() - hardFlux;
			float margin = ownShip.getMaxFlux() - ownShip.getCurrFlux();
			// With the cloak off cooldown, phase in to dump flux in three cases. One is total flux
			// of at least 95% with over 10% soft. Another is at least 85% with over 10% soft while
			// no non-PD weapon fires. The third is more than 49% of weapon weight reloading while
			// none fires. The flags set here make the STAY_PHASED check hold phase on the next
			// calls.
			if (!phased && phaseCloak.getCooldownRemaining() <= 0) {
				if (ownShip.getFluxLevel() >= .95f && softFlux > .1f ||
						ownShip.getFluxLevel() >= .85f && softFlux > .1f && !usingOtherWeapons) {
					ownShip.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.STAY_PHASED, .25f);
					ownShip.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_BRAWLER_DUMPING_FLUX, .5f);
					requestCloakToggle();
					return;
				} else if (!usingOtherWeapons && weightFraction > dumpFrac) {
					ownShip.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.STAY_PHASED, .25f);
					ownShip.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_BRAWLER_DUMPING_FLUX, .5f);
					requestCloakToggle();
					return;
				}
			} else if (phased) {
				// Since && binds tighter than ||, there are two ways to stay phased and refresh
				// the flags. One is dumping with over 3% soft flux and a margin under 1.25 times
				// the burst flux. The other is any weapon still reloading, hard flux under 80% and
				// soft flux over 3%.
				if (ownShip.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_BRAWLER_DUMPING_FLUX) && softFlux > .03f &&
						margin < possibleBurstDamage * 1.25f ||
						weightFraction > 0 &&
						ownShip.getHardFluxLevel() < .8f && softFlux > .03f) {
					ownShip.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.STAY_PHASED, .25f);
					ownShip.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_BRAWLER_DUMPING_FLUX, .5f);
					return;
				}
			}
		}
		
		
		
		
		phaseFlux.setSystemOn(phaseCloak.isOn());
		phaseFlux.setEnabled(true);
		// The controller must get the cloak state and use time before readiness, peak damage and
		// time left are read below.
		phaseFlux.setTimeToUse(phaseCloak.getCooldown() + 1f);
		
		// True only for a target that is overloaded with more than 3 seconds left, or venting with
		// more than 4 seconds left.
		boolean targetOverloadingSoon = target != null && target.getFluxTracker().isOverloadedOrVenting() && (
				target.getFluxTracker().getOverloadTimeRemaining() > 3f ||
				target.getFluxTracker().getTimeToVent() > 4f);
		
		boolean checkPhase = phaseFlux.isReady();
		boolean attack = phaseFlux.isReady();
		
		boolean flanking = false;

		float threat = phaseFlux.getPeakDamage();
		float damageTaken = phaseFlux.getHullDamage();
		float armor = ownShip.getArmorGrid().getArmorRating();
		
		if (threatTracker.getPrimaryThreat() != null) {
			float angle = Utils.angleBetween(ownShip.getLocation(),
					threatTracker.getPrimaryThreat().getTarget().getLocation());
			// With a primary threat, armor is the rating evaluated over a 90 degree arc toward
			// that threat, not the whole-ship rating.
			armor = ownShip.getArmorEvaluator().evaluate(angle, 90f);
		}
		
		// Unphased, with the controller's time left beyond the cloak cooldown plus 0.2, the attack
		// trigger and both damage figures are dropped for this call.
		if (phaseFlux.getTimeLeft() > phaseCloak.getCooldownRemaining() + .2f && !ownShip.isPhased()) {
			attack = false;
			threat = 0f;
			damageTaken = 0f;
		}
		
		float dist = target == null ? Float.MAX_VALUE : Utils.distance(ownShip.getLocation(), target.getLocation());
		// Only the target radius is scaled. For example, own radius 100 and target radius 200 give
		// 100 + 150 = 250.
		float targetR = ownShip.getCollisionRadius() + (target == null ? 0 : target.getCollisionRadius()) * .75f;
		boolean tooFar = dist - targetR > maneuverAI.getAttackAI().getAttackRange() * 1.2f;
		
		boolean angled = false;
		boolean high = false;
		if (target != null) {
			float importantFacing = 90f;
			float maxFacing = 90f;
			
			// Against a front shield, the arcs shrink as the shield widens, and both are clamped
			// to 25..120. A 180 degree shield gives important 140 and max 210, both clamped to
			// 120. A 300 degree shield gives important 20, raised to 25, and max 90.
			if (target.getShield() != null && target.getShield().isFront()) {
				importantFacing = 360f - Math.min(360f, 
									target.getShield().getArc() + 40f);
				if (importantFacing < 25f) importantFacing = 25f;
				if (importantFacing > 120f) importantFacing = 120f;
				maxFacing = Math.min(360f, 360f - target.getShield().getArc() + 30f);
				if (maxFacing < 25f) maxFacing = 25f;
				if (maxFacing > 120f) maxFacing = 120f;
			}
			
			// Each second phased beyond 3 adds 15 degrees. At 7 seconds both arcs grow by 60,
			// capped at 300.
			float arc = Math.max(0f, phasedTime - 3f) * 15f;
			
			importantFacing += arc;
			maxFacing += arc;
			importantFacing = Math.min(importantFacing, 300f);
			maxFacing = Math.min(maxFacing, 300f);
			// Against frigates and fighters, almost any position counts. An important arc of 270
			// needs only 45 degrees off the target's facing, and a max arc of 235 about 62.5.
			if (target.isFrigate() || target.isFighter()) {
				importantFacing = Math.max(importantFacing, 270f);
				maxFacing = Math.max(maxFacing, 235f);
			}
			
			float towards = Utils.angleBetween(target.getLocation(), ownShip.getLocation());
			// angled when the bearing from the target to this ship is at least 180 minus half the
			// arc from the target's facing. The default 90 needs at least 135, within 45 degrees
			// of directly behind.
			angled = Utils.angleDiff(towards, target.getFacing()) >= 180f - importantFacing / 2f;
			high = Utils.angleDiff(towards, target.getFacing()) >= 180f - maxFacing / 2f;
		}

		// Precedence makes this threat > 3x armor OR the hull-damage test, and only the
		// hull-damage test is waived while in a high spot with hull at or above 25%.
		boolean flanked = threat > armor * 3f ||
						((damageTaken > this.ownShip.getHitpoints() * .2f &&
						 this.ownShip.getHullLevel() < .75f) ||
						 damageTaken > this.ownShip.getHitpoints() * .33f)
						 && !(high && !(this.ownShip.getHullLevel() < .25f));
				
		float armored = armor * .5f;
		
		// After 3 seconds phased in range with the controller not ready, flanked is cleared in
		// three cases. One is when no second ship t2 is found near the target. Another is when t2
		// may hold the target's attention, being its target or within 30 degrees of its facing and
		// inside both threat ranges (1000 by default). The third is when current CR is above
		// deployment CR.
		if (target != null && !tooFar &&
				phasedTime > 3f &&
				ownShip.isPhased() && !checkPhase) {
			Ship t2 = AIUtils.findTarget(target, target.getLocation(), 3000f + target.getCollisionRadius(), ownShip, false);
			

			ThreatEvaluator.Threat t1Threat = threatTracker.getThreat(target);
			if (t1Threat == null) t1Threat = threatTracker.getFallbackThreat(target);
			ThreatEvaluator.Threat t2Threat = threatTracker.getThreat(t2);
			if (t2Threat == null && t2 != null) t2Threat = threatTracker.getFallbackThreat(t2);
			float range = 1000f;
			if (t2Threat != null) range = t2Threat.getRange();
			float range1 = 1000f;
			if (t1Threat != null) range1 = t1Threat.getRange();
			
			
			
			float distM = 1E7f;
			if (t2 != null) {
				distM = Utils.distance(t2.getLocation(), target.getLocation()) - 
						t2.getCollisionRadius() - target.getCollisionRadius();
			}
			
			boolean canHaveAggro = t2 != null && AIUtils.getTarget(target) == t2;
			canHaveAggro |= t2 != null && Utils.isWithinArc(target.getFacing(), 30f, 
							target.getLocation(), t2.getLocation());

			
			canHaveAggro = canHaveAggro && distM < range && distM < range1;
			if (t2 == null || canHaveAggro || ownShip.getCRAtDeployment() < ownShip.getCurrentCR()) {
				flanked = false;
			}
		}
		if (flanked) {
			aiFlags.setFlag(ShipwideAIFlags.AIFlags.IN_CRITICAL_DPS_DANGER, .2f);
		} else {
			aiFlags.unsetFlag(ShipwideAIFlags.AIFlags.IN_CRITICAL_DPS_DANGER);
		}

		// Threat above half the armor value also triggers an attack.
		attack |= threat > armored;
		boolean existing = maneuverAI.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN);

		// An attack run continues while the ship is not yet behind the target, or is within 0.75
		// targetR of it. The cloak must also be active, the ship flanked or already on a run, and
		// the target not in a long overload.
		flanking = (!angled || dist < targetR * .75f) && phaseCloak.isActive() &&
					(flanked || existing) && !targetOverloadingSoon;
		
		
		
		
		boolean runAffordable = false;
		float chance = 0f;
		
		float speedMult = 1f;
		float defaultMin  = 0f;
		// speedMult runs linearly from 1 at zero hard flux to MIN_SPEED_MULT when hard flux
		// reaches defaultMin. Halfway there it sits midway. When the flag is off, defaultMin stays
		// 0 and speedMult stays 1.
		if (PhaseCloakStats.FLUX_LEVEL_AFFECTS_SPEED) {
			defaultMin = PhaseCloakStats.BASE_FLUX_LEVEL_FOR_MIN_SPEED;
			defaultMin = ownShip.getMutableStats().getDynamic().getMod("phase_cloak_flux_level_for_min_speed_mod").computeEffective(defaultMin);
			if (defaultMin > 0) {
				float level = ownShip.getHardFluxLevel() / defaultMin;
				speedMult =  PhaseCloakStats.MIN_SPEED_MULT + (1f - PhaseCloakStats.MIN_SPEED_MULT) * (1f - level);
			}
		}
		// Sets BACK_OFF for 2 to 4 seconds when a phased ship sits within the front 30 degrees of
		// a larger target. This needs attack, hard flux above 80% of defaultMin and no run,
		// good-spot or back-off flag already set.
		if (attack && ownShip.getHardFluxLevel() > defaultMin * .8f &&
				target != null &&
				target.getHullSize().ordinal() > ownShip.getHullSize().ordinal()) {
			if (!ownShip.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN) &&
				!ownShip.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_TIMEOUT) &&
				!ownShip.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT) &&
				!ownShip.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF) &&
				ownShip.isPhased() && target != null && Utils.isWithinArc(target.getFacing(), 30f, 
						target.getLocation(), ownShip.getLocation())) {
				ownShip.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.BACK_OFF, 2f + (float) Math.random() * 2f);
			}
		}
		
		if (target != null) {
			float fluxPerSecond = phaseCloak.getFluxPerSecond();
			// attackLoc is targetR + 50 units directly behind the target, opposite its facing.
			Vector2f attackLoc = Utils.directionVector(target.getFacing() + 180);
			attackLoc.scale(targetR + 50f);
			Vector2f.add(attackLoc, target.getLocation(), attackLoc);
			float attackDist = Utils.distance(ownShip.getLocation(), attackLoc);
			
			float closing = AIUtils.getClosingSpeed(ownShip, target);
			float cruiseAdjusted = ownShip.getMaxSpeedWithoutBoost() + closing / ownShip.getStats().getTimeMult().getModifiedValue();
			if (PhaseCloakStats.FLUX_LEVEL_AFFECTS_SPEED && defaultMin > 0) {
				float level = ownShip.getHardFluxLevel() / defaultMin;
				speedMult =  PhaseCloakStats.MIN_SPEED_MULT + (1f - PhaseCloakStats.MIN_SPEED_MULT) * (1f - level);
				// Scales speed by (MIN + speedMult) / 2 / speedMult. This is 1 when already at
				// minimum speed and (MIN + 1) / 2 at full speed, so the trip time allows for
				// slowing as flux builds.
				cruiseAdjusted *= (PhaseCloakStats.MIN_SPEED_MULT + speedMult) / 2f / speedMult;
			}

			// also don't do it if flux is too high - unless already in a pass
			if (cruiseAdjusted > 10f &&
					(ownShip.getHardFluxLevel() < .25f ||
					 maneuverAI.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN))) {
				// estimate the flux level after a phased run to the spot behind the target
				float time = attackDist / cruiseAdjusted;
				float inCost = time * fluxPerSecond / ownShip.getMaxFlux();
				float outCost = (ownShip.getFluxTracker().getDissipationRate() - fluxPerSecond)  * time / ownShip.getMaxFlux();

				float softFlux = ownShip.getFluxLevel() - ownShip.getHardFluxLevel();
				// Dissipation during the trip is capped at the current soft-flux fraction.
				if (outCost > softFlux) outCost = softFlux;
				
				float threshold = .75f;
				float max = ownShip.getFluxLevel() + inCost - outCost;
				if (max <= threshold) {
					runAffordable = true;
					// A projected flux level of 0.3 gives chance 1 - 0.4 * 0.75 = 0.7. Chance
					// falls from 1 at 0 to 0.25 at the 0.75 limit.
					chance = 1f - max / threshold * .75f;
				}
			}
			
		}
		
		// The random roll is made only while the timeout flag is absent, and the flag is then set
		// with a duration of 1.
		if (!maneuverAI.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_TIMEOUT)) {
			if (!flanking && !angled && !existing && !flanked && !targetOverloadingSoon) {
				flanking = (float) Math.random() < chance;
			}
			maneuverAI.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_TIMEOUT, 1f);
		}
		
		// Together, the vetoes below leave flanking possible only for a frigate attacking a target
		// of at least its size with no other threat counted within dist + 1000.
		if (target != null) {
			if (target.isFighter()) flanking = false;
			if (target.getHullSize().ordinal() < ownShip.getHullSize().ordinal()) {
				flanking = false;
			}
		}
		
		if (!runAffordable) {
			flanking = false;
		}
		
		if (ownShip.getHullSize().ordinal() >= ShipAPI.HullSize.CRUISER.ordinal() ||
				(isPhaseBrawler && !ownShip.isFrigate()) ||
				(!ownShip.isFrigate() && target != null && 
					target.getHullSize().ordinal() >= ownShip.getHullSize().ordinal())) {
			flanking = false;
		}
		
		if (target != null) {
			float range = dist + 1000f;
			int num = AIUtils.countThreats(ownShip, target, range);
			if (num > 0) {
				flanking = false;
			}
			if (dist < maneuverAI.getAttackAI().getAttackRange() * .9f + targetR &&
				!flanked && angled && (
					(ownShip.isFrigate() && target.isFrigate()) ||
					target.getHullSize().ordinal() < ownShip.getHullSize().ordinal())) {
				flanking = false;
			}
		}
		
		boolean collision = false;
		if (flanking) {
			maneuverAI.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN);
		} else {
			maneuverAI.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN);
		}

		boolean close = false;
		// Weak when hitpoints fall below 150 times the ordinal of the target's hull size, or below
		// the strongest single weapon group's damage scaled by the target's hull damage
		// multiplier.
		if (target != null && target.getHitpoints() < 150f * target.getHullSize().ordinal()) {
			close = true;
		}
		
		if (target != null) {
			float fullDamage = 0;
			// Checks groups 0 to 6, counting weapons whose current aim is within 90 degrees of the
			// target. Each uses burst damage, or the larger of per-shot damage and DPS when burst
			// damage is zero.
			for (int i = 0; i < 7; i++) {
				WeaponGroup g = ownShip.getWeaponGroup(i);
				if (g == null) continue;
				float damage = 0f;
				
				for (WeaponEntity w : g.getWeapons()) {
					if (Utils.isWithinArc(w.getCurrAngle(), 90f, w.getLocation(), target.getLocation())) {
						float thisDamage = w.getDerivedStats().getBurstDamage();
						if (thisDamage <= 0) {
							thisDamage = Math.max(w.getDerivedStats().getDamagePerShot(),
									w.getDerivedStats().getDps());
						}
						damage += thisDamage;
					}
				}
				if (damage > fullDamage) {
					fullDamage = damage;
				}
			}
			close |= target != null && target.getHitpoints() < fullDamage * target.getStats().getHullDamageTakenMult().getModifiedValue();
		}
		
		boolean explodeClose = false;
		if (target != null && !target.isFighter()) {
			float pDist = Utils.distance(ownShip.getLocation(), target.getLocation());
			float minDist = ownShip.getCollisionRadius() + target.getCollisionRadius();
			// Within the ship's own radius plus the target's explosion radius plus 50, a weak
			// target forces an attack. Collision is also flagged when the collision radii overlap.
			float closeDist = ownShip.getCollisionRadius() + 
				DamagingExplosionSpec.getShipExplosionRadius(target) + 50f;
			
			boolean explodeCloseSoon = close && pDist < closeDist;
			
			attack |= explodeCloseSoon;
			collision = pDist < minDist || explodeCloseSoon;
			explodeClose = explodeCloseSoon;
			if (close && angled) {
				// The flag lasts 0.5 and carries closeDist as its value.
				aiFlags.setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_FROM_BEHIND_DIST_CRITICAL, .5f, closeDist);
			}
		}
		
		if (high && !flanked && (ownShip.getHardFluxLevel() < .75f)) {
			maneuverAI.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT);
		} else {
			maneuverAI.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT);
		}
		
		boolean lowHealth = ownShip.getHitpoints() < 150f * ownShip.getHullSize().ordinal();
		
		boolean takingLotsOfDamage = threat > armored * .25f;
		if (takingLotsOfDamage && lowHealth) {
			attack = true;
		}
		float minFluxAvailable = phaseCloak.getFluxPerSecond() * .5f;
		
		// Low when available flux would not cover one use plus half a second of upkeep, or when a
		// phased ship has less than half a second of upkeep left.
		boolean lowFlux = ownShip.getFluxAvailable() < phaseCloak.getFluxPerUse() + minFluxAvailable ||
			(phased && ownShip.getFluxAvailable() < minFluxAvailable);
		
		if (!(ownShip.getFluxAvailable() < phaseCloak.getFluxPerUse() * 2f + minFluxAvailable * 4f)) {
			fluxLow = false;
		}
		// Low flux forces a phased ship out and skips every later rule. The fluxLow latch keeps
		// skipping them while the controller is not ready and hull is not low.
		if (lowFlux || (fluxLow && !phaseFlux.isReady() && !lowHealth)) {
			if (lowFlux) {
				fluxLow = true;
			}
			if (phased) {
				toggleCloak(true);
			}
			return;
		}
		
		boolean facing = false;
		boolean collisionSoon = false;
		if (target != null) {
			Vector2f targetLoc = AIUtils.getAimPoint(ownShip, ownShip.getAimAccuracy(), target, 5000f);
			float curr = ownShip.getFacing();
			facing = Utils.isWithinArc(curr, 30f, ownShip.getLocation(), targetLoc);
		}
		
		boolean shorten = false;
		boolean shorten2 = false;
		if (target != null && tooFar) {
			float closingSpeed = AIUtils.getClosingSpeed(ownShip, target);
			float taSpeed = target.getEngineController().getCruiseSpeed();
			// Cruise speeds exclude the zero-flux boost unless boost is active, so both ships are
			// compared on the same footing.
			if (!target.isEngineBoostActive()) {
				taSpeed -= target.getStats().getZeroFluxSpeedBoost().getModifiedValue();
			}
			float ourSpeed = ownShip.getEngineController().getCruiseSpeed();
			if (!ownShip.isEngineBoostActive()) {
				ourSpeed -= ownShip.getStats().getZeroFluxSpeedBoost().getModifiedValue();
			}
			float approachSpeed = Math.max(closingSpeed, ourSpeed - taSpeed);
			// Both shorten flags need the ship too far, not closing faster than 20 and not backing
			// off. shorten needs hard flux below a quarter of defaultMin and shorten2 below half,
			// so neither is set when defaultMin is 0.
			if (closingSpeed < 20f && !ownShip.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.BACKING_OFF) &&
					approachSpeed < 20f) {
				if (ownShip.getHardFluxLevel() < defaultMin * .25f) {
					shorten = true;
				}
				if (ownShip.getHardFluxLevel() < defaultMin * .5f) {
					shorten2 = true;
				}
			}
		}
		
		if (attack) {
			cloakTimer = 0f;
		}
		
		// The rules from here are ordered and the first match wins. An unphased ship in range
		// without controller readiness waits 2 seconds after its last idle exit.
		if (!phased && !checkPhase && !tooFar && idleTime < 2f) {
			return;
		}
		
		if (!phased && attack) {
			requestCloakToggle();
			return;
		}
		
		// Does not phase while another active system is less than halfway through its charge.
		if (!phased && !attack && ownShip.getSystem() != null && ownShip.getSystem().isOn() &&
				ownShip.getSystem().getChargeTracker().getProgress() < .5f) {
			return;
		}
		
		if (!phased && takingLotsOfDamage && tooFar && speedMult > .7f) {
			requestCloakToggle();
			return;
		}
		
		if (!phased && facingTarget != null && (tooFar || lowHealth) && ownShip.getFluxLevel() < .8f) {
			requestCloakToggle();
			return;
		}
		
		if (!phased && shorten) {
			requestCloakToggle();
			return;
		}
		
		// With no target, the turned-towards condition counts as met.
		boolean turnedTowards = true;
		
		if (target != null) {
			turnedTowards = Utils.isWithinArc(ownShip.getFacing(), 60f,
													ownShip.getLocation(), target.getLocation());
		}

		// leave phase after idling near the target for a while
		if (phased && !checkPhase && !tooFar && facing && !explodeClose && idleTime > idleThreshold &&
				!collisionSoon && !flanked && !flanking && !collision) {
			idleThreshold = 2f + 6f * (float) Math.random();
			idleTime = 1f * (float) Math.random();
			requestCloakToggle();
			return;
		}
		
		if (phased && targetOverloadingSoon && !attack && !tooFar && turnedTowards) {
			requestCloakToggle();
			return;
		}
		
		// Leaves when nothing argues for staying: no attack, no heavy damage, no shorten2 and no
		// move target.
		if (phased && !attack && !takingLotsOfDamage && !shorten2 && turnedTowards && moveTarget == null) {
			requestCloakToggle();
			return;
		}
		
		if (phased && 
				phasedTime > phasedTimeThreshold
				&& target == null
				&& !attack
				&& turnedTowards) {
			requestCloakToggle();
			return;
		}
	}
	
	/**
	 * Every request passes false, matching the forced exit taken on low flux.
	 */
	private void requestCloakToggle() {
		toggleCloak(false);
	}
	/**
	 * Issues the same command whichever state the cloak is in, so it acts as a toggle. That is why
	 * requestCloakToggle() is called both to enter phase when not phased and to leave it when phased.
	 * The argument does not change what happens.
	 */
	private void toggleCloak(boolean oncoming) {
		// One lockout covers every toggle, so two toggles never land within 0.5 seconds of each
		// other.
		if (toggleTimer < .5f) return;
		toggleTimer = 0f;
		
		ShipSystemAPI.SystemState state = phaseCloak.getChargeTracker().getState();
		boolean phased = state == ShipSystemAPI.SystemState.IN || 
				 state == ShipSystemAPI.SystemState.ACTIVE;
		// When entering phase, DO_NOT_VENT is set on the maneuver AI's flags.
		if (!phased) {
			maneuverAI.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT);
		}
		
		// The charge tracker is activated directly, and the matching ship command is issued as
		// well.
		if (usePhaseCloak) {
			ownShip.getPhaseCloak().getChargeTracker().activate();
			ownShip.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.TOGGLE_SHIELD, null, false));
		} else {
			ownShip.getSystem().getChargeTracker().activate();
			ownShip.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.USE_SYSTEM, null, false));
		}
	}

	@Override
	public void reset() {
	}

	public boolean isPhaseFluxReady() {
		return this.phaseFlux.isReady();
	}
	public PhaseFluxController getPhaseFluxController() {
		return phaseFlux;
	}
	public boolean isUsePhaseCloak() {
		return usePhaseCloak;
	}
	/**
	 * Changes which command toggleCloak issues from the next toggle on. The phaseCloak field used
	 * for state checks stays as chosen in the constructor.
	 */
	public void setUsePhaseCloak(boolean usePhaseCloak) {
		this.usePhaseCloak = usePhaseCloak;
	}
}
