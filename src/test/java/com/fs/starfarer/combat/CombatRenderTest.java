package com.fs.starfarer.combat;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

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
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.ResourceLoaderState;

/** One frame of the simulation drawn under Xvfb, and its end. */
public class CombatRenderTest {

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

	private static ByteBuffer frame(CombatState state) {
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		state.render();
		ByteBuffer pixels = BufferUtils.createByteBuffer(W * H * 4);
		GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		return pixels;
	}

	private static int brightness(ByteBuffer p, int x, int y) {
		int i = (y * W + x) * 4;
		return (p.get(i) & 0xff) + (p.get(i + 1) & 0xff) + (p.get(i + 2) & 0xff);
	}

	/** Lit pixels on a circle of the radius around the screen's center. */
	private static int litOnCircle(ByteBuffer p, int radius) {
		int lit = 0;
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
		assertEquals(0, litOnCircle(before, 70));
		assertTrue("HUD panel", brightness(before, 15, 15) > 0);

		player.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		for (int i = 0; i < 30; i++) state.advance(0.016f);
		assertTrue(player.getShield().isOn());
		ByteBuffer after = frame(state);
		assertTrue("shield ring", litOnCircle(after, 70) > 20);

		// the other ships of the player's side stand 400 units (200 pixels) apart
		Vector2f next = state.getEngine().getFleetManager(0).getDeployed().get(2).getLocation();
		int x = W / 2 + (int) ((next.x - player.getLocation().x) / state.getEngine().getViewport().getZoom());
		assertTrue(brightness(after, x, H / 2) > 200);
	}

	/** Pixels in the warning colour of the floating texts. */
	private static int warningPixels(ByteBuffer p) {
		int count = 0;
		for (int i = 0; i < W * H * 4; i += 4) {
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
		assertTrue(warningPixels(frame(state)) > before + 100);
	}

	@Test
	public void combatReturnsWhenOneSideIsGone() throws Exception {
		GameState title = new GameState() {
			public void advance(float amount) {
			}
			public void render() {
			}
		};
		CombatState state = CombatState.createSimulation(title);
		StarfarerLauncher.setState(state);
		state.advance(0.016f);
		assertSame(state, StarfarerLauncher.getState());
		for (Ship ship : state.getEngine().getFleetManager(1).getDeployed()) {
			for (int i = 0; i < 50; i++) ship.applyDamage(ship.getLocation(), 5000);
		}
		state.advance(0.016f);
		assertTrue(state.getEngine().getFleetManager(1).getDeployed().isEmpty());
		assertSame(title, StarfarerLauncher.getState());
	}
}
