/*
 * Builds a combat ship from a fleet member's variant: the constructor derives stats, flux, shield,
 * armor, engines, renderers, CR malfunction chances, weapons, weapon groups and the hull's systems
 * from the specs. Each advance lets the ship AI act, aims the manually fired group at the mouse,
 * and drains the queued commands once into actions. It then clears the queue, the one-frame blocks
 * and the hold-fire flag, and advances the systems, motion, shield, flux, weapons and malfunctions
 * in that order. applyDamageInner sends a hit either to the shield as flux or to armor, hull and
 * nearby components, and reports the amounts in an ApplyDamageResultImpl. render draws the marker,
 * engine glow, sprite, jitter copies, weapons and shield.
 */
package com.fs.starfarer.combat.entities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.starfarer.Colors;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.ShipAI;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.combat.entities.ship.ComponentDamage;
import com.fs.starfarer.combat.entities.ship.ComponentHealthTracker;
import com.fs.starfarer.combat.entities.ship.FluxTracker;
import com.fs.starfarer.combat.entities.ship.MutableShipStats;
import com.fs.starfarer.combat.entities.ship.ShipDamage;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.combat.entities.ship.modules.ShipModule;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.combat.entity.CombatEntity;
import com.fs.starfarer.combat.systems.BaseShipSystem;
import com.fs.starfarer.combat.systems.PhaseCloakSystem;
import com.fs.starfarer.combat.systems.Shield;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.loading.SpecCache;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.HullStyle;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.ShipHullSpec;
import com.fs.starfarer.loading.specs.ShipSystemSpec;
import com.fs.starfarer.loading.specs.SlotSpec;
import com.fs.starfarer.renderers.RadialShieldRenderer;
import com.fs.starfarer.renderers.RelationIndicator;
import com.fs.starfarer.renderers.ShipRingRenderer;

/**
 * A ship in combat, deployed from a fleet member: it moves by the commands it is given each
 * frame, holds flux, a shield, armor and hull, and draws itself with its shield and marker.
 */
public class Ship implements ShipAPI, DamageTarget, CombatEntity {

	/** Below this CR, firing weapons and used engines may malfunction. */
	public static final float MALFUNCTION_CR = 0.4f;
	/** Below this CR, the ship also suffers ShipMalfunction: parts fail and it takes damage. */
	public static final float CRITICAL_CR = 0.2f;
	/** Seconds without a command from the player before the AI takes the player's ship back. */
	public static final float PLAYER_HANDOFF_TIME = 3f;

	/**
	 * Commands are queued with giveCommand and consumed in advance. FIRE and USE_SELECTED_GROUP
	 * read an Integer param as a group index. Commands that no branch of advance handles, such as
	 * the movement ones, are only recorded in the active set, where isCommandActive reports them.
	 */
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
	/**
	 * Filled between frames and emptied by each advance.
	 */
	private final List<CommandRequest> commands = new ArrayList<CommandRequest>();
	/**
	 * Rebuilt by every advance from the commands it carried out this frame.
	 */
	private final EnumSet<ShipCommand> active = EnumSet.noneOf(ShipCommand.class);
	/**
	 * Cleared at the end of every advance, so a block set by the systems, which run after the
	 * clear, covers the next frame's drain.
	 */
	private final EnumSet<ShipCommand> blocked = EnumSet.noneOf(ShipCommand.class);
	private Vector2f mouseTarget = null;
	private final List<WeaponEntity> weapons = new ArrayList<WeaponEntity>();
	private final List<WeaponGroup> weaponGroups = new ArrayList<WeaponGroup>();
	/**
	 * An index into weaponGroups. USE_SELECTED_GROUP changes it only to an index that is in range.
	 */
	private int selectedGroup = 0;
	private final AttackAIModule attackAI;
	private final ShipMalfunction malfunction;
	private Ship shipTarget = null;
	/**
	 * Fixed at construction, while owner may later change through setOwner.
	 */
	private final int originalOwner;
	private final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
	private ShipAI shipAI = null;
	/**
	 * Seconds since the player's ship last had a command queued. It is counted only while a ship
	 * AI is set.
	 */
	private float sincePlayerCommand = 0f;
	/**
	 * It starts high so a fresh ship counts as long undamaged, and applyDamageInner resets it to
	 * 0.
	 */
	private float sinceLastDamageTaken = 1000f;
	private boolean retreating = false;
	private boolean directRetreat = false;
	private final BaseShipSystem system;
	private final BaseShipSystem phaseCloak;
	/**
	 * Cleared after the command drain of every advance.
	 */
	private boolean holdFireOneFrame = false;
	private float extraAlphaMult = 1f;
	/**
	 * Set by setJitter and read by render. A null color or a zero level draws no copies.
	 */
	private Color jitterColor = null;
	private float jitterLevel = 0f;
	private int jitterCopies = 0;
	private float jitterMinRange = 0f;
	private float jitterRange = 0f;

	private final RelationIndicator relationIndicator;
	private final RadialShieldRenderer radialRenderer;
	private final ShipRingRenderer ringRenderer;

	public Ship(FleetMember fleetMember, int owner) {
		this.fleetMember = fleetMember;
		this.spec = fleetMember.getVariant();
		this.owner = owner;
		this.originalOwner = owner;
		this.sprite = new Sprite(spec.getHullSpec().getSpriteName());
		this.stats = new MutableShipStats(spec.getHullSpec(), this);
		// Hull starts full, at the hull spec's hitpoints.
		this.hitpoints = spec.getHullSpec().getHitpoints();
		this.fluxTracker = new FluxTracker(this);
		// A hull without a shield spec gets no shield, and then no ring renderer either. render
		// checks the shield before it touches the ring renderer.
		this.shield = spec.getHullSpec().getShieldSpec() == null ? null : new Shield(this, spec.getHullSpec().getShieldSpec());
		this.armorGrid = new ArmorGrid(this, spec.getHullSpec().getArmorRating(), sprite.getWidth(), sprite.getHeight());
		this.engineController = new ShipEngineController(this);
		this.relationIndicator = new RelationIndicator(Math.max(sprite.getWidth(), sprite.getHeight()) * 0.6f, 3f);
		this.radialRenderer = new RadialShieldRenderer(this);
		this.ringRenderer = shield == null ? null : new ShipRingRenderer(this);
		if (ringRenderer != null) ringRenderer.rebuildSegments();
		// This must follow the creation of stats, whose malfunction chances it modifies.
		applyCombatReadiness(fleetMember.getCR());
		createWeapons();
		this.attackAI = new AttackAIModule(this);
		// Decided once, from the CR at construction; a later setCurrentCR neither creates nor
		// removes it.
		this.malfunction = fleetMember.getCR() < CRITICAL_CR ? new ShipMalfunction(this) : null;
		this.system = createSystem(spec.getHullSpec().getSystemId());
		this.phaseCloak = createSystem(spec.getHullSpec().getPhaseCloakId());
	}

	/** The system of the spec: a PhaseCloakSystem for a phase cloak; null for no id. */
	private BaseShipSystem createSystem(String id) {
		if (id == null) return null;
		ShipSystemSpec systemSpec = SpecStore.getSpec(ShipSystemSpec.class, id);
		if (systemSpec.getType() == ShipSystemSpec.SystemType.PHASE_CLOAK) return new PhaseCloakSystem(this, systemSpec);
		// Any other system type gets a system whose advanceImpl and useSystem do nothing.
		return new BaseShipSystem(this, systemSpec) {
			public void advanceImpl(float amount) {
			}

			public void useSystem() {
			}
		};
	}

	/**
	 * Low CR makes firing weapons and used engines malfunction: from no chance at MALFUNCTION_CR
	 * to a chance of 0.2 per interval at zero CR, a quarter of them critical below CRITICAL_CR.
	 */
	private void applyCombatReadiness(float cr) {
		if (cr >= MALFUNCTION_CR) return;
		// The chance grows linearly as CR drops: CR 0.3 gives (0.1/0.4)·0.2 = 0.05, and CR 0 gives
		// 0.2.
		float chance = (MALFUNCTION_CR - cr) / MALFUNCTION_CR * 0.2f;
		stats.getWeaponMalfunctionChance().modifyFlat("cr", chance);
		stats.getEngineMalfunctionChance().modifyFlat("cr", chance);
		// The critical share is a flat 0.25 at any CR below CRITICAL_CR.
		if (cr < CRITICAL_CR) stats.getCriticalMalfunctionChance().modifyFlat("cr", 0.25f);
	}

	/**
	 * A weapon for each fitted slot whose weapon fires projectiles or missiles, or a beam, in the
	 * variant's groups; weapons in no group make one more group.
	 */
	private void createWeapons() {
		// Each entry maps a slot id to a weapon id.
		for (java.util.Map.Entry<String, String> fit : spec.getFittedWeapons().entrySet()) {
			SlotSpec slot = spec.getHullSpec().getWeaponSlot(fit.getKey());
			BaseWeaponSpec weaponSpec = SpecCache.getWeaponSpec(fit.getValue());
			// A fit whose slot the hull does not have is skipped.
			if (slot == null) continue;
			if (weaponSpec instanceof BeamWeaponSpec) {
				weapons.add(new WeaponEntity(this, slot, (BeamWeaponSpec) weaponSpec));
				continue;
			}
			// Weapon specs that are neither beams nor projectile weapons make no weapon.
			if (!(weaponSpec instanceof ProjectileWeaponSpec)) continue;
			Object proj = ((ProjectileWeaponSpec) weaponSpec).getProjectileSpec();
			if (!(proj instanceof ProjectileSpec) && !(proj instanceof MissileProjectileSpec)) continue;
			weapons.add(new WeaponEntity(this, slot, (ProjectileWeaponSpec) weaponSpec));
		}
		// Every weapon starts out ungrouped and is removed once a variant group claims it. A
		// weapon listed in two groups joins both.
		List<WeaponEntity> ungrouped = new ArrayList<WeaponEntity>(weapons);
		for (List<String> slotIds : spec.getWeaponGroups()) {
			WeaponGroup group = new WeaponGroup();
			for (WeaponEntity weapon : weapons) {
				if (slotIds.contains(weapon.getSlot().getId())) {
					group.addWeapon(weapon);
					ungrouped.remove(weapon);
				}
			}
			// Groups with no weapons are dropped, so an index can differ from the variant's
			// position: groups [[], [A]] put A in group 0.
			if (!group.getWeapons().isEmpty()) weaponGroups.add(group);
		}
		// Weapons in no group make one last group, so every weapon can be fired.
		if (!ungrouped.isEmpty()) {
			WeaponGroup group = new WeaponGroup();
			for (WeaponEntity weapon : ungrouped) group.addWeapon(weapon);
			weaponGroups.add(group);
		}
	}

	public void giveCommand(CommandRequest request) {
		// Takes effect at the next advance.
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
		// the AI flies the ship; the player's ship only once the player has left it alone a while
		sinceLastDamageTaken += amount;
		if (shipAI != null) {
			boolean player = isPlayerShip();
			// Any queued command resets the player's timer. The AI takes the player's ship back
			// once more than PLAYER_HANDOFF_TIME passes with none.
			if (player && !commands.isEmpty()) sincePlayerCommand = 0f;
			else sincePlayerCommand += amount;
			// A ship other than the player's is flown by its AI every frame.
			if (!player || sincePlayerCommand > PLAYER_HANDOFF_TIME) shipAI.advance(amount);
		}
		// the player fires the selected group by hand while aiming with the mouse, unless the AI flies the ship
		boolean manual = isPlayerShip() && mouseTarget != null && !(shipAI != null && sincePlayerCommand > PLAYER_HANDOFF_TIME);
		// The selected group's index goes to the attack AI only under manual control, and -1
		// otherwise.
		attackAI.advance(amount, manual ? selectedGroup : -1);
		// The bounds check covers a ship with no weapon groups.
		if (manual && selectedGroup < weaponGroups.size()) {
			for (WeaponEntity weapon : weaponGroups.get(selectedGroup).getWeapons()) {
				weapon.setAimTarget(mouseTarget);
			}
		}
		active.clear();
		// The flux state is read once, so a VENT_FLUX earlier in the same drain does not change it
		// for later commands.
		boolean fluxBusy = fluxTracker.isOverloadedOrVenting();
		for (Iterator<CommandRequest> i = commands.iterator(); i.hasNext();) {
			CommandRequest request = i.next();
			// A blocked command that is not forced is dropped and is not marked active.
			if (blocked.contains(request.command) && !request.forced) continue;
			// On a ship with a phase cloak, TOGGLE_SHIELD fires the cloak instead; the shield
			// branch below runs only when there is no cloak.
			if (request.command == ShipCommand.TOGGLE_SHIELD && phaseCloak != null) {
				// The active check makes duplicates in one frame count once: of two TOGGLE_SHIELD
				// requests, only the first fires.
				if (!active.contains(ShipCommand.TOGGLE_SHIELD)) phaseCloak.fire(mouseTarget);
			} else if (request.command == ShipCommand.USE_SYSTEM) {
				if (system != null && !active.contains(ShipCommand.USE_SYSTEM)) system.fire(mouseTarget);
			} else if (request.command == ShipCommand.TOGGLE_SHIELD) {
				if (shield != null && !active.contains(ShipCommand.TOGGLE_SHIELD)) {
					// Lowering the shield is always allowed, but raising it is refused while the
					// ship is overloaded or venting.
					if (shield.isOn()) shield.toggleOff();
					else if (!fluxBusy) shield.toggleOn();
				}
			} else if (request.command == ShipCommand.VENT_FLUX) {
				fluxTracker.ventFlux();
			} else if (request.command == ShipCommand.FIRE && (fluxBusy || holdFireOneFrame)) {
				// A skipped FIRE leaves the loop before active.add, so it is not reported as
				// active.
				continue;
			} else if (request.command == ShipCommand.FIRE) {
				// An Integer param picks the group; otherwise the selected group fires. An index
				// out of range fires nothing but is still marked active.
				int index = request.param instanceof Integer ? (Integer) request.param : selectedGroup;
				if (index >= 0 && index < weaponGroups.size()) {
					for (WeaponEntity weapon : weaponGroups.get(index).getWeapons()) weapon.setTrigger();
				}
			} else if (request.command == ShipCommand.USE_SELECTED_GROUP && request.param instanceof Integer) {
				int index = (Integer) request.param;
				if (index >= 0 && index < weaponGroups.size()) selectedGroup = index;
			}
			active.add(request.command);
		}
		// Each queued command, block and hold-fire order applies to one drain only.
		commands.clear();
		blocked.clear();
		holdFireOneFrame = false;
		// the systems run after the commands: what they block holds for the next frame's
		if (system != null) system.advance(amount);
		if (phaseCloak != null) phaseCloak.advance(amount);

		// Location and facing integrate whatever velocity and angular velocity stand after the
		// engine controller's step.
		engineController.advance(amount);
		location.x += velocity.x * amount;
		location.y += velocity.y * amount;
		// Facing is kept in [0, 360).
		facing = normalize(facing + angularVelocity * amount);
		if (shield != null) {
			// The shield faces the mouse target through atan2 in degrees, so a target straight
			// above the ship gives 90; with no target it faces the ship's heading.
			float aim = mouseTarget == null ? facing
					: (float) Math.toDegrees(Math.atan2(mouseTarget.y - location.y, mouseTarget.x - location.x));
			shield.setFacing(normalize(aim));
			shield.advance(amount);
		}
		fluxTracker.advance(amount);
		for (WeaponEntity weapon : weapons) {
			weapon.advance(amount);
		}
		if (malfunction != null) malfunction.advance(amount);
		relationIndicator.update(amount, owner, false);
		radialRenderer.advance(amount);
		if (ringRenderer != null) ringRenderer.advance(amount);
	}

	/** Every frame, paused or not: the systems' sound filters (and their scripts, where their specs run them while paused). */
	public void advanceEvenIfPaused() {
		if (system != null) system.advanceEvenIfPaused();
		if (phaseCloak != null) phaseCloak.advanceEvenIfPaused();
	}

	private static float normalize(float degrees) {
		// Java's % keeps the sign, so -30 stays -30 and then becomes 330, and 725 becomes 5.
		degrees %= 360f;
		return degrees < 0 ? degrees + 360f : degrees;
	}

	/**
	 * Damage from a point: the shield takes it as flux when the point is in its arc; otherwise
	 * armor reduces it and the rest comes off the hull. Energy damage: full on every layer.
	 */
	public void applyDamage(Vector2f point, float damage) {
		// The result is discarded, and there is no source.
		applyDamage(point, new CombatDamage.Info(damage, false, DamageType.ENERGY), null);
	}

	public ApplyDamageResultImpl applyDamage(Vector2f point, CombatDamage.Info damage, Object source) {
		// A dps hit is scaled by its dps duration, and any other hit by 1.
		return applyDamageInner(point, damage, false, damage.isDps(), damage.isDps() ? damage.getDpsDuration() : 1f, source);
	}

	/**
	 * Damage by type at a point. Unless ignoreShield, a point in the shield's arc puts the damage,
	 * times the type's shield multiplier, on the shield as hard flux. Otherwise the armor around
	 * the point takes it times the type's armor multiplier, what the armor does not stop reaches
	 * the hull at the hull multiplier, and the weapons and engines near the point take the hit's
	 * damage. A dps hit deals its damage times amount (the seconds it lasted).
	 */
	public ApplyDamageResultImpl applyDamageInner(Vector2f point, CombatDamage.Info damage, boolean ignoreShield,
			boolean dps, float amount, Object source) {
		// Dps 100 over a duration of 0.1 gives 10 damage.
		float dmg = damage.getDamage() * (dps ? amount : 1f);
		// Every hit resets the timer, even one the shield takes fully.
		sinceLastDamageTaken = 0f;
		DamageType type = damage.getType();
		ApplyDamageResultImpl result = new ApplyDamageResultImpl();
		result.setType(type);
		result.setDps(dps);
		if (!ignoreShield && shield != null && shield.isWithinArc(point)) {
			float toShield = dmg * ShipDamage.computeDamageMultiplier(type, ShipDamage.Layer.SHIELD);
			result.setDamageToShields(toShield);
			// The flux capacity left before this hit.
			float room = fluxTracker.getMaxFlux() - fluxTracker.getCurrFlux();
			float flux = toShield * shield.getSpec().getFluxPerDamageAbsorbed() * stats.getShieldDamageTakenMult().getModifiedValue();
			// Reports the part of the shield damage past capacity: toShield 100 at 1 flux per
			// damage and a multiplier of 1 makes 100 flux, so a room of 40 reports 60.
			if (flux > room) result.setOverMaxDamageToShields(toShield * (flux - room) / flux);
			// The shield gets the whole toShield, and armor, hull and components take nothing from
			// a shielded hit.
			shield.absorb(toShield);
			return result;
		}
		float armorMult = ShipDamage.computeDamageMultiplier(type, ShipDamage.Layer.ARMOR);
		float hullMult = ShipDamage.computeDamageMultiplier(type, ShipDamage.Layer.HULL);
		// The struck cell's value before and after the hit gives the damage to that primary cell.
		int [] cell = armorGrid.getCellAt(point);
		float primaryBefore = armorGrid.getGrid()[cell[0]][cell[1]];
		// The totals before and after measure the armor lost anywhere in the grid.
		float armorBefore = getArmorTotal();
		float excess = armorGrid.applyDamage(point, dmg * armorMult);
		// The excess is in armor-scaled units, so dividing by armorMult and then multiplying by
		// hullMult converts it: an excess of 30 at armorMult 0.5 and hullMult 1 is 60 hull damage.
		// The cap keeps hitpoints from going below 0.
		float hullDamage = Math.min(hitpoints, excess / armorMult * hullMult);
		hitpoints -= hullDamage;
		result.setDamageToPrimaryArmorCell(primaryBefore - armorGrid.getGrid()[cell[0]][cell[1]]);
		result.setTotalDamageToArmor(armorBefore - getArmorTotal());
		result.setDamageToHull(hullDamage);
		result.setEmpDamage(damage.getEmpDamage() * (dps ? amount : 1f));
		// Components get the unscaled damage, whatever its type's multipliers.
		result.setAffectedComponents(ComponentDamage.applyDamage(this, point, dmg, source));
		return result;
	}

	private float getArmorTotal() {
		float total = 0f;
		for (float [] column : armorGrid.getGrid()) {
			for (float cell : column) total += cell;
		}
		return total;
	}

	/** A critical malfunction of a weapon or engine: disabled, for good when permanent. */
	public void applyCriticalMalfunction(Object component, boolean permanent) {
		((ComponentHealthTracker.DamageableComponent) component).disable(permanent);
	}

	/** Shows that a weapon was disabled, over the weapon. */
	public void notifyWeaponDisabled(WeaponEntity weapon) {
		// With no engine there is nowhere to show the text, and nothing is shown.
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return;
		Vector2f loc = weapon.getLocation();
		engine.getFloatingTextManager().addText(loc.x, loc.y + 20, weapon.getSpec().getWeaponName() + " disabled", 14,
				Colors.WARNING, this, null);
	}

	public void render(CombatViewport viewport) {
		relationIndicator.render(location.x, location.y, viewport.getAlphaMult());
		engineController.getEngineGlow().render(viewport.getAlphaMult());
		// The sprite's angle is the facing less 90, so the starting facing of 90 draws it
		// unrotated.
		sprite.setAngle(facing - 90f);
		sprite.setAlphaMult(extraAlphaMult);
		sprite.renderAtCenter(location.x, location.y);
		if (jitterColor != null && jitterLevel > 0) {
			// copies in the system's color, shaken about the ship
			sprite.setColor(jitterColor);
			sprite.setAlphaMult(jitterLevel * extraAlphaMult);
			for (int i = 0; i < jitterCopies; i++) {
				// Each copy sits at a random radius between the two ranges and at a random angle,
				// so the copies move every frame.
				float r = jitterMinRange + (float) Math.random() * (jitterRange - jitterMinRange);
				double a = Math.random() * Math.PI * 2;
				sprite.renderAtCenter(location.x + r * (float) Math.cos(a), location.y + r * (float) Math.sin(a));
			}
			// The shared sprite's color and alpha are reset so the next draw is not tinted.
			sprite.setColor(Color.white);
		}
		sprite.setAlphaMult(1f);
		for (WeaponEntity weapon : weapons) {
			weapon.render(viewport.getAlphaMult());
		}
		if (shield != null && shield.getActiveArc() > 0) {
			// The level is the fraction of the arc that is raised: 180 of 360 degrees gives 0.5.
			float level = shield.getActiveArc() / shield.getArc();
			radialRenderer.renderRadialSector(this, location.x, location.y, 10f, 40f,
					shield.getSpec().getInnerColor(), level);
			// The ring is drawn around the ship's center; the push and pop keep the translation
			// from carrying into later draws.
			org.lwjgl.opengl.GL11.glPushMatrix();
			org.lwjgl.opengl.GL11.glTranslatef(location.x, location.y, 0);
			ringRenderer.render(level);
			org.lwjgl.opengl.GL11.glPopMatrix();
		}
	}

	public MutableShipStats getStats() {
		return stats;
	}

	public List<WeaponEntity> getWeapons() {
		return weapons;
	}

	public List<WeaponGroup> getWeaponGroups() {
		return weaponGroups;
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	public AttackAIModule getAttackAI() {
		return attackAI;
	}

	/** The ongoing malfunctions of a ship at critical CR, or null. */
	public ShipMalfunction getMalfunction() {
		return malfunction;
	}

	/** The AI that flies the ship, or null. */
	public ShipAI getShipAI() {
		return shipAI;
	}

	public void setShipAI(ShipAI shipAI) {
		this.shipAI = shipAI;
	}

	/** The ship's AI flags: one object, read and set by all the parts of its AI. */
	public ShipwideAIFlags getAIFlags() {
		return aiFlags;
	}

	public ShipHullSpec getHullSpec() {
		return spec.getHullSpec();
	}

	/** The side that deployed the ship. */
	public int getOriginalOwner() {
		return originalOwner;
	}

	public boolean isAlly() {
		return fleetMember.isAlly();
	}

	public boolean isCarrier() {
		return fleetMember.isCarrier();
	}

	/** A civilian ship; with checkHints too, as its hull says. */
	public boolean isNonCombat(boolean checkHints) {
		return fleetMember.isCivilian();
	}

	/** The wing of a fighter; no ship of the simulation has one. */
	public FighterWing getWing() {
		return null;
	}

	/** Whether a carrier has called its fighters back; the simulation's ships carry none. */
	public boolean isPullBackFighters() {
		return false;
	}

	public boolean isShuttlePod() {
		return false;
	}

	/** A wreck that stays on the field; the destroyed ships here leave it. */
	public boolean isHulk() {
		return !isAlive();
	}

	public boolean isRetreating() {
		return retreating;
	}

	public boolean isDirectRetreat() {
		return directRetreat;
	}

	public void setRetreating(boolean retreating, boolean directRetreat) {
		this.retreating = retreating;
		this.directRetreat = directRetreat;
	}

	public float getMaxSpeed() {
		return stats.getMaxSpeed().getModifiedValue();
	}

	public boolean isTravelDriveOn() {
		return false;
	}

	public boolean isEngineBoostActive() {
		return false;
	}

	public boolean isEMPed() {
		return false;
	}

	/** The phase cloak, the hull's right-click system (F or the right mouse button); null for none. */
	public BaseShipSystem getPhaseCloak() {
		return phaseCloak;
	}

	public boolean isPhaseShip() {
		return phaseCloak instanceof PhaseCloakSystem;
	}

	public boolean isShieldOn() {
		return shield != null && shield.isOn();
	}

	/** Weapons fire nothing for the rest of this frame. */
	public void setHoldFireOneFrame(boolean hold) {
		holdFireOneFrame = hold;
	}

	/** Defenses (shield, phase cloak) are down while it is overloaded or venting. */
	public boolean isDefenseDisabled() {
		return fluxTracker.isOverloadedOrVenting();
	}

	public ShipAI getAI() {
		return shipAI;
	}

	/** How exactly its AI leads its aim: 1 for fully. */
	public float getAimAccuracy() {
		return 1f;
	}

	public List<WeaponAPI> getAllWeapons() {
		// A new list, so changing it leaves the ship's own weapons untouched.
		return new ArrayList<WeaponAPI>(weapons);
	}

	/** The weapon group at the index; null past the last. */
	public WeaponGroup getWeaponGroup(int index) {
		// A negative index reaches ArrayList.get, which throws.
		return index < weaponGroups.size() ? weaponGroups.get(index) : null;
	}

	public HullVariantSpec getVariant() {
		return spec;
	}

	public float getCurrFlux() {
		return fluxTracker.getCurrFlux();
	}

	public float getMaxFlux() {
		return fluxTracker.getMaxFlux();
	}

	public float getHullLevel() {
		// The fraction of hull left, for example 600 of 1000 is 0.6.
		return hitpoints / getMaxHitpoints();
	}

	/** Top speed without the zero-flux boost: the same here, as no ship gets that boost. */
	public float getMaxSpeedWithoutBoost() {
		return getMaxSpeed();
	}

	public boolean isDrone() {
		return false;
	}

	public float getCurrentCR() {
		// This and getCRAtDeployment both read the fleet member's CR, which setCurrentCR changes.
		return fleetMember.getCR();
	}

	public void setCurrentCR(float cr) {
		fleetMember.setCR(cr);
	}

	public float getCRAtDeployment() {
		return fleetMember.getCR();
	}

	/** The ship is drawn at this alpha (a phased ship fades). */
	public void setExtraAlphaMult(float alphaMult) {
		extraAlphaMult = alphaMult;
	}

	/** Copies of the ship in color, level their alpha, within minRange to range of it; a null color for none. */
	public void setJitter(Object source, Color color, float level, int copies, float minRange, float range) {
		jitterColor = color;
		jitterLevel = level;
		jitterCopies = copies;
		jitterMinRange = minRange;
		jitterRange = range;
	}

	/** The same within range of the ship. */
	public void setJitter(Object source, Color color, float level, int copies, float range) {
		setJitter(source, color, level, copies, 0f, range);
	}

	public void setJitterUnder(Object source, Color color, float level, int copies, float range) {
		setJitter(source, color, level, copies, 0f, range);
	}

	/** The same, drawn under the ship: one set of copies here. */
	public void setJitterUnder(Object source, Color color, float level, int copies, float minRange, float range) {
		setJitter(source, color, level, copies, minRange, range);
	}

	/** How strongly the weapons of the types glow in color; the weapons here have no glow to draw. */
	public void setWeaponGlow(float level, Color color, java.util.EnumSet<WeaponAPI.WeaponType> types) {
	}

	/** Flux left before the ship overloads. */
	public float getFluxAvailable() {
		return fluxTracker.getMaxFlux() - fluxTracker.getCurrFlux();
	}

	public float getHardFluxLevel() {
		float max = fluxTracker.getMaxFlux();
		// A ship with no flux capacity reports 0 instead of dividing by zero.
		return max <= 0 ? 0f : fluxTracker.getHardFlux() / max;
	}

	/** The level flux can't dissipate below with the shield up: the hard flux. */
	public float getMinFluxLevel() {
		return getHardFluxLevel();
	}

	public float getSinceLastDamageTaken() {
		return sinceLastDamageTaken;
	}

	public ArmorGrid getArmorEvaluator() {
		return armorGrid;
	}

	/** The weapons that work. */
	public List<WeaponAPI> getUsableWeapons() {
		List<WeaponAPI> result = new ArrayList<WeaponAPI>();
		for (WeaponEntity weapon : weapons) {
			// Disabled weapons are left out.
			if (!weapon.isDisabled()) result.add(weapon);
		}
		return result;
	}

	/** The hull's system, used with USE_SYSTEM; null for none. */
	public BaseShipSystem getSystem() {
		return system;
	}

	/** The travel drive that brings a ship onto the field; none in the simulation. */
	public ShipSystemAPI getTravelDrive() {
		return null;
	}

	/** Whether something else (a retreat, a cutscene) holds the controls. */
	public boolean controlsLocked() {
		return false;
	}

	/** The slot of a station module; null for a ship on its own. */
	public SlotSpec getStationSlot() {
		return null;
	}

	/** The modules of a ship built of several; none here. */
	public List<ShipModule> getModules() {
		return java.util.Collections.emptyList();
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
		// Projectiles compare this value when deciding whether friendly fire applies, while
		// originalOwner stays as it was.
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
		// applyDamageInner caps hull damage at the hitpoints left, so a destroyed ship stops at
		// exactly 0.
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

	/** The ship this ship's pilot has picked as its target, or null: its missiles home on it. */
	public Ship getShipTarget() {
		return shipTarget;
	}

	public void setShipTarget(Ship shipTarget) {
		this.shipTarget = shipTarget;
	}

	/** Whether it is phased out of reach: its phase cloak is on or charging down. */
	public boolean isPhased() {
		// A ship whose phase cloak is some other system type is never phased.
		return phaseCloak instanceof PhaseCloakSystem && phaseCloak.isActive();
	}

	/** Whether it is a wreck: destroyed, with no hull left. */
	/** Whether it is a broken-off piece of a ship; ships here do not break up. */
	public boolean isPiece() {
		return false;
	}

	/** Whether the engine has taken it off the field. */
	public boolean wasRemoved() {
		CombatEngine engine = CombatEngine.getInstance();
		// Without an engine this reports false.
		return engine != null && !engine.getShips().contains(this);
	}

	public CollisionClass getCollisionClass() {
		// Fighters collide as fighters, and every other hull size collides as a ship.
		return isFighter() ? CollisionClass.FIGHTER : CollisionClass.SHIP;
	}

	public boolean isPlayerShip() {
		// Compares by identity with the engine's player ship, and is false with no engine.
		return CombatEngine.getInstance() != null && CombatEngine.getInstance().getPlayerShip() == this;
	}
}
