/*
 * Applies the rows of weapon_data.csv onto weapon specs already registered in SpecCache, then
 * derives and logs combat statistics for every remaining spec. loadWeaponData matches each row to
 * a spec by id and fills either the projectile or missile path (projectile and pulse weapons) or
 * the beam path. Untagged weapons then get autofit tags from size, tier, role and range. Specs
 * that no row matched are removed from the cache before logDerivedStats attaches a DerivedStats
 * object to each spec and prints a table sorted by type, size and dps. The specs must already be
 * in SpecCache when loading starts.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.DerivedWeaponStatsAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.plugins.impl.CoreAutofitPlugin;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.MissileProjectileSpec.MissileType;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec.BarrelMode;
import com.fs.starfarer.loading.specs.PulseWeaponSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeaponSpreadsheetLoader {
	private static Logger log = Logger.getLogger(WeaponSpreadsheetLoader.class);
	
	/**
	 * Throws RuntimeException, ending the whole load, if a spec has an unknown class or a
	 * projectile weapon has no projectile spec.
	 */
	public static void loadWeaponData() throws IOException, JSONException {
		// Starts as every known spec id, and each matched row removes its id, so what is left at
		// the end had no CSV row.
		List<String> weapons = new ArrayList<String>();
		weapons.addAll(SpecCache.getAllSpecIds());
		
		JSONArray weaponData = LoadingUtils.loadCsv("id", "data/weapons/weapon_data.csv");
		// Scales the "base value" column, so a cell of 100 with a multiplier of 1.5 gives 150.
		float weaponValueMult = Global.getSettings().getFloat("shipWeaponBaseValueMult");
		for (int i = 0; i < weaponData.length(); i++) {
			JSONObject row = weaponData.getJSONObject(i);
			
			String id = row.getString("id");
			// Blank-id rows are skipped before any lookup.
			if (id.equals("")) continue;
			
			BaseWeaponSpec weapon = SpecCache.getWeaponSpec(id);
			if (weapon == null) {
				if (!id.equals("")) {
					log.warn(String.format("Weapon [%s] from weapon_data.csv not found in store", id));
				}
				continue;
			} else {
				// A second row with the same id finds nothing left to remove but still applies its
				// values over the first row's.
				weapons.remove(id);
				log.info(String.format("Applying data from weapon_data.csv to [%s]", id));
			}

			// ai hints
			
			EnumSet<WeaponAPI.AIHints> hints = EnumParser.parseEnumSet(row.optString("hints"), WeaponAPI.AIHints.class);
			// Hints are added to the spec's existing set, so hints already on the spec are kept.
			weapon.getAIHints().addAll(hints);
			
			// general
			
			weapon.setWeaponName(row.getString("name"));
			// The "type" column is parsed with OTHER as the default, and the same column is parsed
			// again for each projectile's or missile's damage.
			DamageType type = EnumParser.getEnumOrDefault(row, "type", DamageType.class, DamageType.OTHER);
			weapon.setDamageType(type);
			
			weapon.setWeaponGroupTag(row.optString("groupTag", ""));
			String manufacturer = row.optString("tech/manufacturer", "Common");
			// optString returns the default only when the key is absent, and a present but blank
			// cell yields "", so this maps blank cells to "Common" as well.
			if (manufacturer.isEmpty()) {
				manufacturer = "Common";
			}
			weapon.setManufacturer(manufacturer);
			
			// tooltip strings
			weapon.setPrimaryRoleStr(getOptionalString(row, "primaryRoleStr"));
			weapon.setSpeedStr(getOptionalString(row, "speedStr"));
			weapon.setTrackingStr(getOptionalString(row, "trackingStr"));
			weapon.setTurnRateStr(getOptionalString(row, "turnRateStr"));
			weapon.setAccuracyStr(getOptionalString(row, "accuracyStr"));

			weapon.setCustomPrimary(getOptionalString(row, "customPrimary"));
			weapon.setCustomPrimaryHL(getOptionalString(row, "customPrimaryHL"));
			weapon.setCustomAncillary(getOptionalString(row, "customAncillary"));
			weapon.setCustomAncillaryHL(getOptionalString(row, "customAncillaryHL"));
			
			weapon.setNoDPSInTooltip(row.optBoolean("noDPSInTooltip", false));
			
			
			weapon.setTier(row.optInt("tier", 1));
			
			weapon.setBaseValue(row.optInt("base value", 100) * weaponValueMult);
			weapon.setRarity((float) row.optDouble("rarity", 1f));
			weapon.setAutofireAccBonus((float) row.optDouble("autofireAccBonus", 0f));
			weapon.setExtraArcForAI((float) row.optDouble("extraArcForAI", 0f));
			
			
			
			// The column is comma separated, and entries are trimmed with empty ones dropped, so
			// "a, ,b" adds just "a" and "b".
			String tags = row.optString("tags", null);
			if (tags != null) {
				for (String tag : tags.split(",")) {
					tag = tag.trim();
					if (tag.isEmpty()) continue;
					weapon.addTag(tag);
				}
			}
			
			// With no ammo cell, max ammo becomes Integer.MAX_VALUE, which makes the ammo-limited
			// duration in logDerivedStats far above 30 seconds.
			weapon.setMaxAmmo(row.optInt("ammo", Integer.MAX_VALUE));
			// "ammo/sec" wins over "reload/sec" when both columns exist, and both feed the same
			// setter.
			if (row.has("ammo/sec")) {
				weapon.setAmmoPerSecond((float) row.optDouble("ammo/sec", 0));
			} else {
				weapon.setAmmoPerSecond((float) row.optDouble("reload/sec", 0));
			}
			weapon.setReloadSize((float) row.optDouble("reload size", 1));
			
			
			// Pulse weapons are handled through the same ProjectileWeaponSpec setters as
			// projectile weapons.
			if (weapon instanceof ProjectileWeaponSpec || weapon instanceof PulseWeaponSpec) {
				ProjectileWeaponSpec projWeapon = (ProjectileWeaponSpec) weapon;
				
				// Range defaults to 250, and the same cell is also written into the projectile
				// spec below.
				projWeapon.setMaxRange((float) row.optDouble("range", 250));
				projWeapon.setTurnRate((float) row.optDouble("turn rate", 0f));
				projWeapon.setOrdnancePointCost(row.optInt("OPs", 0));

				projWeapon.setEnergyPerShot((float) row.optDouble("energy/shot", 0));
				projWeapon.setEnergyPerSecond((float) row.optDouble("energy/second", 0));
				projWeapon.setChargeTime((float) row.optDouble("chargeup", 0));
				projWeapon.setRefireDelay((float) row.optDouble("chargedown", 0));
				projWeapon.setBurstSize(row.optInt("burst size", 1));
				projWeapon.setBurstDelay((float) row.optDouble("burst delay", 0));
				
				
				projWeapon.setMinSpread((float) row.optDouble("min spread", 0));
				projWeapon.setMaxSpread((float) row.optDouble("max spread", 0));
				projWeapon.setSpreadBuildup((float) row.optDouble("spread/shot", 0));
				projWeapon.setSpreadDecayRate((float) row.optDouble("spread decay/sec", 0));
				
				Object spec = projWeapon.getProjectileSpec();
				if (spec instanceof ProjectileSpec) {
					ProjectileSpec proj = (ProjectileSpec) spec;
					
					proj.setMoveSpeed(1f * ((float) row.optDouble("proj speed", 0)));
					proj.setDamage(new CombatDamage.Damage((float) row.optDouble("damage/shot", 0), false,
							EnumParser.getEnumOrDefault(row, "type", DamageType.class, DamageType.OTHER)));
					proj.setMaxHealth((float) row.optDouble("proj hitpoints", 1));
					proj.setMaxRange((float) row.optDouble("range", 250));
					proj.setImpactStrength((float) row.optDouble("impact", 0));
					// An "emp" column takes precedence over "flux" as the damage's flux component,
					// and the beam and missile branches use the same rule.
					if (row.has("emp")) {
						proj.getDamage().setFluxComponent((float) row.optDouble("emp", 0));
					} else {
						proj.getDamage().setFluxComponent((float) row.optDouble("flux", 0));
					}
					
					// The weapon's projectile speed is read back from the spec after its speed is
					// set, not taken from the raw cell.
					float projSpeed = proj.getMoveSpeed(null, null);
					projWeapon.setProjectileSpeed(projSpeed);
				} else if (spec instanceof MissileProjectileSpec) {
					MissileProjectileSpec missile = (MissileProjectileSpec) spec;
					
					// For missiles, "proj speed" becomes the engine's max speed and "proj
					// hitpoints" goes into the armor spec.
					float speed = (float) row.optDouble("proj speed", 0);
					missile.getHullSpec().getEngineSpec().setMaxSpeed(speed);
					missile.getHullSpec().getArmorSpec().setHitpoints((float) row.optDouble("proj hitpoints", 1));
					missile.setDamage(new CombatDamage.Damage((float) row.optDouble("damage/shot", 0), false,
							EnumParser.getEnumOrDefault(row, "type", DamageType.class, DamageType.OTHER)));
					missile.setLaunchSpeed((float) row.optDouble("launch speed", 0) * 1f);
					missile.setMaxFlightTime((float) row.optDouble("flight time", 1));
					missile.setImpactStrength((float) row.optDouble("impact", 0));
					if (row.has("emp")) {
						missile.getDamage().setFluxComponent((float) row.optDouble("emp", 0));
					} else {
						missile.getDamage().setFluxComponent((float) row.optDouble("flux", 0));
					}
					
					// unguided missile types are led at a fraction of their max speed
					if (missile.getType() != MissileType.NO_AI && missile.getType() != MissileType.ROCKET
							&& missile.getType() != MissileType.TORPEDO && missile.getType() != MissileType.BOMB_WITH_SLOW
							&& missile.getType() != MissileType.BOMB_WITH_ACCEL
							&& missile.getType() != MissileType.PHASE_CHARGE && missile.getType() != MissileType.BOMB) {
						// Every missile type not in the list above gets Float.MAX_VALUE, while
						// listed types get 80% of max speed, so a rocket with proj speed 500 gets
						// 400.
						projWeapon.setProjectileSpeed(Float.MAX_VALUE);
					} else {
						projWeapon.setProjectileSpeed(missile.getHullSpec().getEngineSpec().getMaxSpeed() * 0.8f);
					}
					// The explosion takes the missile's damage type and full damage as its
					// maximum, falling to 0 at minimum.
					DamagingExplosionSpec explosion = missile.getExplosionSpec();
					if (explosion != null) {
						explosion.setDamageType(missile.getDamage().getType());
						explosion.setMaxDamage(missile.getDamage().getDamage());
						explosion.setMinDamage(0);
					}
				} else if (spec != null) {
					throw new RuntimeException(String.format("Projectile spec of unknown class, [%s]", spec.getClass())); 
				} else {
					throw new RuntimeException(String.format("Projectile spec for weapon [%s] is null - most likely not found", id));
				}
			} else if (weapon instanceof BeamWeaponSpec) {
				BeamWeaponSpec beamWeapon = (BeamWeaponSpec) weapon;
				
				// Beams reuse the "burst size" column as burst duration in seconds. A positive
				// value turns the beam into a burst beam with "burst delay" as its cooldown, and
				// zero or absent leaves the burst settings untouched.
				float duration = (float) row.optDouble("burst size", 0);
				if (duration > 0) {
					beamWeapon.setBurstBeam(true);
					beamWeapon.setBurstDuration(duration);
					beamWeapon.setBurstCooldown((float) row.optDouble("burst delay", 0));
				}
				
				beamWeapon.setMaxRange((float) row.optDouble("range", 250));
				beamWeapon.setTurnRate((float) row.optDouble("turn rate", 0f));
				beamWeapon.setOrdnancePointCost(row.optInt("OPs", 0));
				beamWeapon.setEnergyPerSecond((float) row.optDouble("energy/second", 0));
				beamWeapon.setChargeupTime((float) row.optDouble("chargeup", 0));
				beamWeapon.setChargedownTime((float) row.optDouble("chargedown", 0));
				beamWeapon.setDamagePerSecond((float) row.optDouble("damage/second", 0));
				beamWeapon.setBeamSpeed((float) row.optDouble("beam speed", 1400));
				
				beamWeapon.setImpactMass((float) row.optDouble("impact", 0));
				if (row.has("emp")) {
					beamWeapon.setFluxDamageComponent((float) row.optDouble("emp", 0));
				} else {
					beamWeapon.setFluxDamageComponent((float) row.optDouble("flux", 0));
				}
			} else {
				throw new RuntimeException(String.format("Weapon spec of unknown class, [%s]", weapon.getClass()));
			}
			
			
			// untagged weapons get autofit tags derived from size, tier, role and range
			if (weapon.getTags().isEmpty()) {
				// Sizes outside the three cases keep base 0 and an ideal range of 500.
				int base = 0;
				float ideal = 500f;
				switch (weapon.getSize()) {
					case SMALL:
						base = 4;
						ideal = 350;
						break;
					case MEDIUM:
						base = 9;
						ideal = 450;
						break;
					case LARGE:
						base = 13;
						ideal = 600;
						break;
				}
				
				// For a MEDIUM weapon of tier 2 the score is 9 + 2 = 11.
				int score = base;
				score += weapon.getTier();
				
				// Only the first matching branch adds a role tag, with PD before STRIKE, beam,
				// missile and then damage type. A non-missile, non-beam weapon with damage type
				// OTHER gets no role tag.
				boolean isPD = weapon.getAIHints().contains(AIHints.PD);
				boolean isStrike = weapon.getAIHints().contains(AIHints.STRIKE);
				
				if (isPD) {
					// Continuing the example, a PD weapon gets PD plus 12.
					weapon.addTag(CoreAutofitPlugin.PD + (score + 1));
				} else if (isStrike) {
					weapon.addTag(CoreAutofitPlugin.STRIKE + Math.max(0, score));
				} else if (weapon instanceof BeamWeaponSpec) {
					weapon.addTag(CoreAutofitPlugin.BEAM + Math.max(0, score));
				} else if (weapon.getType() == WeaponType.MISSILE) {
					weapon.addTag(CoreAutofitPlugin.MISSILE + Math.max(0, score));
				} else if (weapon.getDamageType() == DamageType.KINETIC) {
					weapon.addTag(CoreAutofitPlugin.KINETIC + Math.max(0, score));
				} else if (weapon.getDamageType() == DamageType.HIGH_EXPLOSIVE) {
					weapon.addTag(CoreAutofitPlugin.HE + Math.max(0, score));
				} else if (weapon.getDamageType() == DamageType.FRAGMENTATION) {
					// Fragmentation shares the HE tag at a score 7 lower, so a score of 11 gives
					// HE plus 4.
					weapon.addTag(CoreAutofitPlugin.HE + Math.max(0, score - 7));
				} else if (weapon.getDamageType() == DamageType.ENERGY) {
					weapon.addTag(CoreAutofitPlugin.ENERGY + Math.max(0, score));
				}
				
				// With an ideal range of 450, ranges up to 450 are tagged SR and ranges of 750 or
				// more LR, while 451 to 749 gets neither.
				if (weapon.getMaxRange() <= ideal) {
					weapon.addTag(CoreAutofitPlugin.SR);
				}
				if (weapon.getMaxRange() >= ideal + 300) {
					weapon.addTag(CoreAutofitPlugin.LR);
				}		
			}
		}
		
		// Specs with no CSV data are logged and dropped from the cache, so logDerivedStats only
		// sees specs that received row values.
		if (!weapons.isEmpty()) {
			for (String id : weapons) {
				log.error(String.format("Weapon spec [%s] not found in weapon_data.csv", id));
				SpecCache.removeWeaponSpec(id);
			}
		}
		
		// Must run after the removals above, since it walks the cache's current ids.
		logDerivedStats();
	}
	
	/**
	 * Returns per-shot damage. A MIRV counts the damage from its behavior params times numShots,
	 * so 100 damage with 8 shots gives 800. If those params cannot be read, a warning is logged
	 * and the missile's own damage is used instead.
	 */
	public static float getProjectileDamage(ProjectileWeaponSpec weapon) {
		float damage = 0;
		
		Object spec = weapon.getProjectileSpec();
		if (spec instanceof ProjectileSpec) {
			ProjectileSpec proj = (ProjectileSpec) spec;
			
			damage = proj.getDamage().getDamage();
		} else if (spec instanceof MissileProjectileSpec) {
			MissileProjectileSpec missile = (MissileProjectileSpec) spec;

			damage = missile.getDamage().getDamage();
			boolean mirv = missile.getType() == MissileType.MIRV;
			if (mirv) {
				try {
					float mirvDamage = (float) missile.getBehaviorSpec().getParams().getDouble("damage");
					int shots = missile.getBehaviorSpec().getParams().getInt("numShots");
					damage = mirvDamage * shots;
				} catch (Throwable t) {
					log.warn("Error figuring out MIRV spec details", t);
				}
			}
		} else if (spec != null) {
			throw new RuntimeException(String.format("Projectile spec of unknown class, [%s]", spec.getClass())); 
		} else {
			throw new RuntimeException(String.format("Projectile spec for weapon [%s] is null - most likely not found", weapon.getWeaponId()));
		}
		
		return damage;
	}

	/**
	 * Returns the per-shot flux (EMP) component. MIRVs always return 0 here, even though their
	 * damage is taken from the behavior params.
	 */
	public static float getProjectileFluxDamage(ProjectileWeaponSpec weapon) {
		float damage = 0;
		
		Object spec = weapon.getProjectileSpec();
		if (spec instanceof ProjectileSpec) {
			ProjectileSpec proj = (ProjectileSpec) spec;
			
			damage = proj.getDamage().getFluxComponent();
		} else if (spec instanceof MissileProjectileSpec) {
			MissileProjectileSpec missile = (MissileProjectileSpec) spec;
			
			damage = missile.getDamage().getFluxComponent();
			boolean mirv = missile.getType() == MissileType.MIRV;
			if (mirv) {
				damage = 0;
			}
		} else if (spec != null) {
			throw new RuntimeException(String.format("Projectile spec of unknown class, [%s]", spec.getClass())); 
		} else {
			throw new RuntimeException(String.format("Projectile spec for weapon [%s] is null - most likely not found", weapon.getWeaponId()));
		}
		
		return damage;
	}
 	
	/**
	 * Creates and attaches a DerivedStats to each cached spec, adds nine per-size, per-type header
	 * rows, sorts everything and logs one line per entry.
	 */
	private static void logDerivedStats() {
		Collection<String> ids = SpecCache.getAllSpecIds();
		List<WeaponSpreadsheetLoader.DerivedStats> allStats = new ArrayList<DerivedStats>();
		for (String id : ids) {
			BaseWeaponSpec weapon = SpecCache.getWeaponSpec(id);
			
			DerivedStats stats = new DerivedStats();
			stats.spec = weapon;
			weapon.setDerivedStats(stats);
			
			allStats.add(stats);
			if (weapon == null) {
				if (!id.equals("")) {
					log.warn(String.format("Weapon [%s] from weapon_data.csv not found in store", id));
				}
				continue;
			}
			
			// Beams keep 1000, which leaves the ammo factor of the value formula at 1.
			float maxAmmo = 1000;
			
			if (weapon instanceof ProjectileWeaponSpec || weapon instanceof PulseWeaponSpec) {
				ProjectileWeaponSpec projWeapon = (ProjectileWeaponSpec) weapon;
				
				float damagePerShot = getProjectileDamage(projWeapon);
				float empPerShot = getProjectileFluxDamage(projWeapon);

				// linked and dual weapons fire from more than one barrel per shot
				float multiSlotFactor = 1;
				// With 50 damage and 3 fire offsets in LINKED mode, a shot counts as 150 damage,
				// and DUAL always doubles it.
				if (projWeapon.getMode() == BarrelMode.LINKED) {
					multiSlotFactor = projWeapon.getTurretFireOffsets().size();
				} else if (projWeapon.getMode() == BarrelMode.DUAL) {
					multiSlotFactor = 2;
				}
				damagePerShot *= multiSlotFactor;
				empPerShot *= multiSlotFactor;
				
				stats.damagePerShot = damagePerShot;
				stats.empPerShot = empPerShot;


				maxAmmo = projWeapon.getMaxAmmo();
				
				int burst = projWeapon.getBurstSize();
				// Energy per burst is the charge-up time times energy per second plus per-shot
				// energy for every shot and barrel.
				float energyBurst = projWeapon.getChargeTime() * projWeapon.getEnergyPerSecond() + 
									projWeapon.getEnergyPerShot() * burst * multiSlotFactor;

				// For a single shot, dps is damage over charge plus refire time, so 100 damage
				// with 0.5 s + 0.5 s gives 100 dps, and emp scales dps by the per-shot
				// emp-to-damage ratio.
				if (burst <= 1) {
					stats.dps = damagePerShot / (projWeapon.getChargeTime() + projWeapon.getRefireDelay());
					stats.emp = stats.dps * empPerShot / damagePerShot;
					stats.burstDamage = -1;
					stats.burstFireDuration = projWeapon.getChargeTime();
				} else {
					// Bursts above 100 shots only count charge time as fire duration and report no
					// burst damage.
					if (burst > 100) {
						stats.burstFireDuration = projWeapon.getChargeTime();
					} else {
						stats.burstFireDuration = projWeapon.getChargeTime() + 
							projWeapon.getBurstDelay() * (burst - 1);
					}
					
					// A burst of 3 shots at 20 damage, with no charge-up, 1 s refire and 0.1 s
					// delay, gives 60 / 1.2 = 50 dps.
					stats.dps = damagePerShot * burst / (projWeapon.getChargeTime() + projWeapon.getRefireDelay() + 
							projWeapon.getBurstDelay() * (burst - 1));
					stats.emp = stats.dps * empPerShot / damagePerShot;
					// Burst damage is only reported when the gap between shots in a burst is
					// shorter than the refire delay, and -1 prints as "-".
					if (projWeapon.getBurstDelay() >= projWeapon.getRefireDelay()) {
						stats.burstDamage = -1;
					} else {
						stats.burstDamage = burst * damagePerShot;
						if (burst > 100) stats.burstDamage = -1;
					}
				}
				if (projWeapon.usesAmmo() && projWeapon.getAmmoPerSecond() > 0) {
					// Equals damage per shot times ammo per second over the barrel factor, so 150
					// damage with 3 barrels at 0.5 ammo per second gives 25.
					stats.sustainedDps = damagePerShot / (multiSlotFactor / projWeapon.getAmmoPerSecond());
				} else {
					stats.sustainedDps = stats.dps;
				}
				
				// Energy per burst divided by the burst's total damage, so 100 energy for 3 shots
				// of 50 damage gives about 0.67.
				stats.fluxPerDam = energyBurst / ((damagePerShot * burst));
				stats.rof = projWeapon.getBurstSize() / 
							(projWeapon.getBurstDelay() * (burst - 1) + projWeapon.getChargeTime() + projWeapon.getRefireDelay());
				
				// Ammo divided by rate of fire caps the 30-second window, so 10 ammo at 1 shot per
				// second counts only 10 seconds of dps plus emp.
				float effectiveDuration = projWeapon.getMaxAmmo() / stats.rof;
				stats.damageOver30Sec = (stats.dps + stats.emp) * Math.min(effectiveDuration, 30);
			} else if (weapon instanceof BeamWeaponSpec) {
				BeamWeaponSpec beamWeapon = (BeamWeaponSpec) weapon;
				
				if (beamWeapon.getBurstDuration() > 0) {
					float chargeUp = beamWeapon.getChargeupTime();
					// A beam that fires only on full charge does no damage during charge-up, so
					// charge-up is dropped from burst damage only, while fire duration, dps and
					// flux still include it.
					if (beamWeapon.isBeamFireOnlyOnFullCharge()) chargeUp = 0;
					
					stats.burstFireDuration = beamWeapon.getChargeupTime() + 
											  beamWeapon.getChargedownTime() + 
											  beamWeapon.getBurstDuration();
					
					// Ramp-up and ramp-down count at a third of full damage, so 100 damage per
					// second with 1 s up, 1 s down and 2 s on gives about 266.6, and with a 1 s
					// cooldown dps is about 53.3.
					stats.burstDamage = beamWeapon.getDamagePerSecond() * (
											(chargeUp + 
										     beamWeapon.getChargedownTime()) * 0.333f + 
										     beamWeapon.getBurstDuration());
					
					stats.dps = stats.burstDamage / (beamWeapon.getChargeupTime() + 
									 beamWeapon.getChargedownTime() + 
									 beamWeapon.getBurstDuration() +
									 beamWeapon.getBurstCooldown());
					
					
					// Flux is counted over charge-up plus burst duration only, not charge-down.
					stats.fluxPerDam = beamWeapon.getEnergyPerSecond() * (
							                beamWeapon.getChargeupTime() + 
							                beamWeapon.getBurstDuration()
											) / stats.burstDamage;
					stats.emp = beamWeapon.getFluxDamageComponent() * (
							(beamWeapon.getChargeupTime() + 
							 beamWeapon.getChargedownTime()) * 0.333f + 
							 beamWeapon.getBurstDuration()
							) / (beamWeapon.getChargeupTime() + 
								 beamWeapon.getChargedownTime() + 
								 beamWeapon.getBurstDuration() + 
								 beamWeapon.getBurstCooldown());
					if (beamWeapon.usesAmmo() && beamWeapon.getAmmoPerSecond() > 0) {
						// Sustained dps is one burst's damage per ammo regenerated, so burst
						// damage times ammo per second.
						stats.sustainedDps = stats.burstDamage / (1f / beamWeapon.getAmmoPerSecond());
					} else {
						stats.sustainedDps = stats.dps;
					}
					
					stats.rof = 1 / (beamWeapon.getChargeupTime() + 
									 beamWeapon.getChargedownTime() + 
									 beamWeapon.getBurstDuration() +
									 beamWeapon.getBurstCooldown());
				} else {	
					// A continuous beam uses its damage per second directly, and flux per damage
					// is energy per second over that.
					stats.dps = beamWeapon.getDamagePerSecond();
					stats.sustainedDps = stats.dps;
					stats.emp = beamWeapon.getFluxDamageComponent();
					stats.burstDamage = -1;
					stats.burstFireDuration = beamWeapon.getChargedownTime();
					stats.fluxPerDam = beamWeapon.getEnergyPerSecond() / stats.dps;
				}
				
				// Beams always use the full 30 seconds, with no ammo cap.
				stats.damageOver30Sec = (stats.dps + stats.emp) * 30;
			} else {
				throw new RuntimeException(String.format("Weapon spec of unknown class, [%s]", weapon.getClass()));
			}

			// With dps 100, flux per damage 1, range 600 and ammo 1000, the value is (10 - 2) ×
			// 600 × 0.002 × 1 = 9.6, and ammo of 5 halves it to 4.8. The result is stored only in
			// the stats.
			float dpsWeight = 0.1f;
			float empWeight = 0.02f;
			float baseMult = 0.002f;
			float efficiency = 10f;
			// value scales with range; weapons with little ammo are worth proportionally less
			float baseValue = (stats.dps * dpsWeight - stats.fluxPerDam
					* stats.dps * empWeight) * weapon.getMaxRange() * baseMult * Math.min(maxAmmo, efficiency) / efficiency;
			stats.baseValue = baseValue;
		}
		
		// These header entries carry dps -1, which sorts ahead of any non-negative dps within the
		// same type and size.
		allStats.add(createPlaceholderStats(WeaponSize.SMALL, WeaponType.ENERGY));
		allStats.add(createPlaceholderStats(WeaponSize.MEDIUM, WeaponType.ENERGY));
		allStats.add(createPlaceholderStats(WeaponSize.LARGE, WeaponType.ENERGY));

		allStats.add(createPlaceholderStats(WeaponSize.SMALL, WeaponType.BALLISTIC));
		allStats.add(createPlaceholderStats(WeaponSize.MEDIUM, WeaponType.BALLISTIC));
		allStats.add(createPlaceholderStats(WeaponSize.LARGE, WeaponType.BALLISTIC));

		allStats.add(createPlaceholderStats(WeaponSize.SMALL, WeaponType.MISSILE));
		allStats.add(createPlaceholderStats(WeaponSize.MEDIUM, WeaponType.MISSILE));
		allStats.add(createPlaceholderStats(WeaponSize.LARGE, WeaponType.MISSILE));
		
		// Sorts ascending by type ordinal, then size ordinal, then dps.
		Collections.sort(allStats, new Comparator<DerivedStats>() {
			public int compare(DerivedStats o1, DerivedStats o2) {
				if (o1.spec.getType() != o2.spec.getType()) {
					return o1.spec.getType().ordinal() - o2.spec.getType().ordinal();
				} else if (o1.spec.getSize() != o2.spec.getSize()) {
					return o1.spec.getSize().ordinal() - o2.spec.getSize().ordinal();
				} else {
					return Float.compare(o1.dps, o2.dps);
				}
			}
		});
		
		log.info("");
		log.info("-----------------------");
		log.info("Derived weapon info");
		log.info(String.format("%30s%10s%10s%10s%10s%10s%10s", "name", "dps", "sustained", "emp/sec", "burst", "flux/dam", "dam/30s"));
		for (DerivedStats stats : allStats) {
			// A dps of -1 marks a header entry, so a blank line is logged before each group.
			if (stats.dps == -1) {
				log.info("");
			}
			log.info(stats);
		}
		log.info("-----------------------");
	}
	
	/**
	 * Holds the values computed in logDerivedStats, where a burst damage of -1 means no distinct
	 * burst. The flux-per-second getters are derived from dps rather than stored.
	 */
	public static class DerivedStats implements DerivedWeaponStatsAPI {
		public BaseWeaponSpec spec;
		public float dps;
		public float sustainedDps;
		public float emp;
		public float burstDamage;
		public float fluxPerDam;
		public float rof;
		public float damageOver30Sec;
		public float baseValue;
		public float burstFireDuration;
		public float damagePerShot;
		public float empPerShot;
		
		@Override
		public String toString() {
			// Header entries print only their size and type names.
			if (dps == -1) {
				return String.format("%s %s", spec.getSize().name(), spec.getType().name());
			}
			
			String sustainedDisp = "-";
			// Sustained dps prints as "-" when it equals dps.
			if (dps != sustainedDps) sustainedDisp = "" + (int) sustainedDps;
			
			if (burstDamage == -1) {
				return String.format("%30s%10d%10s%10d%10s%10.2f%10.2f", spec.getWeaponName(), (int) dps, sustainedDisp, (int) emp, "-", 
						fluxPerDam, damageOver30Sec);
			}
			return String.format("%30s%10d%10s%10d%10d%10.2f%10.2f", spec.getWeaponName(), (int) dps, sustainedDisp, (int) emp, (int) burstDamage, 
					fluxPerDam, damageOver30Sec);
		}

		public float getEmpPerShot() {
			return empPerShot;
		}

		public float getDamagePerShot() {
			return damagePerShot;
		}

		public float getBurstFireDuration() {
			return burstFireDuration;
		}

		public float getSustainedDps() {
			return sustainedDps;
		}

		public float getEmpPerSecond() {
			return emp;
		}

		public float getDamageOver30Sec() {
			return damageOver30Sec;
		}

		public BaseWeaponSpec getSpec() {
			return spec;
		}

		public float getDps() {
			return dps;
		}

		public float getBurstDamage() {
			return burstDamage;
		}

		public float getFluxPerDam() {
			return fluxPerDam;
		}

		public float getRoF() {
			return rof;
		}

		public float getFluxPerSecond() {
			// Flux per second is dps times flux per damage, so 50 dps at 0.67 gives about 33.
			return dps * fluxPerDam;
		}
		public float getSustainedFluxPerSecond() {
			return sustainedDps * fluxPerDam;
		}
		
		public float getBaseValue() {
			return baseValue;
		}
	}
	
	/**
	 * Builds a header entry whose spec has only a size and type, marked by dps, burst damage and
	 * rate of fire of -1. It is only added to the log list, not to SpecCache.
	 */
	private static DerivedStats createPlaceholderStats(WeaponSize size, WeaponType type) {
		BaseWeaponSpec weapon = new BaseWeaponSpec("fake");
		weapon.setSize(size);
		weapon.setType(type);
		DerivedStats stats = new DerivedStats();
		stats.spec = weapon;
		stats.dps = -1;
		stats.burstDamage = -1;
		stats.rof = -1;
		return stats;
	}
	
	/**
	 * Returns null for an absent or empty cell, otherwise the cell text.
	 */
	public static String getOptionalString(JSONObject json, String key) {
		String str = json.optString(key, "");
		if (str.isEmpty()) str = null;
		
		return str;
	}
	
}
