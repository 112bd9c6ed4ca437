/*
 * Drives one mounted weapon frame by frame through advance. For a projectile weapon, advance turns
 * the pivot, reloads ammo, settles recoil and damage, feeds the trigger and burst state into the
 * ChargeController, and fires shots while that controller reports ACTIVE. Beam weapons branch to
 * advanceBeam instead. Exactly one of spec and beamSpec is non-null, and that choice decides which
 * parts exist: recoil and frames only for projectile weapons, beamWeaponSprite only for beams. The
 * trigger is a one-frame latch: setTrigger must precede advance on every frame fire is wanted,
 * because advance clears it. The controller calls onStateChange back to drive the animation.
 */
package com.fs.starfarer.combat.entities.ship.weapons;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.graphics.Sprite;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Projectile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ComponentHealthTracker;
import com.fs.starfarer.combat.entities.ship.ShipWeaponUtils;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;
import com.fs.starfarer.combat.entities.ship.trackers.ChargeController;
import com.fs.starfarer.combat.entities.ship.trackers.ChargeState;
import com.fs.starfarer.combat.entities.ship.trackers.LoopingAnimation;
import com.fs.starfarer.combat.entities.ship.trackers.MultiBarrelRecoilTracker;
import com.fs.starfarer.combat.entities.ship.trackers.PivotTracker;
import com.fs.starfarer.combat.entities.ship.trackers.WeaponTracker;
import com.fs.starfarer.loading.specs.BaseProjectileSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.SlotSpec;
import com.fs.starfarer.loading.specs.WeaponSlotSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.prototype.Utils;

/**
 * A weapon fitted to a ship's slot. It turns within the slot's arc toward its aim point, charges up
 * when told to fire, fires its burst of projectiles barrel by barrel (all at once when linked) and
 * kicks those barrels back, spends and reloads ammo, charges down before it may fire again, and can
 * be damaged, disabled and repaired. A missile weapon launches missiles instead of projectiles. A
 * beam weapon, while it charges up, fires and charges down, keeps a BeamWeaponRay that reaches the
 * first enemy ship or missile on its line within range and deals its damage per second there.
 */
public class WeaponEntity implements WeaponAPI, PivotTracker.PivotSource, ComponentHealthTracker.DamageableComponent,
		ChargeController.StateListener {

	private final Ship ship;
	private final SlotSpec slot;
	private final ProjectileWeaponSpec spec;
	private final BeamWeaponSpec beamSpec;
	private final WeaponTracker weaponTracker;
	private final Sprite beamWeaponSprite;
	/**
	 * Created on the first non-idle frame and expired and dropped on the first idle frame.
	 */
	private BeamWeaponRay beam = null;
	/**
	 * Seconds a burst beam has spent ACTIVE in its current firing; reset only when a new firing
	 * starts from IDLE.
	 */
	private float beamActiveTime = 0f;
	/**
	 * Decreases every frame, going negative while idle. It is set to the burst cooldown when a
	 * burst beam returns to IDLE, and a new burst may start only once it is at most 0.
	 */
	private float beamCooldown = 0f;
	private final PivotTracker pivot;
	private final ChargeController charge;
	private final AmmoTracker ammo;
	private final MultiBarrelRecoilTracker recoil;
	private final LoopingAnimation animation;
	/** The sprites of the animation's frames: the weapon's sprite named with a two-digit frame number. */
	private final Sprite[] frames;
	private final ComponentHealthTracker health;
	/**
	 * At least one; it is the modulus that cycles nextBarrel.
	 */
	private final int barrelCount;

	private Vector2f aimTarget = null;
	private boolean trigger = false;
	/**
	 * Whether fire was held on a working weapon during the last advance, as isFiring reports;
	 * unlike trigger, it survives until the next advance.
	 */
	private boolean firing = false;
	/**
	 * Set when a burst ends and cleared only when the charge is back at IDLE, so the next burst
	 * waits out the whole charge-down.
	 */
	private boolean cooling = false;
	/**
	 * Shots still owed in the current burst. While positive, it keeps the charge held even without
	 * the trigger.
	 */
	private int burstLeft = 0;
	/**
	 * Seconds until the burst's next shot; it may go negative, so several shots can fire in one
	 * long frame.
	 */
	private float burstTimer = 0f;
	/**
	 * The barrel that fires next, cycled across shots and bursts.
	 */
	private int nextBarrel = 0;
	private int shotsFired = 0;

	public WeaponEntity(Ship ship, SlotSpec slot, ProjectileWeaponSpec spec) {
		this(ship, slot, spec, null);
	}

	/** A beam weapon: a burst beam fires for its burst duration, then cools down. */
	public WeaponEntity(Ship ship, SlotSpec slot, BeamWeaponSpec beamSpec) {
		this(ship, slot, null, beamSpec);
	}

	/**
	 * For a projectile weapon, the controller's second time is the refire delay, which is why
	 * getCooldownRemaining scales the discharge level by it.
	 */
	private WeaponEntity(Ship ship, SlotSpec slot, ProjectileWeaponSpec spec, BeamWeaponSpec beamSpec) {
		this.ship = ship;
		this.slot = slot;
		this.spec = spec;
		this.beamSpec = beamSpec;
		BaseWeaponSpec any = spec != null ? spec : beamSpec;
		pivot = new PivotTracker(slot.getAngle(), slot.getArc(), any.getTurnRate(), this);
		if (beamSpec != null) {
			charge = new ChargeController(beamSpec.getChargeupTime(), beamSpec.getChargedownTime(), true,
					!beamSpec.isBurstBeam(), this);
			recoil = null;
			beamWeaponSprite = ShipWeaponUtils.BarrelLayout.getSprite(slot, beamSpec);
		} else {
			charge = new ChargeController(spec.getChargeTime(), spec.getRefireDelay(), true, true, this);
			// Requires a projectile weapon's slot to be a WeaponSlotSpec, or this cast throws.
			recoil = new MultiBarrelRecoilTracker((WeaponSlotSpec) slot, spec);
			beamWeaponSprite = null;
		}
		ammo = new AmmoTracker(any.getMaxAmmo(), any.getAmmoPerSecond(), any.getReloadSize());
		animation = any.getNumFrames() > 1 ? new LoopingAnimation(any.getNumFrames(), any.getFrameRate()) : null;
		// Frame sprites are built only when there is both an animation and a recoil tracker, that
		// is, for animated projectile weapons.
		frames = animation == null || recoil == null ? null : new Sprite[animation.getNumFrames()];
		for (int i = 0; frames != null && i < frames.length; i++) {
			java.lang.String name = slot.isHardpoint() ? any.getHardpointSpriteName() : any.getTurretSpriteName();
			// Example: a sprite named gun.png yields gun00.png, gun01.png and so on; a name
			// without .png stays unchanged for every frame.
			frames[i] = new Sprite(name.replace(".png", java.lang.String.format("%02d.png", i)));
		}
		barrelCount = ShipWeaponUtils.BarrelLayout.getBarrelCount(slot, any);
		health = new ComponentHealthTracker(this, ship);
		// Built from the same ChargeController, so the beam code and callers of getWeaponTracker
		// see one shared state.
		weaponTracker = new WeaponTracker(charge);
	}

	/** Where to aim this frame, or null to return to the slot's facing. */
	public void setAimTarget(Vector2f aimTarget) {
		this.aimTarget = aimTarget;
	}

	public Vector2f getAimTarget() {
		return aimTarget;
	}

	/** Holds the trigger for this frame. */
	public void setTrigger() {
		trigger = true;
	}

	public void advance(float amount) {
		if (beamSpec != null) {
			advanceBeam(amount);
			return;
		}
		pivot.advance(aimTarget, amount);
		ammo.advance(amount);
		recoil.update(amount);
		if (animation != null) animation.advance(amount, spec.isAlwaysAnimate());
		health.update(amount, true);

		boolean disabled = health.isDisabled();
		boolean fluxOk = !ship.getFluxTracker().isOverloadedOrVenting();
		// A new burst needs the trigger, a working weapon, no pending charge-down, no flux
		// overload or venting, and at least one round.
		boolean canStart = trigger && !disabled && !cooling && fluxOk && ammo.getAmmo() > 0;
		// Disabling mid-burst cancels the remaining shots, so the charge is released on the next
		// line.
		if (disabled) burstLeft = 0;
		// Held on while a burst is unfinished, so a burst completes even after the trigger is
		// released.
		charge.update(burstLeft > 0 || canStart, amount);

		if (charge.getState() == ChargeState.ACTIVE && !disabled && !cooling) {
			if (burstLeft == 0) {
				// A burst size of 0 or less still fires one shot. The timer starts at 0, so the
				// first shot leaves on this frame.
				burstLeft = Math.max(1, spec.getBurstSize());
				burstTimer = 0f;
			}
			burstTimer -= amount;
			// Example: with a burst delay of 0.1 and a 0.25 s frame, the timer goes to -0.25 and
			// fires, then -0.15 and fires, then -0.05 and fires, then 0.05 and stops: three shots
			// this frame if the burst has that many left.
			while (burstLeft > 0 && burstTimer <= 0f) {
				// Running out of ammo ends the burst early, and cooling still starts.
				if (!fireShot()) {
					burstLeft = 0;
					break;
				}
				burstLeft--;
				burstTimer += spec.getBurstDelay();
			}
			// a finished burst charges down before the next may begin
			if (burstLeft == 0) cooling = true;
		}
		// Only a full return to IDLE allows the next burst.
		if (charge.getState() == ChargeState.IDLE) cooling = false;
		firing = trigger && !disabled;
		trigger = false;
	}

	/** Fires one shot of the burst from the next barrel (every barrel when linked). */
	private boolean fireShot() {
		// One round pays for the whole shot, even when linked barrels fire several projectiles.
		if (!ammo.deductOneAmmo()) return false;
		int count = 1;
		// Example: LINKED on 4 barrels fires all 4, DUAL fires 2 (1 on a single barrel), and other
		// modes fire 1. Each projectile advances nextBarrel, so the barrels alternate.
		if (spec.getMode() == ProjectileWeaponSpec.BarrelMode.LINKED) {
			count = barrelCount;
		} else if (spec.getMode() == ProjectileWeaponSpec.BarrelMode.DUAL) {
			count = Math.min(2, barrelCount);
		}
		BaseProjectileSpec proj = spec.getProjectileSpec();
		CombatEngine engine = CombatEngine.getInstance();
		for (int i = 0; i < count; i++) {
			int barrel = nextBarrel;
			nextBarrel = (nextBarrel + 1) % barrelCount;
			Vector2f from = pivot.getWorldOffset(ShipWeaponUtils.BarrelLayout.getWeaponPosition(slot, spec, barrel));
			// The spread is uniform within plus or minus half the min spread: a min spread of 10
			// gives -5 to +5 degrees around the barrel's angle.
			float angle = pivot.getAimFacing() + ShipWeaponUtils.BarrelLayout.getAngleOffset(slot, spec, barrel)
					+ ((float) Math.random() - 0.5f) * spec.getMinSpread();
			// Without an engine instance nothing is spawned, but recoil, flux and ammo are still
			// paid.
			if (engine != null && proj instanceof MissileProjectileSpec) {
				engine.addObject(new Missile((MissileProjectileSpec) proj, this, from, angle, aimTarget));
			} else if (engine != null) {
				engine.addObject(new Projectile(this, (ProjectileSpec) proj, from, angle));
			}
			recoil.kickBarrel(barrel);
			// Flux is added per barrel fired, so a linked shot costs the energy per shot times the
			// count.
			ship.getFluxTracker().increaseFlux(spec.getEnergyPerShot(), false);
		}
		shotsFired++;
		if (spec.getFireSoundTwo() != null) {
			// The sound plays once per shot, not once per barrel.
			SoundPlayer.playSound(spec.getFireSoundTwo(), 1f, 1f, getLocation(), ship.getVelocity());
		}
		return true;
	}

	/**
	 * A beam weapon: held fire (or a burst once begun) charges it up, it stays active while held
	 * (a burst beam: for its burst duration), then charges down; a burst beam then cools down for
	 * its burst cooldown. From the start of charging up to the end of charging down it keeps its
	 * beam on the field and pays its energy per second times the charge level as flux.
	 */
	private void advanceBeam(float amount) {
		pivot.advance(aimTarget, amount);
		health.update(amount, true);
		boolean ok = !health.isDisabled() && !ship.getFluxTracker().isOverloadedOrVenting();
		ChargeState state = charge.getState();
		boolean on;
		// A continuous beam follows the trigger directly. A burst beam starts only from IDLE once
		// its cooldown has run out, cannot restart during charge-down, and once started holds
		// itself on without the trigger until its active time reaches the burst duration.
		if (!beamSpec.isBurstBeam()) {
			on = trigger && ok;
		} else if (state == ChargeState.IDLE) {
			on = trigger && ok && beamCooldown <= 0;
		} else if (state == ChargeState.CHARGING_DOWN) {
			on = false;
		} else {
			on = ok && beamActiveTime < beamSpec.getBurstDuration();
		}
		if (state == ChargeState.IDLE && on) beamActiveTime = 0f;
		charge.update(on, amount);
		// Only ACTIVE frames count toward the burst duration; charge-up time does not.
		if (charge.getState() == ChargeState.ACTIVE) beamActiveTime += amount;
		// Compares the state before and after update to catch the frame a burst beam lands back in
		// IDLE, and starts its cooldown then.
		if (beamSpec.isBurstBeam() && state != ChargeState.IDLE && charge.getState() == ChargeState.IDLE) {
			beamCooldown = beamSpec.getBurstCooldown();
		}
		beamCooldown -= amount;
		firing = trigger && ok;
		trigger = false;

		CombatEngine engine = CombatEngine.getInstance();
		// The beam exists exactly while the tracker is not IDLE and an engine is present.
		if (!weaponTracker.isActive() || engine == null) {
			if (beam != null) beam.setExpired();
			beam = null;
			return;
		}
		// Configured from the spec only when created; later frames only move its ends.
		if (beam == null) {
			beam = new BeamWeaponRay(this);
			beam.setSourceShip(ship);
			beam.setWidth(beamSpec.getWidth());
			if (beamSpec.getCoreColor() != null) beam.setCoreColor(beamSpec.getCoreColor());
			if (beamSpec.getFringeColor() != null) beam.setFringeColor(beamSpec.getFringeColor());
			beam.setTextureScrollSpeed(beamSpec.getTextureScrollSpeed());
			beam.setFringeScrollSpeedMult(beamSpec.getFringeScrollSpeedMult());
			beam.setPixelsPerTexel(beamSpec.getPixelsPerTexel());
			beam.setCoreWidthMult(beamSpec.getCoreWidthMult());
			CombatDamage.Damage damage = new CombatDamage.Damage(beamSpec.getDamagePerSecond(), true, beamSpec.getDamageType());
			damage.setFluxComponent(beamSpec.getFluxDamageComponent());
			beam.setDamageInfo(new CombatDamage.Info(damage));
			engine.addObject(beam);
		}
		// Flux scales with the charge level: 100 energy per second at charge 0.5 over a 0.1 s
		// frame adds 5.
		ship.getFluxTracker().increaseFlux(beamSpec.getEnergyPerSecond() * weaponTracker.getChargeLevel() * amount, false);
		updateBeamRay(engine);
	}

	/**
	 * Reaches the beam from the barrel along the weapon's facing to its range, or to the first
	 * enemy ship or missile on that line, which shortens it; on the frames its damage batch comes
	 * due, the target takes the batch at the point.
	 */
	private void updateBeamRay(CombatEngine engine) {
		// The beam always starts at barrel 0's offset, turned into world space by the pivot.
		Vector2f from = pivot.getWorldOffset(ShipWeaponUtils.BarrelLayout.getWeaponPosition(slot, beamSpec, 0));
		Vector2f dir = Utils.getUnitVector(pivot.getAimFacing());
		Vector2f to = new Vector2f(from.x + dir.x * beamSpec.getMaxRange(), from.y + dir.y * beamSpec.getMaxRange());
		DamageTarget hit = null;
		Vector2f hitPoint = null;
		float hitDist = Float.MAX_VALUE;
		for (DamageTarget target : engine.getObjects(DamageTarget.class)) {
			// Skips the weapon's own ship, anything on the same side, and targets that are not
			// alive.
			if (target == ship || target.getOwner() == ship.getOwner() || !target.isAlive()) continue;
			Vector2f point = Projectile.segmentHit(from, to, target.getLocation(), target.getCollisionRadius());
			if (point == null) continue;
			float dist = Utils.getDistance(from, point);
			// Keeps the nearest hit along the line, so the beam stops at the first thing in its
			// path.
			if (dist < hitDist) {
				hit = target;
				hitPoint = point;
				hitDist = dist;
			}
		}
		beam.getFrom().set(from);
		// With no hit, the beam reaches its full range.
		beam.getTo().set(hitPoint != null ? hitPoint : to);
		if (hit == null) return;
		beam.wasShortened(from, hitPoint, hit);
		CombatDamage.Info info = beam.getDamageInfo();
		// Whether a damage batch is due comes from the beam's own damage info, not from this
		// method.
		if (info.getMultiplier() > 0 && info.getDpsDuration() > 0) {
			beam.notifyDealtDamage(hitPoint, hit.applyDamage(hitPoint, info, beam), hit);
		}
	}

	/**
	 * The animation plays from the start of charge-up and resets on the return to idle.
	 */
	public void onStateChange(ChargeState fromState, ChargeState toState) {
		if (animation == null) return;
		if (toState == ChargeState.CHARGING_UP) animation.play();
		if (toState == ChargeState.IDLE) animation.reset();
	}

	/**
	 * A beam weapon draws its one sprite rotated 90 degrees less than the aim facing. Projectile
	 * weapons hand drawing to the recoil tracker, passing the current animation frame when frames
	 * exist. Disabled weapons draw grey.
	 */
	public void render(float alphaMult) {
		if (beamWeaponSprite != null) {
			beamWeaponSprite.setColor(health.isDisabled() ? Color.gray : Color.white);
			beamWeaponSprite.setAngle(pivot.getAimFacing() - 90f);
			beamWeaponSprite.setAlphaMult(alphaMult);
			beamWeaponSprite.renderAtCenter(getLocation().x, getLocation().y);
			return;
		}
		Color color = health.isDisabled() ? Color.gray : Color.white;
		recoil.setColor(color);
		if (frames != null) {
			Sprite frame = frames[animation.getFrame()];
			frame.setColor(color);
			recoil.render(frame, pivot.getAimFacing(), getLocation(), alphaMult);
			return;
		}
		recoil.render(pivot.getAimFacing(), getLocation(), alphaMult);
	}

	public Ship getShip() {
		return ship;
	}

	public SlotSpec getSlot() {
		return slot;
	}

	/** The spec of a projectile or missile weapon, or of a beam weapon. */
	public WeaponSpec getSpec() {
		return spec != null ? spec : beamSpec;
	}

	public boolean hasAIHint(AIHints hint) {
		return getSpec().getAIHints().contains(hint);
	}

	/** The weapon's firing as its beam sees it. */
	public WeaponTracker getWeaponTracker() {
		return weaponTracker;
	}

	/** Same as getChargeController. */
	public ChargeController getChargeTracker() {
		return charge;
	}

	/** The beam a beam weapon keeps while it fires, or null. */
	public BeamWeaponRay getBeam() {
		return beam;
	}

	public PivotTracker getPivotTracker() {
		return pivot;
	}

	public ChargeController getChargeController() {
		return charge;
	}

	public AmmoTracker getAmmoTracker() {
		return ammo;
	}

	public MultiBarrelRecoilTracker getRecoilTracker() {
		return recoil;
	}

	public LoopingAnimation getAnimation() {
		return animation;
	}

	public ComponentHealthTracker getHealthTracker() {
		return health;
	}

	public int getBarrelCount() {
		return barrelCount;
	}

	/** The shots (bursts' single firings) fired so far. */
	public int getShotsFired() {
		return shotsFired;
	}

	/** Where the weapon sits in the world. */
	public Vector2f getLocation() {
		return getPivotLocation();
	}

	public Vector2f getPivotLocation() {
		// A fresh vector each call: the slot's offset, rotated by the ship's facing, added to the
		// ship's location.
		return Vector2f.add(ship.getLocation(), getRelativePivotLocation(), null);
	}

	public Vector2f getRelativePivotLocation() {
		return Utils.rotate(new Vector2f(slot.getLocation()), ship.getFacing());
	}

	public float getPivotFacing() {
		return ship.getFacing();
	}

	public float getPivotTurnRate() {
		return ship.getAngularVelocity();
	}

	public String getId() {
		return getSpec().getWeaponId();
	}

	public WeaponSize getSize() {
		return getSpec().getSize();
	}

	public WeaponType getType() {
		return getSpec().getType();
	}

	public float getRange() {
		return getSpec().getMaxRange();
	}

	public boolean isFiring() {
		return firing;
	}

	public float getCurrAngle() {
		return pivot.getAimFacing();
	}

	/** Whether the direction to the point lies within the slot's arc. */
	public boolean isInArc(Vector2f point) {
		// Uses the slot's centre angle in world terms (ship facing plus slot angle) and the slot's
		// arc; the current aim is not consulted.
		float angle = Utils.getAngle(Vector2f.sub(point, getLocation(), null));
		return Utils.isInArc(ship.getFacing() + slot.getAngle(), slot.getArc(), angle);
	}

	public boolean isDamageable() {
		return !slot.isDecorative();
	}

	/**
	 * The source is ignored; only the amount reaches the health tracker.
	 */
	public void applyDamage(float damage, Object source) {
		health.applyDamage(damage);
	}

	public ComponentHealthTracker.ComponentType getComponentType() {
		return ComponentHealthTracker.ComponentType.WEAPON;
	}

	public void disable(boolean permanent) {
		health.disable(permanent);
	}

	public void disable() {
		health.disable();
	}

	public boolean isDisabled() {
		return health.isDisabled();
	}

	public boolean isPermanentlyDisabled() {
		return health.isCriticallyDisabled();
	}

	/** Seconds until it may fire again: the rest of its charge-down; 0 when ready. */
	public float getCooldownRemaining() {
		// Beams always report 0 here. Example: a refire delay of 2 s at a discharge level of 0.25
		// leaves 1.5 s.
		if (spec == null || charge.getState() != ChargeState.CHARGING_DOWN) return 0f;
		return (1f - charge.getDischargeLevel()) * spec.getRefireDelay();
	}

	/** A shot's flux; for a beam, a second of it. */
	public float getFluxCostToFire() {
		return spec != null ? spec.getEnergyPerShot() : beamSpec.getEnergyPerSecond();
	}

	/** Whether it is in the middle of a burst. */
	public boolean isInBurst() {
		return burstLeft > 0;
	}

	public int getAmmo() {
		return ammo.getAmmo();
	}

	public int getMaxAmmo() {
		return ammo.getMaxAmmo();
	}

	public float getAmmoPerSecond() {
		return ammo.getAmmoPerSecond();
	}

	public DerivedWeaponStatsAPI getDerivedStats() {
		// The cast holds because both spec kinds are passed as BaseWeaponSpec in the constructor.
		return ((BaseWeaponSpec) getSpec()).getDerivedStats();
	}
}
