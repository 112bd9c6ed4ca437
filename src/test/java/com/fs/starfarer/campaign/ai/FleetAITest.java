/*
 * Runs the campaign fleet AI inside a real generated sector: every test builds a new sector with
 * SectorGen, wraps it in a CampaignState registered with StarfarerLauncher, then either advances
 * that state in 0.05-second steps or asks a fleet's TacticalModule for a decision directly. The
 * fields are refilled before every test, so each test starts from the generated player, raider and
 * patrol fleets and then removes, moves or reinforces them. After a change to a fleet's ships or
 * its commander's personality, SectorGen.giveAI is called again before the next query. Memory keys
 * such as $ai_fleeingFrom are where the AI records what it decided, and keys such as
 * $cfai_makeHostile are how tests override it.
 */
package com.fs.starfarer.campaign.ai;

import static org.junit.Assert.*;

import java.util.EnumSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.StarfarerLauncher;
import com.fs.starfarer.api.campaign.TerrainAIFlags;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.EncounterOption;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.PursuitOption;
import com.fs.starfarer.api.impl.campaign.terrain.BaseTerrain;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.Battle;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CampaignTerrain;
import com.fs.starfarer.campaign.FleetEncounterContext;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.ResourceLoaderState;

/**
 * The fleet AI as the campaign runs it: TacticalModule inside CampaignFleetAI, in the sector
 * SectorGen builds, advanced through CampaignState.
 */
public class FleetAITest {

	/**
	 * Reassigned in setUp for every test, so no test sees a sector another test changed.
	 */
	private CampaignEngine engine;
	private CampaignState state;
	private CampaignFleet player;
	private CampaignFleet pirates;
	private CampaignFleet patrol;
	private StarSystem system;

	@BeforeClass
	public static void load() throws Exception {
		// Loads the game resources once for the whole class, before any sector or hull variant
		// spec is needed.
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		engine = SectorGen.createSector();
		state = new CampaignState(null, engine);
		// Registers this campaign as the launcher's current state; the combat test checks that
		// this registration moves to the combat state and back.
		StarfarerLauncher.setState(state);
		system = (StarSystem) engine.getCurrentLocation();
		player = engine.getPlayerFleet();
		// fleet() returns null when no fleet in the location has that id.
		pirates = fleet(system, "pirate_raiders");
		patrol = fleet(system, "independent_patrol");
		// the warband in hyperspace stays out of these tests
		engine.getHyperspace().removeEntity(fleet(engine.getHyperspace(), "pirate_warband"));
	}

	/**
	 * Linear search of the location's fleets by id; the first match wins and null means none.
	 */
	private static CampaignFleet fleet(com.fs.starfarer.campaign.BaseLocation location, String id) {
		for (CampaignFleet f : location.getEntities(CampaignFleet.class)) if (f.getId().equals(id)) return f;
		return null;
	}

	private void add(CampaignFleet fleet, String ... variants) {
		for (String v : variants) {
			// Each variant id is looked up in SpecStore and appended as a new member, so a
			// repeated id adds a repeated ship.
			fleet.getFleetData().addFleetMember(new FleetMember(com.fs.starfarer.loading.SpecStore.getSpec(com.fs.starfarer.loading.specs.HullVariantSpec.class, v)));
		}
	}

	private CampaignFleet scout(float x, float y) {
		// A one-ship pirate fleet of a single lancer_standard, weaker than the player's; it is
		// placed and added to the system before giveAI, so its AI starts in this system.
		CampaignFleet scout = SectorGen.createFleet("scout", "Scout", "pirates", "lancer_standard");
		scout.setLocation(x, y);
		system.addEntity(scout);
		SectorGen.giveAI(scout, system.getCenter());
		return scout;
	}

	private static TacticalModule tactical(CampaignFleet fleet) {
		// The cast requires a CampaignFleetAI; any other AI throws ClassCastException.
		return ((CampaignFleetAI) fleet.getAI()).getTacticalModule();
	}

	private void run(float seconds) {
		// Takes about seconds / 0.05 steps (60 for 3 seconds); the float sum can add one step, so
		// timing assertions keep wide margins.
		for (float t = 0; t < seconds; t += 0.05f) state.advance(0.05f);
	}

	@Test
	public void strongerHostileChasesThePlayerAndWeakerRunsFromIt() {
		// With the patrol gone, only the raiders and the scout react to the player.
		system.removeEntity(patrol);
		// Each bastion_standard adds 15 points (the patrol goes from 20 to 35 with one in the
		// pursuit test), so the raiders reach 45 against the player's 30.
		add(pirates, "bastion_standard", "bastion_standard");
		pirates.setLocation(2000f, -800f);
		CampaignFleet scout = scout(-400f, -800f);
		float chaserBefore = Misc.getDistance(pirates, player);
		float scoutBefore = Misc.getDistance(scout, player);
		// The first 3 seconds are enough for the scout to flee and gain over 150 units; the
		// raiders get 3 more to lock on and close 300.
		run(3f);
		assertEquals(player, scout.getMemoryWithoutUpdate().get("$ai_fleeingFrom"));
		assertTrue("fled " + (Misc.getDistance(scout, player) - scoutBefore), Misc.getDistance(scout, player) > scoutBefore + 150f);
		run(3f);
		assertSame(player, tactical(pirates).getTarget());
		assertEquals(player, pirates.getMemoryWithoutUpdate().get("$ai_pursuitTarget"));
		assertTrue(Misc.getDistance(pirates, player) < chaserBefore - 300f);
	}

	@Test
	public void chaserFollowsItsTargetThroughTheJumpPoint() {
		system.removeEntity(patrol);
		add(pirates, "bastion_standard", "bastion_standard");
		// The first jump point of the system is the one the player uses.
		JumpPoint inner = system.getEntities(JumpPoint.class).get(0);
		player.setLocation(inner.getLocation().x + 300f, inner.getLocation().y);
		// The raiders start 2000 units behind the player, so the player jumps before it can be
		// caught.
		pirates.setLocation(inner.getLocation().x + 2300f, inner.getLocation().y);
		player.setInteractionTarget(inner);
		// At most 200 steps (10 seconds); the jump dialog is answered as soon as it opens, and the
		// loop ends once the player has left the system.
		for (int i = 0; i < 200 && player.getContainingLocation() == system; i++) {
			state.advance(0.05f);
			if (state.getDialog() != null) state.getDialog().optionSelected("jump");
		}
		assertSame(engine.getHyperspace(), player.getContainingLocation());
		// The chaser records the id of the system it saw the player jump from, which is what
		// knowsIfTargetJumped reads.
		assertEquals(system.getId(), pirates.getMemoryWithoutUpdate().get("$ai_seenTargetJumpingFrom"));
		assertTrue(TacticalModule.knowsIfTargetJumped(pirates, player));
		// Up to 800 steps (40 seconds) for the raiders to reach the point and follow.
		for (int i = 0; i < 800 && pirates.getContainingLocation() == system; i++) state.advance(0.05f);
		assertSame(engine.getHyperspace(), pirates.getContainingLocation());
		assertSame(player, tactical(pirates).getTarget());
	}

	@Test
	public void catchingThePlayerStartsCombatAndTheCampaignReturnsWithTheLosses() {
		system.removeEntity(patrol);
		add(pirates, "bastion_standard", "bastion_standard");
		// 300 units apart, so contact and combat come within the 200-step limit.
		pirates.setLocation(player.getLocation().x + 300f, player.getLocation().y);
		for (int i = 0; i < 200 && state.getCombat() == null; i++) state.advance(0.05f);
		CombatState combat = state.getCombat();
		assertNotNull(combat);
		assertSame(combat, StarfarerLauncher.getState());
		assertFalse(combat.getEngine().isSimulation());
		// Every ship on both sides is deployed: the player's three and the raiders' four with the
		// two bastions added.
		assertEquals(3, combat.getEngine().getFleetManager(CombatEngine.PLAYER_ID).getDeployed().size());
		assertEquals(4, combat.getEngine().getFleetManager(CombatEngine.ENEMY_ID).getDeployed().size());
		assertSame(pirates.getBattle(), player.getBattle());

		// The second player ship is destroyed along with every enemy, so the fight ends with one
		// loss on the player's side.
		Ship lost = combat.getEngine().getFleetManager(CombatEngine.PLAYER_ID).getDeployed().get(1);
		FleetMember lostMember = lost.getFleetMember();
		destroy(lost);
		for (Ship ship : combat.getEngine().getFleetManager(CombatEngine.ENEMY_ID).getDeployed()) destroy(ship);
		// One combat step ends the fight and hands the launcher back to the campaign; the next
		// campaign step applies the results.
		combat.advance(0.05f);
		assertSame(state, StarfarerLauncher.getState());
		state.advance(0.05f);
		assertNull(state.getCombat());
		assertEquals(2, player.getFleetData().getNumMembers());
		assertFalse(player.getFleetData().getMembers().contains(lostMember));
		// Each survivor's CR drops by its deploy cost from 0.7; a deploy cost of 0.15 would leave
		// 0.55.
		for (FleetMember m : player.getFleetData().getMembers()) assertEquals(0.7f - m.getDeployCost(), m.getCR(), 0.001f);
		assertNull(player.getBattle());
		assertFalse(pirates.isAlive());
		assertFalse(system.getAllEntities().contains(pirates));
	}

	private static void destroy(Ship ship) {
		while (ship.isAlive()) ship.applyDamage(new Vector2f(ship.getLocation()), 1000000f);
	}

	@Test
	public void muchWeakerFleetDisengagesAndEscapes() {
		system.removeEntity(patrol);
		system.removeEntity(pirates);
		// 20 units away, close enough for the player to interact with the scout at once.
		CampaignFleet scout = scout(player.getLocation().x + 20f, player.getLocation().y);
		player.setInteractionTarget(scout);
		Battle battle = new Battle(player, scout);
		FleetEncounterContext context = new FleetEncounterContext(battle);
		// One lancer against the player's 30 points picks DISENGAGE.
		assertEquals(EncounterOption.DISENGAGE, scout.getAI().pickEncounterOption(context, player));
		// The battle is finished without a fight, so the next step must not open combat.
		battle.finish();
		state.advance(0.05f);
		assertNull(state.getCombat());
		assertEquals(1, scout.getFleetData().getNumMembers());
		// After disengaging, the scout is either not hostile or not allowed to engage, so no new
		// fight starts.
		assertFalse(scout.getAI().isHostileTo(player) && ((CampaignFleetAI) scout.getAI()).getStrategicModule().isAllowedToEngage(player));
		float before = Misc.getDistance(scout, player);
		// The player holds position, so any gain in distance is the scout's own movement.
		player.setMoveDestination(player.getLocation().x, player.getLocation().y);
		run(5f);
		assertNull(state.getCombat());
		assertTrue(Misc.getDistance(scout, player) > before + 300f);
	}

	@Test
	public void encounterOptionsGoByStrengthAndPersonality() {
		// player 30 points against raiders 15, patrol 20
		assertEquals(EncounterOption.HOLD, tactical(pirates).pickEncounterOption(null, player));
		pirates.getCommander().setPersonality("steady");
		SectorGen.giveAI(pirates, system.getCenter());
		// Against twice its strength (15 against 30) the default personality holds and a steady
		// commander disengages.
		assertEquals(EncounterOption.DISENGAGE, tactical(pirates).pickEncounterOption(null, player));
		assertEquals(EncounterOption.ENGAGE, tactical(patrol).pickEncounterOption(null, pirates));
		// One lancer_standard brings the raiders from 15 to 20, even with the patrol; the steady
		// personality set above still applies.
		add(pirates, "lancer_standard");
		SectorGen.giveAI(pirates, system.getCenter());
		assertEquals("20 against 20 holds", EncounterOption.HOLD, tactical(pirates).pickEncounterOption(null, patrol));
		pirates.getCommander().setPersonality("cautious");
		SectorGen.giveAI(pirates, system.getCenter());
		assertEquals(EncounterOption.DISENGAGE, tactical(pirates).pickEncounterOption(null, patrol));
		pirates.getCommander().setPersonality("reckless");
		SectorGen.giveAI(pirates, system.getCenter());
		assertEquals(EncounterOption.ENGAGE, tactical(pirates).pickEncounterOption(null, patrol));
		// At 10% CR the patrol counts as weaker and slower than the raiders, so it holds instead
		// of engaging.
		for (FleetMember m : patrol.getFleetData().getMembers()) m.setCR(0.1f);
		SectorGen.giveAI(patrol, system.getCenter());
		assertEquals("crippled and slower", EncounterOption.HOLD_VS_STRONGER, tactical(patrol).pickEncounterOption(null, pirates));
	}

	@Test
	public void hostilityFollowsFactionsMemoryOverridesAndTheTransponder() {
		assertTrue(tactical(pirates).isHostileTo(player));
		assertFalse(tactical(patrol).isHostileTo(player));
		assertTrue(tactical(patrol).isHostileTo(pirates));
		patrol.getMemoryWithoutUpdate().set("$cfai_makeHostile", true);
		assertTrue(tactical(patrol).isHostileTo(player));
		patrol.getMemoryWithoutUpdate().unset("$cfai_makeHostile");
		pirates.getMemoryWithoutUpdate().set("$cfai_makeNonHostile", true);
		assertFalse(tactical(pirates).isHostileTo(player));
		pirates.getMemoryWithoutUpdate().unset("$cfai_makeNonHostile");
		patrol.getMemoryWithoutUpdate().set("$cfai_makeHostile_pirates", true);
		pirates.getMemoryWithoutUpdate().set("$cfai_makeNonHostile_independent", true);
		// The suffix names the other side's faction; with both overrides set, the non-hostile one
		// is checked first and wins.
		assertFalse("non-hostile comes first", tactical(pirates).isHostileTo(patrol));

		// running dark, the player is unknown to a fleet that has not seen its transponder
		player.setTransponderOn(false);
		assertFalse(pirates.knowsWhoPlayerIs());
		assertFalse(tactical(pirates).isHostileTo(player));
		// The two-argument form with true still reports the dark player as hostile.
		assertTrue(tactical(pirates).isHostileTo(player, true));
		// Seeing the transponder on, with an expiry of 7, is enough for the raiders to know and
		// treat the player as hostile again.
		pirates.getMemoryWithoutUpdate().set("$sawPlayerTransponderOn", true, 7f);
		assertTrue(tactical(pirates).isHostileTo(player));

		// a patrol that sees the transponder off turns aggressive
		patrol.setLocation(player.getLocation().x + 1500f, player.getLocation().y);
		run(1.5f);
		assertTrue(patrol.getMemoryWithoutUpdate().getBoolean("$sawPlayerTransponderOff"));
		assertTrue(patrol.getMemoryWithoutUpdate().is("$cfai_makeAggressive", true));
		assertEquals(EncounterOption.ENGAGE, tactical(patrol).pickEncounterOption(null, player));
		// out of sight, what it saw ends after a day, and the flag with its reason
		player.setTransponderOn(true);
		// Far out of sight with the transponder back on, so nothing renews the memory entries
		// while they expire.
		patrol.setLocation(8000f, 8000f);
		run(15f);
		assertFalse(patrol.getMemoryWithoutUpdate().contains("$sawPlayerTransponderOff"));
		assertFalse("the flag ends with its reason", patrol.getMemoryWithoutUpdate().contains("$cfai_makeAggressive"));
	}

	@Test
	public void jumpPlansLeadThroughTheNearestJumpPointToTheTargetLocation() {
		JumpPoint inner = system.getEntities(JumpPoint.class).get(0);
		// From the system, the plan to hyperspace goes through the inner jump point and ends in
		// hyperspace; no plan is made to the location the fleet is already in, or at all while
		// $cfai_noJump is set.
		CampaignFleetAI.JumpPlan plan = tactical(pirates).computeJumpPlanTo(engine.getHyperspace());
		assertSame(inner, plan.point);
		assertSame(engine.getHyperspace(), plan.dest.getDestination().getContainingLocation());
		assertNull(tactical(pirates).computeJumpPlanTo(system));
		pirates.getMemoryWithoutUpdate().set("$cfai_noJump", true);
		assertNull(tactical(pirates).computeJumpPlanTo(engine.getHyperspace()));

		// The patrol counts as known without any memory entry; the player only once
		// $ai_seenTargetJumpingFrom holds the system id.
		assertTrue(TacticalModule.knowsIfTargetJumped(pirates, patrol));
		assertFalse(TacticalModule.knowsIfTargetJumped(pirates, player));
		pirates.getMemoryWithoutUpdate().set("$ai_seenTargetJumpingFrom", system.getId(), 1f);
		assertTrue(TacticalModule.knowsIfTargetJumped(pirates, player));
	}

	@Test
	public void pursuitGoesByStrengthAndReadiness() {
		FleetEncounterContext context = new FleetEncounterContext(new Battle(patrol, player));
		// The patrol is not hostile to the player, so it lets the player go even in a battle.
		assertEquals("not hostile, not fighting", PursuitOption.LET_THEM_GO, tactical(patrol).pickPursuitOption(context, player));
		context.getBattle().finish();
		// 35 points at full CR pursue 15
		add(patrol, "bastion_standard");
		context = new FleetEncounterContext(new Battle(patrol, pirates));
		// 35 points at full CR against 15 pursue.
		assertEquals(PursuitOption.PURSUE, tactical(patrol).pickPursuitOption(context, pirates));
		// worn out at 25% CR against fresh ships, it only harries
		for (FleetMember m : patrol.getFleetData().getMembers()) m.setCR(0.25f);
		assertEquals(PursuitOption.HARRY, tactical(patrol).pickPursuitOption(context, pirates));
		// but a worn-out scout pursues a fleet left with nothing to deploy
		CampaignFleet scout = scout(0f, 0f);
		scout.getFleetData().getMembers().get(0).setCR(0.25f);
		for (FleetMember m : patrol.getFleetData().getMembers()) m.setMothballed(true);
		context = new FleetEncounterContext(new Battle(scout, patrol));
		// Every patrol ship is mothballed, leaving nothing to deploy, so even the worn-out scout
		// pursues.
		assertEquals(PursuitOption.PURSUE, tactical(scout).pickPursuitOption(context, patrol));
	}

	@Test
	public void terrainIsAvoidedFromItsOuterRadius() {
		system.removeEntity(patrol);
		CampaignFleet scout = scout(-400f, -800f);
		// a terrain tied to the patrol's center would be left out; this one is tied to its own
		com.fs.starfarer.campaign.BaseCampaignEntity center = new com.fs.starfarer.campaign.BaseCampaignEntity("field_center");
		system.addEntity(center);
		// The terrain is tied to field_center, whose location the test never sets; its radius of
		// 1000 is what a scout at 900 must be pushed past.
		BaseTerrain field = new BaseTerrain(center, 0f, 1000f, EnumSet.of(TerrainAIFlags.CR_DRAIN));
		CampaignTerrain terrain = new CampaignTerrain("field", field);
		system.addEntity(terrain);
		// 1.5 seconds lets the scout see the player and start fleeing, so its tactical module has
		// an enemy.
		run(1.5f);
		assertNotNull("fleeing from the player", tactical(scout).getLargestEnemy());
		scout.setLocation(900f, 0f);
		// Forcing the interval makes the next advance re-evaluate at once from the new position at
		// 900.
		tactical(scout).getTracker().forceIntervalElapsed();
		tactical(scout).advance(0.01f);
		NavigationModule nav = ((CampaignFleetAI) scout.getAI()).getNavModule();
		// The player is no longer avoided, so only the terrain can push the move point outward.
		nav.unavoidEntity(player);
		nav.setDestination(new Vector2f(0f, 0f));
		Vector2f move = nav.getClickToMoveLocation();
		assertTrue("pushed out past 900", move.length() > 900f);
	}
}
