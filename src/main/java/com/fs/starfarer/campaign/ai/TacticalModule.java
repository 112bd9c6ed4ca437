/*
 * Drives a campaign fleet's short-range behaviour. Each call to advance ages timed state; whenever
 * the interval tracker elapses, it also scans the other fleets in the same location to choose whom
 * to chase, shadow, flee from or sidestep. It then turns the chosen target into a navigation
 * destination, a search pattern or a hyperspace jump. The encounter, pursuit and battle-joining
 * decisions (pickEncounterOption, hasEnoughStuffAround, wantsToJoin, pickPursuitOption) compare
 * fleet strengths, feeding that scan as well as outside callers. State is shared through
 * short-lived memory keys on the fleet, read as overrides and rewritten each pass; the target must
 * change only through setTarget, which discards a pending jump plan.
 */
package com.fs.starfarer.campaign.ai;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.BattleAPI.BattleSide;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin.DisengageHarryAvailability;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin.PursueAvailability;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI.JumpDestination;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SectorEntityToken.VisibilityLevel;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.TerrainAIFlags;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.ActionType;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.BoardingActionDecision;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.EncounterOption;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.InitialBoardingResponse;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.PursuitOption;
import com.fs.starfarer.api.campaign.ai.FleetAssignmentDataAPI;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.api.campaign.ai.NavigationModulePlugin;
import com.fs.starfarer.api.campaign.ai.StrategicModulePlugin;
import com.fs.starfarer.api.campaign.ai.TacticalModulePlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.combat.CombatReadinessPlugin;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.shared.WormholeManager;
import com.fs.starfarer.api.impl.campaign.terrain.BaseTerrain;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceAbyssPluginImpl;
import com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTrackerMap;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignEntity;
import com.fs.starfarer.campaign.CampaignTerrain;
import com.fs.starfarer.campaign.Hyperspace;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Tactical layer of a modular fleet AI: it reads the owning AI's strategic and assignment modules
 * for permissions and orders, and writes destinations and avoid zones into its navigation module.
 */
public class TacticalModule implements DoNotObfuscate, TacticalModulePlugin {

	
	private CampaignFleet fleet;
	private final ModularFleetAIAPI ai;
	/**
	 * Randomised interval between 0.05 and 0.1 for the expensive fleet scan in advance; the
	 * constructor and forceTargetReEval force it to elapse so the next advance scans at once.
	 */
	private IntervalTracker tracker = new IntervalTracker(0.05F, 0.1F);
	
	
	/**
	 * Both timed fields are counted down in advance: travelDest is cleared when travelDur reaches
	 * zero, priorityTarget when targetDur does.
	 */
	private Vector2f travelDest = null;
	private SectorEntityToken priorityTarget = null;
	private float travelDur;
	private float targetDur;
	
	/**
	 * Current pursuit target; assign it through setTarget so a jump plan toward the old target's
	 * location is dropped.
	 */
	private SectorEntityToken target = null;
	/**
	 * Strongest fleet evaded in the latest scan. updateAvoidList reads the previous scan's value,
	 * because the scan resets this field only after avoidance has been updated.
	 */
	private SectorEntityToken largestEnemy = null;
	
	/**
	 * While positive and the target counts as hostile, the scan keeps the current target instead
	 * of picking a new one; it keeps decreasing below zero, and pursuitDays accumulates only while
	 * it is positive.
	 */
	private float pursueDuration = 0f;
	private float pursuitDays = 0f;
	/**
	 * Unseen-time threshold after which a lost target is searched for in a circular pattern; set
	 * from the travel time to the last known position.
	 */
	private float beforeSearchPattern = 0f;
	
	/**
	 * Jump toward the target's location; it expires through its own timeLeft and is also discarded
	 * once the target or priority target shares the jump point's location.
	 */
	private CampaignFleetAI.JumpPlan plan;
	
	/**
	 * Set together with the priority target; when true, the target is never made the fleet's
	 * interaction target.
	 */
	private boolean followMode;
	
	/**
	 * Both flags are reset at the start of every scan and set again by the per-fleet loop.
	 */
	private boolean isFleeing = false;
	private boolean isMaintainingContact = false;
	
	/**
	 * slowDown is decided during a scan but applied on every call of advance; didSlowDownBark
	 * stops the "Moving slowly" text from repeating until the slowdown ends.
	 */
	private transient boolean slowDown = false;
	private transient boolean didSlowDownBark = false;
	/**
	 * Terrain the fleet was inside at the last scan, rebuilt by updateAvoidList; advance checks it
	 * for null before use.
	 */
	private transient List<CampaignTerrain> currentTerrain = new ArrayList<CampaignTerrain>();
	
	/**
	 * Encounter options keyed by the other fleet's id, aged in advance; being transient it can be
	 * missing, so it is reached through getOptionCache, which recreates it.
	 */
	private transient TimeoutTrackerMap<String, EncounterOption> optionCache = new TimeoutTrackerMap<String, EncounterOption>();
	
	/**
	 * Forcing the interval makes the first advance run the full scan instead of waiting up to 0.1.
	 */
	public TacticalModule(CampaignFleet fleet, ModularFleetAIAPI ai) {
		this.fleet = fleet;
		this.ai = ai;
		tracker.forceIntervalElapsed();
	}
	
	/**
	 * Runs in three stages. First, per-call bookkeeping of timers and target validity. Second, the
	 * interval-gated scan that picks a target and sets avoid zones. Third, per-call conversion of
	 * the target into movement, memory keys, jump plans and an interaction target. The scan's
	 * results (isFleeing, isMaintainingContact, largestEnemy) persist between scans and steer the
	 * per-call stages.
	 */
	public void advance(float amount) {
		Profiler.start("Every frame stuff");
		travelDur -= amount;
		if (travelDur <= 0) {
			travelDur = 0;
			travelDest = null;
		}
		
		// Plan points are taken from the fleet's own location when computed, so a target found in
		// that same location means the jump is no longer needed.
		if (plan != null) {
			plan.timeLeft -= amount;
			if (plan.timeLeft <= 0) {
				plan = null;
			}
			if (plan != null && target != null && plan.point.getContainingLocation() == target.getContainingLocation()) {
				plan = null;
			}
			if (plan != null && priorityTarget != null && plan.point.getContainingLocation() == priorityTarget.getContainingLocation()) {
				plan = null;
			}
		}
		
		targetDur -= amount;
		if (targetDur <= 0) {
			targetDur = 0;
			priorityTarget = null;
		}
		
		// Ageing here is what lets cached encounter options expire after their 0.3 cooldown.
		getOptionCache().advance(amount);
		
		MemoryAPI memory = fleet.getMemoryWithoutUpdate();
		if (target != null && !target.isAlive()) {
			setTarget(null);
		}
		
		// A target fleet fighting in a battle this fleet cannot or will not join goes on the
		// strategic do-not-attack list for a random 0.5 to 1.5 and is dropped, so the next scan
		// does not pick it straight back.
		if (target instanceof CampaignFleetAPI &&
				((CampaignFleetAPI) target).getBattle() != null &&
				(!((CampaignFleetAPI) target).getBattle().canJoin(fleet) ||
				!wantsToJoin(((CampaignFleetAPI) target).getBattle(), false))) {
			ai.getStrategicModule().getDoNotAttack().set(target, 0.5f + 1f * (float) Math.random());
			setTarget(null);
		}
		if (target != null && !ai.getStrategicModule().isAllowedToEngage(target)) {
			setTarget(null);
		}
		
		// a non-hostile fleet target may be replaced before the pursuit runs out
		boolean targetNotHostile = target instanceof CampaignFleetAPI && !fleet.isHostileTo(target);
		// For patrols chasing the player, a transponder that is off or was seen off, or any of the
		// pursue flags, keeps the target treated as hostile so the pursuit lock below holds.
		if (target != null && target.isPlayerFleet() && memory.getBoolean("$isPatrol")) {
			if (!target.isTransponderOn() || memory.contains("$sawPlayerTransponderOff")) {
				targetNotHostile = false;
			}
			if (memory.contains("$pursuePlayer")) {
				targetNotHostile = false;
			}
			if (memory.contains("$keepPursuingPlayer")) {
				targetNotHostile = false;
			}
		}

		
		// Example: a new target gets a pursueDuration of, say, 15; once that much amount has
		// elapsed it reaches zero, and from then on a better candidate can replace the target on
		// any scan.
		if (pursueDuration > 0) {
			pursuitDays += amount;
		}
		pursueDuration -= amount;
		boolean findNewTargetThisSecond = true;
		if (target != null && pursueDuration > 0 && !targetNotHostile) {
			findNewTargetThisSecond = false;
		}
		
		
		
		// goSlowOneFrame lasts one frame, so it is reissued on each call from the flag set by the
		// last scan.
		if (slowDown) {
			fleet.goSlowOneFrame(false);
		}
		
		NavigationModulePlugin nav = ai.getNavModule();
		StrategicModulePlugin strategic = ai.getStrategicModule();
		
		tracker.advance(amount);
		Profiler.stop();
		if (tracker.intervalElapsed()) {
			
			// While emergency burn is active the fleet skips slowing in terrain, and every evasion
			// below becomes a 100000-radius avoid zone.
			boolean doNotAvoid = false;
			AbilityPlugin emergency = fleet.getAbility("emergency_burn");
			if (emergency != null && emergency.isActiveOrInProgress()) {
				doNotAvoid = true;
			}
			// The terrain list checked here comes from the previous scan; updateAvoidList
			// refreshes it further down.
			if (currentTerrain != null) {
				slowDown = false;
				outer:
				if (!doNotAvoid) {
					boolean doNotGetSidetracked = memory.getBoolean("$doNotGetSidetracked");
					for (CampaignTerrain t : currentTerrain) {
						// Terrain recorded in another location, left behind since the last scan,
						// ends the whole check through the labelled block, leaving slowDown false.
						if (t.getContainingLocation() != fleet.getContainingLocation()) break outer;
						CampaignTerrainPlugin plugin = t.getPlugin();
						// Terrain dangerous unless moving slowly forces a slowdown, except that a
						// fleet told not to get sidetracked slows only for terrain lacking the
						// NOT_SUPER_DANGEROUS flag.
						if (plugin != null && 
								plugin.hasAIFlag(TerrainAIFlags.DANGEROUS_UNLESS_GO_SLOW, fleet) &&
									(!plugin.hasAIFlag(TerrainAIFlags.NOT_SUPER_DANGEROUS_UNLESS_GO_SLOW, fleet) ||
											!doNotGetSidetracked)) {
							slowDown = true;
							if (!didSlowDownBark) {
								fleet.addFloatingText("Moving slowly", fleet.getFaction().getBaseUIColor(), 0.5f);
								didSlowDownBark = true;
							}
							break;
						}
					}
				}
				if (!slowDown) {
					didSlowDownBark = false;
				}
			}
			
			
			BaseLocation containingLocation = fleet.getContainingLocation();
			
					
			// Both keys are rewritten during the loop with a 0.5 expiry, so unsetting them first
			// keeps stale entries from outliving the fleets that caused them.
			memory.unset("$ai_nearestEnemy");
			memory.unset("$ai_fleeingFrom");
			
			Profiler.start("Updating avoid list");
			updateAvoidList();
			Profiler.stop();
			
			List<CampaignFleet> fleets = containingLocation.getObjects().getList(CampaignFleet.class);
			
			SectorEntityToken closest = null;
			float closestDist = Float.MAX_VALUE;
			float closestEnemyDist = Float.MAX_VALUE;
			isFleeing = false;
			isMaintainingContact = false;
			largestEnemy = null;
			float points = 0f;
			
			boolean isSmuggler = memory.getBoolean("$isSmuggler");
			boolean isPirate = memory.getBoolean("$isPirate");
			boolean isPatrol = memory.getBoolean("$isPatrol");
			boolean isTradeFleet = memory.getBoolean("$isTradeFleet");
			
			CombatReadinessPlugin crPlugin = StarfarerSettings.getCRPlugin();
			// True when no non-civilian member has CR above its critical-malfunction threshold,
			// which includes a fleet with no combat ships; such a fleet skips the shadow-or-flee
			// branch below.
			boolean allCritical = true;
			for (FleetMemberAPI member : fleet.getFleetData().getMembers()) {
				if (member.isCivilian()) continue;
				if (member.getRepairTracker().getCR() > 
						crPlugin.getCriticalMalfunctionThreshold(member.getStats())) {
					allCritical = false;
					break;
				}
			}
			
			Profiler.start("Looking at other fleets");
			for (CampaignFleet other : fleets) {
				if (fleet == other) continue;
				// Fleets without fleet points, and fleets with no visibility at all, are skipped.
				if (other.getFleetPoints() <= 0) continue;
				
				Profiler.start("Checking visibility level");
				VisibilityLevel level = other.getVisibilityLevelTo(fleet);
				Profiler.stop();
				if (level == VisibilityLevel.NONE) continue;
				boolean seen = false;
				boolean keepEnemyAwayFromPlayerHalfheartedly = false;
				// Hostile if either side's AI says so; the bitwise | evaluates both calls. A fleet
				// in another faction's battle that this fleet wants to join also counts as
				// hostile.
				boolean hostile = (this.fleet.getAI() != null && this.fleet.getAI().isHostileTo(other)) |
						(other.getAI() != null && other.getAI().isHostileTo(this.fleet));
				if (other.getBattle() != null && other.getFaction() != fleet.getFaction() && wantsToJoin(other.getBattle(), false)) {
					hostile = true;
				}
				// wasHostile keeps the AI's verdict from before the player-specific overrides
				// below, so hostility forced by flags can be told apart from real hostility.
				boolean wasHostile = hostile;
				boolean hostileToOther = isHostileTo(other, true);
				
				boolean otherStillPunitive = false;
				// After a recent defeat by the player, the option against the player is forced to
				// DISENGAGE further down.
				if (other.isPlayerFleet() && memory.getBoolean("$cfai_recentlyDefeatedByPlayer")) {
					otherStillPunitive = true;
				}
				
				if (other.isPlayerFleet()) {
					boolean cares = Misc.caresAboutPlayerTransponder(fleet);
					// Once present, the flag for hostility while the transponder is off is
					// refreshed for another 1 on each scan while the player runs dark.
					if (!other.isTransponderOn() || memory.contains("$sawPlayerTransponderOff")) {
						if (memory.contains("$cfai_makeHostileWhileTOff")) {
							Misc.setFlagWithReason(memory, "$cfai_makeHostileWhileTOff", "tOff", true, 1f);
						}
					}
					
					// Pirates that see the player's composition and are hostile regardless of
					// transponder become hostile and set the same flag.
					if (isPirate && hostileToOther && (level == VisibilityLevel.COMPOSITION_DETAILS || level == VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS)) {
						hostile = true;
						Misc.setFlagWithReason(memory, "$cfai_makeHostileWhileTOff", "tOff", true, 1f);
					}
					
					// With the transponder on, the transponder-based aggression is withdrawn.
					// Otherwise a patrol that cares about transponders turns hostile, is made
					// aggressive only if its AI did not already see the player as hostile, and
					// remembers the dark transponder for 1.
					if (other.isTransponderOn() && !memory.contains("$sawPlayerTransponderOff")) {
						Misc.setFlagWithReason(memory, "$cfai_makeAggressive", "tOff", false, 0f);
					} else {
						if (isPatrol && cares) {
							hostile = true;
							if (!wasHostile) {
								Misc.setFlagWithReason(memory, "$cfai_makeAggressive", "tOff", true, 1f);
							}
						}
						memory.set("$sawPlayerTransponderOff", true, 1f);
					}
					
					
					// Recorded for a random 7 to 14, unless the fleet permanently knows who the
					// player is.
					if (other.isTransponderOn() && !Misc.isPermaKnowsWhoPlayerIs(fleet)) {
						memory.set("$sawPlayerTransponderOn", true, 7f + (float) Math.random() * 7f);
					}
					
					if (memory.getBoolean("$pursuePlayer") && !wasHostile) {
						hostile = true;
						Misc.setFlagWithReason(memory, "$cfai_makeAggressive", "pursue", true, 1f);
					}
					
					// Once the AI itself sees the player as hostile, both forcing reasons are
					// withdrawn, as hostility no longer depends on them.
					if (wasHostile) {
						Misc.setFlagWithReason(memory, "$cfai_makeAggressive", "tOff", false, 0f);
						Misc.setFlagWithReason(memory, "$cfai_makeAggressive", "pursue", false, 0f);
					}
				}
				
				Profiler.start("Picking encounter option");
				EncounterOption option = pickEncounterOption(null, other);
				// Pirates never hold against patrols; HOLD and HOLD_VS_STRONGER become DISENGAGE,
				// so they evade instead.
				if (isPirate && other.getMemoryWithoutUpdate().getBoolean("$isPatrol") && 
						(option == EncounterOption.HOLD || option == EncounterOption.HOLD_VS_STRONGER)) {
					option = EncounterOption.DISENGAGE;
				}
				Profiler.stop();
				if (otherStillPunitive) {
					option = EncounterOption.DISENGAGE;
				}
				
				// Marking the player hostile with DISENGAGE routes this fleet into the evasion
				// branch instead of ignoring the player.
				if (other.isPlayerFleet() && Misc.isAvoidingPlayerHalfheartedly(fleet)) {
					hostile = true;
					keepEnemyAwayFromPlayerHalfheartedly = true;
					option = EncounterOption.DISENGAGE;
				}
				
				// A trade fleet that would disengage from a player it cannot fully identify treats
				// the player as hostile, so it evades as well.
				if (other.isPlayerFleet() && isTradeFleet && level != VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
					if (option == EncounterOption.DISENGAGE && !fleet.knowsWhoPlayerIs()) {
						hostile = true;
					}
				}
				
				// if already intercepting a fleet, switch to pursuing them
				if (target == other && target != null && isAlreadyIntercepting() && ai != null &&
						ai.getAssignmentModule() != null && ai.getAssignmentModule().getCurrentAssignment() != null &&
						ai.getAssignmentModule().getCurrentAssignment().getTarget() == target) {
					hostile = true;
				}
				
				if (hostile) {
					// mult is the share of enemy strength needed and is doubled in the call below.
					// At 0.5 friends must exceed 1.0 times the enemies, aggressive 0.33 needs
					// 0.66, and reckless 0.25 needs 0.5. The faction flag resets it to 0.5
					// regardless of personality.
					float mult = 0.5f;
					
					if (other.isPlayerFleet()) {
						keepEnemyAwayFromPlayerHalfheartedly = Misc.isAvoidingPlayerHalfheartedly(fleet);
					}
					
					boolean isReckless = "reckless".equals(fleet.getCommander().getPersonality().getId());
					boolean isAggressive = "aggressive".equals(fleet.getCommander().getPersonality().getId());
					
					if (isReckless) {
						mult = 0.25f;
					}
					if (isAggressive) {
						mult = 0.33f;
					}
					
					if (fleet.getFaction().getCustomBoolean("engageWhenEvenStrength")) {
						mult = 0.5f;
					}
					
					// With addMeAlways the check also requires friendly strength beyond this
					// fleet's own points, so a fleet alone never counts as having enough; it needs
					// friendly fleets nearby.
					boolean enough = hasEnoughStuffAround(other, mult * 2f, true, true, other.isPlayerFleet(), null);
					
					if (keepEnemyAwayFromPlayerHalfheartedly || isTradeFleet) {
						enough = false;
					}
					
					float dist = Utils.getDistance(fleet.getLocation(), other.getLocation());
					// Only fleets the AI itself found hostile are published as the nearest enemy,
					// not those made hostile by the overrides above.
					if (dist < closestEnemyDist && wasHostile) {
						closestEnemyDist = dist;
						memory.set("$ai_nearestEnemy", other, 0.5f);
					}
					
					// The fleet becomes the engage candidate (the final else) only if all of these
					// hold: it would be engaged or support is sufficient, it is nearer than the
					// best so far, it may be pursued, and it is not in a battle this fleet cannot
					// or will not join. Every other case tries the branches below.
					if (!(option == EncounterOption.ENGAGE || enough) || !(dist < closestDist) || !isOkToPursue(other) ||
							(other.getBattle() != null && (!other.getBattle().canJoin(fleet) || !wantsToJoin(other.getBattle(), false)))) {
						// Non-player fleets this one would hold against are still closed with, but
						// not shadowed.
						if (option == EncounterOption.HOLD && dist < closestDist &&
								!other.isPlayerFleet() && isOkToPursue(other)) {
							closest = other;
							closestDist = dist;
							isMaintainingContact = false;
						} else if ((option == EncounterOption.HOLD || (isPatrol || (isPirate && other.isPlayerFleet())) && 
								option == EncounterOption.DISENGAGE) &&
								dist < closestDist && other.getBattle() == null && isOkToPursue(other) &&
								!allCritical && !isTradeFleet) {
							float closingSpeed = AIUtils.getClosingSpeed(fleet.getLocation(), other.getLocation(),
									fleet.getVelocity(), other.getVelocity());
							// Closing speeds of 1 or less leave a time to contact of 1000.
							// Example: 400 apart closing at 100 gives 4, under 5, so the fleet
							// counts as too close once inside the other's radius plus battle join
							// range.
							float timeToContact = 1000f;
							if (closingSpeed > 1f) {
								timeToContact = dist / closingSpeed;
							}
							boolean tooClose = dist < other.getRadius() + Misc.getBattleJoinRange() - 100f ||
									(timeToContact < 5f && dist < other.getRadius() + Misc.getBattleJoinRange());
							
							// Shadowing keeps contact from just outside joining range. Stations,
							// half-hearted avoidance, emergency burn or being too close turn it
							// into fleeing, and smugglers in this branch never become the
							// candidate.
							if (!other.isStationMode() && !keepEnemyAwayFromPlayerHalfheartedly && !doNotAvoid && !tooClose) {
								if (!isTradeFleet && !isSmuggler) {
									closest = other;
									closestDist = dist;
									isMaintainingContact = true;
								}
							} else {
								isFleeing = true;
								float otherPoints = other.getFleetPoints();
								// Larger fleet points replace the current pick, and so does any
								// fleet whose station mode differs from that of the current pick.
								if (otherPoints > points ||
										(largestEnemy instanceof CampaignFleetAPI &&
												((CampaignFleetAPI) largestEnemy).isStationMode() &&
												!(other.isStationMode()))
										|| (largestEnemy instanceof CampaignFleetAPI &&
												!((CampaignFleetAPI) largestEnemy).isStationMode() &&
												other.isStationMode())
											) {
									points = otherPoints;
									largestEnemy = other;
								}
								memory.set("$ai_fleeingFrom", other, 0.5f);
								isMaintainingContact = false;
							}
							
							// The target is cleared even when shadowing; the selection after the
							// loop can set it again from closest.
							if (other == target) {
								setTarget(null);
								priorityTarget = null;
							}
							// Normal avoidance runs from the two radii touching out to the other's
							// radius plus join range less 100, just short of where a battle could
							// be joined.
							if (doNotAvoid) {
								nav.avoidEntity(other, 100000f, 100000f, 0.5f);
							} else {
								nav.avoidEntity(other, fleet.getRadius() + other.getRadius(),
										other.getRadius() + Misc.getBattleJoinRange() - 100f, 0.5f);
							}
						} else if (option == EncounterOption.DISENGAGE || option == EncounterOption.HOLD_VS_STRONGER) {
							// Evasion needs the strategic module's permission, and the other fleet
							// must not be fighting.
							if (strategic.isAllowedToEvade(other) && other.getBattle() == null) {
								float w = 0f;
								float h = 0f;
								// Against the player the zone widens by 500 inside and 2000
								// outside; fleeing is reported only within the other's radius plus
								// 500.
								if (other.isPlayerFleet()) {
									w = 500f;
									h = 2000f;
								}
								
								if (other == target) {
									setTarget(null);
									priorityTarget = null;
								}
								if (doNotAvoid) {
									nav.avoidEntity(other, 100000f, 100000f, 0.5f);
								} else {
									nav.avoidEntity(other, other.getRadius() + 100f + w, other.getRadius() + 500f + h, 0.5f);
								}
								
								if (dist < other.getRadius() + 500f) {
									isFleeing = true;
								}
								
								float otherPoints = other.getFleetPoints();
								if (otherPoints > points ||
										(largestEnemy instanceof CampaignFleetAPI &&
												((CampaignFleetAPI) largestEnemy).isStationMode() &&
												!(other.isStationMode()))
										|| (largestEnemy instanceof CampaignFleetAPI &&
												!((CampaignFleetAPI) largestEnemy).isStationMode() &&
												other.isStationMode())
											) {
									points = otherPoints;
									largestEnemy = other;
								}
								
								memory.set("$ai_fleeingFrom", other, 0.5f);
							}
						}
					} else {
						closest = other;
						closestDist = dist;
						isMaintainingContact = false;
					}
				} else {
					// Non-hostile fleets are sidestepped only when within both radii plus 100.
					// There must also be no target, or the other must be hostile to the target
					// and, edge to edge, nearer to it than this fleet is.
					SectorEntityToken safeTarget = target;
					if (safeTarget == null) {
						safeTarget = closest;
					}
					boolean safeTargetThreatened = false;
					if (safeTarget != null && safeTarget.getContainingLocation() == fleet.getContainingLocation()) {
						if (safeTarget.getFaction() != null && other.isHostileTo(safeTarget)) {
							float mine = Utils.getDistance(fleet.getLocation(), safeTarget.getLocation()) -
									fleet.getRadius();
							float his = Utils.getDistance(other.getLocation(), safeTarget.getLocation()) -
									other.getRadius();
							safeTargetThreatened = mine > his;
						}
					}
					
					if (Utils.getDistance(fleet.getLocation(), other.getLocation()) < fleet.getRadius() + other.getRadius() + 100f) {
						if (safeTargetThreatened || safeTarget == null) {
							boolean doNotSidestep = fleet.getMemoryWithoutUpdate().getBoolean("$doNotTryToAvoidNearbyFleets");
							// Holding, standing-down, intercepting or following fleets keep their
							// course instead of sidestepping, as does a fleet with the memory flag
							// set.
							if (fleet.getCurrentAssignment() != null) {
								FleetAssignment assignment = fleet.getCurrentAssignment().getAssignment();
								doNotSidestep |= assignment == FleetAssignment.HOLD |
										assignment == FleetAssignment.STANDING_DOWN |
										assignment == FleetAssignment.INTERCEPT |
										assignment == FleetAssignment.FOLLOW;
							}
							if (!doNotSidestep) {
								nav.avoidEntity(other, other.getRadius() + 125f, other.getRadius() + 250f, 0.5f);
							}
						}
					}
					// A non-hostile fleet never stays the target.
					if (other == target) {
						setTarget(null);
						priorityTarget = null;
					}
				}
			}
			Profiler.stop();
			
			// A priority target always wins over the scanned candidate, and forces a pick when
			// there is no target yet.
			if (priorityTarget != null) {
				closest = priorityTarget;
				if (target == null) {
					findNewTargetThisSecond = true;
				}
			}
			
			// Fleeing, or holding a non-fleet target that is not the priority one, releases the
			// pursuit lock.
			if (isFleeing || (!(target instanceof CampaignFleetAPI) && target != priorityTarget)) {
				findNewTargetThisSecond = true;
			}
			
			if (closest instanceof CampaignFleetAPI &&
					((CampaignFleetAPI) closest).getBattle() != null && priorityTarget == null) {
				findNewTargetThisSecond = true;
			}
			

			// The current fleet target is re-evaluated. An ENGAGE it may pursue leaves the
			// decision unchanged; holding against the player or disengaging forces a new pick.
			if (target != priorityTarget && target != null && (target instanceof CampaignFleetAPI)) {
				CampaignFleet otherFleet = (CampaignFleet) target;
				EncounterOption option = pickEncounterOption(null, otherFleet);
				if (option == EncounterOption.ENGAGE && isOkToPursue(otherFleet)) {
					
				} else if (option == EncounterOption.HOLD && otherFleet.isPlayerFleet()) {
					findNewTargetThisSecond = true;
				} else if (option == EncounterOption.DISENGAGE) {
					findNewTargetThisSecond = true;
				}
			}
			
			// A different new target starts a random 10 to 20 pursuit lock and resets pursuitDays,
			// and no candidate clears the target. While locked, a different candidate closer than
			// the two radii summed (centre to centre, e.g. under 250 for radii 100 and 150) takes
			// over with a 0.1 lock, so the next scan can revisit it.
			if (closest != null && findNewTargetThisSecond) {
				if (closest != target) {
					pursueDuration = 10f + 10f * (float) Math.random();
					pursuitDays = 0f;
				}
				setTarget(closest);
			} else if (findNewTargetThisSecond) {
				setTarget(null);
			} else if (!findNewTargetThisSecond && closest != null && closest != target && closestDist < closest.getRadius() + fleet.getRadius()) {
				pursueDuration = 0.1f;
				pursuitDays = 0f;
				setTarget(closest);
			}
		}
		
		
		// sync up target and memory, go to place to look, etc
		if (target != null && (target instanceof CampaignFleetAPI)) {
			// With a 0.1 expiry refreshed on every call, the key disappears quickly once the
			// target is no longer a fleet.
			memory.set("$ai_pursuitTarget", target, 0.1f);
		} else if (target == null) {
			memory.unset("$ai_pursuitTarget");
		}
		
		// A travel destination applies only without a target; both branches clear the lost-target
		// search keys so a later search starts fresh.
		if (travelDest != null && target == null) {
			nav.setDestination(travelDest);
			memory.set("$ai_travelDest", travelDest, 0.1f);
			memory.unset("$ai_daysTargetUnseen");
			memory.unset("$ai_lastSeenTargetLoc");
			memory.unset("$ai_lastSeenTargetHeading");
			memory.unset("$ai_seenTargetJumpingFrom");
		} else if (target == null) {
			nav.setDestination(null);
			memory.unset("$ai_travelDest");
			memory.unset("$ai_daysTargetUnseen");
			memory.unset("$ai_lastSeenTargetLoc");
			memory.unset("$ai_lastSeenTargetHeading");
			memory.unset("$ai_seenTargetJumpingFrom");
		} else if (target != null) {

			// Lost-target handling: the fleet heads for a dead-reckoned position, then switches to
			// a circular search once near it or after a delay.
			if (target.getVisibilityLevelTo(fleet) == VisibilityLevel.NONE && (target instanceof CampaignFleetAPI)) {
				memory.unset("$ai_travelDest");
				Vector2f lastSeen = memory.getVector2f("$ai_lastSeenTargetLoc");
				if (lastSeen == null) {
					lastSeen = memory.getVector2f("$ai_placeToLook");
				}
				float daysTargetUnseen = memory.getFloat("$ai_daysTargetUnseen"); 
				// At the start of an unseen spell, when the count reads zero or less, the delay is
				// set to the travel time to the last known position plus a random 0.3 to 0.8.
				if (daysTargetUnseen <= 0 && lastSeen != null) {
					float daysAway = Utils.getDistance(fleet.getLocation(), lastSeen) / Math.max(1f, fleet.getTravelSpeed());
					
					beforeSearchPattern = Global.getSector().getClock().convertToDays(daysAway) + (0.3f + 0.5f * (float) Math.random());
				}
				
				// Growing the threshold by the same amount as the unseen time keeps the gap
				// constant, postponing the search pattern while the vision penalty lasts.
				if (memory.getBoolean("$ai_hasVisionPenalty")) {
					beforeSearchPattern += amount;
				}
				daysTargetUnseen += amount;
				memory.set("$ai_daysTargetUnseen", daysTargetUnseen, 0.1f);
				
				// The heading is re-stored only if present, so its short expiry does not lapse
				// during the search.
				float lastHeading = memory.getFloat("$ai_lastSeenTargetHeading");
				boolean hasHeading = false;
				if (memory.contains("$ai_lastSeenTargetHeading")) {
					hasHeading = true;
					memory.set("$ai_lastSeenTargetHeading", lastHeading, 0.1f);
				}
				
				if (lastSeen == null) {
					lastSeen = Misc.getPointAtRadius(fleet.getLocation(), 3000f);
				}
				if (lastSeen != null) {
					memory.set("$ai_lastSeenTargetLoc", lastSeen, 0.1f);
					
					String dirKey = "$ai_searchDir";
					String distKey = "$ai_searchDist";
					
					float sensorRange = 500f;
					float speed = 0;
					if (target instanceof CampaignFleetAPI) {
						sensorRange = fleet.getMaxSensorRangeToDetect((CampaignFleetAPI) target);
						speed = ((CampaignFleetAPI) target).getTravelSpeed();
					}
					// Dead reckoning: with a heading, the target is projected from the last seen
					// point by speed times unseen days times seconds per day. For example, speed
					// 50, 0.2 days and 10 seconds per day move it 100 along the heading.
					Vector2f loc = lastSeen;
					if (hasHeading) {
						loc = Utils.getUnitVector(lastHeading);
						loc.scale(speed * daysTargetUnseen * Global.getSector().getClock().getSecondsPerDay());
						Vector2f.add(loc, lastSeen, loc);
					}
					// The search pattern starts once within half sensor range of the projected
					// point or after beforeSearchPattern. Once the direction key exists it
					// continues on each call until the keys are cleared.
					if (Utils.getDistance(fleet.getLocation(), loc) < sensorRange * 0.5f || memory.contains(dirKey) || daysTargetUnseen > beforeSearchPattern) {
						if (memory.contains(dirKey)) {
							
						} else if (!isFleeing() && fleet.isVisibleToPlayerFleet()){
							fleet.addFloatingText("Executing search pattern", fleet.getFaction().getBaseUIColor(), 0.5f);
						}
						
						StrategicModule.doCircularPatrol(fleet, ai, loc, dirKey, distKey, 
														1f, 1f, 300f, 400f);
						// An active travel destination overrides the destination used for the
						// search.
						if (travelDest != null) {
							nav.setDestination(travelDest);
						}
					} else {
						// Otherwise the fleet aims at a point 2000 along the line to the projected
						// position, and the search keys are removed so a later pattern starts
						// anew.
						Vector2f offset = Utils.getUnitVector(Utils.getAngleBetween(fleet.getLocation(), loc));
						offset.scale(2000f);
						Vector2f.add(offset, fleet.getLocation(), offset);
						nav.setDestination(offset);
						
						memory.unset(dirKey);
						memory.unset(distKey);
					}
				} else {
					pursueDuration = 0f;
					pursuitDays = 0f;
				}
			} else {
				
				// Visible target: pick a destination, refresh the last-seen data and detect the
				// player jumping away.
				Vector2f dest = null;
				Vector2f basicInterceptPoint = Misc.getInterceptPointBasic(fleet, target);

				if (target instanceof CampaignFleetAPI) {
					if (isMaintainingContact()) {
						// circle the target when close, turn towards it as the distance grows
						float heading = 0f;
						if (target.getVelocity().length() > 10f) {
							heading = Misc.getAngleInDegrees(target.getVelocity());
						} else {
							heading = Misc.getAngleInDegrees(fleet.getVelocity());
						}
						float towards = Misc.getAngleInDegrees(target.getLocation(), fleet.getLocation());
						float turn = Misc.getClosestTurnDirection(heading, towards);
						// bonus grows by 0.2 per unit of gap beyond battle join range plus 100,
						// capped at 90. At bonus 0 the destination is 90 degrees off the line to
						// the target; at a gap of 450 or more it points straight at it. Example: a
						// gap of 250 gives bonus 50, so 40 degrees off.
						float bonus = 0f;
						
						float dist = Utils.getDistance(fleet.getLocation(), target.getLocation());
						dist -= fleet.getRadius();
						dist -= target.getRadius();
						dist -= (Misc.getBattleJoinRange() + 100f);
						dist = Math.max(0f, dist);
						float max = 90f;
						bonus += Math.min(max, dist * 0.2f);
						
						dest = Misc.getUnitVectorAtDegreeAngle(towards - 180 + turn * (90 - bonus));
						dest.scale(2000f);
						Vector2f.add(dest, fleet.getLocation(), dest);
					} else {
						dest = Misc.getInterceptPoint(fleet, target);
					}
				} else {
					// Non-fleet targets get a point along the direction to the basic intercept
					// point, at the target's current distance.
					Vector2f toDest = Utils.getUnitVector(Utils.getAngleBetween(fleet.getLocation(), basicInterceptPoint));
					toDest.scale(Utils.getDistance(fleet.getLocation(), target.getLocation()));
					dest = Vector2f.add(toDest, fleet.getLocation(), toDest);
				}
				
				// The scan may have put the target on the avoid list; a pursuer that is not
				// fleeing removes it so it can close in.
				if (!isFleeing) {
					nav.unavoidEntity(target);
				}
				
				nav.setDestination(dest);
				memory.set("$ai_travelDest", dest, 0.1f);
				
				memory.set("$ai_lastSeenTargetLoc", new Vector2f(target.getLocation()), 0.1f);
				// The player counts as jumping when in a hyperspace transition. When not
				// transitioning, or while the lock is below 10, the player also counts as jumping
				// if already in another location while a jump point lies within 2000.
				if (target.isPlayerFleet() && target.getContainingLocation() != null &&
						fleet.getContainingLocation() != null) {
					boolean jumping = ((CampaignFleetAPI) target).isInHyperspaceTransition();
					if (!jumping || pursueDuration < 10f) {
						if (target.getContainingLocation() != fleet.getContainingLocation()) {
							JumpPointAPI j = Misc.findNearestJumpPoint(fleet);
							if (Misc.getDistance(fleet, j) < 2000f) {
								jumping = true;
							}
						}
					}
					
					// The lock is raised to at least a random 5 to 10, and the current location id
					// is stored with that expiry; knowsIfTargetJumped reads it to allow following.
					if (jumping) {
						pursueDuration = Math.max(5f + 5f * (float) Math.random(), pursueDuration);
						memory.set("$ai_seenTargetJumpingFrom", fleet.getContainingLocation().getId(), 
								pursueDuration);
					}
				}
				
				
				// Only targets moving faster than the threshold record a heading; a stopped target
				// leaves the previously stored heading to expire.
				if (target.getVelocity().length() > StarfarerSettings.getMovingSpeedThreshold()) {
					memory.set("$ai_lastSeenTargetHeading", Utils.getVectorAngle(target.getVelocity()), 0.1f);
				}
				memory.unset("$ai_daysTargetUnseen");
				
				
			}
		}
		
		
		Profiler.start("Every frame stuff, post");
		if (target != null) {
			Vector2f loc = target.getLocation();

			// A plan is computed only when none is pending and the fleet may know where the target
			// went. Its short timeLeft makes it be recomputed often, ten times less often when
			// fleet.isInCurrentLocation() is false.
			boolean plausible = plan == null && knowsIfTargetJumped(fleet, target);
			
			if (plausible) {
				plan = computeJumpPlanTo(target.getContainingLocation());
				if (plan != null) {
					plan.timeLeft = 0.1f + 0.1f * (float) Math.random();
					if (!fleet.isInCurrentLocation()) {
						plan.timeLeft *= 10f;
					}
				}
			}
			if (plan != null) {
				// The $cfai_noJump flag drops the target instead of following it through a jump.
				if (fleet.getMemoryWithoutUpdate().getBoolean("$cfai_noJump")) {
					setTarget(null);
				} else {
					fleet.setInteractionTarget(plan.point);
					
					float dist = Utils.getDistance(plan.point.getLocation(), fleet.getLocation());
					// The transition fires within 100 of the jump point, or 500 when the fleet is
					// not in the current location, and never during an ongoing transition; the
					// plan is cleared after use.
					float leeway = 100f;
					if (!fleet.isInCurrentLocation()) {
						leeway = 500f;
					}
					if (plan != null && (dist < leeway) && !fleet.isInHyperspaceTransition()) {
						CampaignEngine.getInstance().doHyperspaceTransition(fleet, plan.point, plan.dest);
						plan = null;
					}
				}
			}


			// The target becomes the interaction target only when it is an entity, follow mode is
			// off, and the fleet is neither fleeing nor shadowing.
			if (!followMode && (target instanceof CampaignEntity) && !isFleeing && !isMaintainingContact) {
				fleet.setInteractionTarget(target);
			} else {
				fleet.setInteractionTarget(null);
			}
			
			
			// A hold or stand-down assignment without its own target keeps the fleet from
			// interacting with anything.
			CampaignFleetAI.FleetAssignmentData assignment = (CampaignFleetAI.FleetAssignmentData) ai.getAssignmentModule().getCurrentAssignment();
			if (assignment != null && assignment.target == null &&
					(assignment.getAssignment() == FleetAssignment.HOLD || assignment.getAssignment() == FleetAssignment.STANDING_DOWN)) {
				fleet.setInteractionTarget(null);
			}
		} else {
			// Without a target only fleet interaction targets are cleared, so interaction targets
			// of other kinds survive.
			if (fleet.getInteractionTarget() instanceof CampaignFleetAPI) {
				fleet.setInteractionTarget(null);
			}
			plan = null;
		}

		// A busy or travelling fleet leaves its orbit. A fleet without an orbit moves to the
		// navigation module's click-to-move location, also published with a 0.1 expiry.
		if ((isBusy() || travelDest != null) && fleet.getOrbit() != null) {
			fleet.setOrbit(null);
		}
		if (fleet.getOrbit() == null) {
			Vector2f dest = ai.getNavModule().getClickToMoveLocation();
			fleet.setMoveDestination(dest.x, dest.y);
			memory.set("$ai_moveDest", dest, 0.1f);
		} else {
			memory.unset("$ai_moveDest");
		}
		Profiler.stop();
	}
	
	// compares friendly and hostile strength around the token; mult is the advantage needed
	private boolean hasEnoughStuffAround(SectorEntityToken token, float mult, boolean addMe, boolean addMeAlways, boolean withStationIfQuestionableFleet, BattleAPI battle) {
		if (token == null) token = fleet;
		
		// When strengths are computed, this fleet is inflated first so its members can be
		// measured.
		if (withStationIfQuestionableFleet &&
				this.fleet != null && !this.fleet.isPlayerFleet()) {
			this.fleet.inflateIfNeeded();
		}
		boolean isPlayer = false;
		if (token instanceof CampaignFleetAPI) {
			isPlayer = ((CampaignFleetAPI) token).getFaction().isPlayerFaction();
		}
		
		float range = Misc.getBattleJoinRange();
		if (battle != null) {
			range += 200f;
		}
		
		List<CampaignFleet> fleets = fleet.getContainingLocation().getObjects().getList(CampaignFleet.class);
		
		float enemies = 0f;
		float friends = 0f;
		
		if (battle != null) {
			BattleSide side = battle.pickSide(fleet);
			if (side != null) {
				for (CampaignFleetAPI member : battle.getSide(side)) {
					if (withStationIfQuestionableFleet) {
						friends += computeFleetStrength(member, member.isPlayerFleet());
					} else {
						friends += member.getFleetPoints();
					}
				}
				for (CampaignFleetAPI member : battle.getOtherSide(side)) {
					if (withStationIfQuestionableFleet) {
						enemies += computeFleetStrength(member, false);
					} else {
						enemies += member.getFleetPoints();
					}
				}
			}
		}
		
		boolean manualCalcNeeded = true;
		// With a battle, nearby fleets are added only when this fleet is counted, addMeAlways is
		// off and mult is at most 4; otherwise the battle sides alone decide.
		if (battle != null && (addMeAlways || !addMe || mult > 4f)) {
			manualCalcNeeded = false;
		}
		
		float myPoints = fleet.getFleetPoints();
		float myStrength = fleet.getFleetPoints();
		if (withStationIfQuestionableFleet) {
			myStrength = computeFleetStrength(fleet, false);
			myPoints = myStrength;
		}
		if (!addMe) {
			myStrength = 0;
		}
		
		float totalFriendlies = myStrength + friends;
		float totalEnemies = enemies;
		
		if (manualCalcNeeded) {
			// dist is this fleet's edge distance to token. Another fleet is out of the fight only
			// if it is beyond range and also more than 500 farther than this fleet, so fleets
			// about as close as this one still count.
			float dist = Misc.getDistance(token.getLocation(), fleet.getLocation()) - token.getRadius() - fleet.getRadius();
			for (CampaignFleet other : fleets) {
				if (fleet == other) continue;
				if (other.getFleetPoints() <= 0) continue;
				if (other.isStationMode()) continue;
				if (other.getMemoryWithoutUpdate().is("$isTradeFleet", true)) continue;
				// Stations, trade fleets, AI-less non-player fleets, fleets already in a battle
				// and unseen fleets of other factions are ignored.
				if (!other.isPlayerFleet() && other.getAI() == null) continue;
				if (other.getVisibilityLevelTo(fleet) == VisibilityLevel.NONE &&
						other.getFaction() != fleet.getFaction()) continue;
				if (other.getBattle() != null) continue;
				
				float dist2 = Misc.getDistance(token.getLocation(), other.getLocation()) - token.getRadius() - other.getRadius();
				
				boolean outOfBattle = dist2 > range && dist2 > dist + 500f;
				
				boolean relevant = !outOfBattle;
				// Around a player-faction token, other player-faction fleets are left out when
				// this fleet is player-faction too.
				if (isPlayer && fleet.getFaction().isPlayerFaction()
						&& other.getFaction().isPlayerFaction()) {
					relevant = false;
				}
				if (!relevant) continue;
				
				boolean hostile = isHostileTo(other, true);
				
				// Friends need friendship both ways and no hostility; hostility from either side
				// makes an enemy, and fleets that are neither are not counted.
				if (!hostile && other.isFriendlyTo(fleet) && this.fleet.isFriendlyTo(other)) { // friendly
					if (withStationIfQuestionableFleet) {
						totalFriendlies += computeFleetStrength(other, false);
					} else {
						totalFriendlies += other.getFleetPoints();
					}
				} else if (hostile || (other.isHostileTo(fleet) || this.fleet.isHostileTo(other))) {
					if (withStationIfQuestionableFleet) {
						totalEnemies += computeFleetStrength(other, false);
					} else {
						totalEnemies += other.getFleetPoints();
					}
				}
			}
		}
		
		if (addMeAlways) {
			if (totalFriendlies > totalEnemies * mult &&
					totalFriendlies > myPoints) return true;
			return false;
		}
		return totalFriendlies > totalEnemies * mult;
	}
	
	/**
	 * Sums Misc.getMemberStrength over members that can deploy for combat; the cast requires the
	 * CampaignFleet implementation.
	 */
	protected float computeFleetStrength(CampaignFleetAPI m, boolean inflateStation) {
		CampaignFleet fleet = (CampaignFleet) m;
		float strength = 0f;
		for (FleetMember member : fleet.getMembers()) {
			if (!member.canBeDeployedForCombat()) continue;
			strength += Misc.getMemberStrength(member, true, true, inflateStation);
		}
		return strength;
	}
	
	
	/**
	 * Returns a unit vector pointing toward shallower abyssal depth, or null where depth is zero
	 * or less. It samples depth 400 away at 0, 120 and 240 degrees. When all three are 1 or more
	 * the samples carry no slope, so it returns the direction from loc to the origin instead.
	 */
	public static Vector2f computeAbyssalGradient(Vector2f loc) {
		float depth = Misc.getAbyssalDepth(loc);
		if (depth <= 0) return null;
		
		Vector2f dir0 = Misc.getUnitVectorAtDegreeAngle(0f);
		Vector2f dir1 = Misc.getUnitVectorAtDegreeAngle(120f);
		Vector2f dir2 = Misc.getUnitVectorAtDegreeAngle(240f);
		
		float dist = 400f;
		
		dir0.scale(dist);
		dir1.scale(dist);
		dir2.scale(dist);
		
		Vector2f.add(dir0, loc, dir0);
		Vector2f.add(dir1, loc, dir1);
		Vector2f.add(dir2, loc, dir2);
		
		float depth0 = Misc.getAbyssalDepth(dir0);
		float depth1 = Misc.getAbyssalDepth(dir1);
		float depth2 = Misc.getAbyssalDepth(dir2);
		
		if (depth0 >= 1f && depth1 >= 1f && depth2 >= 1f) {
			return Misc.getUnitVectorAtDegreeAngle(Misc.getAngleInDegrees(loc, new Vector2f()));
		}
		
		// normal of the plane through the three depth samples
		Vector3f v0 = new Vector3f(dir0.x, dir0.y, depth0);
		Vector3f v1 = new Vector3f(dir1.x, dir1.y, depth1);
		Vector3f v2 = new Vector3f(dir2.x, dir2.y, depth2);
		
		// The samples are listed counterclockwise, so the cross product has a positive z part, and
		// its x and y are the negated slope, pointing downhill.
		Vector3f cross = Vector3f.cross(Vector3f.sub(v1, v0, new Vector3f()), Vector3f.sub(v2, v0, new Vector3f()), new Vector3f());

		return Misc.normalise(new Vector2f(cross.x, cross.y));
	}
	
	
	/**
	 * Sets navigation avoid zones for abyssal hyperspace and for draining or dangerous terrain. It
	 * also records the terrain containing the fleet in currentTerrain for the slowdown check in
	 * advance.
	 */
	private void updateAvoidList() {
		NavigationModulePlugin nav = ai.getNavModule();
		MemoryAPI memory = fleet.getMemoryWithoutUpdate();
		BaseLocation containingLocation = fleet.getContainingLocation();
		Vector2f loc = fleet.getLocation();
		
		// Applies only in hyperspace beyond the fleet-fleeing depth threshold, unless the fleet
		// may enter the abyss or is temporarily ignoring it.
		if (fleet.isInHyperspace() && !memory.getBoolean("$mayGoIntoAbyss") &&
					!memory.getBoolean("$tempNotAvoidingAbyssal") && 
					Misc.getAbyssalDepth(loc) > HyperspaceAbyssPluginImpl.DEPTH_THRESHOLD_FOR_FLEETS_FLEEING) {
		
			boolean force = false;
			
			// A chasing, non-fleeing fleet not already avoiding the abyss may follow its target
			// in, for a random 1 to 2. The chance is 0.4 for reckless, 0.2 for aggressive, 0.1 for
			// steady commanders and none for others.
			if (!memory.getBoolean("$avoidingAbyssalHyperspace") && !isFleeing() && getTarget() != null &&
					fleet.getCommander() != null && fleet.getCommander().getPersonality() != null) {
				String personality = fleet.getCommander().getPersonality().getId();
				float p = 0f;
				if ("reckless".equals(personality)) p = 0.4f;
				else if ("aggressive".equals(personality)) p = 0.2f;
				else if ("steady".equals(personality)) p = 0.1f;

				if ((float) Math.random() < p) {
					float duration = 1f + 1f * (float) Math.random();
					memory.set("$tempNotAvoidingAbyssal", true, duration);
					force = true;
				}
			}
			
			if (!force) {
				Vector2f g = computeAbyssalGradient(loc);
				// The gradient is negated to point deeper; a zone centred 1000 deeper with radii
				// 750 and 1500 pushes the fleet back toward shallower space. The flag reuses 0.5
				// as its expiry.
				if (g != null) {
					g.negate();
					float mag = 1000f;
					g.scale(mag);
					Vector2f.add(g, loc, g);
					float strength = 0.5f;
					nav.avoidLocation(fleet.getContainingLocation(), g, mag * 0.75f, mag * 1.5f, strength);
					memory.set("$avoidingAbyssalHyperspace", true, strength);
				}
			}
		}
		
		currentTerrain = new ArrayList<CampaignTerrain>();
		
		boolean system = containingLocation instanceof StarSystemAPI;
		boolean trade = memory.getBoolean("$isTradeFleet");
		boolean smuggler = memory.getBoolean("$isSmuggler");
		
		boolean doNotAvoid = false;
		AbilityPlugin emergency = fleet.getAbility("emergency_burn");
		if (emergency != null && emergency.isActiveOrInProgress()) {
			doNotAvoid = true;
		}

		FleetAssignmentDataAPI assignment = ai.getAssignmentModule().getCurrentAssignment();
		CrLevel crLevel = computeCRLevel();
		
		for (CampaignTerrain t : containingLocation.getTerrain()) {
			CampaignTerrainPlugin plugin = t.getPlugin();
			
			if (plugin instanceof BaseTerrain) {
				BaseTerrain bt = (BaseTerrain) plugin;
				// Terrain whose related entity is the assignment's target is neither avoided nor
				// recorded, so the fleet can reach that entity.
				if (assignment != null && assignment.getTarget() != null &&
						assignment.getTarget() == bt.getRelatedEntity()) {
					continue;
				}
			}
			if (plugin.containsEntity(fleet)) {
				currentTerrain.add(t);
			}
			
			// Only terrain that drains CR for this fleet, or asks to be avoided very carefully,
			// gets an avoid zone.
			boolean veryBad = plugin.hasAIFlag(TerrainAIFlags.AVOID_VERY_CAREFULLY);
			if (!plugin.hasAIFlag(TerrainAIFlags.CR_DRAIN, fleet) &&
					!veryBad) {
				continue;
			}
			
			float max = plugin.getMaxEffectRadius(loc);
			float min = plugin.getMinEffectRadius(loc);
			float optimum = plugin.getOptimalEffectRadius(loc); 
			
			// gap is the width of the avoidance band; trade and smuggler fleets widen it to 700.
			// Example: max 1000 gives 900 to 1100, or 650 to 1350 for traders.
			float gap = 200f;
			if (trade || smuggler) {
				gap += 500f;
			}
			
			if (optimum > max) {
				optimum = max;
			}
			
			// Very dangerous terrain is avoided out to max plus 200 with no soft band; tile-based
			// terrain is avoided only when CR is not GOOD.
			if (veryBad) {
				nav.avoidEntity(t, max + 200f, max + 200f, 0.5f);
			} else if (plugin.hasAIFlag(TerrainAIFlags.TILE_BASED)) {
				if (crLevel != CrLevel.GOOD) {
					nav.avoidEntity(t, max, max + 200f, 0.5f);
				}
			} else {
				if (plugin.hasAIFlag(TerrainAIFlags.EFFECT_DIMINISHED_WITH_RANGE)) {
					// During emergency burn, the radii of range-diminished terrain are halved.
					if (doNotAvoid) {
						min *= 0.5f;
						max *= 0.5f;
					}
					// With GOOD CR and an enemy recorded, the fleet may enter range-diminished
					// terrain down to the optimal radius, e.g. optimum 600 and max 1000 give 600
					// to 800. Uniform terrain may be approached to within 200 of its edge.
					if (crLevel != CrLevel.GOOD || getLargestEnemy() == null) {
						nav.avoidEntity(t, max - gap/2f, max + gap/2f, 0.5f);
					} else {
						nav.avoidEntity(t, optimum, optimum + (max - optimum) * 0.5f, 0.5f);
					}
				} else {
					if (crLevel != CrLevel.GOOD|| getLargestEnemy() == null) {
						nav.avoidEntity(t, max - gap/2f, max + gap/2f, 0.5f);
					} else {
						nav.avoidEntity(t, max - 200f, max, 0.5f);
					}
				}
			}
		}
		
		if (fleet.isInHyperspace()) {
			Profiler.start("Avoiding hyperstorms");
			memory.getBoolean("$ai_hasSpeedBonus");
			Misc.getHyperspaceTerrain();
			Profiler.stop();
		}
	}
	
	public boolean isMaintainingContact() {
		return isMaintainingContact;
	}

	/**
	 * Coarse combat readiness of the whole fleet, used to decide how closely CR-draining terrain
	 * may be approached.
	 */
	private enum CrLevel {
		GOOD,
		AVERAGE,
		BAD,
	}
	/**
	 * Classes each member as bad (CR at or below critical malfunction), average (at or below
	 * malfunction plus 0.01) or good; civilians always count as good. GOOD needs no bad members
	 * and at least twice as many good as average; AVERAGE needs average above half the bad count.
	 * Example: 2 good, 1 average, 1 bad is not GOOD, and 1 > 0.5 gives AVERAGE. An empty fleet is
	 * GOOD.
	 */
	private CrLevel computeCRLevel() {
		float count = 0f;
		
		float bad = 0f;
		float average = 0f;
		float good = 0f;
		
		float badThreshold = Global.getSettings().getCRPlugin().getCriticalMalfunctionThreshold(null); 
		float averageThreshold = Global.getSettings().getCRPlugin().getMalfunctionThreshold(null) + 0.01f; // small margin so CR right at the threshold counts as average
		
		for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
			count++;
			if (member.isCivilian()) {
				good++;
				continue;
			}
			float cr = member.getRepairTracker().getCR();
			if (cr <= badThreshold) {
				bad++;
			} else if (cr <= averageThreshold) {
				average++;
			} else {
				good++;
			}
		}
		if (good + average >= count && good * 0.5f >= average) return CrLevel.GOOD;
		if (average > bad * 0.5f) return CrLevel.AVERAGE;
		return CrLevel.BAD;
	}
	
	
	public boolean isFleeing() {
		return isFleeing;
	}

	/**
	 * Drops every target and forces the next advance to scan, so a new decision is made at once.
	 */
	public void forceTargetReEval() {
		tracker.forceIntervalElapsed();
		fleet.setInteractionTarget(null);
		setTarget(null);
		setPriorityTarget(null, 0, false);
	}
	
	/**
	 * For any target other than the player fleet, or for a player-faction fleet, returns true.
	 * Otherwise it returns true only when memory records the player jumping from the fleet's
	 * current location.
	 */
	public static boolean knowsIfTargetJumped(CampaignFleetAPI fleet, SectorEntityToken target) {
		if (target != CampaignEngine.getInstance().getPlayerFleet() ||
				fleet.getFaction().isPlayerFaction()) return true;
		
		String name = fleet.getMemoryWithoutUpdate().getString("$ai_seenTargetJumpingFrom");
		if (name == null || name.isEmpty()) return false;
		
		if (fleet.getContainingLocation() != null && name.equals(fleet.getContainingLocation().getId())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the nearest usable jump point in the fleet's location that leads to 'to'. It returns
	 * null when already there, when out of fuel outside AI mode, or when barred by $cfai_noJump.
	 * When neither the current nor the destination location is hyperspace, or 'to' is null, a
	 * point leading into hyperspace is accepted.
	 */
	public CampaignFleetAI.JumpPlan computeJumpPlanTo(LocationAPI to) {
		if (to == fleet.getContainingLocation()) return null;
		
		boolean hasFuel = fleet.getCargo().getFuel() > 0;
		if (!hasFuel && !fleet.isAIMode()) return null;
		
		if (fleet.getMemoryWithoutUpdate().getBoolean("$cfai_noJump")) {
			return null;
		}
		
		
		List<JumpPoint> points = fleet.getContainingLocation().getEntities(JumpPoint.class);
		JumpPoint point = null;
		JumpDestination dest = null;
		float closestDist = Float.MAX_VALUE;
		Hyperspace hyper = CampaignEngine.getInstance().getHyperspace();
		boolean toInUnexploredRegion = to == null;
		if (to != hyper && hyper != fleet.getContainingLocation()) {
			toInUnexploredRegion = true;
		}
		
		List<StarCoronaTerrainPlugin> coronas = new ArrayList<StarCoronaTerrainPlugin>();
		if (fleet.getContainingLocation() instanceof StarSystemAPI) {
			StarSystemAPI sys = (StarSystemAPI) fleet.getContainingLocation();
			for (CampaignTerrainAPI t : sys.getTerrainCopy()) {
				if (t.getPlugin() instanceof StarCoronaTerrainPlugin) {
					coronas.add((StarCoronaTerrainPlugin) t.getPlugin());
				}
			}
		}
		
		for (JumpPoint other : points) {
			// Star anchors, unstable points and wormholes are never used.
			if (other.isStarAnchor()) continue;
			if (other.getMemoryWithoutUpdate().getBoolean("$unstable")) continue;
			if (other.getMemoryWithoutUpdate().getBoolean(WormholeManager.WORMHOLE)) continue;
			
			// The break stops at the first matching destination of each jump point; points are
			// compared by their distance to the fleet.
			for (JumpDestination d: other.getDestinations()) {
				if (d.getDestination() == null) continue;
				boolean matches = d.getDestination().getContainingLocation() == to;
				if (!matches && toInUnexploredRegion && d.getDestination().getContainingLocation() == hyper) {
					matches = true;
				}
				if (matches) {
					float dist = Utils.getDistance(other.getLocation(), fleet.getLocation());
					if (dist < closestDist) {
						closestDist = dist;
						point = other;
						dest = d;
						break;
					}
				}
			}
		}
		
		if (point == null) return null;

		
		// A chosen jump point 500 to 2000 away that lies inside a star corona (within 100) sets
		// the emergency-burn travel flag. It also lifts the navigation module's avoidance of that
		// star for 0.2.
		float dist = Misc.getDistance(fleet, point);
		if (dist < 2000f && dist > 500f) {
			for (StarCoronaTerrainPlugin c : coronas) {
				if (c.containsPoint(point.getLocation(), 100f)) {
					fleet.getMemoryWithoutUpdate().set("$ai_useEBForTravel", true, 0.2f);
					ai.getNavModule().doNotAvoid(c.getRelatedEntity(), 0.2f);
					break;
				}
			}
		}
		
		
		return new CampaignFleetAI.JumpPlan(point, dest);
	}
	
	private boolean isOkToPursue(CampaignFleet fleet) {
		if (!ai.getStrategicModule().isAllowedToEngage(fleet)) {
			return false;
		}
		return true;
	}
	
	public SectorEntityToken getTarget() {
		return target;
	}
	
	/**
	 * Any change of target, including to null, discards the jump plan, which was computed for the
	 * old target's location.
	 */
	public void setTarget(SectorEntityToken target) {
		if (this.target != target) {
			plan = null;
		}
		this.target = target;
	}

	
	public SectorEntityToken getPriorityTarget() {
		return priorityTarget;
	}

	public SectorEntityToken getLargestEnemy() {
		return largestEnemy;
	}
	
	/**
	 * Busy while there is a target, or while fleeing or shadowing with a recorded largest enemy;
	 * && binds tighter than ||.
	 */
	public boolean isBusy() {
		return target != null || largestEnemy != null && (isFleeing() || isMaintainingContact());
	}

	public IntervalTracker getTracker() {
		return tracker;
	}

	public boolean isFollowMode() {
		return followMode;
	}

	/**
	 * The destination lasts for duration, counted down in advance, and is used only while there is
	 * no target.
	 */
	public void setTravelDestination(Vector2f travelDest, float duration) {
		this.travelDest = travelDest;
		this.travelDur = duration;
	}

	/**
	 * With a duration of zero or less the target is dropped on the next advance; followMode keeps
	 * the target from becoming the interaction target.
	 */
	public void setPriorityTarget(SectorEntityToken target, float duration, boolean followMode) {
		this.priorityTarget = target;
		this.targetDur = duration;
		this.followMode = followMode;
	}

	public boolean isHostileTo(CampaignFleetAPI other) {
		return isHostileTo(other, false);
	}
	
	/**
	 * Checks memory overrides in a fixed order where the first match wins, then falls back to
	 * faction reputation at best HOSTILE. For the player: a non-hostile flag plus the priority
	 * flag beats everything, then forced hostility, forced non-hostility, and hostility while the
	 * transponder is off. Last, a dark transponder from an unknown player means not hostile unless
	 * ignoreTransponder.
	 */
	public boolean isHostileTo(CampaignFleetAPI other, boolean ignoreTransponder) {
		if (Misc.isPlayerOrCombinedPlayerPrimary(other)) {
			if (fleet.getMemoryWithoutUpdate().getBoolean("$makeNonHostileTakesPriority") &&
					fleet.getMemoryWithoutUpdate().is("$cfai_makeNonHostile", true)) {
				return false;
			}
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeHostile", true)) {
				return true;
			}
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeNonHostile", true)) {
				return false;
			}
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeHostileWhileTOff", true)) {
				if (!Global.getSector().getPlayerFleet().isTransponderOn()) {
					return true;
				}
			}
			
			if (!ignoreTransponder && (!other.isTransponderOn() && !fleet.knowsWhoPlayerIs())) {
				return false;
			}
		}
		// For any player-faction fleet, the forced hostile and non-hostile flags apply as well,
		// plus forced hostility toward player-faction traders.
		if (other.getFaction().isPlayerFaction()) {
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeHostile", true)) {
				return true;
			}
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeHostileToPlayerTradeFleets", true) &&
					Misc.isTrader(other)) {
				return true;
			}
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeNonHostile", true)) {
				return false;
			}
		}
		
		if (fleet.getFaction().isPlayerFaction()) {
			if (other.getMemoryWithoutUpdate().is("$cfai_makeHostile", true)) {
				return true;
			}
		}
		
		// Per-faction keys on either fleet can make the pair non-hostile or hostile; the
		// non-hostile keys are checked first and win.
		String myFactionKey = "$cfai_makeNonHostile_" + other.getFaction().getId();
		if (fleet.getMemoryWithoutUpdate().getBoolean(myFactionKey)) {
			return false;
		}

		String theirFactionKey = "$cfai_makeNonHostile_" + fleet.getFaction().getId();
		if (other.getMemoryWithoutUpdate().getBoolean(theirFactionKey)) {
			return false;
		}
		
		if (fleet.getMemoryWithoutUpdate().is("$cfai_makeHostileToAllTradeFleets", true)) {
			if (Misc.isTrader(other) && other.getFaction() != fleet.getFaction()) {
				return true;
			}
		}
		
		String key = "$cfai_makeHostile_" + other.getFaction().getId();
		if (fleet.getMemoryWithoutUpdate().getBoolean(key)) {
			return true;
		}

		key = "$cfai_makeHostile_" + fleet.getFaction().getId();
		if (other.getMemoryWithoutUpdate().getBoolean(key)) {
			return true;
		}
		
		return fleet.getFaction().isAtBest(other.getFaction(), RepLevel.HOSTILE);
	}


	/**
	 * Before escaping, crash-mothballs members below critical-malfunction CR. Civilians go at
	 * once; combat ships are picked at random until at most a third of the starting strength
	 * remains or 10 picks are tried. With the player in the fleet only allied members are
	 * considered. Example: a starting strength of 100 stops once 33 or less remains.
	 */
	public void performCrashMothballingPriorToEscape(FleetEncounterContextPlugin context,
													 CampaignFleetAPI other) {
		float totalStr = 0f;
		float myStr = 0f;
		float otherStr = 0f;
		
		boolean withPlayer = Misc.isPlayerOrCombinedContainingPlayer(fleet);
		CombatReadinessPlugin crPlugin = StarfarerSettings.getCRPlugin();
		for (FleetMember member : fleet.getMembers()) {
			if (!member.canBeDeployedForCombat()) continue;
			if (member.isCivilian()) continue;
			float str = Misc.getMemberStrength(member, true, true, true);
			totalStr += str;
			myStr += str;
		}
		
		for (FleetMemberAPI member : other.getFleetData().getMembersListCopy()) {
			if (!member.canBeDeployedForCombat()) continue;
			otherStr += member.getMemberStrength();
		}
		
		WeightedRandomPicker<FleetMember> picker = new WeightedRandomPicker<FleetMember>();
		for (FleetMember member : fleet.getMembers()) {
			if (withPlayer && !member.isAlly()) continue;
			if (!member.canBeDeployedForCombat()) continue;
			
			if (member.isFighterWing()) continue;
			
			float cr = member.getCR();
			if (cr < crPlugin.getCriticalMalfunctionThreshold(member.getStats())) {
				if (member.isCivilian()) {
					member.getRepairTracker().setCrashMothballed(true);
					continue;
				} else {
					picker.add(member, 1f);
				}
			}
		}
		
		int tries = 0;
		while (tries < 10 &&
				myStr > totalStr * 0.33f && !picker.isEmpty()) {
			tries++;
			FleetMember pick = picker.pick();
			if (pick != null) {
				pick.getRepairTracker().setCrashMothballed(true);
				myStr -= pick.getMemberStrength();
			}
			
			picker.remove(pick);
		}
	}
	
	/**
	 * Decides whether to join battle b. It refuses for trade fleets, for sides it cannot join, for
	 * a stand-down state unlike its side's (unless that side's primary is a station), and when no
	 * combat ship is above critical CR. It joins only when its side needs it, and the side's
	 * primary is of its faction, friendly, or it is a patrol.
	 */
	public boolean wantsToJoin(BattleAPI b, boolean playerInvolved) {
		if (fleet.getMemoryWithoutUpdate().is("$isTradeFleet", true)) return false;
		
		BattleSide side = b.pickSide(fleet);
		if (side == BattleSide.NO_JOIN) return false;
		
		boolean sideStandDown = false;
		for (CampaignFleetAPI curr : b.getSide(side)) {
			if (curr == fleet) continue;
			
			if (curr.getAI() instanceof ModularFleetAIAPI) {
				ModularFleetAIAPI ai = (ModularFleetAIAPI) curr.getAI();
				if (ai.getTacticalModule().isStandingDown()) {
					sideStandDown = true;
					break;
				}
			}
		}
		
		if (b.isPlayerInvolved() && !b.isPlayerSide(b.getSide(side))) {
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeNonHostile", true)) return false;
		}
		
		CampaignFleetAPI main = b.getPrimary(b.getSide(side));
		// Stand-down states must match on the side: a fleet standing down joins only sides with a
		// member standing down, and the reverse.
		if (sideStandDown != isStandingDown() && (main == null || !main.isStationMode())) return false;
		
		boolean allUnready = true;
		CombatReadinessPlugin crPlugin = StarfarerSettings.getCRPlugin();
		for (FleetMemberAPI member : fleet.getFleetData().getMembers()) {
			if (member.isCivilian()) continue;
			if (member.getRepairTracker().getCR() > 
					crPlugin.getCriticalMalfunctionThreshold(member.getStats())) {
				allUnready = false;
				break;
			}
		}
		if (allUnready) return false;

		
		// mult 0.67 means the side with this fleet must exceed 0.67 times the enemy; on the
		// player's side it drops to 0.2. mult2 is the surplus without this fleet above which it
		// stays out: 2, or 5 when opposing the player. Aggressive, reckless or even-strength
		// factions scale mult by 0.33, e.g. 0.67 to about 0.22.
		float mult = 0.67f;
		float mult2 = 2f;
		if (playerInvolved) {
			if (side == b.pickSide(Global.getSector().getPlayerFleet())) {
				mult = 0.2f;
				mult2 = 2f;
			} else {
				mult2 = 5f;
			}
		}
		
		boolean isReckless = "reckless".equals(fleet.getCommander().getPersonality().getId());
		
		if ("aggressive".equals(fleet.getCommander().getPersonality().getId()) ||
				isReckless
				|| fleet.getFaction().getCustomBoolean("engageWhenEvenStrength")) {
			mult *= 0.33f;
		}
		// Counting this fleet also brings in nearby unengaged fleets, while the call without it
		// uses only the battle sides.
		boolean enough1 = hasEnoughStuffAround(main, mult, true, false, playerInvolved, b);
		// A side with a station primary always counts as needing help, and a battle involving any
		// station never counts as already won.
		if (main != null && main.isStationMode()) enough1 = true;
		
		boolean enough2 = hasEnoughStuffAround(main, mult2, false, false, playerInvolved, b);
		if (main != null && main.isStationMode()) enough2 = false;
		
		if (b.isStationInvolved()) {
			enough2 = false;
		}
		
		if (!enough2 && enough1) {
			CampaignFleetAPI primary = b.getPrimary(b.getSide(side));
			b.getOtherSide(side);
			
			if (primary.getFaction() == fleet.getFaction()) {
				return true;
			}
			if (fleet.isFriendlyTo(primary)) {
				return true;
			}
			
			if (fleet.getMemoryWithoutUpdate().is("$isPatrol", true)) {
				return true;
			}
		}
		
		return false;
	}
		
	/**
	 * Lazily recreates the transient cache, which may be missing.
	 */
	public TimeoutTrackerMap<String, EncounterOption> getOptionCache() {
		if (optionCache == null) {
			optionCache = new TimeoutTrackerMap<String, EncounterOption>();
		}
		return optionCache;
	}
	
	public EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other) {
		return pickEncounterOption(context, other, false);
	}
	
	/**
	 * Picks a response to another fleet from player overrides, a short per-fleet cache, then a
	 * strength comparison shaded by personality. Checks run in order: player flags, trader against
	 * trader, cached result, an all-civilian fleet, a side with a station, overwhelming strength,
	 * crippled and slower, weak, roughly even, then personality and faction. Every result computed
	 * from the remaining checks is cached for 0.3.
	 */
	public EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other, boolean skipPlayerOveride) {
		boolean withPlayer = Misc.isPlayerOrCombinedPlayerPrimary(other);
		boolean dontAvoid = false;
		
		// Against the player, the aggressive or prevent-disengage flags force ENGAGE unless all
		// relevant ships are mothballed. The hold flag turns every DISENGAGE below into
		// HOLD_VS_STRONGER.
		if (!skipPlayerOveride && withPlayer) {
			if (fleet.getMemoryWithoutUpdate().is("$cfai_makeAggressive", true) &&
					!allNonPlayerShipsAreMothballed()) {
				return EncounterOption.ENGAGE;
			}
			if (fleet.getMemoryWithoutUpdate().is("$cfai_holdVsStronger", true) &&
					!allNonPlayerShipsAreMothballed()) {
				dontAvoid = true;
			}
			if (context != null && fleet.getMemoryWithoutUpdate().is("$cfai_makePreventDisengage", true) &&
					!allNonPlayerShipsAreMothballed()) {
				return EncounterOption.ENGAGE;
			}
		}
		
		if (!skipPlayerOveride && Misc.isTrader(fleet) && Misc.isTrader(other)) {
			return EncounterOption.HOLD_VS_STRONGER;
		}
		
		TimeoutTrackerMap<String, EncounterOption> cache = getOptionCache();
		String otherId = other.getId();
		float cooldown = 0.3f;
		// The cache is used only outside an encounter, for non-player fleets, when not in a
		// battle, in the same location, and when centre distance plus both radii exceeds 300.
		if (context == null && cache.contains(otherId) && !withPlayer && fleet.getBattle() == null &&
					Misc.getDistance(fleet.getLocation(), other.getLocation()) + fleet.getRadius() + other.getRadius() >
					300f &&
					fleet.getContainingLocation() == other.getContainingLocation()) {
			return cache.getItem(otherId);
		}
		
		if (allNonPlayerShipsAreCiv()) {
			EncounterOption result = EncounterOption.DISENGAGE;
			if (dontAvoid) {
				result = EncounterOption.HOLD_VS_STRONGER;
			}
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		if (context != null && context.getBattle() != null) {
			boolean canDisengage = true;
			// A side containing a station cannot disengage, so it always engages.
			for (CampaignFleetAPI sideFleet : context.getBattle().getSideFor(fleet)) {
				canDisengage &= !sideFleet.isStationMode();
			}
			
			if (!canDisengage) {
				EncounterOption result = EncounterOption.ENGAGE;
				cache.add(otherId, result, cooldown, cooldown);
				return result;
			}
		}
		
		EncounterOption result = null;
		
		float myStr = 0f;
		float otherStr = 0f;
		
		float myPoints = 0f;
		float otherPoints = 0f;
		
		CombatReadinessPlugin crPlugin = StarfarerSettings.getCRPlugin();
		float crippledStr = 0f;
		boolean canFight = false;
		boolean allCiv = true;
		// Own strength counts stations inflated, the other's does not. crippledStr collects
		// members whose CR is below their deploy cost plus critical threshold. canFight needs one
		// deployable member that is not a fighter wing with CR of 0.1 or less.
		for (FleetMember member : fleet.getMembers()) {
			if (!member.canBeDeployedForCombat()) continue;
			if (!member.isCivilian()) {
				allCiv = false;
				myPoints += member.getFleetPointCost();
			}
			
			float str = Misc.getMemberStrength(member, true, true, true);
			myStr += str;
			float cr = member.getRepairTracker().getCR();
			if (cr < member.getDeployCost() + crPlugin.getCriticalMalfunctionThreshold(member.getStats())) {
				crippledStr += str;
			}
			if (member.isFighterWing() && !(cr > 0.1f)) continue;
			canFight = true;
		}
		
		for (FleetMemberAPI member : other.getFleetData().getMembersListCopy()) {
			if (!member.canBeDeployedForCombat()) continue;
			if (!member.isCivilian()) {
				otherPoints += member.getFleetPointCost();
			}
			otherStr += Misc.getMemberStrength(member, true, true, false);
		}
		
		
		// More than 1.25 times the other's strength engages at once, unless disengaging is
		// explicitly allowed.
		if (myStr > otherStr * 1.25f && canFight && !allCiv && !fleet.getMemoryWithoutUpdate().is("$cfai_makeAllowDisengage", true)) {
			result = EncounterOption.ENGAGE;
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		// Crippled means over 40% of strength is low on CR and the fleet has a lower burn level
		// than the other; it then returns HOLD_VS_STRONGER.
		boolean crippled = crippledStr > myStr * 0.4f;
		crippled &= !allCiv;
		crippled &= canFight;
		
		crippled &= fleet.getFleetData().getBurnLevel() < other.getFleetData().getBurnLevel();
		
		if (crippled) {
			result = EncounterOption.HOLD_VS_STRONGER;
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		
		boolean isReckless = "reckless".equals(fleet.getCommander().getPersonality().getId());
		boolean isAggressive = "aggressive".equals(fleet.getCommander().getPersonality().getId());
		float disengageRatio = 0.5f;
		if (isReckless) {
			disengageRatio = 0.25f;
		}
		if (isAggressive) {
			disengageRatio = 0.33f;
		}
		
		// Example: at the default ratio 0.5, 60 against 100 exceeds 50, so it is not DISENGAGE,
		// but it is at most 75, so HOLD. A reckless fleet with 30 against 100 also holds, since 30
		// exceeds 25.
		if (myStr <= otherStr * disengageRatio || myStr <= 0) {
			result = EncounterOption.DISENGAGE;
			if (dontAvoid) {
				result = EncounterOption.HOLD_VS_STRONGER;
			}
			
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		if (myStr <= otherStr * 0.75f || myStr <= 0) {
			result = EncounterOption.HOLD;
			// Against a player fleet of at most 50 points that this fleet's points times 1.5
			// exceed, holding becomes engaging.
			if (withPlayer && myPoints * 1.5f > otherPoints && otherPoints <= 50f) {
				result = EncounterOption.ENGAGE;
			}
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		boolean isCautious = "cautious".equals(fleet.getCommander().getPersonality().getId());
		boolean isTimid = "timid".equals(fleet.getCommander().getPersonality().getId());
		
		if (fleet.getFaction().getCustomBoolean("engageWhenEvenStrength")) {
			result = EncounterOption.ENGAGE;
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		if ((isAggressive || isReckless) && canFight) {
			result = EncounterOption.ENGAGE;
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		// Timid and cautious commanders disengage from an even fight unless already in a battle;
		// everyone else holds.
		if ((isTimid || isCautious) && fleet.getBattle() == null) {
			result = EncounterOption.DISENGAGE;
			if (dontAvoid) {
				result = EncounterOption.HOLD_VS_STRONGER;
			}
			cache.add(otherId, result, cooldown, cooldown);
			return result;
		}
		
		
		result = EncounterOption.HOLD;
		cache.add(otherId, result, cooldown, cooldown);
		return result;
	}

	/**
	 * When the fleet has allied members only allies are checked, otherwise only non-allies.
	 * Returns true if none of them is a deployable non-civilian, including when there are none.
	 */
	protected boolean allNonPlayerShipsAreCiv() {
		boolean onlyMatchIfAlly = false;
		for (FleetMember member :fleet.getMembers()) {
			if (member.isAlly()) {
				onlyMatchIfAlly = true;
				break;
			}
		}
		
		for (FleetMember member :fleet.getMembers()) {
			if (onlyMatchIfAlly != member.isAlly()) continue;
			if (!member.canBeDeployedForCombat()) continue;
			if (member.isCivilian()) {
				continue;
			}
			return false;
		}
		
		return true;
	}
	/**
	 * Uses the same ally selection as allNonPlayerShipsAreCiv; true when every selected member is
	 * mothballed, and when none are selected.
	 */
	protected boolean allNonPlayerShipsAreMothballed() {
		boolean onlyMatchIfAlly = false;
		for (FleetMember member :fleet.getMembers()) {
			if (member.isAlly()) {
				onlyMatchIfAlly = true;
				break;
			}
		}
		
		for (FleetMember member :fleet.getMembers()) {
			if (onlyMatchIfAlly != member.isAlly()) continue;
			if (!member.isMothballed()) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Chooses PURSUE, HARRY or LET_THEM_GO after an encounter. Flags and non-hostility decide
	 * first; pursuit then needs strength above 0.75 of the other's deployable fleet points plus
	 * better CR. HARRY is the fallback whenever pursuit or harrying is available, and totals are
	 * floored at 1 so the ratios never divide by zero.
	 */
	public PursuitOption pickPursuitOption(FleetEncounterContextPlugin context, CampaignFleetAPI other) {
		if (Misc.isPlayerOrCombinedPlayerPrimary(other) && 
				fleet.getMemoryWithoutUpdate().is("$cfai_makeAlwaysPursue", true)) {
			return PursuitOption.PURSUE;
		}
		
		if (!isHostileTo(other) && !context.isEngagedInHostilities()) {
			if (Misc.isPlayerOrCombinedPlayerPrimary(other) &&
					fleet.getMemoryWithoutUpdate().is("$cfai_makePreventDisengage", true)) {
				return PursuitOption.HARRY;
			}
			return PursuitOption.LET_THEM_GO;
		}
		if (fleet.getMemoryWithoutUpdate().is("$cfai_makeAllowDisengage", true)) {
			return PursuitOption.LET_THEM_GO;
		}
		if (allNonPlayerShipsAreCiv()) {
			return PursuitOption.LET_THEM_GO;
		}

		PursueAvailability pursuitAvail = context.getPursuitAvailability(fleet, other);
		DisengageHarryAvailability disAvail = context.getDisengageHarryAvailability(fleet, other);
		
		boolean canPursue = pursuitAvail == PursueAvailability.AVAILABLE;
		boolean canHarry = disAvail == DisengageHarryAvailability.AVAILABLE;

		if (!canPursue && !canHarry) {
			return PursuitOption.LET_THEM_GO;
		}

		float myPoints = 0f;
		for (FleetMemberAPI member: fleet.getMembers()) {
			if (member.isStation()) continue;
			if (!member.canBeDeployedForCombat()) continue;
			myPoints += Misc.getMemberStrength(member, true, true, true);
		}
		
		float otherPoints = 0f;
		for (FleetMemberAPI member: other.getFleetData().getMembersListCopy()) {
			if (!member.canBeDeployedForCombat()) continue;
			otherPoints += member.getFleetPointCost();
		}
		
		if (myPoints < 1f) myPoints = 1f;
		if (otherPoints < 1f) otherPoints = 1f;
		
		float myTotalCR = 0f;
		float mySumCR = 0f;
		for (FleetMemberAPI member : fleet.getMembers()) {
			if (!member.canBeDeployedForCombat()) continue;
			mySumCR += member.getRepairTracker().getCR() * member.getFleetPointCost();
			myTotalCR += member.getFleetPointCost();
		}
		
		float otherTotalCR = 0f;
		float otherSumCR = 0f;
		for (FleetMemberAPI member : other.getFleetData().getMembersListCopy()) {
			if (!member.canBeDeployedForCombat()) continue;
			otherSumCR += member.getRepairTracker().getCR() * member.getFleetPointCost();
			otherTotalCR += member.getFleetPointCost();
		}
		
		if (canPursue) {
			if (myPoints > otherPoints * 0.75f) {
				// CR is compared as summed CR times fleet point cost over the side's total; own
				// summed CR above 0.35 of own total fleet points also suffices.
				if ((mySumCR / myPoints) > (otherSumCR / otherPoints) || mySumCR > myTotalCR * 0.35f) {
					boolean withPlayer = Misc.isPlayerOrCombinedContainingPlayer(other);
					// Non-player targets more than ten times weaker are harried instead of
					// pursued.
					if (myPoints > otherPoints * 10f && !withPlayer) {
						return PursuitOption.HARRY;
					}
					// Against the player: if the weakest player ship's rating plus 30 exceeds the
					// best rating among own non-civilian, non-carrier ships, it harries instead of
					// pursuing.
					if (withPlayer) {
						float maxMine = 0f;
						float rating; 
						for (FleetMemberAPI m : fleet.getMembers()) {
							if (m.isCivilian() || m.isCarrier()) continue;
							rating = Utils.getMemberRating((FleetMember) m, true);
							if (rating > maxMine) {
								maxMine = rating;
							}
						}
						
						float minOther = Float.MAX_VALUE;
						for (FleetMember m : ((CampaignFleet) other).getMembers()) {
							rating = Utils.getMemberRating(m, false);
							if (rating < minOther) {
								minOther = rating;
							}
						}
						
						float dangerAmount = 30f;
						if (minOther + dangerAmount > maxMine) {
							return PursuitOption.HARRY;
						}
						
					}
					return PursuitOption.PURSUE;
				}
			}
		}
		
		return PursuitOption.HARRY;
	}
	
	public BoardingActionDecision makeBoardingDecision(FleetEncounterContextPlugin plugin, FleetMemberAPI target, CrewCompositionAPI crew) {
		return null;
	}
	/**
	 * Lets a boarding go in about 5% of calls and otherwise engages.
	 */
	public InitialBoardingResponse pickBoardingResponse(FleetEncounterContextPlugin plugin, FleetMemberAPI target, CampaignFleetAPI bscFleet) {
		if ((float) Math.random() > 0.95f) {
			return InitialBoardingResponse.LET_IT_GO;
		}
		return InitialBoardingResponse.ENGAGE;
	}
	public List<FleetMemberAPI> pickBoardingTaskForce(FleetEncounterContextPlugin plugin, FleetMemberAPI target, CampaignFleetAPI bscFleet) {
		return null;
	}
	
	/**
	 * Responds to actions reported nearby, ignoring entities it cannot see. On HOSTILE, a suitable
	 * fleet intercepts the actor for 10 if it would engage or hold: it must not be busy, not
	 * already intercepting, not trade, and at least cooperative with the tracked entity's faction.
	 * CANCEL undoes this only when its own memoryKey is set.
	 */
	public void reportNearbyAction(ActionType type, SectorEntityToken entity, SectorEntityToken tracked, String memoryKey) {
		if (entity.getVisibilityLevelTo(fleet) == VisibilityLevel.NONE) return;
		
		if (type == ActionType.HOSTILE) {
			if (fleet.getMemoryWithoutUpdate().is("$core_fleetBusy", true)) return;
			if (isAlreadyIntercepting()) return;

			boolean ok = true;
			ok &= fleet.getFaction().isAtWorst(tracked.getFaction(), RepLevel.COOPERATIVE);
			ok &= !fleet.getMemoryWithoutUpdate().is("$isTradeFleet", true);
			
			if (!ok) return;
			
			EncounterOption option = pickEncounterOption(null, (CampaignFleetAPI) entity);
			if (option != EncounterOption.ENGAGE &&
					option != EncounterOption.HOLD) return;
			
			fleet.getMemoryWithoutUpdate().set(memoryKey, true, 10f);
			// The busy flag's reason is memoryKey without its first character, so CANCEL can clear
			// the same reason.
			Misc.setFlagWithReason(fleet.getMemoryWithoutUpdate(), "$core_fleetBusy", 
					memoryKey.substring(1), true, 5f);
			ai.getAssignmentModule().addAssignmentAtStart(FleetAssignment.INTERCEPT, entity, 10f, null);
			
			// The last seen location is taken from the player fleet's position; the search logic
			// in advance uses it once the target is unseen.
			fleet.getMemoryWithoutUpdate().set("$ai_lastSeenTargetLoc", new Vector2f(Global.getSector().getPlayerFleet().getLocation()), 10f);
			
			Global.getSector().addPing(fleet, "danger");
			
			
		} else if (type == ActionType.CANCEL) {
			if (fleet.getMemoryWithoutUpdate().is(memoryKey, true)) {
				fleet.getMemoryWithoutUpdate().unset(memoryKey);
				Misc.setFlagWithReason(fleet.getMemoryWithoutUpdate(), "$core_fleetBusy", 
						memoryKey.substring(1), false, 0f);
				ai.getAssignmentModule().removeFirstAssignmentIfItIs(FleetAssignment.INTERCEPT);
				ai.getTacticalModule().setPriorityTarget(null, 0f, false);
				ai.getTacticalModule().setTarget(null);
				fleet.setInteractionTarget(null);
			}
		}
	}
	
	private boolean isAlreadyIntercepting() {
		return ai.getAssignmentModule().isCurrentAssignment(FleetAssignment.INTERCEPT);
	}

	/**
	 * While the current assignment is an intercept, being interacted with removes the first
	 * assignment.
	 */
	public void notifyInteractedWith(CampaignFleetAPI actor) {
		if (isAlreadyIntercepting()) {
			ai.getAssignmentModule().removeFirstAssignment();
		}
	}

	/**
	 * The cast requires the assignment module to return CampaignFleetAI's assignment class.
	 */
	public boolean isStandingDown() {
		CampaignFleetAI.FleetAssignmentData assignment = (CampaignFleetAI.FleetAssignmentData) ai.getAssignmentModule().getCurrentAssignment();
		if (assignment != null && assignment.getAssignment() == FleetAssignment.STANDING_DOWN) {
			return true;
		}
		return false;
	}

	/**
	 * Time accumulated while the current pursuit lock was positive; reset whenever a new target is
	 * picked.
	 */
	public float getPursuitDays() {
		return pursuitDays;
	}
	
	
}
