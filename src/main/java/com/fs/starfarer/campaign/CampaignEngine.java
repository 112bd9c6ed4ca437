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

	private static Logger log = Logger.getLogger(CampaignEngine.class);

	private static CampaignEngine instance;

	private final CampaignClock clock = new CampaignClock();
	private final Map<String, Faction> factions = new LinkedHashMap<String, Faction>();
	private final List<BaseLocation> locations = new ArrayList<BaseLocation>();
	private final Hyperspace hyperspace = new Hyperspace();
	private final AnimationManager animationManager = new AnimationManager();
	private final CampaignUI campaignUI = new CampaignUI();
	private BaseLocation currentLocation;
	private CampaignFleet playerFleet;
	private CombatViewport viewport;
	private final Memory memory = new Memory();
	private final Economy economy = new Economy();
	private final List<IntelInfoPlugin> intel = new ArrayList<IntelInfoPlugin>();

	public CampaignEngine() throws IOException {
		JSONObject json = LoadingUtils.loadJSON("data/config/factions.json");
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

	public CombatViewport getViewport() {
		return viewport;
	}

	public void setViewport(CombatViewport viewport) {
		this.viewport = viewport;
	}

	/**
	 * Takes a fleet through a jump point to its destination's location, next to the destination;
	 * the player's fleet takes the view along.
	 */
	public void doHyperspaceTransition(CampaignFleet fleet, JumpPoint from, JumpPointAPI.JumpDestination to) {
		BaseLocation destLocation = (BaseLocation) to.getDestination().getContainingLocation();
		Vector2f dest = to.getDestination().getLocation();
		float offset = to.getDestination().getRadius() + fleet.getRadius() + 50f;
		destLocation.addEntity(fleet);
		fleet.setLocation(dest.x + offset, dest.y);
		fleet.getVelocity().set(0, 0);
		fleet.setMoveDestination(dest.x + offset, dest.y);
		if (to.getDestination() instanceof JumpPoint) {
			((JumpPoint) to.getDestination()).open();
		}
		log.info("Fleet [" + fleet.getName() + "] jumped from " + from.getContainingLocation().getName() + " to " + destLocation.getName());
		if (fleet == playerFleet) currentLocation = destLocation;
	}

	public void advance(float amount) {
		clock.advance(amount);
		animationManager.advance(amount);
		for (BaseLocation location : new ArrayList<BaseLocation>(locations)) {
			location.advance(amount);
		}
	}
}
