/*
 * Models a ship's armor as a grid of cells laid over the ship in its own frame, each cell starting
 * at a fifteenth of the armor rating. getCellAt maps a world point into that frame and onto a
 * clamped cell. getArmorValue sums the 3x3 block around that cell, and applyDamage and both arc
 * queries read armor through this pair. applyDamage is the only method here that lowers cells, and
 * getGrid hands out the same array, so writing through it changes the armor directly.
 */
package com.fs.starfarer.combat.entities.ship;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * A ship's armor as a grid of cells over its sprite, each holding a share of the armor rating. A
 * hit wears down the cells around it; armor reduces the damage that reaches the hull.
 */
public class ArmorGrid {

	public static final float CELL_SIZE = 15f;
	/** Armor never reduces damage below this fraction. */
	public static final float MIN_DAMAGE_FRACTION = 0.15f;

	private final Ship ship;
	private final float [][] cells;
	private final float maxArmorPerCell;
	private final float armorRating;

	public ArmorGrid(Ship ship, float armorRating, float width, float height) {
		this.ship = ship;
		this.armorRating = armorRating;
		// Rounds up so a partial cell still counts: a width of 100 gives ceil(6.67) = 7 columns,
		// and a width of 0 or less still gives one.
		int w = Math.max(1, (int) Math.ceil(width / CELL_SIZE));
		int h = Math.max(1, (int) Math.ceil(height / CELL_SIZE));
		cells = new float[w][h];
		maxArmorPerCell = armorRating / 15f;
		for (float [] column : cells) java.util.Arrays.fill(column, maxArmorPerCell);
	}

	/**
	 * The armor facing a world angle, over arc degrees of it: the rating times the share of armor
	 * left in the cells at the edge there (five points across the arc).
	 */
	public float evaluate(float angle, float arc) {
		float total = 0f;
		// Samples sit half of this radius from the centre, a quarter of the smaller grid side, so
		// they stay inside the grid for any facing.
		float radius = Math.min(cells.length, cells[0].length) * CELL_SIZE / 2f;
		for (int i = 0; i < 5; i++) {
			// For an arc of 90 the five samples lie at angle -45, -22.5, 0, 22.5 and 45.
			Vector2f dir = Utils.getUnitVector(angle - arc / 2f + arc * i / 4f);
			dir.scale(radius * 0.5f);
			int [] cell = getCellAt(Vector2f.add(ship.getLocation(), dir, null));
			// A full interior block sums to five cells' worth (one plus eight halves), so each
			// sample is scaled to at most 1; blocks at an edge read lower because neighbours
			// outside the grid add nothing.
			total += getArmorValue(cell[0], cell[1]) / (maxArmorPerCell * 5f);
		}
		return armorRating * total / 5f;
	}

	public float getArmorRating() {
		return armorRating;
	}

	public float getMaxArmorInCell() {
		return maxArmorPerCell;
	}

	public float [][] getGrid() {
		return cells;
	}

	/** The cell under a point in the world, clamped to the grid. */
	public int [] getCellAt(Vector2f point) {
		Vector2f local = Vector2f.sub(point, ship.getLocation(), null);
		Utils.rotate(local, 90f - ship.getFacing());
		// Shifts by half the grid so the ship's centre lands mid-grid: with 4 columns (60 units),
		// a local x of -35 gives floor(-0.33) = -1, and the clamp turns that into column 0, so
		// points off the hull map to border cells.
		int x = (int) Math.floor((local.x + cells.length * CELL_SIZE / 2f) / CELL_SIZE);
		int y = (int) Math.floor((local.y + cells[0].length * CELL_SIZE / 2f) / CELL_SIZE);
		return new int[] {Math.max(0, Math.min(cells.length - 1, x)), Math.max(0, Math.min(cells[0].length - 1, y))};
	}

	/** The armor around a cell: the cell and its eight neighbours, the neighbours at half weight. */
	public float getArmorValue(int cx, int cy) {
		float total = 0f;
		for (int x = cx - 1; x <= cx + 1; x++) {
			for (int y = cy - 1; y <= cy + 1; y++) {
				if (x < 0 || y < 0 || x >= cells.length || y >= cells[0].length) continue;
				total += (x == cx && y == cy) ? cells[x][y] : cells[x][y] * 0.5f;
			}
		}
		return total;
	}

	/**
	 * Applies damage at a point: the armor there reduces it by damage / (damage + armor), at
	 * least to MIN_DAMAGE_FRACTION; the reduced damage wears the armor around the point, and what
	 * exceeds the armor left there is returned as hull damage.
	 */
	public float applyDamage(Vector2f point, float damage) {
		int [] c = getCellAt(point);
		// Armor is floored at 5% of the rating, so a stripped area still reduces damage a little.
		float armor = Math.max(armorRating * 0.05f, getArmorValue(c[0], c[1]));
		// For example, 100 damage on 100 armor keeps 100/200 = 0.5, which is 50; on 900 armor the
		// share 0.1 is raised to 0.15, which is 15.
		float reduced = damage * Math.max(MIN_DAMAGE_FRACTION, damage / (damage + armor));
		float remaining = reduced;
		for (int x = c[0] - 1; x <= c[0] + 1; x++) {
			for (int y = c[1] - 1; y <= c[1] + 1; y++) {
				if (x < 0 || y < 0 || x >= cells.length || y >= cells[0].length) continue;
				// The centre takes a third and each neighbour a twelfth, so a full block splits
				// the damage exactly (1/3 + 8/12 = 1). Cells outside the grid take no share, so
				// near an edge or corner part of the damage always reaches the hull.
				float share = reduced / ((x == c[0] && y == c[1]) ? 3f : 12f);
				// A cell gives up at most what it holds, so cells never go negative, and any
				// shortfall stays in remaining as hull damage.
				float taken = Math.min(cells[x][y], share);
				cells[x][y] -= taken;
				remaining -= taken;
			}
		}
		return Math.max(0f, remaining);
	}

	/**
	 * The armor at the hull's edge in a direction (degrees) from the ship: the mean of the armor
	 * around the cells at the middle and the two sides of the arc.
	 */
	public float getArmorInArc(float angle, float arc) {
		float total = 0f;
		for (int i = -1; i <= 1; i++) {
			Vector2f point = Utils.getUnitVector(angle + i * arc / 2f);
			// Samples at the collision radius, which can lie past the grid; getCellAt clamps such
			// points to the border cells.
			point.scale(ship.getCollisionRadius());
			Vector2f.add(point, ship.getLocation(), point);
			int [] c = getCellAt(point);
			total += getArmorValue(c[0], c[1]);
		}
		// This is the mean of three 3x3 sums, so a full interior result is five cells' worth, not
		// the armor rating.
		return total / 3f;
	}
}
