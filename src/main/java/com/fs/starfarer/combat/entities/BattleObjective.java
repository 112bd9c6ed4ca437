/*
 * Each frame, advance checks which of sides 0 and 1 have living ships in range. It then resets,
 * holds or adds to a capture count, and once the count reaches the spec's capture time it hands
 * the objective to that side. place must be called once to put the objective, its billboard and
 * its effect into the engine.
 */
package com.fs.starfarer.combat.entities;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.BattleObjectiveAPI;
import com.fs.starfarer.api.combat.BattleObjectiveEffect;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager.DeployedMember;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.loading.specs.BattleObjectiveSpec;
import com.fs.starfarer.prototype.Utils;

/**
 * A battle objective placed on the field from its spec, named by a billboard below it. A side
 * whose ships alone stay within CAPTURE_RANGE of it (past their hulls' edges) for its capture
 * time takes it; with both sides near, the count waits, and with none it starts over. Its effect
 * advances each frame while a side holds it.
 */
public class BattleObjective implements BattleObjectiveAPI, CombatTask.AssignmentTarget {

	public static final float CAPTURE_RANGE = 250f;
	public static final int NO_OWNER = 100;

	private final BattleObjectiveSpec spec;
	private final Vector2f location;
	private final BattleObjectiveEffect effect;
	private final Billboard billboard;
	private int owner = NO_OWNER;
	private int capturingSide = -1;
	private float progress = 0f;

	public BattleObjective(BattleObjectiveSpec spec, Vector2f location) {
		this.spec = spec;
		// Copied, so a caller that reuses its vector does not move the objective.
		this.location = new Vector2f(location);
		effect = spec.createEffect();
		billboard = new Billboard(160f, 40f, "graphics/fonts/victor112.fnt", spec.getName());
		billboard.getLocation().set(location.x, location.y - 120f);
	}

	/** Puts it, its billboard and what its effect draws on the engine's field. */
	public void place(CombatEngine engine) {
		engine.addObject(this);
		engine.addEntity(billboard);
		if (effect != null) effect.init(this);
	}

	public void advance(float amount) {
		boolean[] near = new boolean[2];
		for (Ship ship : CombatEngine.getInstance().getShips()) {
			// Sides above 1 are skipped, and the hull's radius is added so that large ships count
			// from their edge.
			if (ship.isAlive() && ship.getOwner() < 2
					&& Utils.getDistance(ship.getLocation(), location) < CAPTURE_RANGE + ship.getCollisionRadius()) {
				near[ship.getOwner()] = true;
			}
		}
		// -1 means neither side or both sides; otherwise it is the one side present.
		int side = near[0] == near[1] ? -1 : near[0] ? 0 : 1;
		// With no one near, the count resets. With both sides near, neither branch runs and the
		// count stays as it was, as it also does when only the owner is near.
		if (side == -1 && !near[0]) {
			capturingSide = -1;
			progress = 0f;
		} else if (side != -1 && side != owner) {
			// A new capturing side restarts from zero: side 0 at 6 of 10 seconds loses it all once
			// only side 1 is left.
			if (side != capturingSide) progress = 0f;
			capturingSide = side;
			progress += amount;
			if (progress >= spec.getCaptureTime()) {
				// An owned objective passes straight to the other side, with no neutral step
				// between.
				owner = side;
				capturingSide = -1;
				progress = 0f;
			}
		}
		if (owner != NO_OWNER && effect != null) effect.advance(amount);
	}

	public BattleObjectiveSpec getSpec() {
		return spec;
	}

	public BattleObjectiveEffect getEffect() {
		return effect;
	}

	public Billboard getBillboard() {
		return billboard;
	}

	public Vector2f getLocation() {
		return location;
	}

	/** The side holding it; NO_OWNER for none. */
	public int getOwner() {
		return owner;
	}

	public DeployedMember getAsDFM() {
		return null;
	}

	public String getDisplayName() {
		return spec.getName();
	}

	public String getSpriteName() {
		return spec.getSprite();
	}

	public float getSpriteScale() {
		return spec.getSpriteScale();
	}

	public float getCaptureProgress() {
		// Share of the capture done; 6 of 10 seconds gives 0.6.
		return progress / spec.getCaptureTime();
	}
}
