/*
 * Represents a campaign fleet whose members in FleetData determine its speed, size and whether it
 * is alive; its cargo, logistics and view are wired to it when it is built. Each advance runs the
 * AI in days and refreshes the move destination from any interaction target. It then steers the
 * velocity toward the desired one within a fixed acceleration limit and moves the location.
 * moveDestination and interactionTarget are shared state: setting a point clears the target, and a
 * target drags the destination along with it. AI fleets that reach a jump point are sent through
 * to its first destination.
 */
package com.fs.starfarer.campaign.fleet;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.ai.FleetAssignmentDataAPI;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.campaign.Battle;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.Person;
import com.fs.starfarer.combat.CombatViewport;

/**
 * A fleet on the campaign map: its ships and cargo, moving to a destination or to an entity it
 * is sent to, at the speed of its slowest ship. Reaching a jump point takes it through.
 */
public class CampaignFleet extends BaseCampaignEntity implements CampaignFleetAPI {

	private static Logger log = Logger.getLogger(CampaignFleet.class);

	/** Map units per second for each unit of a hull's combat speed. */
	public static final float SPEED_MULT = 1.5f;
	/**
	 * Map units per second squared; it caps how fast the velocity can change and sets the braking
	 * speed.
	 */
	public static final float ACCELERATION = 200f;

	/** The fleet's motion as its ships' views read it: location, velocity, last acceleration. */
	public class MovementModule {
		public Vector2f getLocation() {
			return CampaignFleet.this.getLocation();
		}

		public Vector2f getVelocity() {
			return CampaignFleet.this.getVelocity();
		}

		public ReadableVector2f getAccelVector() {
			return accelVector;
		}
	}

	private final FleetData fleetData = new FleetData();
	private final CargoData cargo = new CargoData(false);
	private final CampaignFleetView fleetView;
	private final LogisticsModule logistics = new LogisticsModule(this);
	private Vector2f moveDestination = null;
	/**
	 * While this is set, advance moves moveDestination to the target's location every frame.
	 */
	private SectorEntityToken interactionTarget = null;
	private boolean playerFleet = false;
	private boolean hidden = false;
	private boolean alwaysUseSensorFaderBrightness = false;
	private CampaignFleetAIAPI ai = null;
	private Person commander = new Person("steady");
	private boolean transponderOn = true;
	private Battle battle = null;
	/**
	 * Set by goSlowOneFrame and cleared at the end of every advance, so it must be set again each
	 * frame to keep the fleet slow.
	 */
	private boolean goSlowThisFrame = false;
	/**
	 * The velocity change per second in the last frame, read through MovementModule.
	 */
	private final Vector2f accelVector = new Vector2f();
	private final MovementModule movementModule = new MovementModule();
	private final MutableFleetStats stats = new MutableFleetStats();

	public CampaignFleet(String id, String name) {
		super(id);
		setName(name);
		fleetView = new CampaignFleetView(this);
		// Field initialisers have already run, so fleetData and cargo exist when they are linked
		// here, the fleet data to this fleet and the cargo to the fleet data.
		fleetData.setFleet(this);
		cargo.setFleetData(fleetData);
	}

	public FleetData getFleetData() {
		return fleetData;
	}

	@Override
	public CargoData getCargo() {
		return cargo;
	}

	public LogisticsModule getLogistics() {
		return logistics;
	}

	/** Every fleet but the player's is run by its AI. */
	public boolean isAIMode() {
		return !playerFleet;
	}

	public CampaignFleetView getFleetView() {
		return fleetView;
	}

	public MovementModule getMovementModule() {
		return movementModule;
	}

	public MutableFleetStats getStats() {
		return stats;
	}

	public boolean isPlayerFleet() {
		return playerFleet;
	}

	public void setPlayerFleet(boolean playerFleet) {
		this.playerFleet = playerFleet;
	}

	public boolean isAlive() {
		// A fleet with no members counts as dead, and advance then skips its AI.
		return fleetData.getNumMembers() > 0;
	}

	public List<FleetMember> getMembers() {
		return fleetData.getMembers();
	}

	/** The sum of the members' fleet points. */
	public float getFleetPoints() {
		// An empty fleet gives 0.
		float points = 0f;
		for (FleetMember member : fleetData.getMembers()) {
			points += member.getFleetPointCost();
		}
		return points;
	}

	public CampaignFleetAIAPI getAI() {
		return ai;
	}

	/** Gives the fleet an AI, advanced with the fleet; the player's fleet has none. */
	public void setAI(CampaignFleetAIAPI ai) {
		this.ai = ai;
	}

	/** The AI's current assignment, or null. */
	public FleetAssignmentDataAPI getCurrentAssignment() {
		// Only a modular AI exposes an assignment module; any other AI, or none, gives null.
		if (ai instanceof ModularFleetAIAPI) return ((ModularFleetAIAPI) ai).getAssignmentModule().getCurrentAssignment();
		return null;
	}

	public Person getCommander() {
		return commander;
	}

	public boolean isTransponderOn() {
		return transponderOn;
	}

	public void setTransponderOn(boolean transponderOn) {
		this.transponderOn = transponderOn;
	}

	public Battle getBattle() {
		return battle;
	}

	public void setBattle(Battle battle) {
		this.battle = battle;
	}

	/** There are no stations yet. */
	public boolean isStationMode() {
		return false;
	}

	/** Nothing is generated late for fleets yet. */
	public void inflateIfNeeded() {
	}

	/** Fleets have no abilities yet. */
	public AbilityPlugin getAbility(String id) {
		return null;
	}

	/** The fleet moves at half speed for the next frame. */
	public void goSlowOneFrame(boolean stop) {
		goSlowThisFrame = true;
	}

	/** Text shown over the fleet; it goes to the log. */
	public void addFloatingText(String text, Color color, float duration) {
		// Written to the log at info level, prefixed with the fleet's name.
		log.info("Fleet [" + getName() + "]: " + text);
	}

	public boolean isInHyperspaceTransition() {
		// False when there is no campaign engine.
		return CampaignEngine.getInstance() != null && CampaignEngine.getInstance().isInHyperspaceTransition(this);
	}

	public boolean isInHyperspace() {
		// False when the fleet is in no location.
		return getContainingLocation() != null && getContainingLocation().isHyperspaceMode();
	}

	public boolean isInCurrentLocation() {
		return CampaignEngine.getInstance() != null && getContainingLocation() == CampaignEngine.getInstance().getCurrentLocation();
	}

	/** Whether an AI, not the player, steers the fleet. */
	/** How far the fleet sees the other: the sensor range, plus what the other adds to it. */
	public float getMaxSensorRangeToDetect(SectorEntityToken other) {
		float range = SENSOR_RANGE;
		// Only BaseCampaignEntity targets add their modifier; any other entity is seen at the base
		// range.
		if (other instanceof BaseCampaignEntity) range += ((BaseCampaignEntity) other).getDetectedRangeMod().getModifiedValue();
		return range;
	}

	/** Whether the fleet has seen the player's transponder lately, or always knows the player. */
	public boolean knowsWhoPlayerIs() {
		return Misc.isPermaKnowsWhoPlayerIs(this) || getMemoryWithoutUpdate().contains("$sawPlayerTransponderOn");
	}

	/**
	 * Hostile when either fleet's AI finds the other hostile; between fleets with no AI, when
	 * their factions are hostile.
	 */
	public boolean isHostileTo(SectorEntityToken other) {
		// A missing faction on either side means not hostile.
		if (other == null || other.getFaction() == null || getFaction() == null) return false;
		if (other instanceof CampaignFleet) {
			CampaignFleet fleet = (CampaignFleet) other;
			// Either AI declaring the other hostile is enough.
			if (ai != null && ai.isHostileTo(fleet)) return true;
			if (fleet.getAI() != null && fleet.getAI().isHostileTo(this)) return true;
			// Once either fleet has an AI, the AIs decide: if neither declared hostility, the
			// answer is false even between hostile factions.
			if (ai != null || fleet.getAI() != null) return false;
		}
		// Non-fleet entities, and pairs of fleets with no AI at all, fall back to the faction
		// relation at HOSTILE or worse.
		return getFaction().isAtBest(other.getFaction(), RepLevel.HOSTILE);
	}

	/** Of the same faction, or of one at least friendly to it. */
	public boolean isFriendlyTo(SectorEntityToken other) {
		if (other == null || other.getFaction() == null || getFaction() == null) return false;
		// The same faction counts as friendly without checking the relation.
		return getFaction() == other.getFaction() || getFaction().isAtWorst(other.getFaction(), RepLevel.FRIENDLY);
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void forceSensorFaderBrightness(float brightness) {
		getSensorFader().setBrightness(brightness);
	}

	public void forceSensorContactFaderBrightness(float brightness) {
		getSensorContactFader().setBrightness(brightness);
	}

	public void setAlwaysUseSensorFaderBrightness(boolean always) {
		alwaysUseSensorFaderBrightness = always;
	}

	public Vector2f getMoveDestination() {
		return moveDestination;
	}

	/** Sends the fleet to a point, dropping any entity it was sent to. */
	public void setMoveDestination(float x, float y) {
		moveDestination = new Vector2f(x, y);
		// Clearing the target stops advance from pulling the destination back to it.
		interactionTarget = null;
	}

	public SectorEntityToken getInteractionTarget() {
		return interactionTarget;
	}

	/** Sends the fleet to an entity. */
	public void setInteractionTarget(SectorEntityToken target) {
		interactionTarget = target;
		// The location is copied and advance keeps it current; a null target clears both fields.
		moveDestination = target == null ? null : new Vector2f(target.getLocation());
	}

	/** The speed of the slowest ship, in map units per second. */
	public float getTravelSpeed() {
		// Float.MAX_VALUE marks that no member has been seen yet.
		float slowest = Float.MAX_VALUE;
		for (FleetMember member : fleetData.getMembers()) {
			slowest = Math.min(slowest, member.getHullSpec().getMaxSpeed());
		}
		// Maximum speeds of 60 and 90 give 60 × 1.5 = 90; an empty fleet gives 0.
		return slowest == Float.MAX_VALUE ? 0f : slowest * SPEED_MULT;
	}

	public HullSize getLargestShipSize() {
		HullSize largest = null;
		for (FleetMember member : fleetData.getMembers()) {
			HullSize size = member.getHullSpec().getHullSize();
			// Sizes are compared by ordinal, so later HullSize constants count as larger; the
			// result is null when there are no members.
			if (largest == null || size.ordinal() > largest.ordinal()) largest = size;
		}
		return largest;
	}

	/** Whether exactly one ship is of the largest hull size in the fleet. */
	public boolean isOnlyOneLargestShip() {
		HullSize largest = getLargestShipSize();
		int count = 0;
		for (FleetMember member : fleetData.getMembers()) {
			if (member.getHullSpec().getHullSize() == largest) count++;
		}
		// An empty fleet has no largest size, so the count is 0 and the answer is false.
		return count == 1;
	}

	/** Grows with the number and size of its ships. */
	@Override
	public float getRadius() {
		float radius = 10f;
		for (FleetMember member : fleetData.getMembers()) {
			// Each ship adds twice its hull size ordinal: ordinals 2, 3 and 3 give 10 + 16 = 26.
			radius += 2f * member.getHullSpec().getHullSize().ordinal();
		}
		return radius;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		// The AI works in days, so frame time goes through the campaign clock; a dead fleet's AI
		// is skipped.
		if (ai != null && isAlive()) {
			ai.advance(CampaignEngine.getInstance().getClock().convertToDays(amount));
		}
		if (interactionTarget != null) {
			// A target that has left this location is dropped together with the destination, so
			// the fleet brakes to a stop.
			if (interactionTarget.getContainingLocation() != getContainingLocation()) {
				interactionTarget = null;
				moveDestination = null;
			} else {
				// Copied every frame, so the fleet chases a moving target.
				moveDestination = new Vector2f(interactionTarget.getLocation());
			}
		}
		Vector2f velocity = getVelocity();
		Vector2f desired = new Vector2f();
		if (moveDestination != null) {
			Vector2f toDest = Vector2f.sub(moveDestination, getLocation(), null);
			float dist = toDest.length();
			// Being within one unit counts as arrival.
			if (dist > 1f) {
				// slow down to arrive without overshooting
				float speed = Math.min(getTravelSpeed() * (goSlowThisFrame ? 0.5f : 1f), (float) Math.sqrt(2f * ACCELERATION * dist));
				// The braking cap is sqrt(2 × 200 × dist). At 100 away it is 200, so a fleet with
				// travel speed 150 still moves at 150; at 25 away the cap is 100. Scaling by speed
				// / dist turns the offset into a velocity of that length.
				toDest.scale(speed / dist);
				desired.set(toDest);
			} else if (interactionTarget == null) {
				// A point destination is cleared on arrival, while an entity target keeps it, so
				// the fleet stays on the entity.
				moveDestination = null;
			}
		}
		// Cleared whether or not it was used, so the slowdown lasts a single frame.
		goSlowThisFrame = false;
		// During a hyperspace transition the desired velocity is zero, so the fleet brakes.
		if (isInHyperspaceTransition()) desired.set(0, 0);
		Vector2f dv = Vector2f.sub(desired, velocity, null);
		float maxDv = ACCELERATION * amount;
		// The change is clamped to ACCELERATION × amount: at 0.1 seconds per frame, the velocity
		// changes by at most 20 units per second.
		if (dv.length() > maxDv) dv.scale(maxDv / dv.length());
		Vector2f.add(velocity, dv, velocity);
		// Skipped at zero frame time to avoid dividing by zero, and the previous value is kept.
		if (amount > 0) accelVector.set(dv.x / amount, dv.y / amount);
		// The location vector is changed in place.
		getLocation().x += velocity.x * amount;
		getLocation().y += velocity.y * amount;
		// Facing follows the velocity only above 5, so a nearly stopped fleet does not spin on
		// tiny changes.
		if (velocity.length() > 5f) {
			setFacing((float) Math.toDegrees(Math.atan2(velocity.y, velocity.x)));
		}
		fleetView.advance(amount);
		// the player's fleet jumps through the interaction dialog
		if (interactionTarget instanceof JumpPoint && !playerFleet) {
			// Only AI fleets jump here: coming within the point's radius sends them to its first
			// destination.
			JumpPoint point = (JumpPoint) interactionTarget;
			float dist = Vector2f.sub(point.getLocation(), getLocation(), null).length();
			if (dist < point.getRadius() && !point.getDestinations().isEmpty()) {
				CampaignEngine.getInstance().doHyperspaceTransition(this, point, point.getDestinations().get(0));
			}
		}
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.of(CampaignEngineLayers.FLEETS);
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (hidden) return;
		// The fleet fades with the viewport and with both sensor faders, and any of them at zero
		// hides it.
		float alpha = viewport.getAlphaMult() * getSensorFaderBrightness() * getSensorContactFaderBrightness();
		if (alpha <= 0 || !isVisible(getRadius() + 200f)) return;
		fleetView.render(alpha);
	}
}
