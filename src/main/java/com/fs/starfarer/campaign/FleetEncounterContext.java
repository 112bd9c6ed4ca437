/*
 * Settles meetings between hostile fleets. checkEncounters scans every pair of fleets in a
 * location and keeps those that are alive, free of any battle, not mid-jump, touching and hostile.
 * It records each kept pair for a cooldown, builds a Battle and calls resolve. resolve first lets
 * nearby AI fleets join, then picks options and either hands itself to the engine as pending
 * combat or settles the battle at once and calls end. After a pending combat, applyCombatResult
 * must be called; it removes lost ships and then calls end. end marks the sides as do-not-attack
 * for each other and finishes the battle.
 */
package com.fs.starfarer.campaign;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.fs.starfarer.api.campaign.BattleAPI.BattleSide;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.EncounterOption;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.PursuitOption;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;

/**
 * Two hostile fleets that touch: each AI fleet picks its encounter option (the player's fleet
 * engages the fleet it was sent to, and holds otherwise). If a side engages and the other holds,
 * they fight; if the other disengages, the engaging side's pursuit option decides: PURSUE fights,
 * HARRY costs the escaping fleet CR, LET_THEM_GO lets it go. A fight with the player's fleet is
 * fought in combat; between AI fleets it only costs CR. Fleets that do not fight leave each other
 * alone for a while.
 */
public class FleetEncounterContext implements FleetEncounterContextPlugin {

	private static Logger log = Logger.getLogger(FleetEncounterContext.class);

	/** Days before the same two fleets meet again, and before their AIs may attack each other. */
	public static final float ENCOUNTER_COOLDOWN_DAYS = 1f;

	private final Battle battle;
	private boolean engagedInHostilities = false;
	private PursuitOption pursuitOption = null;
	private CampaignFleet escaped = null;

	public FleetEncounterContext(Battle battle) {
		this.battle = battle;
	}

	/** Finds the hostile fleets that touch in the location and resolves their encounters. */
	public static void checkEncounters(CampaignEngine engine, BaseLocation location) {
		List<CampaignFleet> fleets = location.getEntities(CampaignFleet.class);
		for (int i = 0; i < fleets.size(); i++) {
			for (int j = i + 1; j < fleets.size(); j++) {
				CampaignFleet a = fleets.get(i);
				CampaignFleet b = fleets.get(j);
				if (!a.isAlive() || !b.isAlive() || a.getBattle() != null || b.getBattle() != null) continue;
				if (a.isInHyperspaceTransition() || b.isInHyperspaceTransition()) continue;
				// Two fleets touch when their centres are no farther apart than the sum of their
				// radii: radii of 100 and 150 touch at up to 250 units.
				if (Misc.getDistance(a, b) > a.getRadius() + b.getRadius()) continue;
				if (!a.isHostileTo(b)) continue;
				// The key puts the two ids in sorted order, so the pair gets the same key
				// whichever fleet comes first: ids "b" and "a" both give "a|b".
				String key = a.getId().compareTo(b.getId()) < 0 ? a.getId() + "|" + b.getId() : b.getId() + "|" + a.getId();
				if (engine.getRecentEncounters().contains(key)) continue;
				// The pair is recorded before resolving, so whatever the outcome it is not picked
				// up again within the cooldown.
				engine.getRecentEncounters().add(key, true, ENCOUNTER_COOLDOWN_DAYS, ENCOUNTER_COOLDOWN_DAYS);
				new FleetEncounterContext(new Battle(a, b)).resolve(engine);
			}
		}
	}

	public Battle getBattle() {
		return battle;
	}

	public boolean isEngagedInHostilities() {
		return engagedInHostilities;
	}

	public PursuitOption getPursuitOption() {
		return pursuitOption;
	}

	/** The fleet that disengaged and got away, or null. */
	public CampaignFleet getEscaped() {
		return escaped;
	}

	public PursueAvailability getPursuitAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other) {
		// Pursuing, like harrying below, needs at least one ship that can deploy for combat.
		return hasReadyShips(fleet) ? PursueAvailability.AVAILABLE : PursueAvailability.NO_READY_SHIPS;
	}

	public DisengageHarryAvailability getDisengageHarryAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other) {
		return hasReadyShips(fleet) ? DisengageHarryAvailability.AVAILABLE : DisengageHarryAvailability.NO_READY_SHIPS;
	}

	private static boolean hasReadyShips(CampaignFleetAPI fleet) {
		// The fleet is cast to CampaignFleet, so callers must pass that class.
		for (FleetMember member : ((CampaignFleet) fleet).getMembers()) {
			if (member.canBeDeployedForCombat()) return true;
		}
		return false;
	}

	/** The option of a fleet's AI; the player's fleet engages the fleet it was sent to. */
	private EncounterOption pickOption(CampaignFleet fleet, CampaignFleet other) {
		// A fleet with an AI decides for itself. A fleet with no AI engages only its interaction
		// target and holds otherwise.
		if (fleet.getAI() != null) return fleet.getAI().pickEncounterOption(this, other);
		return fleet.getInteractionTarget() == other ? EncounterOption.ENGAGE : EncounterOption.HOLD;
	}

	public void resolve(CampaignEngine engine) {
		CampaignFleet a = (CampaignFleet) battle.getPrimary(battle.getSide(BattleSide.ONE));
		CampaignFleet b = (CampaignFleet) battle.getPrimary(battle.getSide(BattleSide.TWO));
		// Before options are picked, AI fleets within join range of either primary may join. Only
		// fleets with a modular AI are asked, and only if they are free and alive.
		for (CampaignFleet f : a.getContainingLocation().getEntities(CampaignFleet.class)) {
			if (f.getBattle() != null || !f.isAlive() || !(f.getAI() instanceof ModularFleetAIAPI)) continue;
			float range = Misc.getBattleJoinRange() + f.getRadius();
			// A fleet is close enough when its distance to a primary, minus that primary's radius,
			// is within the join range plus its own radius. With a join range of 200 and a radius
			// of 50, a fleet 600 units from a primary of radius 400 is 200 from its edge, which is
			// within 250.
			if (Misc.getDistance(f, a) - a.getRadius() > range && Misc.getDistance(f, b) - b.getRadius() > range) continue;
			if (!battle.canJoin(f)) continue;
			if (((ModularFleetAIAPI) f.getAI()).getTacticalModule().wantsToJoin(battle, battle.isPlayerInvolved())) {
				battle.join(f, battle.pickSide(f));
				log.info("Fleet [" + f.getName() + "] joins the battle");
			}
		}
		EncounterOption optionA = pickOption(a, b);
		EncounterOption optionB = pickOption(b, a);
		log.info("Encounter: [" + a.getName() + "] " + optionA + ", [" + b.getName() + "] " + optionB);
		// Hostilities start only if at least one side engages. Two fleets that both hold or
		// disengage part with no fight.
		engagedInHostilities = optionA == EncounterOption.ENGAGE || optionB == EncounterOption.ENGAGE;
		boolean fight = false;
		if (engagedInHostilities) {
			// When both sides engage, a is taken as the pursuer; b's option is ENGAGE rather than
			// DISENGAGE, so the result is a straight fight.
			CampaignFleet pursuer = optionA == EncounterOption.ENGAGE ? a : b;
			CampaignFleet other = pursuer == a ? b : a;
			if ((pursuer == a ? optionB : optionA) == EncounterOption.DISENGAGE) {
				// A pursuer with no AI always lets the escaping fleet go.
				pursuitOption = pursuer.getAI() != null ? pursuer.getAI().pickPursuitOption(this, other) : PursuitOption.LET_THEM_GO;
				log.info("[" + other.getName() + "] disengages, [" + pursuer.getName() + "] picks " + pursuitOption);
				if (pursuitOption == PursuitOption.PURSUE) {
					fight = true;
				} else {
					escaped = other;
					// LET_THEM_GO costs nothing. HARRY makes the escaping fleet pay deployment CR
					// as if it had fought.
					if (pursuitOption == PursuitOption.HARRY) spendCR(other);
				}
			} else {
				fight = true;
			}
		}
		// Real combat happens only when the player is involved and both sides have ships able to
		// deploy. Any other fight is settled below by CR alone.
		if (fight && battle.isPlayerInvolved() && !getSideMembers(true).isEmpty() && !getSideMembers(false).isEmpty()) {
			// This returns without calling end, so the battle stays open until applyCombatResult
			// ends it.
			engine.setPendingCombat(this);
			return;
		}
		if (fight) {
			// Every fleet in the battle pays deployment CR, joiners included, and no ships are
			// lost.
			for (CampaignFleetAPI fleet : battle.getFleets()) spendCR((CampaignFleet) fleet);
		}
		end();
	}

	/** Each ship able to deploy spends its deployment's CR. */
	private static void spendCR(CampaignFleet fleet) {
		for (FleetMember member : fleet.getMembers()) {
			// Ships that cannot deploy pay nothing.
			if (member.canBeDeployedForCombat()) member.setCR(member.getCR() - member.getDeployCost());
		}
	}

	/** The members able to deploy on the player's side, or on the other side. */
	public List<FleetMember> getSideMembers(boolean playerSide) {
		List<FleetMember> result = new ArrayList<FleetMember>();
		for (BattleSide side : new BattleSide [] {BattleSide.ONE, BattleSide.TWO}) {
			// isPlayerSide sorts the two sides. All fleets of a side are gathered, joiners
			// included.
			if (battle.isPlayerSide(battle.getSide(side)) != playerSide) continue;
			for (CampaignFleetAPI fleet : battle.getSide(side)) {
				for (FleetMember member : ((CampaignFleet) fleet).getMembers()) {
					if (member.canBeDeployedForCombat()) result.add(member);
				}
			}
		}
		return result;
	}

	/**
	 * After the combat: destroyed ships leave their fleets, the others spend their deployment's
	 * CR; fleets left with no ships are gone from the map.
	 */
	public void applyCombatResult(CombatEngine combat) {
		Set<FleetMember> alive = new HashSet<FleetMember>();
		// The members counted as taking part are found by the same test that decided the fight
		// happens.
		Set<FleetMember> deployed = new HashSet<FleetMember>(getSideMembers(true));
		deployed.addAll(getSideMembers(false));
		for (int owner : new int [] {CombatEngine.PLAYER_ID, CombatEngine.ENEMY_ID}) {
			// A member survived if its ship is still deployed or it stayed in reserve on either
			// side. A member that took part but appears in neither set is taken as lost.
			for (Ship ship : combat.getFleetManager(owner).getDeployed()) alive.add(ship.getFleetMember());
			alive.addAll(combat.getFleetManager(owner).getReserves());
		}
		for (CampaignFleetAPI f : battle.getFleets()) {
			CampaignFleet fleet = (CampaignFleet) f;
			// The loop runs over a copy of the members list because members are removed from the
			// fleet inside it.
			for (FleetMember member : fleet.getFleetData().getMembersListCopy()) {
				if (!deployed.contains(member)) continue;
				if (alive.contains(member)) {
					member.setCR(member.getCR() - member.getDeployCost());
				} else {
					fleet.getFleetData().removeFleetMember(member);
					log.info("[" + fleet.getName() + "] lost its " + member.getHullSpec().getHullName());
				}
			}
			// The player's fleet stays on the map even when it has no ships left.
			if (!fleet.isAlive() && !fleet.isPlayerFleet() && fleet.getContainingLocation() != null) {
				log.info("[" + fleet.getName() + "] is destroyed");
				fleet.getContainingLocation().removeEntity(fleet);
			}
		}
		end();
	}

	/** The battle ends; its AI fleets leave the other side alone for a while. */
	private void end() {
		for (BattleSide side : new BattleSide [] {BattleSide.ONE, BattleSide.TWO}) {
			for (CampaignFleetAPI fleet : battle.getSide(side)) {
				// Only fleets with a modular AI get the do-not-attack mark. Each one marks every
				// fleet on the other side for ENCOUNTER_COOLDOWN_DAYS.
				if (!(fleet.getAI() instanceof ModularFleetAIAPI)) continue;
				for (CampaignFleetAPI other : battle.getOtherSide(side)) {
					((ModularFleetAIAPI) fleet.getAI()).getStrategicModule().getDoNotAttack().set(other, ENCOUNTER_COOLDOWN_DAYS);
				}
			}
		}
		battle.finish();
	}
}
