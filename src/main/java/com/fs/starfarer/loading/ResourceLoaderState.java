/*
 * Runs the whole start-up load in a fixed order, logs each stage, and lets any failure reach the
 * caller. Specs go into SpecStore as they load, and later steps look up earlier ones, so the order
 * of calls in load matters: battle objective groups, for one, need their objectives already
 * stored.
 */
package com.fs.starfarer.loading;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.rules.Rules;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.loading.specs.BattleObjectiveGroup;
import com.fs.starfarer.loading.specs.BattleObjectiveSpec;
import com.fs.starfarer.loading.specs.CustomEntitySpecImpl;
import com.fs.starfarer.loading.specs.HullModSpec;
import com.fs.starfarer.loading.specs.MusicSetSpec;
import com.fs.starfarer.loading.specs.ShipSystemSpec;
import com.fs.starfarer.settings.StarfarerSettings;

/**
 * Loads every game file after Launch and before the title. A file that fails to load stops the
 * start with its message in the log.
 */
public class ResourceLoaderState {

	private static Logger log = Logger.getLogger(ResourceLoaderState.class);

	public void load() throws Exception {
		log.info("Loading settings");
		// Called only for its side effect of loading the settings before any later step reads
		// them.
		StarfarerSettings.getInstance();
		log.info("Loading sounds");
		SoundPlayer.loadSounds();
		log.info("Loading music");
		MusicSetSpec.loadAll();
		// weapons, battle objectives and rules
		Global.setSettings(StarfarerSettings.getInstance());
		log.info("Loading projectiles and weapons");
		WeaponSpecLoader.loadProjectiles();
		WeaponSpecLoader.loadWeapons();
		WeaponSpreadsheetLoader.loadWeaponData();
		log.info("Loading battle objectives");
		loadBattleObjectives();
		Rules.loadRules(this);
		log.info("Loading hulls and variants");
		HullModSpec.loadAll();
		ShipSpecLoader.loadAll();
		log.info("Loading ship systems");
		ShipSystemSpec.loadAll();
		log.info("Loading custom entities");
		CustomEntitySpecImpl.loadAll();
		// the player's UI data (control groups) is asked for from the start, combat included
		if (CampaignEngine.getInstance() == null) CampaignEngine.setInstance(new CampaignEngine());
	}

	/**
	 * data/config/battle_objectives.json: "objectives" holds the specs by id and "groups" the
	 * weight of each objective in a group, by group id. Both go to SpecStore.
	 */
	static void loadBattleObjectives() throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadJSON("data/config/battle_objectives.json");
		JSONObject objectives = json.getJSONObject("objectives");
		// Every objective is stored before the groups loop below, which looks each one up.
		for (String id : objectives.keySet()) {
			BattleObjectiveSpec spec = new BattleObjectiveSpec(id, objectives.getJSONObject(id));
			// Loading the effect class now makes a wrong class name fail the start instead of a
			// battle.
			ScriptStore.loadScript(spec.getEffectClass());
			SpecStore.putSpec(BattleObjectiveSpec.class, id, spec);
		}
		JSONObject groups = json.getJSONObject("groups");
		for (String id : groups.keySet()) {
			BattleObjectiveGroup group = new BattleObjectiveGroup(id);
			JSONObject weights = groups.getJSONObject(id);
			for (String objective : weights.keySet()) {
				// The result is thrown away; the call only checks that the objective exists, and
				// throws with its id when a group names an unknown one.
				SpecStore.getSpec(BattleObjectiveSpec.class, objective);
				// Weights are read as doubles and narrowed to float.
				group.add(new WeightedItem(objective, (float) weights.getDouble(objective)));
			}
			SpecStore.putSpec(BattleObjectiveGroup.class, id, group);
		}
	}
}
