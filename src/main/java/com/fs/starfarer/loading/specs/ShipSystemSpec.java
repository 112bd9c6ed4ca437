/*
 * Wraps one ship system's JSON object and answers each question by reading that object at call
 * time, so every getter returns the file's value or the default written in that getter. The
 * constructor keeps the object, preloads the named stats script so getStatsScript can create
 * instances later, and builds AI hints that read the aiHints sub-object the same lazy way. loadAll
 * walks the system files, stores each spec under its id and registers a SoundSpec for each sound
 * it names, skipping sounds already registered. The cooldown, uses and regen getters scale their
 * base value by a ship's stats when given them.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;
import java.io.IOException;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fs.starfarer.String.SoundFilters;
import com.fs.starfarer.api.combat.ShipSystemSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.combat.entities.ship.MutableShipStats;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.scripts.ScriptStore;

/**
 * A ship system from data/shipsystems/*.system, read at game start: its times, flux, uses and
 * regeneration, whether it toggles, its stats script, sounds, what it allows while on, and its
 * look. A value the file leaves out has its default.
 */
public class ShipSystemSpec implements ShipSystemSpecAPI {

	public static enum SystemType {
		ENGINE_MOD,
		PHASE_CLOAK,
		OTHER
	}

	/**
	 * Kept whole rather than parsed into fields, so a change to this object after construction
	 * changes what the getters return.
	 */
	private final JSONObject json;
	private final SystemAIHints hints;

	public ShipSystemSpec(JSONObject json) {
		this.json = json;
		// The script is loaded once here; getStatsScript only creates instances from it
		// afterwards.
		if (json.has("statsScript")) ScriptStore.loadScript(json.getString("statsScript"));
		// An aiHints that is absent or is not an object becomes an empty object, so every hint
		// below falls back to its default.
		final JSONObject ai = json.optJSONObject("aiHints") == null ? new JSONObject() : json.getJSONObject("aiHints");
		hints = new SystemAIHints() {
			public float getRangeBonus() {
				return (float) ai.optDouble("rangeBonus", 0);
			}

			public float getSpeedBonus() {
				return (float) ai.optDouble("speedBonus", 0);
			}

			public float getDamage() {
				return (float) ai.optDouble("damage", 0);
			}

			public float getTravelSpeed() {
				// Unlike the other hints, travelSpeed defaults to 10000 rather than 0.
				return (float) ai.optDouble("travelSpeed", 10000);
			}

			public float getVentPenalty() {
				return (float) ai.optDouble("ventPenalty", 0);
			}
		};
	}

	/**
	 * Every data/shipsystems/*.system by its id, and a SoundSpec for each sound id they name that
	 * has none yet.
	 */
	public static void loadAll() throws IOException {
		for (java.lang.String path : LoadingUtils.listFiles("data/shipsystems", ".system")) {
			ShipSystemSpec spec = new ShipSystemSpec(LoadingUtils.loadJSON(path));
			SpecStore.putSpec(ShipSystemSpec.class, spec.getId(), spec);
			// The sound ids come from all five sound getters; any that are absent are null and
			// skipped.
			for (java.lang.String sound : new java.lang.String[] {spec.getUseSound(), spec.getDeactivateSound(),
					spec.getOutOfUsesSound(), spec.getLoopSound(), spec.getImpactSound()}) {
				// Because of the contains check, a sound named by several systems gets one
				// SoundSpec, made by the first system that names it.
				if (sound != null && !SpecStore.contains(SoundSpec.class, sound)) SpecStore.putSpec(SoundSpec.class, sound, new SoundSpec(sound));
			}
		}
	}

	/**
	 * f, b and s read a key with a fallback: f and b take the given default, while s gives null,
	 * so a missing string reads as absent.
	 */
	private float f(java.lang.String key, float def) {
		return (float) json.optDouble(key, def);
	}

	private boolean b(java.lang.String key, boolean def) {
		return json.optBoolean(key, def);
	}

	private java.lang.String s(java.lang.String key) {
		return json.optString(key, null);
	}

	/** A color from [r, g, b, a]; null when left out. */
	private Color c(java.lang.String key) {
		JSONArray rgba = json.optJSONArray(key);
		// Alpha is optional and defaults to 255, so [255, 0, 0] becomes Color(255, 0, 0, 255);
		// Color throws IllegalArgumentException for any part outside 0 to 255.
		return rgba == null ? null : new Color(rgba.getInt(0), rgba.getInt(1), rgba.getInt(2), rgba.optInt(3, 255));
	}

	public java.lang.String getId() {
		// Unlike the other keys, id is required: getString throws JSONException when it is
		// missing, and loadAll stores each spec under this value.
		return json.getString("id");
	}

	public java.lang.String getName() {
		return json.optString("name", getId());
	}

	public SystemType getType() {
		// A missing type reads as OTHER; any other string must match a SystemType name exactly, or
		// valueOf throws.
		return SystemType.valueOf(json.optString("type", "OTHER"));
	}

	public java.lang.String getIconSpriteName() {
		return s("icon");
	}

	public SystemAIHints getAIHints() {
		return hints;
	}

	/** A new instance of the stats script for each system; null for none. */
	public ShipSystemStatsScript getStatsScript() {
		// The new object is cast to ShipSystemStatsScript, so the named class must implement that
		// interface.
		return json.has("statsScript") ? (ShipSystemStatsScript) ScriptStore.newInstance(json.getString("statsScript")) : null;
	}

	public float getIn() {
		return f("in", 0);
	}

	public float getActive() {
		return f("active", 0);
	}

	public float getOut() {
		return f("out", 0);
	}

	public float getCooldown(MutableShipStats stats) {
		float cooldown = f("cooldown", 0);
		// Without stats the file's cooldown is returned as it is; with stats, the system cooldown
		// bonus's computeEffective turns the base into the effective value.
		return stats == null ? cooldown : stats.getSystemCooldownBonus().computeEffective(cooldown);
	}

	/** Integer.MAX_VALUE for unlimited uses; with stats, their uses bonus applied. */
	public int getMaxUses(MutableShipStats stats) {
		int uses = json.optInt("uses", Integer.MAX_VALUE);
		// Unlimited uses skip the bonus so they stay Integer.MAX_VALUE even if the bonus would
		// lower them; other counts are scaled, then truncated by the int cast, so an effective 4.5
		// becomes 4.
		return stats == null || uses == Integer.MAX_VALUE ? uses : (int) stats.getSystemUsesBonus().computeEffective(uses);
	}

	/** Uses regained per second. */
	public float getRegen(MutableShipStats stats) {
		float regen = f("regen", 0);
		// Follows the same pattern as cooldown, using the regen bonus; a file without regen gives
		// 0.
		return stats == null ? regen : stats.getSystemRegenBonus().computeEffective(regen);
	}

	public boolean isToggle() {
		return b("toggle", false);
	}

	public boolean generatesHardFlux() {
		return b("hardFlux", false);
	}

	public float getFluxPerUse() {
		return f("fluxPerUse", 0);
	}

	public float getFluxPerUseBaseCap() {
		return f("fluxPerUseBaseCap", 0);
	}

	public float getFluxPerUseBaseRate() {
		return f("fluxPerUseBaseRate", 0);
	}

	public float getFluxPerSecond() {
		return f("fluxPerSecond", 0);
	}

	public float getFluxPerSecondBaseCap() {
		return f("fluxPerSecondBaseCap", 0);
	}

	public float getFluxPerSecondBaseRate() {
		return f("fluxPerSecondBaseRate", 0);
	}

	public float getCrPerUse() {
		return f("crPerUse", 0);
	}

	public boolean isRequiresZeroFluxBoost() {
		return b("requiresZeroFluxBoost", false);
	}

	public boolean isRunScriptWhilePaused() {
		return b("runScriptWhilePaused", false);
	}

	public boolean isRunScriptWhileIdle() {
		return b("runScriptWhileIdle", false);
	}

	public java.lang.String getUseSound() {
		return s("useSound");
	}

	public java.lang.String getDeactivateSound() {
		return s("deactivateSound");
	}

	public java.lang.String getOutOfUsesSound() {
		return s("outOfUsesSound");
	}

	public java.lang.String getLoopSound() {
		return s("loopSound");
	}

	public java.lang.String getImpactSound() {
		return s("impactSound");
	}

	public boolean isFadeActivationSoundOnChargedown() {
		return b("fadeActivationSoundOnChargedown", false);
	}

	/** LOWPASS filters the player's sound while the system is on; null for none. */
	public SoundFilters.FilterType getSoundFilterType() {
		// valueOf throws for a name that matches no FilterType constant.
		return json.has("soundFilterType") ? SoundFilters.FilterType.valueOf(json.getString("soundFilterType")) : null;
	}

	public float getFilterGain() {
		return f("soundFilterGain", 1);
	}

	public float getFilterGainHF() {
		return f("soundFilterGainHF", 1);
	}

	public boolean isAccelerateAllowed() {
		// All the allowed flags default to true, so a system limits movement, firing, venting,
		// shields or dissipation only when its file sets a flag to false.
		return b("accelerateAllowed", true);
	}

	public boolean isTurningAllowed() {
		return b("turningAllowed", true);
	}

	public boolean isStrafeAllowed() {
		return b("strafeAllowed", true);
	}

	public boolean isFiringAllowed() {
		return b("firingAllowed", true);
	}

	public boolean isVentingAllowed() {
		return b("ventingAllowed", true);
	}

	public boolean isShieldAllowed() {
		return b("shieldAllowed", true);
	}

	public boolean isDissipationAllowed() {
		return b("dissipationAllowed", true);
	}

	public boolean isHardDissipationAllowed() {
		return b("hardDissipationAllowed", true);
	}

	public boolean isBlockActionsWhileChargingDown() {
		// This flag and the two after it default to false, so each behaviour is off unless the
		// file turns it on.
		return b("blockActionsWhileChargingDown", false);
	}

	public boolean isCanUseWhileRightClickSystemOn() {
		return b("canUseWhileRightClickSystemOn", false);
	}

	public boolean isAlwaysAccelerate() {
		return b("alwaysAccelerate", false);
	}

	public float getShipAlpha() {
		// Defaults to 1; the shield and engine glow multipliers below also default to 1, and the
		// jitter numbers to 0.
		return f("shipAlpha", 1);
	}

	public Color getJitterEffectColor() {
		// Null when the file leaves the colour out, as with every colour getter here.
		return c("jitterEffectColor");
	}

	public int getJitterCopies() {
		return json.optInt("jitterCopies", 0);
	}

	public float getJitterMinRange() {
		return f("jitterMinRange", 0);
	}

	public float getJitterRange() {
		return f("jitterRange", 0);
	}

	public float getJitterRangeRadiusFraction() {
		return f("jitterRangeRadiusFraction", 0);
	}

	public Color getJitterUnderEffectColor() {
		return c("jitterUnderEffectColor");
	}

	public int getJitterUnderCopies() {
		return json.optInt("jitterUnderCopies", 0);
	}

	public float getJitterUnderMinRange() {
		return f("jitterUnderMinRange", 0);
	}

	public float getJitterUnderRange() {
		return f("jitterUnderRange", 0);
	}

	public float getJitterUnderRangeRadiusFraction() {
		return f("jitterUnderRangeRadiusFraction", 0);
	}

	public Color getWeaponGlowColor() {
		return c("weaponGlowColor");
	}

	/** The weapon types the weapon glow lights; all when left out. */
	public EnumSet<WeaponAPI.WeaponType> getWeaponTypes() {
		JSONArray names = json.optJSONArray("weaponTypes");
		// An absent list means every weapon type, while an empty list gives an empty set; an
		// unknown name makes valueOf throw.
		if (names == null) return EnumSet.allOf(WeaponAPI.WeaponType.class);
		EnumSet<WeaponAPI.WeaponType> types = EnumSet.noneOf(WeaponAPI.WeaponType.class);
		for (int i = 0; i < names.length(); i++) types.add(WeaponAPI.WeaponType.valueOf(names.getString(i)));
		return types;
	}

	public Color getShieldInnerColor() {
		return c("shieldInnerColor");
	}

	public Color getShieldRingColor() {
		return c("shieldRingColor");
	}

	public float getShieldThicknessMult() {
		return f("shieldThicknessMult", 1);
	}

	public float getShieldFluctuationMult() {
		return f("shieldFluctuationMult", 1);
	}

	public Color getEngineGlowColor() {
		return c("engineGlowColor");
	}

	public Color getEngineGlowContrailColor() {
		return c("engineGlowContrailColor");
	}

	public float getEngineGlowMaxBlend() {
		return f("engineGlowMaxBlend", 1);
	}

	public float getEngineGlowLengthMult() {
		return f("engineGlowLengthMult", 1);
	}

	public float getEngineGlowWidthMult() {
		return f("engineGlowWidthMult", 1);
	}

	public float getEngineGlowGlowMult() {
		return f("engineGlowGlowMult", 1);
	}

	public boolean isEngineActivateHiddenNozzles() {
		return b("engineActivateHiddenNozzles", false);
	}
}
