/*
 * Draws into a real LWJGL window and reads the pixels back to check what weapons render. One test
 * steps a simulation until it has a flying shot and a shot that has hit, renders the whole state,
 * and maps world points to pixels through the viewport. Others draw into a pixel-exact
 * orthographic projection: beams with chosen layers and colors, and a lit sprite. The last also
 * calls a private normal helper by reflection and captures what two main methods print. All tests
 * share the one window opened for the class.
 */
package com.fs.starfarer.combat.weapons;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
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
import org.lwjgl.util.vector.Vector3f;

import com.fs.graphics.Sprite;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.LitSpriteRenderer;
import com.fs.starfarer.combat.entities.Projectile;
import com.fs.starfarer.combat.entities.ship.trackers.PivotTracker;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.renderers.BeamRenderer;

/** Shots with trails, hit glows, beams and a lit sprite in a GL window, and the trackers' small programs. */
public class WeaponRenderTest {

	/**
	 * Window size, also used for pixel reads, the orthographic projection and buffer indexing.
	 */
	private static final int W = 800, H = 600;

	@BeforeClass
	public static void open() throws Exception {
		Display.setDisplayMode(new DisplayMode(W, H));
		// The resources load after this, while a GL context is current.
		Display.create(new PixelFormat().withAlphaBits(8));
		new ResourceLoaderState().load();
	}

	@AfterClass
	public static void close() {
		Display.destroy();
	}

	private static ByteBuffer read() {
		ByteBuffer pixels = BufferUtils.createByteBuffer(W * H * 4);
		// Four bytes per RGBA pixel, rows from the bottom up, so y grows upward as in world space.
		GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		return pixels;
	}

	/** The brightest pixel within r of a world point. */
	private static int brightest(ByteBuffer p, CombatViewport v, Vector2f world, int r) {
		// The fraction of the visible width from the lower-left corner, scaled to W: a point
		// halfway across maps to x 400.
		int sx = (int) ((world.x - v.getLLX()) / v.getVisibleWidth() * W);
		int sy = (int) ((world.y - v.getLLY()) / v.getVisibleHeight() * H);
		int best = 0;
		for (int x = sx - r; x <= sx + r; x++) {
			for (int y = sy - r; y <= sy + r; y++) {
				// Pixels outside the window are skipped; brightness is R+G+B, from 0 to 765.
				if (x < 0 || y < 0 || x >= W || y >= H) continue;
				int i = (y * W + x) * 4;
				best = Math.max(best, (p.get(i) & 0xff) + (p.get(i + 1) & 0xff) + (p.get(i + 2) & 0xff));
			}
		}
		return best;
	}

	@Test
	public void shotsDrawTrailsAndHitsGlow() throws Exception {
		CombatState state = CombatState.createSimulation(null);
		Projectile flying = null, hit = null;
		// Up to 400 steps of 0.02 s, 8 s, until both kinds of shot are seen; the last seen of each
		// is kept.
		for (int i = 0; i < 400 && (flying == null || hit == null); i++) {
			state.getEngine().advance(0.02f);
			for (Projectile p : state.getEngine().getObjects(Projectile.class)) {
				if (p.didHit()) hit = p;
				else if (p.getLocation().x > -200 && p.getLocation().x < 200) flying = p;
			}
		}
		assertNotNull(flying);
		assertNotNull(hit);
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		state.getEngine().getViewport().setZoom(2f);
		state.render();
		assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
		ByteBuffer p = read();
		CombatViewport v = state.getEngine().getViewport();
		assertTrue("a trail where a shot flies", brightest(p, v, flying.getLocation(), 3) > 150);
		// A hit needs twice the brightness of a trail.
		assertTrue("a glow where a shot hit", brightest(p, v, hit.getHitPoint(), 3) > 300);
	}

	private static void ortho() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// One unit per pixel with the origin at the lower-left, matching the indexing in read.
		GL11.glOrtho(0, W, 0, H, -100, 100);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glClearColor(0, 0, 0, 1);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
	}

	/** Red and green at x on the axis of an additive beam from 100 to 700, its start fading. */
	private static int[] beam(Color fringe, Color core, int layers, int x) {
		ortho();
		// A horizontal beam along row 300 from x 100 to 700.
		BeamRenderer.drawBeam(new BeamRenderer.BeamState(BeamRenderer.BeamTexture.SMOOTH), fringe, core, true, layers, layers,
				new Vector2f(100, 300), new Vector2f(700, 300), 30f, 1f, 1f, 1f, true);
		ByteBuffer p = read();
		// Only red and green are returned, the two colors the callers use.
		int i = (300 * W + x) * 4;
		return new int[] {p.get(i) & 0xff, p.get(i + 1) & 0xff};
	}

	@Test
	public void beamLayersAddUpAndBothPassesFadeAtTheStart() {
		Color none = new Color(0, 0, 0, 0);
		// halfway along, the fade leaves about half of each layer
		int fringe1 = beam(Color.red, none, 1, 400)[0], fringe2 = beam(Color.red, none, 2, 400)[0];
		// Two red layers are over 1.5 times one layer, so layers add, and one layer stays under
		// 200.
		assertTrue(fringe1 + " " + fringe2, fringe1 < 200 && fringe2 > fringe1 * 1.5f);
		int core1 = beam(none, Color.green, 1, 400)[1], core2 = beam(none, Color.green, 2, 400)[1];
		assertTrue(core1 + " " + core2, core1 < 200 && core2 > core1 + 30);
		// At x 150, near the start, green is over 100 lower than at 650, so the core pass also
		// fades at the start.
		assertTrue(beam(none, Color.green, 1, 150)[1] < beam(none, Color.green, 1, 650)[1] - 100);
	}

	@Test
	public void litSpriteDrawsAndTheSmallProgramsPrint() throws Exception {
		ortho();
		Sprite sprite = new Sprite("graphics/ships/cruiser.png");
		LitSpriteRenderer.renderLitSprite(400, 300, sprite);
		assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
		ByteBuffer p = read();
		int i = (300 * W + 400) * 4;
		// The centre pixel of the window, where the sprite is drawn, is not black.
		assertTrue("the sprite is lit", (p.get(i) & 0xff) + (p.get(i + 1) & 0xff) + (p.get(i + 2) & 0xff) > 30);
		// Switched off after the lit draw so they do not stay on for later drawing in this
		// context.
		GL11.glDisable(GL11.GL_LIGHT0);
		GL11.glDisable(GL11.GL_COLOR_MATERIAL);
		// a flat mesh faces the viewer at its edges and corners too
		Method normal = LitSpriteRenderer.class.getDeclaredMethod("getSurfaceNormal", float[][].class, float.class, float.class);
		normal.setAccessible(true);
		// Points in the 11 by 11 grid: its centre, an edge and a corner, since 10 is the last
		// index.
		for (float[] at : new float[][] {{5, 5}, {0, 5}, {10, 0}}) {
			assertEquals(1f, ((Vector3f) normal.invoke(null, new float[11][11], at[0], at[1])).z, 0.001f);
		}

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			PivotTracker.main(new String[0]);
			LitSpriteRenderer.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The pattern also drops whitespace before each newline, such as a carriage return.
		String[] lines = buf.toString().trim().split("\\s*\\n");
		assertEquals("(-10, -10) points at 225 degrees", 225f, Float.parseFloat(lines[0]), 0.01f);
		// The second line comes from LitSpriteRenderer.main and starts with a Vector3f's text.
		assertTrue(lines[1].startsWith("Vector3f"));
	}
}
