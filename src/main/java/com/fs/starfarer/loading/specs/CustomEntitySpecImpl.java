/*
 * Wraps one entry of the custom entities JSON. loadAll reads the file and registers one spec per
 * top-level key in SpecStore, under this class and that key. The constructor parses the layers and
 * tags into lists up front and loads the plugin script. Every other getter reads the kept
 * JSONObject again on each call and falls back to a fixed default when its key is absent. So a bad
 * layer name makes construction fail, but a missing defaultName or defaultRadius only fails when
 * its getter runs.
 */
package com.fs.starfarer.loading.specs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.scripts.ScriptStore;

/**
 * A custom entity type from data/config/custom_entities.json: its default name and radius, its
 * look (a sprite, or a cell of a sheet), its layers, tags, plugin and detection.
 */
public class CustomEntitySpecImpl implements CustomEntitySpecAPI {

	public static final String PATH = "data/config/custom_entities.json";

	private final String id;
	private final JSONObject json;
	private final List<CampaignEngineLayers> layers = new ArrayList<CampaignEngineLayers>();
	private final List<String> tags = new ArrayList<String>();

	public CustomEntitySpecImpl(String id, JSONObject json) {
		this.id = id;
		this.json = json;
		JSONArray layerNames = json.getJSONArray("layers");
		// Layers are required: getJSONArray throws JSONException when the key is missing, and
		// valueOf throws IllegalArgumentException for a name that is not a CampaignEngineLayers
		// constant. The order from the file is kept.
		for (int i = 0; i < layerNames.length(); i++) layers.add(CampaignEngineLayers.valueOf(layerNames.getString(i)));
		JSONArray tagList = json.optJSONArray("tags");
		// Tags are optional; without the key the list stays empty.
		if (tagList != null) for (int i = 0; i < tagList.length(); i++) tags.add(tagList.getString(i));
		// Loads the script once so that getPlugin can later instantiate it by name. This must come
		// after json is assigned, because getPluginClassName reads it.
		if (getPluginClassName() != null) ScriptStore.loadScript(getPluginClassName());
	}

	/** Reads every type in custom_entities.json into SpecStore. */
	public static void loadAll() throws IOException {
		JSONObject all = LoadingUtils.loadJSON(PATH);
		// Each key becomes the id, both inside the spec and in SpecStore.
		for (String id : all.keySet()) {
			SpecStore.putSpec(CustomEntitySpecImpl.class, id, new CustomEntitySpecImpl(id, all.getJSONObject(id)));
		}
	}

	public String getId() {
		return id;
	}

	public String getDefaultName() {
		// Required: getString throws JSONException when defaultName is absent, and
		// getDefaultRadius fails the same way without defaultRadius.
		return json.getString("defaultName");
	}

	public float getDefaultRadius() {
		return (float) json.getDouble("defaultRadius");
	}

	public String getSpriteName() {
		// An absent key gives null rather than a string, because null is passed as the default.
		// The other optString getters work the same way.
		return json.optString("spriteName", null);
	}

	public String getSheetName() {
		return json.optString("sheetName", null);
	}

	public float getSheetCellSize() {
		// Absent sizes come back as 0. For example, an entry with only spriteName gives 0 for
		// sheet cell size, sprite width and sprite height.
		return (float) json.optDouble("sheetCellSize", 0);
	}

	public float getSpriteWidth() {
		return (float) json.optDouble("spriteWidth", 0);
	}

	public float getSpriteHeight() {
		return (float) json.optDouble("spriteHeight", 0);
	}

	public String getIconName() {
		return json.optString("iconName", null);
	}

	public String getInteractionImage() {
		return json.optString("interactionImage", null);
	}

	public String getCustomDescriptionId() {
		return json.optString("customDescriptionId", null);
	}

	public List<CampaignEngineLayers> getLayers() {
		// Returns the live list, as getTags does, so a caller that changes it changes the spec for
		// every later reader.
		return layers;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getPluginClassName() {
		return json.optString("pluginClass", null);
	}

	/** A new plugin each call, or null when the spec names none. */
	public CustomCampaignEntityPlugin getPlugin() {
		if (getPluginClassName() == null) return null;
		// The cast throws ClassCastException when the named class does not implement
		// CustomCampaignEntityPlugin.
		return (CustomCampaignEntityPlugin) ScriptStore.newInstance(getPluginClassName());
	}

	public float getDetectionRange() {
		return (float) json.optDouble("detectionRange", 0);
	}

	public boolean isDiscoverable() {
		return json.optBoolean("discoverable", false);
	}

	public float getDiscoveryXP() {
		return (float) json.optDouble("discoveryXP", 0);
	}

	public boolean isShowNameOnMap() {
		// The three show flags default to true when absent, while every other boolean flag here
		// defaults to false.
		return json.optBoolean("showNameOnMap", true);
	}

	public boolean isShowInCampaign() {
		return json.optBoolean("showInCampaign", true);
	}

	public boolean isShowIconOnMap() {
		return json.optBoolean("showIconOnMap", true);
	}

	public boolean isRenderShadow() {
		return json.optBoolean("renderShadow", false);
	}

	public boolean isUseLightColor() {
		return json.optBoolean("useLightColor", false);
	}

	public boolean isRenderCircleIndicator() {
		return json.optBoolean("renderCircleIndicator", false);
	}

	public boolean isRenderCircleIndicatorSelectionFlash() {
		return json.optBoolean("renderCircleIndicatorSelectionFlash", false);
	}

	public boolean isInteractable() {
		return json.optBoolean("interactable", false);
	}
}
