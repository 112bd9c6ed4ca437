/*
 * Checks how the player fleet's CampaignFleetView moves, turns, trails and draws its member views,
 * using a real LWJGL display and OpenAL context created once for the class. Each test regenerates
 * the sector, removes every fleet but the player's, and advances CampaignState in 0.05-second
 * steps. Private view state is read through reflection, and the last test reads the rendered frame
 * back from OpenGL.
 */
package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.prototype.Utils;

/** The player's fleet drawn by its member views: drift, facing, contrails, a lost ship's flash. */
public class CampaignFleetViewTest {

	/**
	 * The window size, also used to read back the whole frame and to find its centre.
	 */
	private static final int W = 800, H = 600;

	private CampaignEngine engine;
	private CampaignState state;
	private CampaignFleet player;
	private CampaignFleetView view;

	@BeforeClass
	public static void load() throws Exception {
		AL.create();
		Display.setDisplayMode(new DisplayMode(W, H));
		// Eight alpha bits give the RGBA framebuffer that glReadPixels reads.
		Display.create(new PixelFormat().withAlphaBits(8));
		new ResourceLoaderState().load();
	}

	@AfterClass
	public static void close() {
		Display.destroy();
		AL.destroy();
	}

	@Before
	public void setUp() throws Exception {
		engine = SectorGen.createSector();
		state = new CampaignState(null, engine);
		player = engine.getPlayerFleet();
		view = player.getFleetView();
		// the AI fleets stay out of these tests
		for (CampaignFleetAPI f : engine.getCurrentLocation().getFleets()) {
			if (f != player) engine.getCurrentLocation().removeEntity((CampaignFleet) f);
		}
	}

	private void run(float seconds) {
		for (float t = 0; t < seconds; t += 0.05f) state.advance(0.05f);
	}

	/**
	 * Reads the private field "facing" by reflection; a rename of that field makes this throw
	 * NoSuchFieldException.
	 */
	private static float facing(CampaignFleetMemberView v) throws Exception {
		Field f = CampaignFleetMemberView.class.getDeclaredField("facing");
		f.setAccessible(true);
		return f.getFloat(v);
	}

	private static List<Vector2f> offsets(List<CampaignFleetMemberView> views) {
		List<Vector2f> result = new ArrayList<Vector2f>();
		// Copies each offset, so later movement does not change the snapshot.
		for (CampaignFleetMemberView v : views) result.add(new Vector2f(v.getMovementModule().getLocation()));
		return result;
	}

	@Test
	public void shipsDriftInsideTheFleetTurnWithItAndLeaveContrails() throws Exception {
		// Half a second lets the member views appear before their offsets are recorded.
		run(0.5f);
		assertEquals(3, view.getViews().size());
		List<Vector2f> before = offsets(view.getViews());
		run(3f);
		List<Vector2f> after = offsets(view.getViews());
		int drifting = 0;
		for (int i = 0; i < 3; i++) {
			// Moving more than 1 unit in 3 seconds counts as drifting; every view must stay within
			// the fleet radius plus 5.
			if (Utils.getDistance(before.get(i), after.get(i)) > 1f) drifting++;
			assertTrue("inside the fleet", after.get(i).length() <= player.getRadius() + 5f);
		}
		// the one largest ship, the cruiser, stays at the centre
		assertEquals(2, drifting);
		// Member index 2 is the cruiser, and its offset from the fleet centre stays zero.
		assertEquals(0f, view.getViewFor(player.getFleetData().getMembers().get(2)).getMovementModule().getLocation().length(), 0.01f);

		// A click 3000 units due west makes the fleet turn to face 180 degrees and accelerate.
		state.clickAt(new Vector2f(player.getLocation().x - 3000f, player.getLocation().y));
		run(3f);
		assertEquals(180f, player.getFacing(), 1f);
		boolean lit = false;
		for (CampaignFleetMemberView v : view.getViews()) {
			assertEquals("turned with the fleet", 0f, Utils.getAngleDiff(facing(v), 180f), 10f);
			Vector2f abs = v.getAbsoluteLocation();
			// A view's absolute position is the fleet location plus its offset.
			assertEquals(player.getLocation().x + v.getMovementModule().getLocation().x, abs.x, 0.01f);
		}
		for (ContrailEngineV2.Contrail c : view.getContrails().getContrails().values()) {
			// Any contrail point with intensity above zero counts as lit.
			for (ContrailEngineV2.ContrailPoint p : c.points) lit |= p.intensity > 0f;
			// the trail lies behind the fleet, to the east
			if (!c.points.isEmpty()) assertTrue(c.points.get(0).point.x > player.getLocation().x);
		}
		assertFalse(view.getContrails().getContrails().isEmpty());
		assertTrue("contrails while accelerating", lit);
	}

	@Test
	public void lostMemberFlashesAndItsViewFadesOutAndExpires() {
		run(1f);
		FleetMember lost = player.getFleetData().getMembers().get(1);
		CampaignFleetMemberView v = view.getViewFor(lost);
		// Removing the member orphans its view on the next advance.
		player.getFleetData().removeFleetMember(lost);
		assertNull(lost.getFleetData());
		run(0.05f);
		assertNull(view.getViewFor(lost));
		// The view is no longer mapped to the member but stays in the list while it fades.
		assertTrue("still drawn while it fades", view.getViews().contains(v));
		BaseLocation location = engine.getCurrentLocation();
		boolean flashed = false;
		// 24 steps of 0.05 seconds (1.2 seconds) are watched for hit particles of the flash.
		for (int i = 0; i < 24; i++) {
			run(0.05f);
			flashed |= !location.getHitParticles().isEmpty();
		}
		assertTrue("the flash within a second", flashed);
		// About 1.25 seconds after removal the 1.5-second fade is still running; one second later
		// the view has expired and left the list, leaving 2.
		assertFalse(v.isExpired());
		run(1f);
		assertTrue(v.isExpired());
		assertFalse(view.getViews().contains(v));
		assertEquals(2, view.getViews().size());
	}

	@Test
	public void aViewFadesInAndExpiresOnlyAfterItsFadeOut() {
		CampaignFleetMemberView v = new CampaignFleetMemberView(player, player.getFleetData().getMembers().get(0));
		assertFalse("fading in", v.isExpired());
		// 40 steps (2 seconds) with the member still present never expire the view.
		for (int i = 0; i < 40; i++) v.advance(0.05f, null);
		assertFalse("never expires while its member stays", v.isExpired());
		v.notifyOrphaned();
		// 28 steps are 1.4 seconds, just short of the 1.5-second fade-out; 4 more reach 1.6 and
		// expire it.
		for (int i = 0; i < 28; i++) v.advance(0.05f, null);
		assertFalse("fading out for 1.5 seconds", v.isExpired());
		for (int i = 0; i < 4; i++) v.advance(0.05f, null);
		assertTrue(v.isExpired());
	}

	@Test
	public void frameDrawsTheShipsAroundThePlayersFleet() {
		run(1.5f);
		GL11.glClearColor(0, 0, 0, 1);
		// Clearing to opaque black means any lit pixel was drawn by render().
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		state.render();
		assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
		ByteBuffer p = BufferUtils.createByteBuffer(W * H * 4);
		GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, p);
		int lit = 0;
		// Counts pixels in the 40-by-40 square at the window centre, where the player's fleet is
		// expected to be drawn.
		for (int y = H / 2 - 20; y < H / 2 + 20; y++) {
			for (int x = W / 2 - 20; x < W / 2 + 20; x++) {
				// Four bytes per RGBA pixel, row by row; the & 0xff reads each byte as 0 to 255.
				int i = (y * W + x) * 4;
				if ((p.get(i) & 0xff) + (p.get(i + 1) & 0xff) + (p.get(i + 2) & 0xff) > 100) lit++;
			}
		}
		assertTrue("ships drawn at the fleet: " + lit, lit > 4);
	}
}
