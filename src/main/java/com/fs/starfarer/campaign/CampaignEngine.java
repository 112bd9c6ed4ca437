/*
 * Holds the whole campaign in one object, reached from other code through the static instance that
 * setInstance sets. The constructor reads the factions from factions.json and registers hyperspace
 * as the first location. Each advance call runs a fixed order of steps. First the clock and the
 * animations move on. Then the jump transitions count down and the finished ones move their
 * fleets. Then every location advances, the encounter timeouts age in days, and encounters are
 * checked in every location. An encounter with the player's fleet may leave a pending combat,
 * which the screen collects once through takePendingCombat.
 */
package com.fs.starfarer.campaign;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.anim.AnimationManager;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.util.TimeoutTrackerMap;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.LoadingUtils;

/**
 * The campaign: the clock, the factions, the star systems and hyperspace, the player's fleet and
 * the location on screen. It advances every location each frame.
 */
public class CampaignEngine implements SectorAPI {

	/** A fleet on its way through a jump point; it stays at the point until the time is up. */
	private static class Transition {
		private final CampaignFleet fleet;
		private final JumpPoint from;
		private final JumpPointAPI.JumpDestination to;
		/**
		 * advance subtracts each frame's seconds from this value and completes the jump once it
		 * reaches zero or less. Example: with 0.2-second frames the value goes 0.5, 0.3, 0.1,
		 * -0.1, so the jump completes on the third frame.
		 */
		private float secondsLeft = JUMP_SECONDS;

		private Transition(CampaignFleet fleet, JumpPoint from, JumpPointAPI.JumpDestination to) {
			this.fleet = fleet;
			this.from = from;
			this.to = to;
		}
	}

	/** A ring drawn around an entity, of a type such as "danger". */
	public static class Ping {
		private final SectorEntityToken entity;
		private final String type;

		public Ping(SectorEntityToken entity, String type) {
			this.entity = entity;
			this.type = type;
		}

		public SectorEntityToken getEntity() {
			return entity;
		}

		public String getType() {
			return type;
		}
	}

	/** Seconds a fleet takes to go through a jump point. */
	public static final float JUMP_SECONDS = 0.5f;

	private static Logger log = Logger.getLogger(CampaignEngine.class);

	/**
	 * Stays null until setInstance is called, and CampaignState's constructor makes that call.
	 */
	private static CampaignEngine instance;

	private final CampaignClock clock = new CampaignClock();
	private final Map<String, Faction> factions = new LinkedHashMap<String, Faction>();
	/**
	 * Hyperspace enters this list first, in the constructor, and addLocation appends every
	 * location after it.
	 */
	private final List<BaseLocation> locations = new ArrayList<BaseLocation>();
	private final Hyperspace hyperspace = new Hyperspace();
	private final AnimationManager animationManager = new AnimationManager();
	private final CampaignUI campaignUI = new CampaignUI();
	private BaseLocation currentLocation;
	private CampaignFleet playerFleet;
	private CombatViewport viewport;
	private final List<Transition> transitions = new ArrayList<Transition>();
	private final List<Ping> pings = new ArrayList<Ping>();
	/** Pairs of fleets that met lately, by their ids, and do not meet again until the time is up. */
	private final TimeoutTrackerMap<String, Boolean> recentEncounters = new TimeoutTrackerMap<String, Boolean>();
	private FleetEncounterContext pendingCombat;
	private final Memory memory = new Memory();
	private final Economy economy = new Economy();
	private final List<IntelInfoPlugin> intel = new ArrayList<IntelInfoPlugin>();

	public CampaignEngine() throws IOException {
		JSONObject json = LoadingUtils.loadJSON("data/config/factions.json");
		// Each top-level key of the JSON object is used as a faction id, and the object under that
		// key is passed to Faction as its data.
		for (String id : json.keySet()) {
			factions.put(id, new Faction(id, json.getJSONObject(id)));
		}
		locations.add(hyperspace);
	}

	public static CampaignEngine getInstance() {
		return instance;
	}

	public static void setInstance(CampaignEngine engine) {
		instance = engine;
	}

	/** The campaign's own memory, "global" to the rules. */
	public MemoryAPI getMemoryWithoutUpdate() {
		return memory;
	}

	public CampaignClock getClock() {
		return clock;
	}

	public Faction getFaction(String id) {
		Faction faction = factions.get(id);
		// An unknown id throws instead of returning null, so getPlayerFaction needs a "player"
		// entry in the file.
		if (faction == null) throw new RuntimeException("Faction [" + id + "] not found");
		return faction;
	}

	public Faction getPlayerFaction() {
		return getFaction("player");
	}

	public Economy getEconomy() {
		return economy;
	}

	public List<IntelInfoPlugin> getIntel() {
		return intel;
	}

	/** Shows an item on the intel screen from now on. */
	public void addIntel(IntelInfoPlugin plugin) {
		intel.add(plugin);
		// The timestamp is set before reportMadeVisibleToPlayer, so the plugin already has it when
		// it is told.
		plugin.setPlayerVisibleTimestamp(clock.getTimestamp());
		plugin.reportMadeVisibleToPlayer();
	}

	public Hyperspace getHyperspace() {
		return hyperspace;
	}

	public void addLocation(BaseLocation location) {
		locations.add(location);
	}

	public List<BaseLocation> getLocations() {
		return locations;
	}

	public BaseLocation getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(BaseLocation currentLocation) {
		this.currentLocation = currentLocation;
	}

	public CampaignFleet getPlayerFleet() {
		return playerFleet;
	}

	public void setPlayerFleet(CampaignFleet playerFleet) {
		this.playerFleet = playerFleet;
		playerFleet.setPlayerFleet(true);
	}

	public AnimationManager getAnimationManager() {
		return animationManager;
	}

	public CampaignUI getCampaignUI() {
		return campaignUI;
	}

	/** Same as getCampaignUI: the player's UI data, control groups among it. */
	public CampaignUI getUIData() {
		return campaignUI;
	}

	public CombatViewport getViewport() {
		return viewport;
	}

	public void setViewport(CombatViewport viewport) {
		this.viewport = viewport;
	}

	public void addPing(SectorEntityToken entity, String pingType) {
		pings.add(new Ping(entity, pingType));
		log.info("Ping [" + pingType + "] at " + entity.getName());
	}

	public List<Ping> getPings() {
		return pings;
	}

	public TimeoutTrackerMap<String, Boolean> getRecentEncounters() {
		return recentEncounters;
	}

	/** The encounter with the player's fleet whose battle is to be fought, taken once. */
	public FleetEncounterContext takePendingCombat() {
		// A second call returns null until setPendingCombat is called again, so each encounter is
		// handed out only once.
		FleetEncounterContext result = pendingCombat;
		pendingCombat = null;
		return result;
	}

	public void setPendingCombat(FleetEncounterContext pendingCombat) {
		this.pendingCombat = pendingCombat;
	}

	/**
	 * Starts a fleet's jump: it waits at the point for JUMP_SECONDS, then goes to the
	 * destination; a fleet already on its way is left alone.
	 */
	public void doHyperspaceTransition(CampaignFleet fleet, JumpPoint from, JumpPointAPI.JumpDestination to) {
		// A second jump request made while the fleet is in transit is ignored, and the first
		// destination is kept.
		if (isInHyperspaceTransition(fleet)) return;
		transitions.add(new Transition(fleet, from, to));
	}

	public boolean isInHyperspaceTransition(CampaignFleet fleet) {
		for (Transition t : transitions) {
			if (t.fleet == fleet) return true;
		}
		return false;
	}

	/**
	 * Takes a fleet through a jump point to its destination's location, next to the destination;
	 * the player's fleet takes the view along.
	 */
	private void completeTransition(CampaignFleet fleet, JumpPoint from, JumpPointAPI.JumpDestination to) {
		BaseLocation destLocation = (BaseLocation) to.getDestination().getContainingLocation();
		Vector2f dest = to.getDestination().getLocation();
		// Example: a destination of radius 100 and a fleet of radius 30 give 180, so the fleet
		// lands 180 units in +x from the destination's centre.
		float offset = to.getDestination().getRadius() + fleet.getRadius() + 50f;
		destLocation.addEntity(fleet);
		fleet.setLocation(dest.x + offset, dest.y);
		// The velocity is zeroed and the move destination is set to the landing spot, so the fleet
		// stops there.
		fleet.getVelocity().set(0, 0);
		fleet.setMoveDestination(dest.x + offset, dest.y);
		if (to.getDestination() instanceof JumpPoint) {
			((JumpPoint) to.getDestination()).open();
		}
		log.info("Fleet [" + fleet.getName() + "] jumped from " + from.getContainingLocation().getName() + " to " + destLocation.getName());
		// Only the player's fleet changes the location shown on screen.
		if (fleet == playerFleet) currentLocation = destLocation;
	}

	public void advance(float amount) {
		clock.advance(amount);
		animationManager.advance(amount);
		// The loop runs over a copy because finished transitions are removed from the real list
		// during it.
		for (Transition t : new ArrayList<Transition>(transitions)) {
			t.secondsLeft -= amount;
			if (t.secondsLeft <= 0) {
				transitions.remove(t);
				completeTransition(t.fleet, t.from, t.to);
			}
		}
		// Looping over a copy avoids a concurrent-modification error, and a location added during
		// the loop is first advanced in the next frame.
		for (BaseLocation location : new ArrayList<BaseLocation>(locations)) {
			location.advance(amount);
		}
		// The encounter timeouts count in days, so the frame's seconds are converted first.
		// Example: a 0.5-second frame ages them by 0.05 days.
		recentEncounters.advance(clock.convertToDays(amount));
		// Encounters are checked only after every location has moved, so positions match the end
		// of the frame.
		for (BaseLocation location : new ArrayList<BaseLocation>(locations)) {
			FleetEncounterContext.checkEncounters(this, location);
		}
	}
}
