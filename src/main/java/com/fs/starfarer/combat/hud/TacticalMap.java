/*
 * Keeps a full-screen overlay of the battle that can be toggled on and off, turning left clicks
 * into icon selections and R, E and C key presses into fleet orders. Each frame advance refreshes
 * the shared IconSource and the ShipIconOverlay built on it before any input is read, and input is
 * read only while the map is showing. Orders reach each selected player ship through the engine's
 * fleet manager for the ship's owner and the task manager picked by its ally flag. render draws a
 * translucent backdrop, then the icons the player's fog lets through, then the overlay's markers
 * on top.
 */
package com.fs.starfarer.combat.hud;

import java.util.List;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.DeployedMember;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.FleetOrders;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * The tactical map (TAB): the field, MAP_SIZE world units across the screen's height, centred on
 * the world's origin, with an icon per ship and objective. A click selects the icon under it
 * (with shift, adds it to the selection; on nothing, clears it), and the overlay marks the
 * selection. Keys order the selected ships of the player's side: R retreat, E escort the ship
 * selected last, C capture the selected objective.
 */
public class TacticalMap {

	/**
	 * World units that span the screen's height: with an 800-pixel-high screen getZoomMult gives
	 * 0.1, so a ship 1000 units right of the origin sits 100 pixels right of the centre.
	 */
	public static final float MAP_SIZE = 8000f;

	private final IconSource iconSource = new IconSource();
	private final ShipIconOverlay overlay = new ShipIconOverlay(iconSource);
	private final float screenWidth;
	private final float screenHeight;
	private boolean showing = false;

	public TacticalMap(float screenWidth, float screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public boolean isShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
	}

	public IconSource getIconSource() {
		return iconSource;
	}

	public ShipIconOverlay getOverlay() {
		return overlay;
	}

	/** Map pixels per world unit. */
	public float getZoomMult() {
		return screenHeight / MAP_SIZE;
	}

	public void advance(float amount, InputEventList events) {
		// Icons and markers update even while the map is hidden, so it opens on the current state;
		// only input handling waits for showing.
		iconSource.update();
		overlay.advance(amount);
		if (!showing) return;
		// Keyboard's static queries need the keyboard to be created; without it, shift counts as
		// up.
		boolean shift = Keyboard.isCreated() && (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT));
		// Every event of the frame is handled, so several keys pressed in one frame each give
		// their orders in turn.
		for (InputEvent event : events) {
			if (event.isLMBDownEvent()) click(event.getX(), event.getY(), shift);
			if (event.isKeyDown(Keyboard.KEY_R)) orderRetreat();
			if (event.isKeyDown(Keyboard.KEY_E)) orderEscort();
			if (event.isKeyDown(Keyboard.KEY_C)) orderCapture();
		}
	}

	/** Selects the icon at the screen point, or clears the selection when there is none. */
	public void click(float screenX, float screenY, boolean add) {
		float zoom = getZoomMult();
		// The click is measured from the screen's centre and compared with each icon's world
		// location times zoom, because render puts the world origin at the centre.
		float mx = screenX - screenWidth / 2f;
		float my = screenY - screenHeight / 2f;
		EntityIcon hit = null;
		for (EntityIcon icon : iconSource.getIcons().values()) {
			float dx = icon.getLocation().x * zoom - mx;
			float dy = icon.getLocation().y * zoom - my;
			// Every icon gets at least a 10-pixel reach however small it draws; when several are
			// in reach the last one iterated wins, not the nearest.
			if (Math.sqrt(dx * dx + dy * dy) <= Math.max(10f, icon.getSize(zoom))) hit = icon;
		}
		// hit is null when nothing was in reach; only a real hit is highlighted.
		overlay.addMarker(hit, !add);
		if (hit != null) hit.setHighlighted(true);
	}

	private void order(DeployedMember member, FleetOrders orders) {
		// The member's owner picks the fleet manager, and the ship's ally flag picks which of its
		// task managers keeps the order.
		CombatFleetManager manager = CombatEngine.getInstance().getFleetManager(member.getOwner());
		manager.getTaskManager(member.getShip().isAlly()).setOrders(member, orders);
	}

	public void orderRetreat() {
		for (DeployedMember member : overlay.getPlayerFleetMembers()) {
			order(member, new FleetOrders(FleetOrders.OrderType.RETREAT, null));
		}
	}

	/** The other selected ships escort the player's ship selected last. */
	public void orderEscort() {
		List<DeployedMember> members = overlay.getPlayerFleetMembers();
		// An escort needs one ship to guard and at least one to guard it: with [A, B, C] selected,
		// A and B escort C, whose own orders are left alone.
		if (members.size() < 2) return;
		DeployedMember escorted = members.get(members.size() - 1);
		for (DeployedMember member : members.subList(0, members.size() - 1)) {
			order(member, new FleetOrders(FleetOrders.OrderType.CARRY_OUT_COMBAT_TASK,
					new CombatTask(CombatTask.CombatTaskType.LIGHT_ESCORT, escorted, null)));
		}
	}

	public void orderCapture() {
		BattleObjective objective = null;
		// Only an objective among the targets counts; with several, the last one wins, and with
		// none no ship is ordered.
		for (EntityIcon icon : overlay.getTargets()) {
			if (icon.getEntity() instanceof BattleObjective) objective = (BattleObjective) icon.getEntity();
		}
		if (objective == null) return;
		for (DeployedMember member : overlay.getPlayerFleetMembers()) {
			order(member, new FleetOrders(FleetOrders.OrderType.CARRY_OUT_COMBAT_TASK,
					new CombatTask(CombatTask.CombatTaskType.CAPTURE, objective, null)));
		}
	}

	public void render() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// An orthographic projection with the origin at the screen's centre and one unit per
		// pixel, which click's arithmetic assumes.
		GL11.glOrtho(-screenWidth / 2f, screenWidth / 2f, -screenHeight / 2f, screenHeight / 2f, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(0f, 0.05f, 0.1f, 0.85f);
		GL11.glRectf(-screenWidth / 2f, -screenHeight / 2f, screenWidth / 2f, screenHeight / 2f);
		float zoom = getZoomMult();
		for (EntityIcon icon : iconSource.getIcons().values()) {
			Vector2f loc = icon.getLocation();
			// Icons the player's fog of war hides are skipped unless marked always visible; the
			// overlay draws last so its markers lie on top.
			if (icon.isAlwaysVisible() || CombatEngine.getInstance().getPlayerPOVFog().isVisible(loc)) icon.render(zoom, 1f);
		}
		overlay.render(zoom, 1f);
	}
}
