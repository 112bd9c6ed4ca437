package com.fs.starfarer.combat.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.HullStyle;

/**
 * How brightly each engine slot of a ship burns: near full while the engine is on, low while it
 * idles, out while its engine is disabled. Each slot with a contrail style has a ContrailEmitter,
 * which leaves a contrail while its slot burns above 0.4.
 */
public class EngineGlowState {

	public static final float ON = 1f;
	public static final float IDLE = 0.3f;

	/** A slot's brightness, 0 to 1. */
	public static class SlotState {
		public float intensity = IDLE;
	}

	private final Ship ship;
	private final ShipEngineController controller;
	private final Map<EngineSlot, SlotState> states = new HashMap<EngineSlot, SlotState>();
	private final List<ContrailEmitter> emitters = new ArrayList<ContrailEmitter>();

	private boolean enabled = true;

	public EngineGlowState(ShipEngineController controller, Ship ship) {
		this.ship = ship;
		this.controller = controller;
		for (EngineSlot slot : ship.getHullSpec().getEngineSlots()) {
			states.put(slot, new SlotState());
			JSONObject c = slot.getContrail();
			if (c == null || CombatEngine.getInstance() == null) continue;
			emitters.add(new ContrailEmitter((float) c.getDouble("width"), (float) c.getDouble("endWidth"),
					(float) c.getDouble("duration"), (float) c.getDouble("speedMult"), (float) c.getDouble("angVelMult"),
					(float) c.getDouble("fadeIn"), HullStyle.toColor(c.getJSONArray("color")), this, controller, slot));
		}
	}

	/** Each slot eases toward ON while the engine is on and IDLE while not, and emits. */
	public void advance(float amount, boolean engineOn) {
		List<EngineSlot> slots = ship.getHullSpec().getEngineSlots();
		List<ShipEngineController.ShipEngine> engines = controller.getEngines();
		for (int i = 0; i < slots.size(); i++) {
			SlotState state = states.get(slots.get(i));
			float target = engines.get(i).isDisabled() ? 0f : engineOn ? ON : IDLE;
			float step = amount * 3f;
			state.intensity = Math.abs(target - state.intensity) <= step ? target
					: state.intensity + Math.signum(target - state.intensity) * step;
		}
		for (ContrailEmitter emitter : emitters) {
			emitter.advance(amount);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A system's tint of the flames, blended in by level up to maxBlend. Combat draws no
	 * flames yet, so this, the size override and the hidden nozzles change nothing seen.
	 */
	public void setColorOverride(Object source, java.awt.Color color, java.awt.Color contrailColor, float level, float maxBlend) {
	}

	/** A system's change to the flames' length, width and glow (0 for none). */
	public void setSizeMultOverride(Object source, float lengthMult, float widthMult, float glowMult) {
	}

	public void setActivateHiddenNozzles(boolean activate) {
	}

	public boolean isActive() {
		return ship.isAlive();
	}

	public boolean isVisible() {
		return !ship.isPhased();
	}

	public SlotState getSlotState(EngineSlot slot) {
		return states.get(slot);
	}

	public List<ContrailEmitter> getEmitters() {
		return emitters;
	}
}
