/*
 * Drives the simulation's tactical map together with the combat engine and checks its icons, the
 * selection with its fading markers, and the orders it hands to the task manager. setUp opens the
 * map and advances one frame. Every later step advances the engine and then the map by the same
 * 0.05 s, with an empty input list. Clicks go through map.click at the screen point where an
 * entity's icon is drawn. The private fadingMarkers list is read by reflection to count the
 * markers still fading out.
 */
package com.fs.starfarer.combat.hud;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.MoveToLocationManeuver;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.FleetOrders;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.input.InputEventList;

/** The tactical map of the simulation: icons, selection and its markers, and orders. */
public class TacticalMapTest {

	private CombatEngine engine;
	private TacticalMap map;
	private ShipIconOverlay overlay;

	@BeforeClass
	public static void load() throws Exception {
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		CombatState state = CombatState.createSimulation(null);
		engine = state.getEngine();
		engine.setPlayerShip(null);
		map = state.getMap();
		overlay = map.getOverlay();
		// The map is toggled open, and one frame lets it build its icons before any test clicks.
		map.toggle();
		advance(0.05f);
	}

	private void advance(float seconds) {
		for (float t = 0; t < seconds; t += 0.05f) {
			engine.advance(0.05f);
			// An empty input list each frame means that only the test's explicit clicks and order
			// calls change the selection.
			map.advance(0.05f, new InputEventList());
		}
	}

	private Ship ship(int owner, String hullId) {
		for (Ship s : engine.getFleetManager(owner).getDeployed()) {
			if (s.getHullSpec().getHullId().equals(hullId)) return s;
		}
		return null;
	}

	private BattleObjective objective() {
		// Picks the objective lying at x == 0, or returns null if none does.
		for (BattleObjective o : engine.getObjects(BattleObjective.class)) if (o.getLocation().x == 0) return o;
		return null;
	}

	/** Clicks the entity's icon where the map (1280 by 1024 without a display) draws it. */
	private void click(Object entity, boolean add) {
		Vector2f loc = map.getIconSource().getIconFor(entity).getLocation();
		// Icon locations are offsets from the screen centre (640, 512), scaled by the zoom: an
		// icon at (100, -50) with zoom 0.5 is clicked at (690, 487).
		map.click(640 + loc.x * map.getZoomMult(), 512 + loc.y * map.getZoomMult(), add);
	}

	private FleetOrders orders(Ship ship) {
		CombatFleetManager manager = engine.getFleetManager(ship.getOwner());
		// FleetOrders.NONE comes back for a ship that was never ordered.
		return manager.getTaskManager(false).getOrdersForFleetMember(manager.getDeployedFleetMember(ship));
	}

	@SuppressWarnings("unchecked")
	private int fading() throws Exception {
		// The list is private, so reflection reads its size: the number of markers still fading.
		Field f = ShipIconOverlay.class.getDeclaredField("fadingMarkers");
		f.setAccessible(true);
		return ((List<Object>) f.get(overlay)).size();
	}

	@Test
	public void iconsForEveryShipAndObjective() {
		// The fresh simulation must show 8 + 3 icons; a removed ship has no icon after the next
		// frame, while an objective's icon is always visible.
		assertEquals(8 + 3, map.getIconSource().getIcons().size());
		Ship lancer = ship(1, "lancer");
		engine.removeObject(lancer);
		advance(0.05f);
		assertNull(map.getIconSource().getIconFor(lancer));
		assertTrue(map.getIconSource().getIconFor(objective()).isAlwaysVisible());
	}

	@Test
	public void clicksSelectAndMarkersFadeOutWhenCleared() throws Exception {
		Ship warden = ship(0, "warden");
		Ship lancer = ship(0, "lancer");
		click(warden, false);
		EntityIcon icon = map.getIconSource().getIconFor(warden);
		assertEquals(1, overlay.getTargets().size());
		assertSame(icon, overlay.getSoleTarget());
		assertTrue(icon.isHighlighted());
		click(lancer, true);
		assertEquals(2, overlay.getTargets().size());
		assertNull(overlay.getSoleTarget());
		advance(0.2f);
		// A plain click replaces the two-ship selection, so both old markers start fading
		// together.
		click(warden, false);
		assertEquals("a plain click selects anew", 1, overlay.getTargets().size());
		assertEquals(2, fading());
		advance(0.2f);
		assertEquals("faded out", 0, fading());
		// A click at screen (0, 0) hits no icon and clears the selection; its one marker still
		// fades after 0.05 s and is gone by 0.15 s.
		map.click(0, 0, false);
		assertTrue(overlay.getTargets().isEmpty());
		assertFalse(icon.isHighlighted());
		assertEquals(1, fading());
		advance(0.05f);
		assertEquals("still fading", 1, fading());
		advance(0.1f);
		assertEquals(0, fading());
	}

	@Test
	public void markerOfADestroyedShipFadesOut() throws Exception {
		Ship enemy = ship(1, "bastion");
		click(enemy, false);
		// Selecting only an enemy yields no player fleet members to order.
		assertTrue("no ship of the player's to order", overlay.getPlayerFleetMembers().isEmpty());
		advance(0.2f);
		engine.removeObject(enemy);
		advance(0.05f);
		// Removing the selected ship empties the selection on the next frame and leaves its marker
		// fading.
		assertTrue(overlay.getTargets().isEmpty());
		assertEquals(1, fading());
	}

	@Test
	public void ordersGoToTheSelectedShipsOfThePlayersSide() {
		Ship warden = ship(0, "warden");
		Ship lancer = ship(0, "lancer");
		Ship enemy = ship(1, "lancer");
		click(lancer, false);
		click(enemy, true);
		click(warden, true);
		// The selection mixes own ships with an enemy: lancer gets a light escort of warden, while
		// warden and the enemy are left without orders.
		map.orderEscort();
		CombatTask task = orders(lancer).getCurrentTask();
		assertEquals(CombatTask.CombatTaskType.LIGHT_ESCORT, task.getType());
		assertSame(warden, ((CombatFleetManager.DeployedMember) task.getTarget()).getShip());
		assertSame(FleetOrders.NONE, orders(warden));
		assertSame(FleetOrders.NONE, orders(enemy));

		click(warden, false);
		click(objective(), true);
		map.orderCapture();
		assertEquals(CombatTask.CombatTaskType.CAPTURE, orders(warden).getCurrentTask().getType());
		assertSame(objective(), orders(warden).getCurrentTask().getTarget());
		// The capture goes to warden alone; lancer keeps the escort it was given.
		assertEquals(CombatTask.CombatTaskType.LIGHT_ESCORT, orders(lancer).getCurrentTask().getType());

		click(lancer, true);
		// With lancer added back to the selection, a single retreat order reaches both ships.
		map.orderRetreat();
		assertEquals(FleetOrders.OrderType.RETREAT, orders(warden).getOrderType());
		assertEquals(FleetOrders.OrderType.RETREAT, orders(lancer).getOrderType());
	}

	@Test
	public void aShipOrderedToCaptureTakesTheObjective() {
		Ship warden = ship(0, "warden");
		for (Ship s : engine.getShips()) {
			if (s == warden) continue;
			engine.removeObject(s);
			// Each other ship leaves both the engine and its side's deployed list.
			engine.getFleetManager(s.getOwner()).getDeployed().remove(s);
		}
		warden.getLocation().set(0, -5000);
		advance(0.05f);
		click(warden, false);
		click(objective(), true);
		map.orderCapture();
		advance(10f);
		BasicShipAI ai = (BasicShipAI) warden.getShipAI();
		assertSame(objective().getLocation(), ((MoveToLocationManeuver) ai.getManeuver()).getDestination());
		// Up to 120 more seconds, one at a time, until the objective's owner matches the warden's;
		// the warden must end within 600 of it.
		for (int i = 0; i < 120 && objective().getOwner() != warden.getOwner(); i++) advance(1f);
		assertEquals(warden.getOwner(), objective().getOwner());
		assertTrue(Utils.getDistance(warden.getLocation(), objective().getLocation()) < 600f);
	}
}
