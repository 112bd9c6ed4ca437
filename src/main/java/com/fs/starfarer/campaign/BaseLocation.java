/*
 * A campaign location. It owns a list of entities, keeps each entity's containing location in step
 * as entities are added or moved, and every frame advances those entities and a group of hit-glow
 * particles. Rendering goes layer by layer through CampaignEngineLayers in enum order, drawing
 * each entity in the layers it reports as active, then draws the hit glows on top. Queries by
 * class build a new list on each call.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.combat.CombatViewport;

/**
 * A place with entities and fleets, advanced and drawn layer by layer.
 */
public class BaseLocation implements LocationAPI {

	/** A glow that drifts and fades out over its duration, additive, in its colour. */
	private static class HitParticle extends BaseParticle {
		/**
		 * Each particle has its own sprite of the hit-glow texture, so size, colour and alpha can
		 * differ from particle to particle.
		 */
		private final Sprite sprite = new Sprite("graphics/fx/hit_glow.png");
		private final Vector2f vel;
		private final float brightness;
		private final float duration;
		private float elapsed = 0f;

		HitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
			super(loc.x, loc.y);
			// The velocity is copied, so later changes to the caller's vector do not steer the
			// particle.
			this.vel = new Vector2f(vel);
			this.brightness = brightness;
			this.duration = duration;
			sprite.setSize(size, size);
			sprite.setColor(color);
			sprite.setAdditiveBlend();
		}

		public void advance(float amount) {
			elapsed += amount;
			x += vel.x * amount;
			y += vel.y * amount;
			// The particle is marked done once elapsed reaches its duration.
			if (elapsed >= duration) setDone();
		}

		public void render(float offsetX, float offsetY) {
			// Alpha falls linearly from brightness to 0: brightness 1 and duration 2 give 0.75
			// after 0.5. The max keeps alpha from going negative past the end.
			sprite.setAlphaMult(brightness * Math.max(0f, 1f - elapsed / duration));
			sprite.renderAtCenter(x + offsetX, y + offsetY);
		}
	}

	private final String name;
	private final List<BaseCampaignEntity> entities = new ArrayList<BaseCampaignEntity>();
	private final DynamicParticleGroup hitParticles = new DynamicParticleGroup();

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
			// isInstance and cast keep the list typed without unchecked casts, and subclasses of
			// the type match too.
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
		// Taking the entity out of its old location first means it is listed in at most one
		// location; moving it from A to B takes it out of A's list.
		if (entity.getContainingLocation() != null) entity.getContainingLocation().removeEntity(entity);
		entities.add(entity);
		entity.setContainingLocation(this);
	}

	public void removeEntity(BaseCampaignEntity entity) {
		entities.remove(entity);
		// The containing location is cleared only if it still points here, so a removal by a
		// location the entity has already left does not undo its new one.
		if (entity.getContainingLocation() == this) entity.setContainingLocation(null);
	}

	public List<BaseCampaignEntity> getAllEntities() {
		// The live list; changing it directly bypasses the bookkeeping in addEntity.
		return entities;
	}

	public List<CampaignFleetAPI> getFleets() {
		List<CampaignFleetAPI> fleets = new ArrayList<CampaignFleetAPI>();
		for (BaseCampaignEntity entity : entities) {
			// Only CampaignFleet instances count as fleets.
			if (entity instanceof CampaignFleet) fleets.add((CampaignFleet) entity);
		}
		return fleets;
	}

	/** Called when an entity's layers change; layers are read at each render. */
	public void renderingLayersUpdated(BaseCampaignEntity entity) {
	}

	/** Adds a glow of the size (across) at the location, drawn over the entities. */
	public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
		hitParticles.add(new HitParticle(loc, vel, size, brightness, duration, color));
	}

	public List<BaseParticle> getHitParticles() {
		return hitParticles.getParticles();
	}

	public void advance(float amount) {
		// Iterates over a copy, so entities can be added or removed during their own advance
		// without breaking the loop.
		for (BaseCampaignEntity entity : new ArrayList<BaseCampaignEntity>(entities)) {
			entity.advance(amount);
		}
		hitParticles.advance(amount);
	}

	public void render(CombatViewport viewport) {
		// Layers are the outer loop, so every entity's lower layer is drawn before any entity's
		// next layer.
		for (CampaignEngineLayers layer : CampaignEngineLayers.values()) {
			for (BaseCampaignEntity entity : entities) {
				if (entity.getActiveLayers().contains(layer)) entity.render(layer, viewport);
			}
		}
		// Drawn after all layers, so hit glows appear over every entity.
		hitParticles.render(0f, 0f);
	}
}
