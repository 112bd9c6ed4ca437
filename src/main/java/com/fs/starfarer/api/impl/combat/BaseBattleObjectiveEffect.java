/*
 * Gives every objective the same base behaviour. init keeps the objective and registers an inner
 * renderer with the combat engine, and advance only adds up time. The renderer reads the
 * objective's live owner, location and progress every frame, and subclasses can read objective and
 * getElapsed.
 */
package com.fs.starfarer.api.impl.combat;

import java.awt.Color;
import java.util.EnumSet;

import com.fs.graphics.Sprite;
import com.fs.starfarer.Colors;
import com.fs.starfarer.api.combat.BattleObjectiveAPI;
import com.fs.starfarer.api.combat.BattleObjectiveEffect;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.renderers.ShapeRenderer;

/**
 * The effect named by the objectives in battle_objectives.json; created by class name. It draws
 * its objective through a rendering plugin it registers with the combat engine (the sprite in the
 * holder's colour, and the capture progress as an arc), and counts the seconds it has run for the
 * side that holds the objective.
 */
public class BaseBattleObjectiveEffect implements BattleObjectiveEffect {

	protected BattleObjectiveAPI objective;
	private float elapsed = 0f;

	public void init(BattleObjectiveAPI objective) {
		this.objective = objective;
		// init must run before the renderer is used, because the renderer reads objective; each
		// call registers a new renderer.
		CombatEngine.getInstance().addLayeredRenderingPlugin(new ObjectiveRenderer());
	}

	public void advance(float amount) {
		elapsed += amount;
	}

	/** Seconds it has run while its objective was held. */
	public float getElapsed() {
		return elapsed;
	}

	/** The colour of a side: the player's, the enemy's, or none. */
	public static Color getSideColor(int owner) {
		// Side 0 maps to friend and 1 to foe; any other value maps to neutral.
		return owner == 0 ? Colors.FRIEND_COLOR : owner == 1 ? Colors.FOE_COLOR : Colors.NEUTRAL_COLOR;
	}

	private class ObjectiveRenderer implements CombatLayeredRenderingPlugin {
		private Sprite sprite;

		public void init(CombatEntityAPI entity) {
			// Copies the objective's coordinates into the wrapper entity's location vector, which
			// places the entity on the objective.
			entity.getLocation().set(objective.getLocation());
			sprite = new Sprite(objective.getSpriteName());
			// The sprite is scaled once here; getRenderRadius and the arc radius both use this
			// scaled size.
			sprite.setSize(sprite.getWidth() * objective.getSpriteScale(), sprite.getHeight() * objective.getSpriteScale());
		}

		public void cleanup() {
		}

		/**
		 * Returns false, so the engine never removes the renderer as expired.
		 */
		public boolean isExpired() {
			return false;
		}

		public void advance(float amount) {
		}

		public EnumSet<CombatEngineLayers> getActiveLayers() {
			return EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER);
		}

		public float getRenderRadius() {
			// The largest dimension plus 50 covers the arc ring: a 100 by 60 sprite gives 150, and
			// its arc sits at 60 with width 6.
			return Math.max(sprite.getWidth(), sprite.getHeight()) + 50f;
		}

		public void render(CombatEngineLayers layer, CombatViewport viewport) {
			float x = objective.getLocation().x;
			float y = objective.getLocation().y;
			sprite.setColor(getSideColor(objective.getOwner()));
			sprite.setAlphaMult(viewport.getAlphaMult());
			sprite.renderAtCenter(x, y);
			// A 100 by 60 sprite gives 100/2 + 10 = 60.
			float r = Math.max(sprite.getWidth(), sprite.getHeight()) / 2f + 10f;
			if (objective.getCaptureProgress() > 0) {
				// The arc starts at 90 degrees and sweeps 360 times the progress, so progress 0.25
				// ends at 180.
				ShapeRenderer.fillArc(x, y, r, 6f, 90f, 90f + 360f * objective.getCaptureProgress(), Colors.WARNING, viewport.getAlphaMult(), true);
			}
		}
	}
}
