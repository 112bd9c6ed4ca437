/*
 * Draws a tactical-map marker for an entity that must be a Ship or a BattleObjective; anything
 * else fails the cast in getOwner and getLocation. The entity's type chooses the size, shape and
 * visibility, and the owner's side colour chooses the colour. Opacity combines the caller's alpha,
 * the fader's brightness and the highlight flag. IconSource creates one per entity and keeps it
 * across updates.
 */
package com.fs.starfarer.combat.hud;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.impl.combat.BaseBattleObjectiveEffect;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Ship;

/**
 * A ship's or an objective's mark on the tactical map, in its side's colour: a ship is an arrow
 * along its facing, its size following its hull; an objective is a diamond, seen through the fog.
 */
public class EntityIcon {

	public static final float MIN_SIZE = 5f;

	private final Object entity;
	private final Fader fader = new Fader(1f, 0.2f, 0.2f);
	private boolean highlighted = false;

	public EntityIcon(Object entity) {
		this.entity = entity;
	}

	public Object getEntity() {
		return entity;
	}

	public Fader getFader() {
		return fader;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public int getOwner() {
		return entity instanceof Ship ? ((Ship) entity).getOwner() : ((BattleObjective) entity).getOwner();
	}

	public Vector2f getLocation() {
		return entity instanceof Ship ? ((Ship) entity).getLocation() : ((BattleObjective) entity).getLocation();
	}

	/** Objectives are seen through the fog; ships only where the player's side sees. */
	public boolean isAlwaysVisible() {
		return entity instanceof BattleObjective;
	}

	/** Its half-size on a map drawn at zoomMult pixels per world unit. */
	public float getSize(float zoomMult) {
		// Example: a ship with collision radius 100 at zoom 0.03 gives 3, raised to the minimum of
		// 5; objectives are always 8.
		if (entity instanceof Ship) return Math.max(MIN_SIZE, ((Ship) entity).getCollisionRadius() * zoomMult);
		return MIN_SIZE * 1.6f;
	}

	/** Draws it at its place on the map, GL's origin at the world's. */
	public void render(float zoomMult, float alphaMult) {
		float x = getLocation().x * zoomMult;
		float y = getLocation().y * zoomMult;
		float s = getSize(zoomMult);
		Color c = BaseBattleObjectiveEffect.getSideColor(getOwner());
		// Texturing is off so the shape fills with the flat colour set below.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// Highlighted icons draw at full alpha and others at three quarters: alpha 1 and
		// brightness 1 give byte 255 or 191.
		GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(),
				(byte) (255 * alphaMult * fader.getBrightness() * (highlighted ? 1f : 0.75f)));
		// Push and pop keep this translation and rotation out of later drawing.
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		if (entity instanceof Ship) {
			GL11.glRotatef(((Ship) entity).getFacing(), 0, 0, 1);
			GL11.glBegin(GL11.GL_TRIANGLES);
			// The tip at +x points along the ship's facing after the rotation; the base is 1.4
			// times s wide.
			GL11.glVertex2f(s, 0);
			GL11.glVertex2f(-s, s * 0.7f);
			GL11.glVertex2f(-s, -s * 0.7f);
		} else {
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2f(s, 0);
			GL11.glVertex2f(0, s);
			GL11.glVertex2f(-s, 0);
			GL11.glVertex2f(0, -s);
		}
		GL11.glEnd();
		GL11.glPopMatrix();
	}
}
