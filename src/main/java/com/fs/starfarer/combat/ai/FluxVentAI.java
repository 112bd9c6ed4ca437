/*
 * Decides, once per timed interval, whether a ship should vent its flux, back off, or keep
 * fighting. advance is the only entry point. It gathers weapon readiness, shield need and
 * predicted incoming fire from a PhaseFluxController. It then estimates how soon any enemy could
 * reach firing range, using tracked threats from the ThreatEvaluator and untracked ships from the
 * combat engine, and compares that safe time with the vent duration. Results are published as
 * ShipwideAIFlags for other AI parts, and venting is requested through ventFlux as a VENT_FLUX
 * ship command, while the high-flux timer carries over between calls.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver.ManeuverAI;
import com.fs.starfarer.combat.ai.ThreatEvaluator.Threat;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipDamage;
import com.fs.starfarer.combat.entities.ship.modules.ShipModule;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class FluxVentAI {
   private Ship ship;
   private ThreatEvaluator threats;
   /**
    * Gates the costly evaluation in advance; the rest of the method only runs on calls where
    * intervalElapsed reports true.
    */
   private IntervalTracker ventTimer = new IntervalTracker(0.5F, 1.0F);
   private final ShipNavigator movement;
   /**
    * Seconds spent continuously above 0.7 flux level; reset to zero on any evaluated call where
    * flux is at or below 0.7.
    */
   private float highFluxTime = 0.0F;
   /**
    * Random limit in the range 4 to 10 seconds for highFluxTime, for example a draw of 0.5 gives
    * 7; re-rolled each time flux falls to 0.7 or lower. Passing it lets the main vent ignore
    * nearly ready weapons and enables the back-off branch.
    */
   private float highFluxTimeLimit = (float)Math.random() * 6.0F + 4.0F;
   private final ManeuverAI ai;
   /**
    * Predicts danger from projectiles and missiles over a time window, which advance sets to the
    * vent duration before each update.
    */
   private PhaseFluxController ventHelper;

   public FluxVentAI(Ship ship, ThreatEvaluator threats, ShipNavigator movement, ManeuverAI ai, ShipwideAIFlags flags) {
      this.ship = ship;
      this.threats = threats;
      this.movement = movement;
      this.ai = ai;
      this.ventHelper = new PhaseFluxController(ship, flags);
      // Both kinds of incoming fire are switched on here so the danger and damage-per-second
      // figures cover projectiles as well as missiles.
      this.ventHelper.setIncludeProjectiles(true);
      this.ventHelper.setIncludeMissiles(true);
   }

   /**
    * target may be null, in which case the primary threat's ship is used if there is one. Nothing
    * happens while overloaded or venting, under DO_NOT_VENT, or with the travel drive on; the
    * high-flux timer is frozen then as well.
    */
   public void advance(float amount, Ship target) {
      if (!this.ship.getFluxTracker().isOverloadedOrVenting() && !this.ai.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT) && !this.ship.isTravelDriveOn()) {
         if (this.ship.getFluxLevel() > 0.7F) {
            this.highFluxTime += amount;
         } else {
            this.highFluxTimeLimit = (float)Math.random() * 6.0F + 4.0F;
            this.highFluxTime = 0.0F;
         }

         this.ventTimer.advance(amount);
         if (this.ventTimer.intervalElapsed()) {
            boolean nonCombat = this.ship.isNonCombat(true);
            boolean hasPD = false;
            boolean canFire = false;
            // Vent time is capped by how long normal dissipation would take, e.g. 3000 flux at 500
            // per second gives 6 s, so an 8 s vent is treated as 6 s; dissipation is floored at 1
            // so zero dissipation cannot divide by zero.
            float timeToVent = this.ship.getFluxTracker().getTimeToVent();
            float timeToDissipate = this.ship.getFluxTracker().getCurrFlux() / Math.max(1.0F, this.ship.getFluxTracker().getDissipationRate());
            if (timeToVent > timeToDissipate) {
               timeToVent = timeToDissipate;
            }

            // flux that could be spent on weapons during the vent
            float fluxBudget = this.ship.getFluxAvailable() + timeToVent * this.ship.getFluxTracker().getDissipationRate();
            boolean firingAlmostReady = false;
            boolean firingBurst = false;
            float weaponFluxPerSecond = 0.0F;
            for (WeaponAPI weapon : this.ship.getUsableWeapons()) {
               if (weapon.hasAIHint(WeaponAPI.AIHints.PD)) {
                  hasPD = true;
               }

               // A weapon counts if its cooldown ends within the vent window and the flux budget
               // covers one shot; any such weapon blocks the immediate vent below and, with a
               // vulnerable target, makes the ship press it.
               if (weapon.getCooldownRemaining() <= timeToVent && weapon.getFluxCostToFire() < fluxBudget) {
                  canFire = true;
               }

               // Any weapon firing with under 2 s of cooldown left holds off the main vent until
               // highFluxTime passes its limit.
               firingAlmostReady |= weapon.isFiring() && weapon.getCooldownRemaining() < 2.0F;
               firingBurst |= weapon.isFiring() && weapon.isInBurst();
               weaponFluxPerSecond += weapon.getDerivedStats().getFluxPerSecond();
            }

            // Weapon flux use counts as low below dissipation times (1.5 minus flux level), e.g.
            // 400 per second dissipation at 0.5 flux gives a 400 per second threshold; low use
            // blocks the immediate vent.
            boolean lowWeaponFlux = weaponFluxPerSecond < this.ship.getFluxTracker().getDissipationRate() * (1.5F - this.ship.getFluxLevel());
            // Shield need only counts while a steering vector exists and the shield AI wants the
            // shield raised.
            boolean shieldNeeded = this.movement.getSteeringVector() != null && this.ai.getShieldAI() != null && this.ai.getShieldAI().shouldRaiseShield();
            this.ventHelper.setTimeWindow(timeToVent);
            this.ventHelper.update();
            float incomingDps = this.ventHelper.getDamagePerSecond();
            // A shielded ship that the helper judges in danger over the vent window skips this
            // interval entirely; unshielded ships continue to the checks below.
            if (this.ventHelper.isInDanger() && this.ship.getShield() != null) {
               return;
            }

            // Ships with no shield, no phase cloak and defense type NONE never treat a shield as
            // needed.
            if (this.ship.getShield() == null && this.ship.getPhaseCloak() == null && this.ship.getHullSpec().getDefenseType() == ShieldAPI.ShieldType.NONE) {
               shieldNeeded = false;
            }

            // Uses the uncapped vent time, so a ship whose dissipation would finish sooner is
            // still judged by its full vent duration.
            boolean quickVent = this.ship.getFluxTracker().getTimeToVent() < 3.0F;
            // Extra seconds past the vent in which no hit may be incoming; a shield adds its
            // unfold time, halved for omni shields, so a 1 s front shield gives 3 s and a 1 s omni
            // shield 2.5 s.
            float safetyMargin = 2.0F;
            if (this.ship.getShield() != null) {
               float unfoldTime = this.ship.getShield().getUnfoldTime();
               if (this.ship.getShield().isOmni()) {
                  unfoldTime *= 0.5F;
               }
               safetyMargin += unfoldTime;
            }

            // Any hit predicted within vent time plus the margin cancels this interval.
            if (AIUtils.countIncomingHits(this.ship, timeToVent + safetyMargin) > 0) {
               return;
            }

            boolean steering = this.movement.getSteeringVector() != null;
            // The threshold scales with the hull size ordinal, e.g. ordinal 2 gives 300 hitpoints;
            // ordinal 0 gives 0, so such hulls are never low.
            boolean lowHull = this.ship.getHitpoints() < 150.0F * this.ship.getHullSize().ordinal();
            // A copy, so swapping the target's entry below leaves the evaluator's own list
            // unchanged.
            List<Threat> threatList = new ArrayList<>(this.threats.getThreats());
            // Both stay true without a target, so the quick-vent check further down is not blocked
            // by target geometry.
            boolean targetFacingShip = true;
            boolean targetOutOfReach = true;
            if (target != null || this.threats.getPrimaryThreat() != null) {
               if (target == null) {
                  target = this.threats.getPrimaryThreat().getShip();
               }

               Vector2f toShip = Vector2f.sub(this.ship.getLocation(), target.getLocation(), new Vector2f());
               Utils.normalize(toShip);
               Vector2f targetFacing = Utils.getUnitVector(target.getFacing());
               float dot = Vector2f.dot(toShip, targetFacing);
               // With unit vectors the dot product is the cosine of the angle between them; above
               // 0.71 means the target points at this ship within roughly 45 degrees.
               targetFacingShip = dot > 0.71F;

               // replace the target's entry with a fresh evaluation
               for (Threat threat : threatList) {
                  if (threat.getShip() == target) {
                     // Removing inside the for-each works only because the loop breaks at once;
                     // continuing would make the ArrayList iterator throw
                     // ConcurrentModificationException.
                     threatList.remove(threat);
                     break;
                  }
               }

               Threat targetThreat = this.ai.getThreatEvaluator().evaluate(target);
               threatList.add(targetThreat);
               float targetDisabledTime = 0.0F;
               if (target.getFluxTracker().isVenting()) {
                  targetDisabledTime = target.getFluxTracker().getTimeToVent();
               } else if (target.getFluxTracker().isOverloaded()) {
                  targetDisabledTime = target.getFluxTracker().getOverloadTimeRemaining();
               }

               float distance = Utils.getDistance(this.ship.getLocation(), target.getLocation());
               float radii = this.ship.getCollisionRadius() + target.getCollisionRadius();
               // The target is within reach when closer than its threat range plus both radii plus
               // 100, and it will recover from any vent or overload before this ship's vent ends.
               if (distance < targetThreat.getRange() + radii + 100.0F && targetDisabledTime < timeToVent) {
                  targetOutOfReach = false;
               }
            }

            // 1000 stands for no danger found; safeTimeKnown stays false unless a counted threat
            // or the no-threat case sets it.
            float safeTime = 1000.0F;
            boolean safeTimeKnown = false;
            boolean enemyClose = false;
            boolean checkEnemies = true;
            boolean noThreats = false;
            if (checkEnemies) {
               // enemies not yet tracked as threats
               for (Ship other : CombatEngine.getInstance().getObjects(Ship.class)) {
                  // Skips wing fighters that are not the leader, hulks, shuttle pods, friendly
                  // ships and ships already tracked as threats.
                  if (other.isFighter() && other.getWing() != null && !other.getWing().isLeader(other)
                        || other.isHulk() || other.isShuttlePod() || other.getOwner() == this.ship.getOwner()
                        || this.threats.getThreat(other) != null) {
                     continue;
                  }

                  float distance = Utils.getDistance(this.ship.getLocation(), other.getLocation());
                  // Danger range grows 200 per hull size ordinal above 1, e.g. ordinal 1 gives
                  // 1200 and ordinal 3 gives 1600.
                  float dangerRange = 1200 + 200 * (other.getHullSize().ordinal() - 1);
                  float disabledTime = 0.0F;
                  if (other.getFluxTracker().isVenting()) {
                     disabledTime = other.getFluxTracker().getTimeToVent();
                  } else if (other.getFluxTracker().isOverloaded()) {
                     disabledTime = other.getFluxTracker().getOverloadTimeRemaining();
                  }

                  ShipSystemAPI system = other.getSystem();
                  // A system counts as ready if its cooldown ends before the vent does, it has
                  // ammo or needs none, the ship is combat-capable unless this one is not, and it
                  // is disabled for under 3 s; its range bonus then shortens the effective
                  // distance.
                  boolean systemReady = system != null && system.getCooldownRemaining() < timeToVent && (!system.usesAmmo() || system.getAmmo() > 0) && (!other.isNonCombat(false) || nonCombat) && disabledTime < 3.0F;
                  if (systemReady) {
                     distance -= system.getSpec().getAIHints().getRangeBonus();
                  }

                  if (distance > dangerRange) {
                     continue;
                  }

                  float closingSpeed = AIUtils.getClosingSpeed(this.ship, other);
                  float cruiseSpeed = other.getEngineController().getCruiseSpeed();
                  if (!other.isEngineBoostActive()) {
                     // The zero-flux speed boost is subtracted unless it is active, so speed
                     // estimates use the base cruise speed.
                     cruiseSpeed -= other.getStats().getZeroFluxSpeedBoost().getModifiedValue();
                  }

                  if (other.getPhaseCloak() != null && other.getHardFluxLevel() < 0.2F) {
                     // Phase ships with hard flux below 0.2 are assumed to close twice as fast.
                     cruiseSpeed *= 2.0F;
                  }

                  if (systemReady) {
                     cruiseSpeed += system.getSpec().getAIHints().getSpeedBonus();
                  }

                  float ownCruiseSpeed = this.ship.getEngineController().getCruiseSpeed();
                  if (!this.ship.isEngineBoostActive()) {
                     ownCruiseSpeed -= this.ship.getStats().getZeroFluxSpeedBoost().getModifiedValue();
                  }

                  // Uses whichever is larger, the actual closing speed or the enemy's cruise speed
                  // advantage.
                  float approachSpeed = Math.max(closingSpeed, cruiseSpeed - ownCruiseSpeed);
                  // Inside two thirds of the danger range the enemy is close outright, e.g. 700
                  // against 1200 times 0.67, about 804, which also ends the scan.
                  float gap = distance - dangerRange * 0.67F;
                  if (gap < 0.0F) {
                     enemyClose = true;
                     break;
                  }

                  if (approachSpeed > 0.0F) {
                     // E.g. a gap of 300 at 100 per second plus 1 s disabled gives 4 s, which
                     // counts as close if the vent takes longer.
                     float arrivalTime = gap / approachSpeed + disabledTime;
                     if (arrivalTime < timeToVent) {
                        enemyClose = true;
                     }
                  }
               }

               // Stays true only if no untracked enemy is close and no tracked threat passes the
               // damage filter below.
               noThreats = !enemyClose;
               for (Threat threat : threatList) {
                  // Armor facing the threat's bearing, sampled with an arc of 15; it sets both the
                  // damage multiplier and the thresholds of the filter below.
                  float armor = this.ship.getArmorEvaluator().getArmorInArc(Utils.getAngle(this.ship.getLocation(), threat.getShip().getLocation()), 15.0F);
                  float damageMult = ShipDamage.computeDamageMultiplier(threat.getDamage(), armor);
                  float effectiveDamage = threat.getDamage() * damageMult;
                  float distance = Utils.getDistance(this.ship.getLocation(), threat.getShip().getLocation());
                  float disabledTime = 0.0F;
                  if (threat.getShip().getFluxTracker().isVenting()) {
                     disabledTime = threat.getShip().getFluxTracker().getTimeToVent();
                  } else if (threat.getShip().getFluxTracker().isOverloaded()) {
                     disabledTime = threat.getShip().getFluxTracker().getOverloadTimeRemaining();
                  }

                  ShipSystemAPI system = threat.getShip().getSystem();
                  boolean systemReady = system != null && system.getCooldownRemaining() < timeToVent && (!system.usesAmmo() || system.getAmmo() > 0) && (!threat.getShip().isNonCombat(false) || nonCombat) && disabledTime < 3.0F;
                  if (systemReady) {
                     distance -= threat.getShip().getSystem().getSpec().getAIHints().getRangeBonus();
                  }

                  float radii = this.ship.getCollisionRadius() + threat.getShip().getCollisionRadius();
                  // A ready system with a damage hint raises the effective damage; if its travel
                  // speed is below 10000 it can also bring the threat sooner, e.g. 600 units
                  // beyond both radii at 300 per second gives 2 s.
                  if (systemReady && system.getSpec().getAIHints().getDamage() > 0.0F) {
                     effectiveDamage = Math.max(system.getSpec().getAIHints().getDamage(), effectiveDamage);
                     float systemSpeed = system.getSpec().getAIHints().getTravelSpeed();
                     if (systemSpeed < 10000.0F) {
                        float systemTime = (distance - radii) / systemSpeed;
                        if (systemTime < 0.0F) {
                           systemTime = 0.0F;
                        }

                        threat.setTimeUntilThreat(Math.min(threat.getTimeUntilThreat(), systemTime));
                     }
                  }

                  boolean threatSizeable = threat.getShip().getHullSize().ordinal() >= this.ship.getHullSize().ordinal() && !threat.getShip().isNonCombat(false);
                  // ignore threats whose damage the armor shrugs off
                  if (!(effectiveDamage < armor * 0.1F) && (threatSizeable || !(incomingDps * damageMult * Math.max(timeToVent * 10.0F, 3.0F) < this.ship.getHitpoints()) || !(effectiveDamage < armor * 0.25F))) {
                     // Reached unless damage is under 10% of armor, or the threat is smaller or
                     // non-combat, incoming DPS over the longer of 10 times the vent or 3 s stays
                     // below hitpoints, and damage is under 25% of armor.
                     noThreats = false;
                     float closingSpeed = AIUtils.getClosingSpeed(this.ship, threat.getShip());
                     float cruiseSpeed = threat.getShip().getEngineController().getCruiseSpeed();
                     if (!threat.getShip().isEngineBoostActive()) {
                        cruiseSpeed -= threat.getShip().getStats().getZeroFluxSpeedBoost().getModifiedValue();
                     }

                     if (threat.getShip().getPhaseCloak() != null && threat.getShip().getHardFluxLevel() < 0.2F) {
                        cruiseSpeed *= 2.0F;
                     }

                     if (systemReady) {
                        cruiseSpeed += threat.getShip().getSystem().getSpec().getAIHints().getSpeedBonus();
                     }

                     float ownCruiseSpeed = this.ship.getEngineController().getCruiseSpeed();
                     if (!this.ship.isEngineBoostActive()) {
                        ownCruiseSpeed -= this.ship.getStats().getZeroFluxSpeedBoost().getModifiedValue();
                     }

                     float approachSpeed = Math.max(closingSpeed, cruiseSpeed - ownCruiseSpeed);
                     // The gap is the distance left until this ship is within the threat's range
                     // plus both radii, less 75.
                     float gap = distance - (threat.getRange() + radii - 75.0F);
                     // A threat that is not approaching gets 900 s unless its time-until-threat is
                     // sooner.
                     float arrivalTime = 900.0F;
                     if (approachSpeed > 0.0F) {
                        arrivalTime = gap / approachSpeed + disabledTime;
                        if (arrivalTime < 0.0F) {
                           arrivalTime = 0.0F;
                        }
                     }

                     // The evaluator's time-until-threat minus one second caps the arrival time.
                     if (threat.getTimeUntilThreat() - 1.0F < arrivalTime) {
                        arrivalTime = threat.getTimeUntilThreat() - 1.0F;
                     }

                     // An earlier arrival from a threat still outside its range becomes the new
                     // safeTime; any other outcome drops safeTime to 0.
                     if (arrivalTime < safeTime && gap > 0.0F) {
                        safeTime = arrivalTime;
                        safeTimeKnown = true;
                        continue;
                     }

                     safeTime = 0.0F;
                     safeTimeKnown = true;
                  }
               }

               if (noThreats) {
                  // With nothing threatening, safe time is set one second past the vent so the
                  // vent checks below pass.
                  safeTime = timeToVent + 1.0F;
                  safeTimeKnown = true;
               }
            }

            boolean hasShield = this.ship.getShield() != null;
            // Vents at once when holding flux gains nothing: no PD, no weapon able to fire during
            // the vent, no burst, flux above 0.1, a combat ship, and the system either cooling
            // down past the vent and inactive or carrying no vent penalty hint. A shielded ship
            // also needs no steering and a safe time unknown or longer than the vent.
            if (!hasPD && !canFire && !firingBurst && (!hasShield || !safeTimeKnown || safeTime > timeToVent) && (!hasShield || !steering)
                  && !shieldNeeded && !lowWeaponFlux && this.ship.getFluxLevel() > 0.1F && !nonCombat && (this.ship.getSystem() == null
                  || this.ship.getSystem().getCooldownRemaining() >= timeToVent && !this.ship.getSystem().isActive()
                  || this.ship.getSystem().getSpec().getAIHints().getVentPenalty() <= 0.0F)) {
               if (noThreats && timeToVent < 3.0F) {
                  // For short vents with no threats, both flags last for the vent duration so the
                  // ship holds position while venting.
                  this.ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF, timeToVent);
                  this.ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF_EVEN_WHILE_VENTING, timeToVent);
               }
               this.ventFlux();
               return;
            }

            boolean targetOutOfRange = false;
            if (target != null) {
               // Out of range when distance minus own radius and 75% of the target radius exceeds
               // 1.2 times weapon range, e.g. 1500 minus (100 plus 0.75 of 200) gives 1250, beyond
               // 1000 times 1.2.
               targetOutOfRange = (target == null ? Float.MAX_VALUE : Utils.getDistance(this.ship.getLocation(), target.getLocation())) - (this.ship.getCollisionRadius() + (target == null ? 0.0F : target.getCollisionRadius()) * 0.75F) > this.ai.getAttackAI().getWeaponRange() * 1.2F;
            }

            boolean targetLowHull = target != null && target.getHitpoints() < 150.0F * target.getHullSize().ordinal();
            boolean targetVulnerable = target != null && (target.getFluxTracker().isOverloadedOrVenting() || target.getFluxLevel() > 0.8F && targetLowHull);
            boolean moreFluxThanTarget = target != null && this.ship.getFluxAvailable() > target.getFluxAvailable();
            boolean targetHighFlux = target != null && target.getFluxLevel() > 0.8F;
            // The ship presses only a vulnerable target it can fire on during the vent, and never
            // one out of range.
            boolean pressTarget = targetVulnerable & canFire;
            if (targetOutOfRange) {
               pressTarget = false;
            }

            boolean systemActive = this.ship.getSystem() != null && this.ship.getSystem().isActive();
            // This flag lets an active system be ignored so it does not hold off the vent.
            if (this.ai.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.OK_TO_CANCEL_SYSTEM_USE_TO_VENT)) {
               systemActive = false;
            }

            if (!checkEnemies) {
               safeTime = this.ventHelper.getTimeToDanger();
               safeTimeKnown = true;
               enemyClose = false;
            }

            if (safeTimeKnown && safeTime > 2.0F && !lowHull && !enemyClose && !shieldNeeded) {
               // Published only with more than 2 s of known safety, passing safeTime minus one
               // second.
               this.ai.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.SAFE_FROM_DANGER_TIME, 1.0F, safeTime - 1.0F);
            } else {
               this.ai.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.SAFE_FROM_DANGER_TIME);
            }

            // Unlike the flag above, this one also requires that real threats were counted.
            if (safeTimeKnown && !noThreats && safeTime > timeToVent && !lowHull && !enemyClose && !shieldNeeded) {
               this.ai.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.SAFE_VENT, timeToVent);
            } else {
               this.ai.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.SAFE_VENT);
            }

            // Main vent: the safe time must outlast the vent, with no low hull, burst, close
            // enemy, active system or shield need, and either no target to press or a quick vent
            // with the target out of range.
            if (safeTimeKnown && safeTime > timeToVent && !lowHull && !firingBurst && (!pressTarget || quickVent && targetOutOfRange) && !enemyClose
                  && !systemActive && !shieldNeeded && (!firingAlmostReady || this.highFluxTime > this.highFluxTimeLimit) && this.ship.getFluxLevel() > 0.1F) {
               this.ventFlux();
               if (noThreats && timeToVent < 3.0F) {
                  this.ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF, timeToVent);
                  this.ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF_EVEN_WHILE_VENTING, timeToVent);
               }
               return;
            }

            // A short vent while out of danger, undamaged for over 0.5 s and not out-fluxing a
            // high-flux target, also vents, provided the target faces the ship or cannot reach it
            // in time.
            if (quickVent && this.threats.isOutOfDanger() && !pressTarget && !moreFluxThanTarget && !targetHighFlux
                  && this.ship.getSinceLastDamageTaken() > 0.5F && !systemActive && !firingBurst
                  && !this.ai.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.HAS_INCOMING_DAMAGE)
                  && this.ship.getFluxTracker().getFluxLevel() > 0.2F && !steering && !shieldNeeded
                  && (targetFacingShip || targetOutOfReach)) {
               this.ai.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.SAFE_VENT, timeToVent);
               this.ventFlux();
               return;
            }

            if (this.highFluxTime > this.highFluxTimeLimit && !lowHull && !this.threats.isUnderPressure() && this.ship.getMinFluxLevel() > 0.5F && !shieldNeeded
                  && !steering) {
               // Stuck above 0.7 flux past the time limit without pressure, the ship backs off and
               // stops autofiring non-essential groups instead of venting.
               this.ai.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.BACK_OFF);
               this.ai.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_AUTOFIRE_NON_ESSENTIAL_GROUPS);
               return;
            }

            boolean skipVentCheck = false;

            if (!skipVentCheck && !shieldNeeded) {
               // fraction of weapon mounts, weighted by size, that are disabled
               float totalWeaponSize = 0.0F;
               // Weights are 1 small, 3 medium and 7 large, e.g. one disabled large among two
               // small and one large gives 7 of 9, about 0.78.
               float disabledWeaponSize = 0.0F;
               for (ShipModule module : this.ship.getModules()) {
                  if (module instanceof WeaponEntity) {
                     WeaponEntity weapon = (WeaponEntity)module;
                     float weight = 0.0F;
                     switch (weapon.getSize()) {
                        case SMALL:
                           weight = 1.0F;
                           break;
                        case MEDIUM:
                           weight = 3.0F;
                           break;
                        case LARGE:
                           weight = 7.0F;
                           break;
                        default:
                           break;
                     }

                     totalWeaponSize += weight;
                     if (weapon.isDisabled()) {
                        disabledWeaponSize += weight;
                     }
                  }
               }

               float disabledFraction = 0.0F;
               if (totalWeaponSize > 0.0F) {
                  disabledFraction = disabledWeaponSize / totalWeaponSize;
               }

               // The threshold drops to 0.855 when the threat level is zero and by a further
               // quarter when over 25% of weapons are disabled, e.g. 0.95 times 0.9 times 0.75 is
               // about 0.64; a low hull under threat raises it to 0.99.
               float maxFluxThreshold = 0.95F;
               if (this.threats.getThreatLevel() == 0.0F) {
                  maxFluxThreshold *= 0.9F;
               }

               if (disabledFraction > 0.25F) {
                  maxFluxThreshold *= 0.75F;
               }

               if (lowHull && this.threats.getThreatLevel() != 0.0F) {
                  maxFluxThreshold = 0.99F;
               }

               // Requires the minimum flux level as well as the current level, so a brief spike
               // does not count.
               boolean nearMaxFlux = this.ship.getFluxLevel() > maxFluxThreshold && this.ship.getMinFluxLevel() > maxFluxThreshold - 0.1F;
               if (false && !this.ship.isEMPed() && !lowHull && !hasPD && !shieldNeeded && !pressTarget) {
                  this.ventFlux();
                  return;
               }

               // sometimes vent together with a venting target
               if (target != null && target.getFluxTracker().isVenting() && this.ship.getFluxLevel() > 0.65F && !hasPD
                     && !shieldNeeded && !this.ship.isEMPed() && !this.threats.isUnderPressure()
                     && (this.ship.getMinFluxLevel() > 0.5F || this.ship.getFluxLevel() > 0.8F) && !lowHull
                     && this.ship.getFluxTracker().getTimeToVent() < target.getFluxTracker().getTimeToVent() + 3.0F
                     && this.ship.getFluxTracker().getTimeToVent() > target.getFluxTracker().getTimeToVent() - 1.0F
                     && (float)Math.random() > 0.75F) {
                  // Reached only when this ship's vent time is between 1 s less and 3 s more than
                  // the target's, and a random draw above 0.75 gives about one interval in four.
                  this.ventFlux();
               }
            }
         }
      }
   }

   private void ventFlux() {
      // Every vent decision goes through this single command request.
      this.ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.VENT_FLUX, null, false));
   }
}
