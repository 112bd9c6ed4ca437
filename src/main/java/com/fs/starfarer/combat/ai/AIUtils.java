package com.fs.starfarer.combat.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * Geometry the AI and the renderers ask of ships.
 */
public class AIUtils {

	/** How fast the distance between two moving points shrinks; negative while it grows. */
	public static float getClosingSpeed(Vector2f loc1, Vector2f loc2, Vector2f vel1, Vector2f vel2) {
		Vector2f dir = Vector2f.sub(loc2, loc1, null);
		if (dir.lengthSquared() <= 0) return 0f;
		dir.normalise();
		Vector2f relVel = Vector2f.sub(vel2, vel1, null);
		return -Vector2f.dot(relVel, dir);
	}

	/**
	 * The distance from the ship's center to the edge of its hull in the direction of the point:
	 * the hull taken as the ellipse of its sprite, long along its facing. With includeShield and
	 * the shield up, the shield's radius.
	 */
	public static float getDistanceToEdge(Vector2f point, Ship ship, boolean includeShield) {
		if (includeShield && ship.getShield() != null && ship.getShield().isOn()) {
			return ship.getShield().getRadius();
		}
		float angle = Utils.angleBetween(ship.getLocation(), point) - ship.getFacing();
		double rad = Math.toRadians(angle);
		float along = ship.getSprite().getHeight() / 2f;
		float across = ship.getSprite().getWidth() / 2f;
		double cos = Math.cos(rad) / along;
		double sin = Math.sin(rad) / across;
		return (float) (1.0 / Math.sqrt(cos * cos + sin * sin));
	}
}
