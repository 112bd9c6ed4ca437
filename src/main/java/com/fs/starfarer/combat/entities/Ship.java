package com.fs.starfarer.combat.entities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.combat.entities.ship.FluxTracker;
import com.fs.starfarer.combat.entities.ship.MutableShipStats;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.combat.systems.Shield;
import com.fs.starfarer.loading.specs.HullStyle;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.renderers.RadialShieldRenderer;
import com.fs.starfarer.renderers.RelationIndicator;
import com.fs.starfarer.renderers.ShipRingRenderer;

/**
 * A ship in combat, deployed from a fleet member: it moves by the commands it is given each
 * frame, holds flux, a shield, armor and hull, and draws itself with its shield and marker.
 */
public class Ship implements ShipAPI {

	public static enum ShipCommand {
		ACCELERATE,
		ACCELERATE_BACKWARDS,
		DECELERATE,
		TURN_LEFT,
		TURN_RIGHT,
		STRAFE_LEFT,
		STRAFE_RIGHT,
		TOGGLE_SHIELD,
		VENT_FLUX,
		USE_SYSTEM,
		USE_SELECTED_GROUP,
		FIRE
	}

	/** A command for this frame; a forced one goes through a block. */
	public static class CommandRequest {
		private final ShipCommand command;
		private final Object param;
		private final boolean forced;

		public CommandRequest(ShipCommand command, Object param, boolean forced) {
			this.command = command;
			this.param = param;
			this.forced = forced;
		}

		public ShipCommand getCommand() {
			return command;
		}

		public Object getParam() {
			return param;
		}
	}

	private final FleetMember fleetMember;
	private final HullVariantSpec spec;
	private final Sprite sprite;
	private final Vector2f location = new Vector2f();
	private final Vector2f velocity = new Vector2f();
	private float facing = 90f;
	private float angularVelocity = 0f;
	private int owner;
	private float hitpoints;
	private final MutableShipStats stats;
	private final FluxTracker fluxTracker;
	private final Shield shield;
	private final ArmorGrid armorGrid;
	private final ShipEngineController engineController;
	private final List<CommandRequest> commands = new ArrayList<CommandRequest>();
	private final EnumSet<ShipCommand> active = EnumSet.noneOf(ShipCommand.class);
	private final EnumSet<ShipCommand> blocked = EnumSet.noneOf(ShipCommand.class);
	private Vector2f mouseTarget = null;

	private final RelationIndicator relationIndicator;
	private final RadialShieldRenderer radialRenderer;
	private final ShipRingRenderer ringRenderer;

	public Ship(FleetMember fleetMember, int owner) {
		this.fleetMember = fleetMember;
		this.spec = fleetMember.getVariant();
		this.owner = owner;
		this.sprite = new Sprite(spec.getHullSpec().getSpriteName());
		this.stats = new MutableShipStats(spec.getHullSpec());
		this.hitpoints = spec.getHullSpec().getHitpoints();
		this.fluxTracker = new FluxTracker(this);
		this.shield = spec.getHullSpec().getShieldSpec() == null ? null : new Shield(this, spec.getHullSpec().getShieldSpec());
		this.armorGrid = new ArmorGrid(this, spec.getHullSpec().getArmorRating(), sprite.getWidth(), sprite.getHeight());
		this.engineController = new ShipEngineController(this);
		this.relationIndicator = new RelationIndicator(Math.max(sprite.getWidth(), sprite.getHeight()) * 0.6f, 3f);
		this.radialRenderer = new RadialShieldRenderer(this);
		this.ringRenderer = new ShipRingRenderer(this);
		this.ringRenderer.rebuildSegments();
	}

	public void giveCommand(CommandRequest request) {
		commands.add(request);
	}

	public void giveCommand(ShipCommand command) {
		giveCommand(new CommandRequest(command, null, false));
	}

	/** The command is ignored for the rest of this frame, unless forced. */
	public void blockCommandForOneFrame(ShipCommand command) {
		blocked.add(command);
	}

	/** Whether the command is being carried out this frame. */
	public boolean isCommandActive(ShipCommand command) {
		return active.contains(command);
	}

	/** Where the ship aims its shield; null for straight ahead. */
	public void setMouseTarget(Vector2f target) {
		mouseTarget = target;
	}

	public void advance(float amount) {
		active.clear();
		boolean fluxBusy = fluxTracker.isOverloadedOrVenting();
		for (Iterator<CommandRequest> i = commands.iterator(); i.hasNext();) {
			CommandRequest request = i.next();
			if (blocked.contains(request.command) && !request.forced) continue;
			if (request.command == ShipCommand.TOGGLE_SHIELD) {
				if (shield != null && !active.contains(ShipCommand.TOGGLE_SHIELD)) {
					if (shield.isOn()) shield.toggleOff();
					else if (!fluxBusy) shield.toggleOn();
				}
			} else if (request.command == ShipCommand.VENT_FLUX) {
				fluxTracker.ventFlux();
			} else if (request.command == ShipCommand.FIRE && fluxBusy) {
				continue;
			}
			active.add(request.command);
		}
		commands.clear();
		blocked.clear();

		engineController.advance(amount);
		location.x += velocity.x * amount;
		location.y += velocity.y * amount;
		facing = normalize(facing + angularVelocity * amount);
		if (shield != null) {
			float aim = mouseTarget == null ? facing
					: (float) Math.toDegrees(Math.atan2(mouseTarget.y - location.y, mouseTarget.x - location.x));
			shield.setFacing(normalize(aim));
			shield.advance(amount);
		}
		fluxTracker.advance(amount);
		relationIndicator.update(amount, owner, false);
		radialRenderer.advance(amount);
		ringRenderer.advance(amount);
	}

	private static float normalize(float degrees) {
		degrees %= 360f;
		return degrees < 0 ? degrees + 360f : degrees;
	}

	/**
	 * Damage from a point: the shield takes it as flux when the point is in its arc; otherwise
	 * armor reduces it and the rest comes off the hull.
	 */
	public void applyDamage(Vector2f point, float damage) {
		if (shield != null && shield.isWithinArc(point)) {
			shield.absorb(damage);
			return;
		}
		hitpoints -= armorGrid.applyDamage(point, damage);
		if (hitpoints < 0) hitpoints = 0;
	}

	public void render(CombatViewport viewport) {
		relationIndicator.render(location.x, location.y, viewport.getAlphaMult());
		sprite.setAngle(facing - 90f);
		sprite.renderAtCenter(location.x, location.y);
		if (shield != null && shield.getActiveArc() > 0) {
			float level = shield.getActiveArc() / shield.getArc();
			radialRenderer.renderRadialSector(this, location.x, location.y, 10f, 40f,
					shield.getSpec().getInnerColor(), level);
			org.lwjgl.opengl.GL11.glPushMatrix();
			org.lwjgl.opengl.GL11.glTranslatef(location.x, location.y, 0);
			ringRenderer.render(level);
			org.lwjgl.opengl.GL11.glPopMatrix();
		}
	}

	public FleetMember getFleetMember() {
		return fleetMember;
	}

	public HullVariantSpec getSpec() {
		return spec;
	}

	public HullStyle getHullStyle() {
		return spec.getHullSpec().getHullStyle();
	}

	public Sprite getSprite() {
		return sprite;
	}

	public MutableShipStats getMutableStats() {
		return stats;
	}

	public FluxTracker getFluxTracker() {
		return fluxTracker;
	}

	public Shield getShield() {
		return shield;
	}

	public ArmorGrid getArmorGrid() {
		return armorGrid;
	}

	public ShipEngineController getEngineController() {
		return engineController;
	}

	public RelationIndicator getRelationIndicator() {
		return relationIndicator;
	}

	public Vector2f getLocation() {
		return location;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	public float getFacing() {
		return facing;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public float getAngularVelocity() {
		return angularVelocity;
	}

	public void setAngularVelocity(float angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public float getCollisionRadius() {
		return spec.getHullSpec().getCollisionRadius();
	}

	public HullSize getHullSize() {
		return spec.getHullSpec().getHullSize();
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public float getHitpoints() {
		return hitpoints;
	}

	public float getMaxHitpoints() {
		return spec.getHullSpec().getHitpoints();
	}

	public float getFluxLevel() {
		return fluxTracker.getFluxLevel();
	}

	public boolean isAlive() {
		return hitpoints > 0;
	}

	public boolean isFighter() {
		return getHullSize() == HullSize.FIGHTER;
	}

	public boolean isFrigate() {
		return getHullSize() == HullSize.FRIGATE;
	}

	public boolean isCruiser() {
		return getHullSize() == HullSize.CRUISER;
	}

	public boolean isCapital() {
		return getHullSize() == HullSize.CAPITAL_SHIP;
	}

	public boolean isStationModule() {
		return false;
	}

	public boolean isPlayerShip() {
		return CombatEngine.getInstance() != null && CombatEngine.getInstance().getPlayerShip() == this;
	}
}
