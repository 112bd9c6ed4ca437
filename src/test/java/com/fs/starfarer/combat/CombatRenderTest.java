/*
 * Opens a real 800 by 600 LWJGL display, renders combat frames into it and reads the pixels back
 * to check what shows on screen. The frames cover the ship at the center, its shield ring, the
 * HUD, the critical malfunction text, a control group number on the tactical map, how HUD shapes
 * blend, and a relation marker's colour. A last test checks that combat hands control back to the
 * state it was built with once one side has no ships left. Pixel reads follow OpenGL's bottom-left
 * origin, with four RGBA bytes per pixel.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.*;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.GameState;
import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignUI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.hud.TacticalMap;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.RelationIndicator;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.util.input.InputEventList;

/** One frame of the simulation drawn under Xvfb, its map, HUD shapes and markers, and its end. */
public class CombatRenderTest {

	/**
	 * These must match the display mode, because every pixel index and buffer size is computed
	 * from them.
	 */
	private static final int W = 800, H = 600;

	@BeforeClass
	public static void open() throws Exception {
		Display.setDisplayMode(new DisplayMode(W, H));
		Display.create(new PixelFormat().withAlphaBits(8));
		new ResourceLoaderState().load();
	}

	@AfterClass
	public static void close() {
		Display.destroy();
	}

	/**
	 * Clears to opaque black, renders and reads back the whole frame as RGBA bytes; row 0 is the
	 * bottom of the screen.
	 */
	private static ByteBuffer frame(CombatState state) {
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		state.render();
		ByteBuffer pixels = BufferUtils.createByteBuffer(W * H * 4);
		GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		return pixels;
	}

	private static int brightness(ByteBuffer p, int x, int y) {
		// Bytes are read unsigned with & 0xff, so the sum runs from 0 for black to 765 for white.
		int i = (y * W + x) * 4;
		return (p.get(i) & 0xff) + (p.get(i + 1) & 0xff) + (p.get(i + 2) & 0xff);
	}

	/** Lit pixels on a circle of the radius around the screen's center. */
	private static int litOnCircle(ByteBuffer p, int radius) {
		int lit = 0;
		// Takes 72 samples, one every 5 degrees, and counts those whose brightness sum is above
		// 60; at radius 64, the sample at 0 degrees is pixel (464, 300).
		for (int a = 0; a < 360; a += 5) {
			int x = W / 2 + (int) (radius * Math.cos(Math.toRadians(a)));
			int y = H / 2 + (int) (radius * Math.sin(Math.toRadians(a)));
			if (brightness(p, x, y) > 60) lit++;
		}
		return lit;
	}

	@Test
	public void simulationFrameShowsShipsShieldAndHud() throws Exception {
		CombatState state = CombatState.createSimulation(null);
		// the warden, which has a shield (the Shade leads the player's side)
		Ship player = state.getEngine().getFleetManager(0).getDeployed().get(3);
		state.getEngine().setPlayerShip(player);
		state.advance(0.016f);
		ByteBuffer before = frame(state);
		assertTrue("ship at the center", brightness(before, W / 2, H / 2) > 200);
		// Before the shield is up, none of the 72 points on the 64-pixel circle is lit.
		assertEquals(0, litOnCircle(before, 64));
		// Pixel (15, 15) is near the bottom-left corner, where a HUD panel is drawn.
		assertTrue("HUD panel", brightness(before, 15, 15) > 0);

		player.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		// Thirty frames of 0.016 seconds, about half a second, give the shield time to come up.
		for (int i = 0; i < 30; i++) state.advance(0.016f);
		assertTrue(player.getShield().isOn());
		ByteBuffer after = frame(state);
		// More than 20 of the 72 samples must now be lit.
		assertTrue("shield ring", litOnCircle(after, 64) > 20);

		// the other ships of the player's side stand 400 units (200 pixels) apart
		Vector2f next = state.getEngine().getFleetManager(0).getDeployed().get(2).getLocation();
		// The world offset divided by the zoom gives the screen pixels from the center; a zoom
		// that pushed the ship off screen would index past the buffer.
		int x = W / 2 + (int) ((next.x - player.getLocation().x) / state.getEngine().getViewport().getZoom());
		assertTrue(brightness(after, x, H / 2) > 200);
	}

	/** Pixels in the warning colour of the floating texts. */
	private static int warningPixels(ByteBuffer p) {
		int count = 0;
		for (int i = 0; i < W * H * 4; i += 4) {
			// A pixel counts when red is above 230, green is within 20 of 200 and blue is below
			// 90.
			if ((p.get(i) & 0xff) > 230 && Math.abs((p.get(i + 1) & 0xff) - 200) < 20 && (p.get(i + 2) & 0xff) < 90) count++;
		}
		return count;
	}

	@Test
	public void criticalMalfunctionTextIsDrawn() throws Exception {
		CombatState state = CombatState.createSimulation(null);
		Ship player = state.getEngine().getPlayerShip();
		state.advance(0.016f);
		int before = warningPixels(frame(state));
		player.applyCriticalMalfunction(player.getEngineController().getEngines().get(0), true);
		assertEquals("Critical Malfunction!", state.getEngine().getFloatingTextManager().getTexts().get(0).getText());
		// The text must add more than 100 such pixels to the frame.
		assertTrue(warningPixels(frame(state)) > before + 100);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapMarksASelectedShipWithItsControlGroup() throws Exception {
		CombatState state = CombatState.createSimulation(null);
		Ship player = state.getEngine().getPlayerShip();
		TacticalMap map = state.getMap();
		map.toggle();
		state.advance(0.016f);
		Vector2f loc = map.getIconSource().getIconFor(player).getLocation();
		// The icon's map location, scaled by the zoom multiplier and offset from the screen
		// center, gives a click point on the player's icon.
		map.click(W / 2 + loc.x * map.getZoomMult(), H / 2 + loc.y * map.getZoomMult(), false);
		map.advance(0.2f, new InputEventList());
		ByteBuffer before = frame(state);
		// The control groups are private, so they are reached by reflection and changed in place
		// on the campaign engine's shared UI data.
		Field f = CampaignUI.ControlGroups.class.getDeclaredField("groups");
		f.setAccessible(true);
		List<List<FleetMember>> groups = (List<List<FleetMember>>) f.get(CampaignEngine.getInstance().getUIData().getControlGroups());
		groups.add(Arrays.asList(player.getFleetMember()));
		ByteBuffer after = frame(state);
		// The groups are cleared right after the second frame so the shared data doesn't carry the
		// entry into other tests.
		groups.clear();
		int changed = 0;
		// Compares the two frames byte for byte; the group's number must change more than 10
		// bytes.
		for (int i = 0; i < W * H * 4; i++) if (before.get(i) != after.get(i)) changed++;
		assertTrue("the group's number", changed > 10);
	}

	private static ByteBuffer ortho(float r, float g, float b) {
		// Sets a pixel-aligned orthographic projection with the origin at the bottom left, so
		// drawing coordinates equal read-back pixel coordinates, then clears to the given colour.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, W, 0, H, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glClearColor(r, g, b, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		return BufferUtils.createByteBuffer(W * H * 4);
	}

	private static int red(ByteBuffer p, int x, int y) {
		// Reads the whole current frame into p on every call, so p holds pixel data only after
		// red() has run.
		GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, p);
		return p.get((y * W + x) * 4) & 0xff;
	}

	@Test
	public void shapesBlendAsAskedAndAMarkerTakesItsNewRelation() {
		HudRenderer.loadTextures();
		// green over red: additive keeps the red, normal blending covers it
		for (boolean additive : new boolean[] {true, false}) {
			ByteBuffer p = ortho(1, 0, 0);
			ShapeRenderer.fillArc(200, 300, 50, 20, 0, 180, Color.green, 1f, additive);
			ShapeRenderer.fillRoundedRect(500, 250, 100, 100, 10, 20, Color.green, 1f, additive);
			// With additive blending the green adds to the red, which stays above 200; with normal
			// blending the green shape covers it.
			assertEquals("arc", additive, red(p, 200, 360) > 200);
			assertEquals("rounded rect's side", additive, red(p, 490, 300) > 200);
		}
		RelationIndicator marker = new RelationIndicator(50f, 3f);
		// forceIn puts the fader fully in at once, so the marker draws at full strength without
		// any advance.
		marker.getFader().forceIn();
		ByteBuffer p = ortho(0, 0, 0);
		marker.render(400, 300, 1f);
		marker.setRelation(RelationIndicator.Relation.FOE);
		// Clears away the first drawing so that only the foe marker is read.
		ortho(0, 0, 0);
		marker.render(400, 300, 1f);
		// the foe's red diamond: its left point lies outside the circle drawn before
		int red = red(p, 337, 300), green = p.get((300 * W + 337) * 4 + 1) & 0xff;
		// Red must be above 15 and more than twice the green.
		assertTrue(red + " " + green, red > 15 && red > 2 * green);
	}

	@Test
	public void combatReturnsWhenOneSideIsGone() throws Exception {
		// A state that does nothing, to return to, so that the hand-back can be checked by
		// identity.
		GameState title = new GameState() {
			public void advance(float amount) {
			}
			public void render() {
			}
		};
		CombatState state = CombatState.createSimulation(title);
		StarfarerLauncher.setState(state);
		state.advance(0.016f);
		// After one frame with both sides alive, the launcher is still running combat.
		assertSame(state, StarfarerLauncher.getState());
		for (Ship ship : state.getEngine().getFleetManager(1).getDeployed()) {
			// Each enemy ship takes 50 hits of 5000 at its own location.
			for (int i = 0; i < 50; i++) ship.applyDamage(ship.getLocation(), 5000);
		}
		state.advance(0.016f);
		assertTrue(state.getEngine().getFleetManager(1).getDeployed().isEmpty());
		// Once side 1 has no deployed ships, the next advance makes the state passed to
		// createSimulation current again.
		assertSame(title, StarfarerLauncher.getState());
	}
}
