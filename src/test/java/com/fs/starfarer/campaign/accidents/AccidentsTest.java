/*
 * Runs the player fleet's accidents through the campaign day by day, and calls each accident type
 * directly with its own Random and a context of days without supplies. Combat readiness, personnel
 * capacity and supply shortage accidents each get one test through the running campaign and one
 * test of their severity thresholds and losses. The last test checks how ship losses and reports
 * are worded. Each test gets a fresh sector, and its fleet is changed in place, so assertions see
 * the cargo and members those calls leave behind.
 */
package com.fs.starfarer.campaign.accidents;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.openal.AL;

import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentSeverity;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;

/** Accidents of the player's fleet as the campaign runs them each day, and their rules. */
public class AccidentsTest {

	private CampaignState state;
	private CampaignFleet player;
	private CargoData cargo;

	@BeforeClass
	public static void load() throws Exception {
		AL.create();
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		CampaignEngine engine = SectorGen.createSector();
		state = new CampaignState(null, engine);
		player = engine.getPlayerFleet();
		cargo = player.getCargo();
	}

	private void runDays(int days) {
		// The test counts ten advances of 1 as one campaign day, so runDays(5) is 50 advances.
		for (int i = 0; i < days * 10; i++) state.advance(1f);
	}

	private String messages() {
		String all = "";
		for (CampaignState.Message m : state.getMessages()) all += m.getText() + "\n";
		return all;
	}

	private FleetMember member(int i) {
		return player.getFleetData().getMembers().get(i);
	}

	private static AccidentContext days(float d) {
		return new AccidentContext(d);
	}

	@Test
	public void aShipBelowTenPercentWithRepairsSuspendedHasAnAccident() {
		// A fresh fleet has no accident over its first day.
		runDays(1);
		assertFalse(messages().contains("accident"));
		// CR 0.05 with repairs suspended must produce a MAJOR accident the next day, costing crew
		// and lowering the summed CR of the first three members.
		member(0).setCR(0.05f);
		member(0).setSuspendRepairs(true);
		float crew = cargo.getTotalCrew();
		float crBefore = member(0).getCR() + member(1).getCR() + member(2).getCR();
		runDays(1);
		assertTrue(messages(), messages().contains("MAJOR accident: 0% combat readiness"));
		assertTrue(messages().contains("Take steps to restore"));
		assertTrue(cargo.getTotalCrew() < crew);
		assertTrue(member(0).getCR() + member(1).getCR() + member(2).getCR() < crBefore);
	}

	@Test
	public void combatReadinessRulesAndExclusions() {
		CombatReadinessAccident acc = new CombatReadinessAccident(player.getFleetData(), cargo, new Random(1));
		member(1).setCR(0.05f);
		// Low CR alone gives NONE while repairs run and supplies are aboard; once all supplies are
		// removed it becomes MAJOR.
		assertEquals("repairs running, supplies aboard", AccidentSeverity.NONE, acc.assessSeverity(days(0)));
		cargo.removeCommodity(CargoData.SUPPLIES, cargo.getSupplies());
		assertEquals(AccidentSeverity.MAJOR, acc.assessSeverity(days(0)));
		// Mothballing the low ship leaves it out, but with every ship mothballed the fleet is
		// judged again.
		member(1).setMothballed(true);
		assertEquals("mothballed ships are left out", AccidentSeverity.NONE, acc.assessSeverity(days(0)));
		member(0).setMothballed(true);
		member(2).setMothballed(true);
		assertEquals("unless all are", AccidentSeverity.MAJOR, acc.assessSeverity(days(0)));

		// An AI-mode fleet is never judged, even at 0 CR.
		CampaignFleet ai = SectorGen.createFleet("ai", "AI", "pirates", "lancer_standard");
		ai.getFleetData().getMembers().get(0).setCR(0f);
		assertTrue(ai.isAIMode());
		assertEquals(AccidentSeverity.NONE, new CombatReadinessAccident(ai.getFleetData(), ai.getCargo(), null).assessSeverity(days(0)));

		// The anonymous subclass makes isFighterWing true, so the only member left is a wing,
		// which is skipped even at 0 CR.
		FleetMember wing = new FleetMember(SpecStore.getSpec(HullVariantSpec.class, "lancer_standard")) {
			public boolean isFighterWing() {
				return true;
			}
		};
		player.getFleetData().getMembers().clear();
		player.getFleetData().addFleetMember(wing);
		wing.setCR(0f);
		assertEquals("fighter wings are left out", AccidentSeverity.NONE, acc.assessSeverity(days(0)));
	}

	@Test
	public void aFleetOverItsPersonnelCapacityLosesCrew() {
		assertEquals(240f, cargo.getMaxPersonnel(), 0f);
		// Crew is set to 260, which with the 20 marines aboard is 280 personnel against a capacity
		// of 240. The excess of 40 gives 5% = 2, raised to the minimum of 3, so 257 crew remain.
		cargo.addCommodity(CargoData.CREW, 260f - cargo.getTotalCrew());
		runDays(1);
		assertTrue(messages(), messages().contains("MINOR accident: Personnel capacity exceeded"));
		assertEquals("an excess of 40 gives 5% of it, at least 3", 257f, cargo.getTotalCrew(), 0f);
		assertTrue(messages().contains("the loss of 3 crew."));
	}

	@Test
	public void personnelSeverityThresholdsAndTheFloorOfTen() {
		PersonnelCapacityAccident acc = new PersonnelCapacityAccident(player.getFleetData(), cargo, new Random(1));
		// Each pair is personnel aboard and an index into AccidentSeverity.values(): an excess of
		// 0, 1, 61 and 121 over 240. Crew is set to the count minus the 20 marines.
		float [][] cases = {{240, 0}, {241, 1}, {301, 2}, {361, 3}};
		for (float [] c : cases) {
			cargo.addCommodity(CargoData.CREW, c[0] - 20f - cargo.getTotalCrew());
			assertEquals("aboard " + c[0], AccidentSeverity.values()[(int) c[1]], acc.assessSeverity(days(0)));
		}
		// At 361 aboard the excess is 121; a critical accident takes 25%, 30.25, truncated to 30
		// crew, so 341 becomes 311.
		assertEquals(AccidentSeverity.CRITICAL, acc.generate(days(0)).getSeverity());
		assertEquals("25% of an excess of 121", 341f - 30f, cargo.getTotalCrew(), 0f);

		player.getFleetData().getMembers().clear();
		// With no members, capacity is judged against a floor of 10. Crew is set to 9 and the
		// marines removed, so 9 aboard gives NONE, and adding 3 gives 12, which is MINOR.
		cargo.addCommodity(CargoData.CREW, -cargo.getTotalCrew() + 9f);
		cargo.removeCommodity(CargoData.MARINES, 20f);
		assertEquals("judged against 10", AccidentSeverity.NONE, acc.assessSeverity(days(0)));
		cargo.addCommodity(CargoData.CREW, 3f);
		assertEquals(AccidentSeverity.MINOR, acc.assessSeverity(days(0)));
	}

	@Test
	public void aFleetOutOfSuppliesHasAccidentsAfterFiveDays() {
		cargo.removeCommodity(CargoData.SUPPLIES, cargo.getSupplies());
		// Five days without supplies are counted but cause no accident; the sixth day does.
		runDays(5);
		assertEquals(5f, player.getLogistics().getDaysWithoutSupplies(), 0f);
		assertFalse(messages().contains("Lack of supplies"));
		float crew = cargo.getTotalCrew();
		float fuel = cargo.getCommodityQuantity("fuel");
		float cr = member(0).getCR() + member(1).getCR() + member(2).getCR();
		runDays(1);
		assertTrue(messages(), messages().contains("MINOR accident: Lack of supplies"));
		// The accident's text is the second-last message.
		String text = state.getMessages().get(state.getMessages().size() - 2).getText();
		assertTrue(text, text.startsWith("A lack of supplies to perform routine maintenance caused an accident that resulted in "));
		// The loss may fall on crew, fuel or CR, so a fall in any one of the three passes.
		boolean changed = cargo.getTotalCrew() < crew || cargo.getCommodityQuantity("fuel") < fuel
				|| member(0).getCR() + member(1).getCR() + member(2).getCR() < cr;
		assertTrue(changed);
	}

	@Test
	public void supplyShortageSeverityAndLosses() {
		SupplyShortageAccident acc = new SupplyShortageAccident(player.getFleetData(), cargo, new Random(3));
		// Days without supplies against severity: 5 gives none, 6 to 10 minor, 11 to 15 major, and
		// 16 critical.
		float [] d = {5, 6, 10, 11, 15, 16};
		AccidentSeverity [] s = {AccidentSeverity.NONE, AccidentSeverity.MINOR, AccidentSeverity.MINOR,
				AccidentSeverity.MAJOR, AccidentSeverity.MAJOR, AccidentSeverity.CRITICAL};
		for (int i = 0; i < d.length; i++) assertEquals("day " + d[i], s[i], acc.assessSeverity(days(d[i])));
		// At five days there is nothing to generate, so the result is null.
		assertNull(acc.generate(days(5)));

		for (int i = 0; i < 20; i++) {
			// Twenty seeds at 8 days each give a minor accident, which damages at most one ship.
			AccidentReport minor = new SupplyShortageAccident(player.getFleetData(), cargo, new Random(i)).generate(days(8));
			assertTrue("a minor accident damages one ship of three", minor.getShipLosses().size() <= 1);
		}
		AccidentReport major = acc.generate(days(12));
		assertEquals(AccidentSeverity.MAJOR, major.getSeverity());
		assertTrue(major.getCrewLost() > 0);

		float crew = cargo.getTotalCrew();
		AccidentReport critical = acc.generate(days(25));
		// At 25 days a critical accident takes half the crew, truncated to an int.
		assertEquals("half the crew at 25 days", (int) (crew * 0.5f), critical.getCrewLost());
		cargo.addCommodity(CargoData.CREW, 100f);
		crew = cargo.getTotalCrew();
		// At 70 days the loss is capped at all remaining crew, which leaves 0 aboard.
		critical = acc.generate(days(70));
		assertEquals("never more than all crew", (int) crew, critical.getCrewLost());
		assertEquals(0f, cargo.getTotalCrew(), 0f);
	}

	@Test
	public void shipLossWording() {
		FleetMember ship = member(1);
		FleetMember wing = new FleetMember(ship.getVariant()) {
			public boolean isFighterWing() {
				return true;
			}
		};
		// Damage, destruction and CR loss each have their own title and description, and a fighter
		// wing is titled as a wing.
		assertEquals("damage to the Lancer", new ShipLoss(ShipLoss.ShipLossType.DAMAGED, ship).getDescription());
		assertEquals("damaged fighter wing", new ShipLoss(ShipLoss.ShipLossType.DAMAGED, wing).getTitle());
		assertEquals("a loss of a Lancer", new ShipLoss(ShipLoss.ShipLossType.DESTROYED, wing).getDescription());
		assertEquals("lost ship", new ShipLoss(ShipLoss.ShipLossType.DESTROYED, ship).getTitle());
		ShipLoss cr = new ShipLoss(ShipLoss.ShipLossType.CR_LOST, ship);
		assertEquals("reduced CR for the Lancer", cr.getDescription());
		// 0.237 is rounded to 24% in both the title and the description.
		cr.setCrLost(0.237f);
		assertEquals("lost 24% CR", cr.getTitle());
		assertEquals("the Lancer losing 24% CR", cr.getDescription());

		AccidentReport report = new AccidentReport(AccidentSeverity.MINOR, "It resulted in ", "c", "a");
		report.addCrewLost(3);
		report.addCargoLost("fuel", 4);
		report.getShipLosses().add(cr);
		// The text starts with the report's opening words, then lists crew, cargo and ship losses
		// in that order, joined by commas with "and" before the last.
		assertEquals("It resulted in the loss of 3 crew, the loss of 4 units of fuel and the Lancer losing 24% CR.", report.getText());
	}
}
