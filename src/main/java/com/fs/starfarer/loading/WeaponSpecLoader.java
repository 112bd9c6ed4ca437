/*
 * Reads weapon and projectile JSON definition files from fixed data directories and turns each
 * into a spec object registered in SpecCache under its "id". loadProjectiles and loadWeapons list
 * the files and pass each path to loadProjectileSpec or loadWeaponSpec. Those methods skip ids
 * already cached, branch on "specClass", fill a new spec through setters (with defaults for
 * optional keys), and store it only after parsing finishes. Pulse and projectile weapons take
 * their projectile spec from whatever SpecCache holds under "projectileSpecId" when the weapon is
 * loaded. Effect class names are handed to ScriptStore.loadScript as they are found, and an
 * unrecognised specClass raises a RuntimeException.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.loading.MuzzleFlashSpec;
import com.fs.starfarer.api.loading.ProjectileSpawnType;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.loading.specs.ArmorSpec;
import com.fs.starfarer.loading.specs.BaseProjectileSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.EngineSlot2;
import com.fs.starfarer.loading.specs.ProjectileBehaviorSpec;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.EngineSpec;
import com.fs.starfarer.loading.specs.SmokeSpec;
import com.fs.starfarer.loading.specs.SpriteSpec;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.EngineSlotPosition;
import com.fs.starfarer.loading.specs.MissileHullSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.PulseWeaponSpec;
import com.fs.starfarer.renderers.BeamRenderer;

import java.awt.Color;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * Static-only loader; it keeps no state of its own besides the logger, and every result goes into
 * SpecCache.
 */
public class WeaponSpecLoader {
	
	private static Logger log = Logger.getLogger(WeaponSpecLoader.class);
	
	/**
	 * Loads weapon projectiles first, then ship system projectiles. loadProjectileSpec returns
	 * early when SpecCache already has the id, so if a ship system file reuses an id from
	 * data/weapons/proj, the weapon file's spec is kept and the later file is ignored.
	 */
	public static void loadProjectiles() throws IOException, JSONException {
		String[] files = LoadingUtils.listFiles("data/weapons/proj", "proj");
		for (String file : files) {
			log.info("Loading projectile [" + file + "]");
			loadProjectileSpec(file);
		}

		files = LoadingUtils.listFiles("data/shipsystems/proj", "proj");
		for (String file : files) {
			log.info("Loading ship system projectile [" + file + "]");
			loadProjectileSpec(file);
		}
	}
	
	/**
	 * Loads regular weapons before ship system weapons. Because loadWeaponSpec checks
	 * SpecCache.hasWeapon first, the first file loaded for a given id wins and later duplicates
	 * are silently skipped.
	 */
	public static void loadWeapons() throws IOException, JSONException {
		String[] files = LoadingUtils.listFiles("data/weapons", "wpn");
		for (String file : files) {
			log.info("Loading weapon [" + file + "]");
			loadWeaponSpec(file);
		}

		files = LoadingUtils.listFiles("data/shipsystems/wpn", "wpn");
		for (String file : files) {
			log.info("Loading ship system-specific weapon [" + file + "]");
			loadWeaponSpec(file);
		}
	}
	
	/**
	 * Parses one weapon file into a ProjectileWeaponSpec, PulseWeaponSpec or BeamWeaponSpec. Keys
	 * read with get* (for example turretSprite, hardpointSprite and the four offset arrays) are
	 * required and throw JSONException when absent. Keys read with opt* fall back to the defaults
	 * shown.
	 */
	public static void loadWeaponSpec(String path) throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadJSON(path);
		
		String id = json.getString("id");
		
		// An id that is already registered makes the whole file a no-op, so a later file cannot
		// replace an earlier weapon with the same id.
		if (SpecCache.hasWeapon(id)) {
			return;
		}
		
		String specClass = json.getString("specClass");
		if (specClass == null) {
			throw new RuntimeException("[" + path + "] : specClass is null");
		}
		
		// "projectile" and "pulse" share one branch and differ only in which spec class is
		// created.
		if (specClass.equals("projectile") || specClass.equals("pulse")) {
			ProjectileWeaponSpec spec = new ProjectileWeaponSpec(id);
			
			// The pulse object replaces the first one before any setter runs, so every value
			// parsed below lands on the PulseWeaponSpec instance.
			if (specClass.equals("pulse")) {
				spec = new PulseWeaponSpec(id);
			}
			
			// optString with a null default means a missing sound key leaves the sound set to null
			// rather than an empty name.
			spec.setFireSoundOne(json.optString("fireSoundOne", null));
			spec.setFireSoundTwo(json.optString("fireSoundTwo", null));
			// The script is loaded through ScriptStore before its class name is recorded; when the
			// key is absent, both steps are skipped.
			String everyFrameEffect = json.optString("everyFrameEffect", null);
			if (everyFrameEffect != null) {
				ScriptStore.loadScript(everyFrameEffect);
				spec.setEveryFrameClassName(everyFrameEffect);
			}
			spec.setRestrictToSpecifiedMountType(json.optBoolean("restrictToSpecifiedMountType", false));
			spec.setNoImpactSounds(json.optBoolean("noImpactSounds", false));
			spec.setNoShieldImpactSounds(json.optBoolean("noShieldImpactSounds", false));
			spec.setNoNonShieldImpactSounds(json.optBoolean("noNonShieldImpactSounds", false));
			// Unlike most flags here, animateWhileFiring defaults to true when absent.
			spec.setAnimateWhileFiring(json.optBoolean("animateWhileFiring", true));
			spec.setStopPreviousFireSound(json.optBoolean("stopPreviousFireSound", false));
			spec.setShowDamageWhenDecorative(json.optBoolean("showDamageWhenDecorative", false));
			spec.setRenderBelowAllWeapons(json.optBoolean("renderBelowAllWeapons", false));
			spec.setRenderAboveAllWeapons(json.optBoolean("renderAboveAllWeapons", false));
	
			spec.setType(JSONUtils.getEnum(json, "type", WeaponAPI.WeaponType.class, null));
	        spec.setSize(JSONUtils.getEnum(json, "size", WeaponAPI.WeaponSize.class, null));		
			// The fallback is spec.getType(), read after setType, so this line must stay after the
			// type is set. When there is no "mountTypeOverride", the mount type equals the weapon
			// type.
			spec.setMountType(JSONUtils.getEnum(json, "mountTypeOverride", 
					WeaponAPI.WeaponType.class, spec.getType()));
			// getString throws when the key is missing, so both base sprites are mandatory for
			// this branch.
			spec.setTurretSpriteName(json.getString("turretSprite"));
			spec.setHardpointSpriteName(json.getString("hardpointSprite"));
			
			// Under-sprites are optional and are only assigned when the key exists.
			if (json.has("turretUnderSprite")) {
				spec.setTurretUnderSpriteName(json.optString("turretUnderSprite"));
			}
			if (json.has("hardpointUnderSprite")) {
				spec.setHardpointUnderSpriteName(json.getString("hardpointUnderSprite"));
			}
			
			// The offset arrays are flat lists of numbers, and num is half the length. For
			// example, [0,5,0,-5] gives num 2, and each index below that count is handed to
			// JSONUtils.getVector2f. An odd trailing value is dropped by the integer division, so
			// length 5 also gives 2.
			int num = json.getJSONArray("turretOffsets").length() / 2;
			for (int i = 0; i < num; i++) {
				Vector2f loc = JSONUtils.getVector2f(json, "turretOffsets", i);
				spec.addTurretFireOffset(loc.x, loc.y);
			}

			num = json.getJSONArray("hardpointOffsets").length() / 2;
			for (int i = 0; i < num; i++) {
				Vector2f loc = JSONUtils.getVector2f(json, "hardpointOffsets", i);
				spec.addHardpointFireOffset(loc.x, loc.y);
			}
			
			// One angle per array element, passed with its index. JSONArray.optDouble(int) yields
			// NaN for a non-numeric entry, whereas the beam branch below passes a default of 0.
			num = json.getJSONArray("turretAngleOffsets").length();
			for (int i = 0; i < num; i++) {
				spec.addTurretAngleOffset(i, (float) json.getJSONArray("turretAngleOffsets").optDouble(i));
			}

			num = json.getJSONArray("hardpointAngleOffsets").length();
			for (int i = 0; i < num; i++) {
				spec.addHardpointAngleOffset(i, (float) json.getJSONArray("hardpointAngleOffsets").optDouble(i));
			}
			
			spec.setMode(JSONUtils.getEnum(json, "barrelMode", ProjectileWeaponSpec.BarrelMode.class, null));
			spec.setAnimationType(JSONUtils.getEnum(json, "animationType", ProjectileWeaponSpec.AnimationType.class, null));
			// Both flags use optBoolean without a default, so an absent key means false.
			spec.setInterruptibleBurst(json.optBoolean("interruptibleBurst"));
			spec.setUnaffectedByProjectileSpeedBonuses(json.optBoolean("unaffectedByProjectileSpeedBonuses"));
			
			spec.setDisplayArcRadius((float) json.optDouble("displayArcRadius", 250.0));
			spec.setVisualRecoil((float) json.optDouble("visualRecoil", 0));
			
			spec.setSpecialWeaponGlowWidth((float) json.optDouble("specialWeaponGlowWidth", -1.0));
			spec.setSpecialWeaponGlowHeight((float) json.optDouble("specialWeaponGlowHeight", -1.0));
	
			// numFrames is read as a double and truncated by the int cast, so 2.9 becomes 2 and an
			// absent key gives 1.
			spec.setNumFrames((int) json.optDouble("numFrames", 1.0));
			spec.setFrameRate((float) json.optDouble("frameRate", 1.0));
			spec.setAlwaysAnimate(json.optBoolean("alwaysAnimate", false));
			spec.setGlowColor(JSONUtils.getColor(json, "glowColor"));
			
			spec.setTurretGlowSpriteName(json.optString("turretGlowSprite"));
			spec.setHardpointGlowSpriteName(json.optString("hardpointGlowSprite"));
			
			spec.setTurretGunSpriteName(json.optString("turretGunSprite"));
			spec.setHardpointGunSpriteName(json.optString("hardpointGunSprite"));
	
			// Each hint name must match a RenderHint constant exactly. Enum.valueOf throws
			// IllegalArgumentException for any other string, which aborts loading this file before
			// anything is cached.
			JSONArray hints = json.optJSONArray("renderHints");
			if (hints != null) {
				for (int i = 0; i < hints.length(); i++) {
					String name = hints.getString(i);
					spec.addRenderHint(BaseWeaponSpec.RenderHint.valueOf(name));
				}
			}

			spec.setAutoCharge(json.optBoolean("autocharge", false));
			// requiresFullCharge defaults to true, while the neighbouring charge flags default to
			// false.
			spec.setRequiresFullCharge(json.optBoolean("requiresFullCharge", true));
			spec.setSeparateRecoilForLinkedBarrels(json.optBoolean("separateRecoilForLinkedBarrels", false));
			
			// The muzzle flash block is optional. When it is present, all seven fields are read
			// with get* and must exist.
			JSONObject muzzleFlashSpecJson = json.optJSONObject("muzzleFlashSpec");
			if (muzzleFlashSpecJson != null) {
				spec.setMuzzleFlashSpec(new MuzzleFlashSpec(
						(float) muzzleFlashSpecJson.getDouble("length"),
						(float) muzzleFlashSpecJson.getDouble("spread"),
						(float) muzzleFlashSpecJson.getDouble("particleSizeMin"),
						(float) muzzleFlashSpecJson.getDouble("particleSizeRange"),
						(float) muzzleFlashSpecJson.getDouble("particleDuration"),
						muzzleFlashSpecJson.getInt("particleCount"),
						JSONUtils.getColor(muzzleFlashSpecJson, "particleColor")
						));
			}
			
			// specJson is passed to SmokeSpec.load even when the key is absent, so handling a
			// missing smoke spec is left to SmokeSpec.load.
			JSONObject specJson = json.optJSONObject("smokeSpec");
			SmokeSpec smokeSpec = SmokeSpec.load(specJson);
			spec.setSmokeSpec(smokeSpec);
			
			// getString makes "projectileSpecId" mandatory. The cast throws ClassCastException if
			// the object cached under that id is not a BaseProjectileSpec.
			spec.setProjectileSpec((BaseProjectileSpec) SpecCache.get(json.getString("projectileSpecId")));
	
			// The spec is cached only after every field above parsed without an exception, so a
			// failing file leaves nothing registered under its id.
			SpecCache.putWeapon(id, spec);
			
			return;
		} else if (specClass.equals("beam")) {
			// The beam branch reads many of the same keys as the projectile branch, but builds a
			// BeamWeaponSpec and adds beam-only rendering and collision settings.
			BeamWeaponSpec spec = new BeamWeaponSpec(id);
			
			spec.setPlayFullFireSoundOne(json.optBoolean("playFullFireSoundOne", false));
			spec.setFireSoundOne(json.optString("fireSoundOne", null));
			spec.setFireSoundTwo(json.optString("fireSoundTwo", null));
			// beamEffect follows the same pattern as everyFrameEffect: the script is loaded first,
			// then its name is stored, and both are skipped when the key is absent.
			String beamEffect = json.optString("beamEffect", null);
			if (beamEffect != null) {
				ScriptStore.loadScript(beamEffect);
				spec.setEffectClassName(beamEffect);
			}
			String everyFrameEffect = json.optString("everyFrameEffect", null);
			if (everyFrameEffect != null) {
				ScriptStore.loadScript(everyFrameEffect);
				spec.setEveryFrameClassName(everyFrameEffect);
			}

			spec.setAnimateWhileFiring(json.optBoolean("animateWhileFiring", true));
			spec.setStopPreviousFireSound(json.optBoolean("stopPreviousFireSound", false));
			spec.setShowDamageWhenDecorative(json.optBoolean("showDamageWhenDecorative", false));
			spec.setRenderBelowAllWeapons(json.optBoolean("renderBelowAllWeapons", false));
			
			spec.setType(JSONUtils.getEnum(json, "type", WeaponAPI.WeaponType.class, null));
	        spec.setSize(JSONUtils.getEnum(json, "size", WeaponAPI.WeaponSize.class, null));
			
			spec.setMountType(JSONUtils.getEnum(json, "mountTypeOverride", 
					WeaponAPI.WeaponType.class, spec.getType()));
			
			spec.setDisplayArcRadius((float) json.optDouble("displayArcRadius", 250.0));
			
			spec.setTurretSpriteName(json.getString("turretSprite"));
			spec.setHardpointSpriteName(json.getString("hardpointSprite"));
			
			if (json.has("turretUnderSprite")) {
				spec.setTurretUnderSpriteName(json.optString("turretUnderSprite"));
			}
			if (json.has("hardpointUnderSprite")) {
				spec.setHardpointUnderSpriteName(json.getString("hardpointUnderSprite"));
			}
			
			JSONArray hints = json.optJSONArray("renderHints");
			if (hints != null) {
				for (int i = 0; i < hints.length(); i++) {
					String name = hints.getString(i);
					spec.addRenderHint(BaseWeaponSpec.RenderHint.valueOf(name));
				}
			}

			// The radius is truncated to an int, so 12.8 becomes 12; an absent key yields -1.
			spec.setHitGlowRadius((int) json.optDouble("hitGlowRadius", -1.0f));
			spec.setHitGlowBrightenDuration((float) json.optDouble("hitGlowBrightenDuration", 1.0f));
			
			spec.setNumFrames((int) json.optDouble("numFrames", 1.0));
			spec.setFrameRate((float) json.optDouble("frameRate", 1.0));
			spec.setAlwaysAnimate(json.optBoolean("alwaysAnimate", false));

			
			// The same flat x,y pair layout applies as in the projectile branch; num is half the
			// array length.
			int num = json.getJSONArray("turretOffsets").length() / 2;
			for (int i = 0; i < num; i++) {
				Vector2f loc = JSONUtils.getVector2f(json, "turretOffsets", i);
				spec.addTurretFireOffset(loc.x, loc.y);
			}
			
			num = json.getJSONArray("hardpointOffsets").length() / 2;
			for (int i = 0; i < num; i++) {
				Vector2f loc = JSONUtils.getVector2f(json, "hardpointOffsets", i);
				spec.addHardpointFireOffset(loc.x, loc.y);
			}
			
			num = json.getJSONArray("turretAngleOffsets").length();
			for (int i = 0; i < num; i++) {
				// optDouble(i, 0) turns any non-numeric angle entry into 0.
				spec.addTurretAngleOffset(i, (float) json.getJSONArray("turretAngleOffsets").optDouble(i, 0));
			}

			num = json.getJSONArray("hardpointAngleOffsets").length();
			for (int i = 0; i < num; i++) {
				spec.addHardpointAngleOffset(i, (float) json.getJSONArray("hardpointAngleOffsets").optDouble(i, 0));
			}
			
			// Beam width defaults to 10 when "width" is absent.
			spec.setWidth((float) json.optDouble("width", 10.0));
			spec.setSpecialWeaponGlowWidth((float) json.optDouble("specialWeaponGlowWidth", -1.0));
			spec.setSpecialWeaponGlowHeight((float) json.optDouble("specialWeaponGlowHeight", -1.0));
			
			// "textureType" is either a BeamRenderer.BeamTexture name or a two-element array of
			// texture names. When getEnum throws on the array, index 0 becomes the fringe texture
			// and index 1 the core texture.
			try {
				spec.setTextureType(JSONUtils.getEnum(json, "textureType", BeamRenderer.BeamTexture.class, null));
			} catch (RuntimeException e) {
				// use custom beam texture;
				spec.setFringeTex(json.getJSONArray("textureType").getString(0));
				spec.setCoreTex(json.getJSONArray("textureType").getString(1));
			}
			// Scroll speed defaults to 64, and the fringe multiplier and pixels-per-texel both
			// default to 1.
			spec.setTextureScrollSpeed((float) json.optDouble("textureScrollSpeed", 64.0));
			spec.setFringeScrollSpeedMult((float) json.optDouble("fringeScrollSpeedMult", 1.0));
			spec.setPixelsPerTexel((float) json.optDouble("pixelsPerTexel", 1.0));
			spec.setFringeColor(JSONUtils.getColor(json, "fringeColor"));
			spec.setCoreColor(JSONUtils.getColor(json, "coreColor"));
			spec.setGlowColor(JSONUtils.getColor(json, "glowColor"));

			spec.setDarkCore(json.optBoolean("darkCore"));
			// The dark iteration counts default to 1 and are read as ints.
			spec.setDarkFringeIter(json.optInt("darkFringeIter", 1));
			spec.setDarkCoreIter(json.optInt("darkCoreIter", 1));
			spec.setCoreWidthMult((float) json.optDouble("coreWidthMult", 1));
			
			spec.setBeamFireOnlyOnFullCharge(json.optBoolean("beamFireOnlyOnFullCharge"));
			spec.setUseGlowColorForHitGlow(json.optBoolean("useGlowColorForHitGlow"));
			
			spec.setConvergeOnPoint(json.optBoolean("convergeOnPoint"));
			
			spec.setSkipIdleFrameIfZeroBurstDelay(json.optBoolean("skipIdleFrameIfZeroBurstDelay"));
			
			spec.setTurretGlowSpriteName(json.optString("turretGlowSprite"));
			spec.setHardpointGlowSpriteName(json.optString("hardpointGlowSprite"));

			// Each pierced collision class name must match a CollisionClass constant exactly, or
			// valueOf throws and the beam is not cached.
			JSONArray pierceSet = json.optJSONArray("pierceSet");
			if (pierceSet != null) {
				for (int i = 0; i < pierceSet.length(); i++) {
					String name = pierceSet.getString(i);
					spec.addPierced(CollisionClass.valueOf(name));
				}
			}
			// Beams default to RAY and RAY_FIGHTER, whereas the projectile branch of
			// loadProjectileSpec leaves both collision classes null when they are absent.
			spec.setCollisionClass(JSONUtils.getEnum(json, "collisionClass", CollisionClass.class, CollisionClass.RAY));
			spec.setCollisionClassIfByFighter(JSONUtils.getEnum(json, "collisionClassByFighter", CollisionClass.class, CollisionClass.RAY_FIGHTER));
			
			SpecCache.putWeapon(id, spec);
			
			return;
		} else {
			// Any specClass other than projectile, pulse or beam stops loading with the offending
			// value and path in the message.
			throw new RuntimeException("Invalid specClass: [" + specClass + "] in [" + path + "]");
		}
	}
	
	/**
	 * Parses one projectile file into a ProjectileSpec or a missile spec (a MissileProjectileSpec
	 * wrapping a MissileHullSpec) and caches it under its id.
	 */
	public static void loadProjectileSpec(String path) throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadJSON(path);
		
		String id = json.getString("id");
		
		// The guard uses SpecCache.get, so any non-null entry already stored under this id causes
		// the file to be skipped.
		if (SpecCache.get(id) != null) {
			return;
		}
		
		String specClass = json.getString("specClass");
		if (specClass == null) {
			throw new RuntimeException("[" + path + "] : specClass is null");
		}
		
		if (specClass.equals("projectile")) {
			ProjectileSpec spec = new ProjectileSpec(id);
			
			String hitEffect = json.optString("onHitEffect", null);
			if (hitEffect != null) {
				ScriptStore.loadScript(hitEffect);
				spec.setOnHitClassName(hitEffect);
			}
			String onFireEffect = json.optString("onFireEffect", null);
			if (onFireEffect != null) {
				ScriptStore.loadScript(onFireEffect);
				spec.setOnFireClassName(onFireEffect);
			}
			spec.setSpawnType(JSONUtils.getEnum(json, "spawnType", ProjectileSpawnType.class, null));
			spec.setCollisionClass(JSONUtils.getEnum(json, "collisionClass", CollisionClass.class, null));
			spec.setCollisionClassIfByFighter(JSONUtils.getEnum(json, "collisionClassByFighter", CollisionClass.class, null));
			// Length defaults to 10 when absent; multiplying by 1.0F leaves the value unchanged.
			spec.setLength((float) json.optDouble("length", 10.0) * 1.0F);
			// Width and fadeTime are read with getDouble, so both are required for plain
			// projectiles.
			spec.setWidth((float) json.getDouble("width"));
			spec.setFadeTime((float) json.getDouble("fadeTime"));
			
			spec.setPassThroughMissiles(json.optBoolean("passThroughMissiles", false));
			spec.setPassThroughFighters(json.optBoolean("passThroughFighters", false));
			spec.setApplyOnHitEffectWhenPassThrough(json.optBoolean("applyOnHitEffectWhenPassThrough", false));
			spec.setPassThroughFightersOnlyWhenDestroyed(json.optBoolean("passThroughFightersOnlyWhenDestroyed", false));
			
	        spec.setNoImpactSounds(json.optBoolean("noImpactSounds", false));
	        spec.setNoShieldImpactSounds(json.optBoolean("noShieldImpactSounds", false));
	        spec.setNoNonShieldImpactSounds(json.optBoolean("noNonShieldImpactSounds", false));

			spec.setFringeColor(JSONUtils.getColor(json, "fringeColor"));
			spec.setCoreColor(JSONUtils.getColor(json, "coreColor"));
			
	        spec.setDarkCore(json.optBoolean("darkCore", false));
	        spec.setDarkFringeIter(json.optInt("darkFringeIter", 1));
	        spec.setDarkCoreIter(json.optInt("darkCoreIter", 1));
	        spec.setCoreWidthMult((float) json.optDouble("coreWidthMult", 1));

	        try {
	        	// Here an absent textureType falls back to SMOOTH. A two-element array makes
	        	// getEnum throw, and the catch then takes the fringe texture from index 0 and the
	        	// core texture from index 1.
	        	spec.setTextureType(JSONUtils.getEnum(json, "textureType", BeamRenderer.BeamTexture.class, BeamRenderer.BeamTexture.SMOOTH));
	        } catch (RuntimeException e) {
				// use custom beam texture;
				spec.setFringeTex(json.getJSONArray("textureType").getString(0));
				spec.setCoreTex(json.getJSONArray("textureType").getString(1));
	        }
	        
	        spec.setGlowColor(JSONUtils.getColor(json, "glowColor"));
	        // Any failure while reading glowRadius is rethrown as a RuntimeException naming the
	        // projectile id, the file path and the raw stored value, so a malformed entry can be
	        // traced to its file.
	        try {
	        	spec.setGlowRadius((float) json.optDouble("glowRadius", 0));
	        } catch (Throwable t) {
	        	throw new RuntimeException("Error parsing glowRadius for projectile [" + spec.getId() + "], " +
	        			"from path [" + path + "], " +
	        			" string value is [" + json.opt("glowRadius") + "]");
	        }
	        
	        spec.setHitGlowRadius((float) json.optDouble("hitGlowRadius", 0));

	        spec.setTextureScrollSpeed((float) json.optDouble("textureScrollSpeed", 64.0));
	        spec.setPixelsPerTexel((float) json.optDouble("pixelsPerTexel", 1.0));
	        
	        // bulletSprite is null when absent, because optString is given a null default.
	        spec.setBulletSpriteName(json.optString("bulletSprite", null));
	        
	        // behaviorSpec is optional. When present, its "behavior" name is parsed as an enum and
	        // passed to the constructor together with the raw JSON object.
	        if (json.has("behaviorSpec")) {
	        	JSONObject specJson = json.getJSONObject("behaviorSpec");
	        	spec.setBehaviorSpec(new ProjectileBehaviorSpec(
	        			JSONUtils.getEnum(specJson, "behavior", ProjectileBehaviorSpec.Behavior.class, null),
	        			specJson
	        			));
	        }
	        
	        // The spec is cached only after all parsing above succeeds.
	        SpecCache.put(id, spec);
	        
	        return;
		} else if (specClass.equals("missile")) {
			// missileType defaults to null when the key is absent.
			MissileProjectileSpec.MissileType missileType = JSONUtils.getEnum(json, "missileType", 
														MissileProjectileSpec.MissileType.class, null);
			// The missile spec is constructed with a damage value of 0 of type OTHER and a
			// velocity of 50; neither value is read from the file.
			CombatDamage.Damage damage = new CombatDamage.Damage(0F, false, DamageType.OTHER);

			float velocity = 50.0F;
			
			// Flight time comes from "maxFlightTime" and defaults to 5.
			float flightTime = (float) json.optDouble("maxFlightTime", 5.0);


			MissileHullSpec missileSpec = new MissileHullSpec(id);
			
			SpriteSpec missileSpriteSpec = new SpriteSpec();
			// sprite, center, size and collisionRadius are all read with get* methods and are
			// therefore required; center and size are each parsed twice, once for x and once for
			// y.
			missileSpriteSpec.setSprite(json.getString("sprite"));
			missileSpriteSpec.setCenter(
					JSONUtils.getVector2f(json, "center").x, 
					JSONUtils.getVector2f(json, "center").y);
			missileSpriteSpec.setSize(
					JSONUtils.getVector2f(json, "size").x, 
					JSONUtils.getVector2f(json, "size").y);
			missileSpriteSpec.setCollisionRadius((float) json.getDouble("collisionRadius"));
			missileSpec.setSpriteSpec(missileSpriteSpec);
			
			// engineSpec is a required object. turnAcc, turnRate, acc and dec are required inside
			// it, while maxSpeed defaults to 0.
			JSONObject engineSpecJson = json.getJSONObject("engineSpec");
			missileSpec.setEngineSpec(new EngineSpec(
					(float) engineSpecJson.getDouble("turnAcc"),
					(float) engineSpecJson.getDouble("turnRate"),
					(float) engineSpecJson.getDouble("acc"),
					(float) engineSpecJson.getDouble("dec"),
					(float) engineSpecJson.optDouble("maxSpeed", 0)
					));
			
			// Armor and mass are fixed at 1 for every missile hull built here.
			missileSpec.setArmorSpec(new ArmorSpec(1F));
			
			missileSpec.setCollisionClass(JSONUtils.getEnum(json, "collisionClass", CollisionClass.class, null));
			
			missileSpec.setMass(1F);
			
			JSONArray engineSlots = json.optJSONArray("engineSlots");
			// The null check sits in the loop condition, so a missing engineSlots array simply
			// runs zero iterations.
			for (int i = 0; engineSlots != null && i < engineSlots.length(); i++) {
				JSONObject thisSpecJson = engineSlots.getJSONObject(i);
				String engineSlotId = thisSpecJson.getString("id");
				EngineSlotPosition pos = new EngineSlotPosition(
						engineSlotId, 
						JSONUtils.getVector2f(thisSpecJson, "loc"));
				
				// If the style string is not an enum constant, it is copied into thisSpecJson as
				// "styleId" (modifying the loaded JSON) and the style becomes CUSTOM. The CUSTOM
				// branch below then looks that id up in SpecStore.
				EngineSlot2.Style style;
				try {
					style = JSONUtils.getEnum(thisSpecJson, "style", EngineSlot2.Style.class, null);
				} catch (Exception e) {
					// an unknown style name is treated as the id of a custom style
					thisSpecJson.put("styleId", thisSpecJson.getString("style"));
					style = EngineSlot2.Style.CUSTOM;
				}
				EngineSlot2 slot = new EngineSlot2(pos, style,
						(float) thisSpecJson.getDouble("width"),
						(float) thisSpecJson.getDouble("length"),
						(float) thisSpecJson.getDouble("angle")
						);
				// Style resolution runs in order. First, a StyleSpec registered under the enum
				// constant's name is attached and the style switched to CUSTOM. Otherwise, a
				// CUSTOM slot uses the StyleSpec named by styleId, or falls back to an inline
				// "styleSpec" object. For example, style "FOO" (not an enum name) becomes CUSTOM
				// with styleId FOO; the first check then looks up "CUSTOM", and only if that is
				// absent does SpecStore.get fetch "FOO".
				if (SpecStore.contains(EngineSlot2.StyleSpec.class, slot.getStyle().name())) {
					slot.setStyleSpec(SpecStore.get(EngineSlot2.StyleSpec.class, slot.getStyle().name()));
					slot.setStyle(EngineSlot2.Style.CUSTOM);
				} else if (slot.getStyle() == EngineSlot2.Style.CUSTOM) {
					if (thisSpecJson.has("styleId")) {
						slot.setStyleSpec(SpecStore.get(EngineSlot2.StyleSpec.class, 
								thisSpecJson.getString("styleId")));
					} else {
						// Inline styles require a "styleSpec" object, since getJSONObject throws
						// when it is missing; the label passed alongside is fixed.
						slot.setStyleSpec(thisSpecJson.getJSONObject("styleSpec"),
										  "CUSTOM (inline)");
					}
				}
				missileSpec.addEngineSlot(slot);
			}
			
			// glowSprite may be null, and both it and the glow color are passed straight to the
			// spec's constructor.
			String spriteId = json.optString("glowSprite", null);
			Color color = JSONUtils.getColor(json, "glowColor");
			
			MissileProjectileSpec spec = new MissileProjectileSpec(missileType, missileSpec, damage, color, spriteId, velocity, flightTime);
			// optInt without a default gives 0 when explosionRadius is absent.
			spec.setExplosionRadius(json.optInt("explosionRadius"));
			spec.setExplosionColor(JSONUtils.getColor(json, "explosionColor"));
			// Unlike explosionColor, the destroyed-explosion color has an explicit fallback of
			// RGBA (255, 165, 100, 255).
			spec.setDestroyedExplosionColor(JSONUtils.getColor(json, "destroyedExplosionColor", new Color(255, 165, 100, 255)));
			String hitEffect = json.optString("onHitEffect", null);
			if (hitEffect != null) {
				ScriptStore.loadScript(hitEffect);
				spec.setOnHitClassName(hitEffect);
			}
			
			String onFireEffect = json.optString("onFireEffect", null);
			if (onFireEffect != null) {
				ScriptStore.loadScript(onFireEffect);
				spec.setOnFireClassName(onFireEffect);
			}
			spec.setPassThroughMissiles(json.optBoolean("passThroughMissiles", false));
			spec.setPassThroughFighters(json.optBoolean("passThroughFighters", false));
			spec.setApplyOnHitEffectWhenPassThrough(json.optBoolean("applyOnHitEffectWhenPassThrough", false));
			spec.setPassThroughFightersOnlyWhenDestroyed(json.optBoolean("passThroughFightersOnlyWhenDestroyed", false));
			// Timing defaults when keys are absent: arming 0, flameout 4, dud probability 0.5,
			// no-engine-glow time 2.5, and fade 0.5.
			spec.setArmingTime((float) json.optDouble("armingTime", 0.0));
			spec.setFlameoutTime((float) json.optDouble("flameoutTime", 4.0));
			spec.setDudProbabilityOnFlameout((float) json.optDouble("dudProbabilityOnFlameout", 0.5));
			spec.setNoEngineGlowTime((float) json.optDouble("noEngineGlowTime", 2.5));
			spec.setFadeTime((float) json.optDouble("fadeTime", 0.5));
			// Collision class after flameout defaults to MISSILE_FF, while the normal
			// collisionClass above defaults to null.
			spec.setAfterFlameoutCollisionClass(JSONUtils.getEnum(
					json, "collisionClassAfterFlameout", 
					CollisionClass.class, CollisionClass.MISSILE_FF));
			spec.setUseHitGlowWhenDestroyed(json.optBoolean("useHitGlowWhenDestroyed", false));
			spec.setRenderTargetIndicator(json.optBoolean("renderTargetIndicator", true));
			spec.setNoDebrisWhenDestroyed(json.optBoolean("noDebrisWhenDestroyed", false));
			spec.setFizzleOnReachingWeaponRange(json.optBoolean("fizzleOnReachingWeaponRange", false));
			spec.setUseHitGlowWhenDealingDamage(json.optBoolean("useHitGlowWhenDealingDamage", true));
			spec.setNoCollisionWhileFading(json.optBoolean("noCollisionWhileFading", false));
			spec.setReduceDamageWhileFading(json.optBoolean("reduceDamageWhileFading", false));
			spec.setAlwaysAccelerate(json.optBoolean("alwaysAccelerate", false));
			spec.setUseProjectileRangeCalculation(json.optBoolean("useProjectileRangeCalculation", false));
			
			// Missiles read glowRadius as an int, so a value such as 2.7 becomes 2, whereas plain
			// projectiles keep it as a float.
			spec.setGlowRadius(json.optInt("glowRadius", 0));
			
			// explosionSpec is optional and is only parsed by DamagingExplosionSpec.loadFromJSON
			// when the key exists.
			if (json.has("explosionSpec")) {
				spec.setExplosionSpec(DamagingExplosionSpec.loadFromJSON(json.getJSONObject("explosionSpec")));
			}

			if (json.has("behaviorSpec")) {
	        	JSONObject specJson = json.getJSONObject("behaviorSpec");
	        	spec.setBehaviorSpec(new ProjectileBehaviorSpec(
	        			JSONUtils.getEnum(specJson, "behavior", ProjectileBehaviorSpec.Behavior.class, null),
	        			specJson
	        			));
	        }
			
	        // The missile spec is stored under the file's id only after all fields, engine slots
	        // and optional sub-specs have been parsed.
	        SpecCache.put(id, spec);
	        
	        return;
		}  else {
			// Only "projectile" and "missile" are accepted here; any other specClass stops loading
			// with its value and path.
			throw new RuntimeException("Invalid specClass: [" + specClass + "] in [" + path + "]");
		}
	}
	
	/**
	 * Loads two fixed projectile definitions by path. Each goes through loadProjectileSpec, so it
	 * is skipped if its id is already cached.
	 */
	public static void loadDefaultSpecs(String[] files) throws IOException, JSONException {
		loadProjectileSpec("data/weapons/proj/light_autocannon_shot.proj");
		loadProjectileSpec("data/weapons/proj/type_1_srm.proj");
	}
}
