/*
 * Tracks one intensity per engine slot plus the flame colour and size for the frame. advance moves
 * each intensity toward its target, folds in any system overrides set since the last advance,
 * recolours and advances the contrail emitters, and then clears the overrides. render draws from
 * those values. Systems must set their overrides each frame before advance for them to show.
 */
package com.fs.starfarer.combat.entities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.HullStyle;
import com.fs.starfarer.prototype.Utils;

/**
 * How brightly each engine slot of a ship burns: near full while the engine is on, low while it
 * idles, out while its engine is disabled. Each slot with a contrail style has a ContrailEmitter,
 * which leaves a contrail while its slot burns above 0.4. Each slot draws its flame, tinted and
 * sized by a system's overrides in the frames the system sets them.
 */
public class EngineGlowState {

	public static final float ON = 1f;
	public static final float IDLE = 0.3f;
	/** A flame's width, and its length at rest: it burns three times as long at ON. */
	public static final float FLAME_SIZE = 12f;

	/** A slot's brightness, 0 to 1. */
	public static class SlotState {
		/**
		 * New slots start at idle.
		 */
		public float intensity = IDLE;
	}

	private final Ship ship;
	private final ShipEngineController controller;
	private final Map<EngineSlot, SlotState> states = new HashMap<EngineSlot, SlotState>();
	private final List<ContrailEmitter> emitters = new ArrayList<ContrailEmitter>();

	private boolean enabled = true;
	private final Sprite flame = new Sprite("graphics/fx/hit_glow.png");
	private final Color engineColor;
	/**
	 * The colour read from the slots' contrail blocks in the constructor; null when no slot has
	 * one.
	 */
	private Color contrailColor = null;
	private Color color;
	private float lengthMult = 1f;
	private float widthMult = 1f;
	private Color colorOverride = null;
	private Color contrailOverride = null;
	private float overrideBlend = 0f;
	private float lengthBonus = 0f;
	private float widthBonus = 0f;

	public EngineGlowState(ShipEngineController controller, Ship ship) {
		this.ship = ship;
		this.controller = controller;
		engineColor = color = ship.getHullSpec().getHullStyle().getEngineColor();
		flame.setAdditiveBlend();
		for (EngineSlot slot : ship.getHullSpec().getEngineSlots()) {
			states.put(slot, new SlotState());
			JSONObject c = slot.getContrail();
			// Contrails are made only while a combat engine exists, and a slot without a contrail
			// block gets no emitter.
			if (c == null || CombatEngine.getInstance() == null) continue;
			contrailColor = HullStyle.toColor(c.getJSONArray("color"));
			emitters.add(new ContrailEmitter((float) c.getDouble("width"), (float) c.getDouble("endWidth"),
					(float) c.getDouble("duration"), (float) c.getDouble("speedMult"), (float) c.getDouble("angVelMult"),
					(float) c.getDouble("fadeIn"), contrailColor, this, controller, slot));
		}
	}

	/** Each slot eases toward ON while the engine is on and IDLE while not, and emits. */
	public void advance(float amount, boolean engineOn) {
		List<EngineSlot> slots = ship.getHullSpec().getEngineSlots();
		List<ShipEngineController.ShipEngine> engines = controller.getEngines();
		// Slots and engines are matched by index, so the controller's engine list must follow the
		// hull spec's slot order.
		for (int i = 0; i < slots.size(); i++) {
			SlotState state = states.get(slots.get(i));
			float target = engines.get(i).isDisabled() ? 0f : engineOn ? ON : IDLE;
			// The step is 3 units a second, so going from IDLE 0.3 to ON 1 takes about 0.23 s.
			float step = amount * 3f;
			// Snapping once within a step keeps the intensity from stepping past its target.
			state.intensity = Math.abs(target - state.intensity) <= step ? target
					: state.intensity + Math.signum(target - state.intensity) * step;
		}
		// The blend factor comes from the last setColorOverride; with no override, the hull
		// style's colour is used as is.
		color = colorOverride == null ? engineColor : ColorUtil.blend(engineColor, colorOverride, overrideBlend);
		// Bonuses are added to 1, so a length bonus of 0.5 makes the flames 1.5 times as long.
		lengthMult = 1f + lengthBonus;
		widthMult = 1f + widthBonus;
		for (ContrailEmitter emitter : emitters) {
			emitter.setColor(contrailOverride == null ? contrailColor : ColorUtil.blend(contrailColor, contrailOverride, overrideBlend));
			emitter.advance(amount);
		}
		// a system sets its overrides again each frame it is active
		colorOverride = contrailOverride = null;
		lengthBonus = widthBonus = 0f;
	}

	/** Each slot's flame, stretched behind its nozzle by its intensity. */
	public void render(float alphaMult) {
		// A phased ship shows no flames.
		if (!isVisible()) return;
		for (EngineSlot slot : ship.getHullSpec().getEngineSlots()) {
			float angle = slot.computeMidArcAngle(ship.getFacing());
			float length = getFlameLength(slot);
			Vector2f loc = slot.computePosition(ship.getLocation(), ship.getFacing());
			Vector2f back = Utils.getUnitVector(angle);
			flame.setAngle(angle - 90f);
			flame.setSize(FLAME_SIZE * widthMult, length);
			flame.setColor(color);
			// Intensity scales the alpha, so a disabled engine, at 0, draws nothing.
			flame.setAlphaMult(alphaMult * states.get(slot).intensity);
			// Centred half a length behind the nozzle, so the flame starts at the nozzle and
			// trails back along the mid-arc angle.
			flame.renderAtCenter(loc.x + back.x * length * 0.5f, loc.y + back.y * length * 0.5f);
		}
	}

	/** The slot's flame length this frame: FLAME_SIZE at rest, three times that at ON, times a system's length. */
	public float getFlameLength(EngineSlot slot) {
		// At IDLE 0.3 this is 12 × 1.6 = 19.2; at ON it is 36, before the system multiplier.
		return FLAME_SIZE * (1f + 2f * states.get(slot).intensity) * lengthMult;
	}

	/** The flames' colour this frame: the hull style's engine colour, or blended toward a system's. */
	public Color getColor() {
		return color;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A system's tint of the flames (and of the contrails, when contrailColor is given), blended
	 * in by level up to maxBlend, for this frame.
	 */
	public void setColorOverride(Object source, java.awt.Color color, java.awt.Color contrailColor, float level, float maxBlend) {
		colorOverride = color;
		contrailOverride = contrailColor;
		// Example: level 0.5 and maxBlend 0.8 give a blend factor of 0.4.
		overrideBlend = level * maxBlend;
	}

	/** A system's change to the flames' length, width and glow (0 for none), for this frame; no glow is drawn. */
	public void setSizeMultOverride(Object source, float lengthMult, float widthMult, float glowMult) {
		// The values are bonuses added to 1 in advance, so 0 means no change; source and glowMult
		// are not used.
		lengthBonus = lengthMult;
		widthBonus = widthMult;
	}

	/** No hull in the data has hidden nozzles, so there are none to light. */
	public void setActivateHiddenNozzles(boolean activate) {
	}

	public boolean isActive() {
		return ship.isAlive();
	}

	public boolean isVisible() {
		return !ship.isPhased();
	}

	public SlotState getSlotState(EngineSlot slot) {
		// Null for a slot not in the hull spec.
		return states.get(slot);
	}

	public List<ContrailEmitter> getEmitters() {
		return emitters;
	}
}
