/*
 * Builds the starting campaign in a fixed order. The engine is created and set as the shared
 * instance first, because createFleet looks up factions through CampaignEngine.getInstance(). Each
 * system is added to the engine and filled with entities. linkToHyperspace gives each system its
 * hyperspace anchor and pairs of jump points that lead both ways. Fleets get ships from variant
 * specs, and AI fleets get a patrol assignment through giveAI. The Kestrel hyperspace jump point
 * returned by linkToHyperspace is used to place the warband, and the engine starts in Kestrel.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;
import java.io.IOException;

import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator;
import com.fs.starfarer.campaign.ai.CampaignFleetAI;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;

/**
 * The sector the campaign starts in: one star system with a star, a planet (its market holds a
 * few commodities, an open market with ships for sale and the player's storage), a jump point and a
 * comm relay; a second system in a nebula with its star and jump point; hyperspace with the
 * systems' jump points; the player's fleet, two AI fleets that
 * patrol the system (pirate raiders and an independent patrol) and a pirate warband that patrols
 * around the system's jump point in hyperspace.
 */
public class SectorGen {

	public static CampaignEngine createSector() throws IOException {
		CampaignEngine engine = new CampaignEngine();
		// This must come before any createFleet call, which reads factions from this instance.
		CampaignEngine.setInstance(engine);

		StarSystem system = new StarSystem("Kestrel Star System");
		engine.addLocation(system);
		CampaignPlanet star = new CampaignPlanet("kestrel", "Kestrel", 400f, new Color(255, 220, 150), true, false);
		system.addEntity(star);
		// The star is made the centre so that StarSystem.getStar returns it.
		system.setCenter(star);
		CampaignPlanet planet = new CampaignPlanet("kestrel_b", "Kestrel B", 120f, new Color(110, 160, 220), false, false);
		planet.setLocation(1600f, 0f);
		planet.setLightSource(star);
		system.addEntity(planet);
		Market market = new Market(planet);
		market.addCommodity("supplies", 1200f);
		market.addCommodity("fuel", 800f);
		market.addCommodity("food", 2500f);
		market.addCommodity("heavy_machinery", 300f);
		// The open market and storage are built the same way and differ only by the flag passed to
		// Submarket.Plugin.
		Submarket open = new Submarket("open_market", "Open market", market, new Submarket.Plugin(false));
		// Ships for sale are held as mothballed members in the submarket's cargo.
		open.getCargo().getMothballedShips().addFleetMember(new FleetMember(SpecStore.getSpec(HullVariantSpec.class, "lancer_standard")));
		open.getCargo().getMothballedShips().addFleetMember(new FleetMember(SpecStore.getSpec(HullVariantSpec.class, "bastion_standard")));
		market.addSubmarket(open);
		market.addSubmarket(new Submarket("storage", "Storage", market, new Submarket.Plugin(true)));
		engine.getEconomy().addMarket(market);

		// The hyperspace jump point returned here is kept to place the warband next to it.
		JumpPoint outer = linkToHyperspace(engine, system, star, "kestrel", "Kestrel", "Kestrel Jump-point",
				4000f, 3000f, -1400f, 600f);

		createNebulaSystem(engine);

		CustomCampaignEntity relay = new CustomCampaignEntity("kestrel_relay", null, "comm_relay", "neutral",
				-1f, -1f, -1f, star, null);
		relay.setLocation(900f, -900f);
		system.addEntity(relay);

		// The player's fleet gets no AI. FleetEncounterContext.pickOption treats a fleet with no
		// AI as one that engages only its interaction target.
		CampaignFleet player = createFleet("player_fleet", "Your fleet", "player", "warden_standard", "lancer_standard", "bastion_standard");
		player.setLocation(0f, -800f);
		player.getCargo().addCommodity(CargoData.SUPPLIES, 100f);
		player.getCargo().addCommodity("fuel", 50f);
		player.getCargo().addCommodity(CargoData.CREW, 150f);
		player.getCargo().addCommodity(CargoData.MARINES, 20f);
		player.getCargo().getCredits().add(40000f);
		system.addEntity(player);
		engine.setPlayerFleet(player);

		CampaignFleet pirates = createFleet("pirate_raiders", "Raiders", "pirates", "lancer_standard", "warden_standard");
		pirates.setLocation(1400f, 500f);
		system.addEntity(pirates);
		CampaignFleet patrol = createFleet("independent_patrol", "Patrol", "independent", "bastion_standard", "lancer_standard");
		patrol.setLocation(-1500f, -700f);
		system.addEntity(patrol);
		// The personality is set after createFleet, and the call replaces the commander's
		// Personality object.
		pirates.getCommander().setPersonality("aggressive");
		pirates.getMemoryWithoutUpdate().set("$isPirate", true);
		patrol.getMemoryWithoutUpdate().set("$isPatrol", true);
		// Both fleets in the system patrol around the star.
		giveAI(pirates, star);
		giveAI(patrol, star);

		CampaignFleet warband = createFleet("pirate_warband", "Warband", "pirates", "bastion_standard", "warden_standard", "lancer_standard", "lancer_standard");
		// The warband is placed 1500 units east of the hyperspace jump point, at that point's
		// location at this moment.
		warband.setLocation(outer.getLocation().x + 1500f, outer.getLocation().y);
		engine.getHyperspace().addEntity(warband);
		warband.getCommander().setPersonality("aggressive");
		warband.getMemoryWithoutUpdate().set("$isPirate", true);
		// The warband patrols around the hyperspace jump point rather than a star.
		giveAI(warband, outer);

		// The campaign starts in the Kestrel system.
		engine.setCurrentLocation(system);
		return engine;
	}

	/** The Veil Nebula: a system in a nebula, its star and a jump point, south-west of Kestrel in hyperspace. */
	private static void createNebulaSystem(CampaignEngine engine) {
		StarSystem system = new StarSystem("Veil Nebula");
		system.setType(StarSystemGenerator.StarSystemType.NEBULA);
		engine.addLocation(system);
		CampaignPlanet star = new CampaignPlanet("veil", "Veil", 300f, new Color(200, 120, 255), true, false);
		system.addEntity(star);
		system.setCenter(star);
		// The anchor sits at (-2000, -1500) in hyperspace, and the in-system jump point at (1200,
		// 400).
		linkToHyperspace(engine, system, star, "veil", "Veil Nebula", "Veil Jump-point", -2000f, -1500f, 1200f, 400f);
	}

	/**
	 * Gives the system its anchor in hyperspace (named name, at anchorX, anchorY) and a jump point
	 * (named pointName, at pointX, pointY) that leads to a hyperspace jump point beside the
	 * anchor, and back; returns the hyperspace one.
	 */
	private static JumpPoint linkToHyperspace(CampaignEngine engine, StarSystem system, CampaignPlanet star, String id,
			String name, String pointName, float anchorX, float anchorY, float pointX, float pointY) {
		// All ids come from id: "veil" gives "veil_anchor", "veil_jump_point" and
		// "veil_hyperspace_jump_point".
		BaseCampaignEntity anchor = new BaseCampaignEntity(id + "_anchor");
		anchor.setName(name);
		anchor.setLocation(anchorX, anchorY);
		engine.getHyperspace().addEntity(anchor);
		system.setHyperspaceAnchor(anchor);
		JumpPoint inner = new JumpPoint(id + "_jump_point", pointName);
		inner.setLocation(pointX, pointY);
		system.addEntity(inner);
		inner.setStandardWormholeToHyperspaceVisual();
		JumpPoint outer = new JumpPoint(id + "_hyperspace_jump_point", name);
		engine.getHyperspace().addEntity(outer);
		outer.setDestinationVisual("misc", "wormhole_stars", star);
		outer.autoUpdateHyperJumpPointLocationBasedOnInSystemEntityAtRadius(inner, 500f);
		// The in-system point leads to hyperspace, and the hyperspace point leads back under the
		// system's name.
		inner.addDestination(new JumpPointAPI.JumpDestination(outer, "hyperspace"));
		outer.addDestination(new JumpPointAPI.JumpDestination(inner, name));
		return outer;
	}

	/** Gives the fleet its AI, patrolling around the entity. */
	public static CampaignFleetAI giveAI(CampaignFleet fleet, SectorEntityToken patrolCenter) {
		CampaignFleetAI ai = new CampaignFleetAI(fleet);
		ai.getAssignmentModule().addAssignment(FleetAssignment.PATROL_SYSTEM, patrolCenter, Float.MAX_VALUE, null);
		fleet.setAI(ai);
		return ai;
	}

	/**
	 * Each variant id adds one ship, and a repeated id adds another separate ship (the warband has
	 * two lancers). The faction is looked up through the engine instance, so it must already be
	 * set.
	 */
	public static CampaignFleet createFleet(String id, String name, String factionId, String ... variants) {
		CampaignFleet fleet = new CampaignFleet(id, name);
		fleet.setFaction(CampaignEngine.getInstance().getFaction(factionId));
		for (String variant : variants) {
			fleet.getFleetData().addFleetMember(new FleetMember(SpecStore.getSpec(HullVariantSpec.class, variant)));
		}
		return fleet;
	}
}
