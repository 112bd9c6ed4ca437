package com.fs.starfarer.campaign;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.combat.CombatViewport;

/**
 * A place with entities and fleets, advanced and drawn layer by layer.
 */
public class BaseLocation implements LocationAPI {

	private final String name;
	private final List<BaseCampaignEntity> entities = new ArrayList<BaseCampaignEntity>();

	public BaseLocation(String name) {
		this.name = name;
	}

	/** The location is known by its name. */
	public String getId() {
		return name;
	}

	public String getName() {
		return name;
	}

	/** The entities of a class, its subclasses included. */
	public <T> List<T> getEntities(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (BaseCampaignEntity entity : entities) {
			if (type.isInstance(entity)) result.add(type.cast(entity));
		}
		return result;
	}

	/** The entities, to be listed by class. */
	public BaseLocation getObjects() {
		return this;
	}

	public <T> List<T> getList(Class<T> type) {
		return getEntities(type);
	}

	public List<CampaignTerrain> getTerrain() {
		return getEntities(CampaignTerrain.class);
	}

	public boolean isHyperspaceMode() {
		return false;
	}

	public void addEntity(BaseCampaignEntity entity) {
		if (entity.getContainingLocation() != null) entity.getContainingLocation().removeEntity(entity);
		entities.add(entity);
		entity.setContainingLocation(this);
	}

	public void removeEntity(BaseCampaignEntity entity) {
		entities.remove(entity);
		if (entity.getContainingLocation() == this) entity.setContainingLocation(null);
	}

	public List<BaseCampaignEntity> getAllEntities() {
		return entities;
	}

	public List<CampaignFleetAPI> getFleets() {
		List<CampaignFleetAPI> fleets = new ArrayList<CampaignFleetAPI>();
		for (BaseCampaignEntity entity : entities) {
			if (entity instanceof CampaignFleet) fleets.add((CampaignFleet) entity);
		}
		return fleets;
	}

	/** Called when an entity's layers change; layers are read at each render. */
	public void renderingLayersUpdated(BaseCampaignEntity entity) {
	}

	public void advance(float amount) {
		for (BaseCampaignEntity entity : new ArrayList<BaseCampaignEntity>(entities)) {
			entity.advance(amount);
		}
	}

	public void render(CombatViewport viewport) {
		for (CampaignEngineLayers layer : CampaignEngineLayers.values()) {
			for (BaseCampaignEntity entity : entities) {
				if (entity.getActiveLayers().contains(layer)) entity.render(layer, viewport);
			}
		}
	}
}
