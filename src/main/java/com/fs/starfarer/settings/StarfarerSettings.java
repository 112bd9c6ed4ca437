/*
 * Loads settings.json lazily into one shared instance and answers lookups from it. Static getters
 * go through getInstance, so the first one triggers the load. Instance methods read the JSON of
 * the object they are called on, which may differ from the shared one. Missing boolean keys read
 * as false and missing strings as null, while getFloat and the sprite lookups throw.
 */
package com.fs.starfarer.settings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.lwjgl.openal.AL;

import com.fs.graphics.Sprite;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.combat.CombatReadinessPlugin;
import com.fs.starfarer.api.impl.combat.CombatReadinessPluginImpl;
import com.fs.starfarer.loading.LoadingUtils;

/**
 * The game's settings, read from data/config/settings.json.
 */
public class StarfarerSettings implements SettingsAPI {

	public static final java.lang.String SETTINGS_PATH = "data/config/settings.json";

	private static StarfarerSettings instance;

	private final JSONObject json;
	private float aspectRatio = 0f;
	/**
	 * Static, so every settings object hands out this same plugin.
	 */
	private static final CombatReadinessPlugin crPlugin = new CombatReadinessPluginImpl();

	public StarfarerSettings(JSONObject json) {
		this.json = json;
	}

	public static synchronized StarfarerSettings getInstance() {
		// Runs under the class lock, so concurrent first calls load the file once. A failed load
		// leaves instance null, and the next call tries again.
		if (instance == null) {
			try (InputStream in = LoadingUtils.openStream(SETTINGS_PATH)) {
				// The whole stream is read and decoded as UTF-8 before parsing; try-with-resources
				// closes it even when parsing throws.
				instance = new StarfarerSettings(new JSONObject(new java.lang.String(in.readAllBytes(), StandardCharsets.UTF_8)));
			} catch (IOException e) {
				throw new RuntimeException("Unable to load " + SETTINGS_PATH, e);
			}
		}
		return instance;
	}

	public static synchronized void setInstance(StarfarerSettings settings) {
		// Replaces what every static getter reads; passing null makes the next getInstance reload
		// the file.
		instance = settings;
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public static boolean useSmallFonts() {
		return getInstance().json.optBoolean("useSmallFonts", false);
	}

	/** Sound is on when the launcher's sound box was checked, which created OpenAL. */
	public static boolean isSoundEnabled() {
		return AL.isCreated();
	}

	public static boolean getBoolean(java.lang.String key) {
		return getInstance().json.optBoolean(key, false);
	}

	public static java.lang.String getString(java.lang.String key) {
		return getInstance().json.optString(key, null);
	}

	/** The path of a sprite under settings.json's "graphics", by category and id. */
	public static java.lang.String getSpritePath(java.lang.String category, java.lang.String id) {
		JSONObject graphics = getInstance().json.getJSONObject("graphics");
		// Both levels are checked, so a missing category or id fails with a message naming both. A
		// missing graphics object still throws from getJSONObject.
		if (!graphics.has(category) || !graphics.getJSONObject(category).has(id)) {
			throw new RuntimeException("Sprite [" + id + "] in category [" + category + "] not found in settings.json");
		}
		return graphics.getJSONObject(category).getString(id);
	}

	/** A path under settings.json's "graphics", as getSpritePath gives it. */
	public static java.lang.String getCategoryString(java.lang.String category, java.lang.String id) {
		return getSpritePath(category, id);
	}

	/** A path under settings.json's "graphics", as getSpritePath gives it. */
	public static java.lang.String getSetting(java.lang.String category, java.lang.String id) {
		return getSpritePath(category, id);
	}

	public static Sprite getSprite(java.lang.String category, java.lang.String id) {
		// Makes a new Sprite on every call; nothing is cached here.
		return new Sprite(getSpritePath(category, id));
	}

	public static Texture getTexture(java.lang.String category, java.lang.String id) {
		return TextureLoader.getTexture(getSpritePath(category, id));
	}

	public static boolean isAbyssEnabled() {
		return getInstance().json.optBoolean("enableAbyss", false);
	}

	public static boolean allowLowResolutions() {
		return getInstance().json.optBoolean("allowLowResolutions", false);
	}

	public static CombatReadinessPlugin getCRPlugin() {
		return crPlugin;
	}

	/** Map units per second below which a fleet counts as standing still. */
	public static float getMovingSpeedThreshold() {
		// Fixed at 10, not read from settings.json.
		return 10f;
	}

	public static void ensureLoaded() {
		// Calling this early moves the file read, and any load failure, to a known point.
		getInstance();
	}

	public com.fs.starfarer.loading.specs.HullModSpec getHullModSpec(java.lang.String id) {
		return com.fs.starfarer.loading.SpecStore.getSpec(com.fs.starfarer.loading.specs.HullModSpec.class, id);
	}

	public float getFloat(java.lang.String key) {
		// Throws JSONException when the key is missing or not numeric; there is no default.
		return (float) json.getDouble(key);
	}

	/**
	 * Whether a critical malfunction may disable a weapon or engine for good: not the ship's last
	 * working one of its kind.
	 */
	public boolean isOkToPermanentlyDisable(com.fs.starfarer.combat.entities.Ship ship, Object source) {
		int working = 0;
		// Any source that is not a WeaponEntity, including null, is counted against the ship's
		// engines.
		if (source instanceof com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity) {
			for (com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity w : ship.getWeapons()) {
				if (!w.isPermanentlyDisabled()) working++;
			}
		} else {
			for (com.fs.starfarer.combat.entities.ship.ShipEngineController.ShipEngine e : ship.getEngineController().getEngines()) {
				if (!e.isPermanentlyDisabled()) working++;
			}
		}
		// Counts every working item of that kind on the ship. Three weapons with one already
		// disabled leave two working, so this returns true; a single working one gives false.
		return working > 1;
	}
}
