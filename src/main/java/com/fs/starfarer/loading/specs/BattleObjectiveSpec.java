/*
 * Holds the definition of one battle objective read from a JSON object: name, icon, sprite and its
 * scale, capture time, a battle size fraction bonus and the name of an effect class. The
 * constructor reads every field once, setters let later code override them, and createEffect turns
 * the stored class name into an effect object.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.BattleObjectiveEffect;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BattleObjectiveSpec {

    private final String id;
	private String name;
	private String icon;
	private String sprite;
	private float spriteScale;
	private float captureTime;
	private float battleSizeFractionBonus;
	private String effectClass;
	
	/**
	 * Every key is required, because org.json's getString and getDouble throw JSONException when a
	 * key is absent, so one missing key fails the whole spec.
	 */
	public BattleObjectiveSpec(String id, JSONObject json) throws JSONException {
        this.id = id;

		name = json.getString("name");
		icon = json.getString("icon");
		sprite = json.getString("sprite");
		
		spriteScale = (float) json.getDouble("spriteScale");
		
		captureTime = (float) json.getDouble("captureTime");
		battleSizeFractionBonus = (float) json.getDouble("battleSizeFractionBonus");
		
		effectClass = json.getString("effectClass");
	}
	public float getBattleSizeFractionBonus() {
		return battleSizeFractionBonus;
	}
	public void setBattleSizeFractionBonus(float battleSizeFractionBonus) {
		this.battleSizeFractionBonus = battleSizeFractionBonus;
	}
	public String getId() {
        return id;
	}
	public float getCaptureTime() {
		return captureTime;
	}
	public void setCaptureTime(float captureTime) {
		this.captureTime = captureTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getSprite() {
		return sprite;
	}
	public void setSprite(String sprite) {
		this.sprite = sprite;
	}
	public float getSpriteScale() {
		return spriteScale;
	}
	public void setSpriteScale(float spriteScale) {
		this.spriteScale = spriteScale;
	}
	public String getEffectClass() {
		return effectClass;
	}
	public void setEffectClass(String effectClass) {
		this.effectClass = effectClass;
	}
	public BattleObjectiveEffect createEffect() {
		// effectClass is null only after setEffectClass(null), since the constructor's getString
		// does not return null; each non-null call builds a new instance.
		if (effectClass == null) return null;
		return (BattleObjectiveEffect) ScriptStore.newInstance(effectClass);
	}
	
	
}
