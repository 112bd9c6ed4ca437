/*
 * Runs the battle: it holds every combat object in one list, one fleet manager for each side, the
 * viewport and the player's ship. A single static instance is shared through getInstance, and
 * CombatFleetManager.deploy relies on it, so setInstance must be called before any ship is
 * deployed. advance moves the objects in a fixed order each frame and then sweeps out dead ships,
 * and render draws the layers in a fixed order. getObjects filters the list into a new list on
 * every call, so loops can remove objects from the engine while they run.
 */
package com.fs.starfarer.combat;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.api.util.TimeoutTrackerMap;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.combat.entities.CustomCombatEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Projectile;
import com.fs.starfarer.combat.entities.Ship;

/**
 * The battle: its objects, one fleet manager per side, the viewport and the player's ship. It
 * advances every ship, shot, missile and beam each frame, removes the destroyed and the spent,
 * and draws what is on screen.
 */
public class CombatEngine {

	private static Logger log = Logger.getLogger(CombatEngine.class);

	/**
	 * Side ids, which are also the indexes into fleetManagers.
	 */
	public static final int PLAYER_ID = 0;
	public static final int ENEMY_ID = 1;

	private static CombatEngine instance;

	/**
	 * Ships, shots, missiles, beams and entities share this one list, kept in the order they were
	 * added.
	 */
	private final List<Object> objects = new ArrayList<Object>();
	private final CombatFleetManager [] fleetManagers = {new CombatFleetManager(PLAYER_ID), new CombatFleetManager(ENEMY_ID)};
	private final CombatViewport viewport;
	private Ship playerShip;
	private boolean paused = false;
	private boolean simulation = false;
	private CombatState combatUI = null;
	private float elapsed = 0f;
	private final FloatingTextManager floatingTextManager = new FloatingTextManager();
	private final TimeoutTrackerMap<String, Object> customDataWithTimeout = new TimeoutTrackerMap<String, Object>();
	private final DynamicParticleGroup glowyContrailParticles = new DynamicParticleGroup();
	private final DynamicParticleGroup smokyContrailParticles = new DynamicParticleGroup();
	private final ContrailEngine contrailEngine = new ContrailEngine();
	private final FogOfWar playerPOVFog = new FogOfWar(PLAYER_ID);

	public CombatEngine(CombatViewport viewport) {
		this.viewport = viewport;
	}

	public static CombatEngine getInstance() {
		return instance;
	}

	public static void setInstance(CombatEngine engine) {
		instance = engine;
	}

	public void addObject(Object object) {
		objects.add(object);
	}

	public void removeObject(Object object) {
		objects.remove(object);
	}

	/** The objects that are of the class, its subclasses included. */
	public <T> List<T> getObjects(Class<T> type) {
		// Each call builds a new list, so callers may add or remove engine objects while looping
		// over the result.
		List<T> result = new ArrayList<T>();
		for (Object o : objects) {
			if (type.isInstance(o)) result.add(type.cast(o));
		}
		return result;
	}

	/** Adds a layered entity to the field and starts it. */
	public void addEntity(BaseEntity entity) {
		addObject(entity);
		entity.init();
	}

	/** Puts what the plugin draws on the field, wrapped in an entity. */
	public CustomCombatEntity addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin) {
		CustomCombatEntity entity = new CustomCombatEntity(plugin);
		addEntity(entity);
		return entity;
	}

	/** The engines' contrail puffs that add light. */
	public DynamicParticleGroup getGlowyContrailParticles() {
		return glowyContrailParticles;
	}

	/** The engines' contrail puffs of smoke. */
	public DynamicParticleGroup getSmokyContrailParticles() {
		return smokyContrailParticles;
	}

	/** The missiles' ribbon trails, by missile. */
	public ContrailEngine getContrailEngine() {
		return contrailEngine;
	}

	/** What the player's side sees. */
	public FogOfWar getPlayerPOVFog() {
		return playerPOVFog;
	}

	public List<Ship> getShips() {
		return getObjects(Ship.class);
	}

	public CombatFleetManager getFleetManager(int owner) {
		// Only 0 and 1 are valid owners; any other value throws ArrayIndexOutOfBoundsException.
		return fleetManagers[owner];
	}

	public CombatViewport getViewport() {
		return viewport;
	}

	public int getPlayerId() {
		return PLAYER_ID;
	}

	public Ship getPlayerShip() {
		return playerShip;
	}

	public void setPlayerShip(Ship playerShip) {
		this.playerShip = playerShip;
	}

	/** The state that shows this combat and follows the player's ship; null in a test. */
	public CombatState getCombatUI() {
		return combatUI;
	}

	public void setCombatUI(CombatState combatUI) {
		this.combatUI = combatUI;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isSimulation() {
		return simulation;
	}

	public void setSimulation(boolean simulation) {
		this.simulation = simulation;
	}

	public FloatingTextManager getFloatingTextManager() {
		return floatingTextManager;
	}

	/** Values kept for a while under a key (a missile burst's target), gone when their time is up. */
	public TimeoutTrackerMap<String, Object> getCustomDataWithTimeout() {
		return customDataWithTimeout;
	}

	public float getElapsed() {
		return elapsed;
	}

	public void advance(float amount) {
		for (Ship ship : getShips()) {
			// This runs before the pause check, so every ship gets it on every frame, paused or
			// not.
			ship.advanceEvenIfPaused();
		}
		// While paused, time stops and nothing below this point runs.
		if (paused) return;
		elapsed += amount;
		for (Ship ship : getShips()) {
			ship.advance(amount);
		}
		for (Projectile projectile : getObjects(Projectile.class)) {
			projectile.advance(amount);
			// An expired shot gets its final advance and is removed in the same frame.
			if (projectile.isExpired()) removeObject(projectile);
		}
		for (Missile missile : getObjects(Missile.class)) {
			missile.advance(amount);
			if (missile.isExpired()) removeObject(missile);
		}
		for (BeamWeaponRay beam : getObjects(BeamWeaponRay.class)) {
			// An expired beam is removed and cleaned up without another advance; a beam that the
			// dead-ship sweep expires is removed on the next frame.
			if (beam.isExpired()) {
				removeObject(beam);
				beam.cleanup();
			} else {
				beam.advance(amount);
			}
		}
		for (BattleObjective objective : getObjects(BattleObjective.class)) {
			objective.advance(amount);
		}
		for (BaseEntity entity : getObjects(BaseEntity.class)) {
			if (entity.isExpired()) {
				removeObject(entity);
				entity.cleanup();
			} else {
				entity.advance(amount);
			}
		}
		glowyContrailParticles.advance(amount);
		smokyContrailParticles.advance(amount);
		contrailEngine.advance(amount);
		customDataWithTimeout.advance(amount);
		floatingTextManager.advance(amount);
		// The death sweep runs after all advances, so a ship killed this frame leaves this frame.
		// It expires the ship's beams, takes the ship out of its side's deployed list so
		// getDefeatedSide notices, and clears playerShip if it was the player's ship.
		for (Ship ship : getShips()) {
			if (!ship.isAlive()) {
				log.info("Ship destroyed: " + ship.getSpec().getHullSpec().getHullName() + " of side " + ship.getOwner());
				removeObject(ship);
				for (BeamWeaponRay beam : getObjects(BeamWeaponRay.class)) {
					if (beam.getSource() == ship) beam.setExpired();
				}
				getFleetManager(ship.getOwner()).getDeployed().remove(ship);
				if (ship == playerShip) playerShip = null;
			}
		}
	}

	/** The side whose ships are all gone, or -1 while both fight on. */
	public int getDefeatedSide() {
		for (CombatFleetManager manager : fleetManagers) {
			// The player's side is checked first, so if both sides are empty, which includes
			// before anything is deployed, the result is PLAYER_ID.
			if (manager.getDeployed().isEmpty()) return manager.getOwner();
		}
		return -1;
	}

	public void render() {
		// The camera follows the player's ship, and stays where it last was once that ship is
		// gone.
		if (playerShip != null) viewport.setCenter(playerShip.getLocation());
		viewport.applyProjection();
		renderLayer(CombatEngineLayers.BELOW_SHIPS_LAYER);
		smokyContrailParticles.render(0f, 0f);
		glowyContrailParticles.render(0f, 0f);
		for (Ship ship : getShips()) {
			// Ships are culled with twice their collision radius as the margin; shots and missiles
			// use a fixed margin of 100.
			if (viewport.isNearViewport(ship.getLocation(), ship.getCollisionRadius() * 2f)) ship.render(viewport);
		}
		contrailEngine.render();
		for (Projectile projectile : getObjects(Projectile.class)) {
			if (viewport.isNearViewport(projectile.getLocation(), 100f)) projectile.render(viewport.getAlphaMult());
		}
		for (Missile missile : getObjects(Missile.class)) {
			if (viewport.isNearViewport(missile.getLocation(), 100f)) missile.render(viewport.getAlphaMult());
		}
		for (BeamWeaponRay beam : getObjects(BeamWeaponRay.class)) {
			// Here beams draw only in the above-ships layer, before the entities of that same
			// layer.
			if (beam.getActiveLayers().contains(CombatEngineLayers.ABOVE_SHIPS_LAYER)) {
				beam.render(CombatEngineLayers.ABOVE_SHIPS_LAYER, viewport);
			}
		}
		renderLayer(CombatEngineLayers.ABOVE_SHIPS_LAYER);
		renderLayer(CombatEngineLayers.JUST_BELOW_WIDGETS);
		floatingTextManager.render();
	}

	/**
	 * Draws each entity active in the layer, in the order they were added.
	 */
	private void renderLayer(CombatEngineLayers layer) {
		for (BaseEntity entity : getObjects(BaseEntity.class)) {
			if (entity.getActiveLayers().contains(layer)) entity.render(layer, viewport);
		}
	}
}
