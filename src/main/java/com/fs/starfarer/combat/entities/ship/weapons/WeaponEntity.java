package com.fs.starfarer.combat.entities.ship.weapons;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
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
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.loading.specs.SlotSpec;
import com.fs.starfarer.loading.specs.WeaponSlotSpec;
import com.fs.starfarer.prototype.Utils;

/**
 * A weapon fitted to a ship's slot (also known as Weapon and CombatWeapon: one class). It turns
 * within the slot's arc toward its aim point, charges up when told to fire, fires its burst of
 * projectiles barrel by barrel (all at once when linked) and kicks those barrels back, spends and
 * reloads ammo, charges down before it may fire again, and can be damaged, disabled and repaired.
 */
public class WeaponEntity implements WeaponAPI, PivotTracker.PivotSource, ComponentHealthTracker.DamageableComponent,
		ChargeController.StateListener {

	private final Ship ship;
	private final SlotSpec slot;
	private final ProjectileWeaponSpec spec;
	private final PivotTracker pivot;
	private final ChargeController charge;
	private final AmmoTracker ammo;
	private final MultiBarrelRecoilTracker recoil;
	private final LoopingAnimation animation;
	private final ComponentHealthTracker health;
	private final int barrelCount;

	private Vector2f aimTarget = null;
	private boolean trigger = false;
	private boolean firing = false;
	private boolean cooling = false;
	private int burstLeft = 0;
	private float burstTimer = 0f;
	private int nextBarrel = 0;
	private int shotsFired = 0;

	public WeaponEntity(Ship ship, SlotSpec slot, ProjectileWeaponSpec spec) {
		this.ship = ship;
		this.slot = slot;
		this.spec = spec;
		pivot = new PivotTracker(slot.getAngle(), slot.getArc(), spec.getTurnRate(), this);
		charge = new ChargeController(spec.getChargeTime(), spec.getRefireDelay(), true, true, this);
		ammo = new AmmoTracker(spec.getMaxAmmo(), spec.getAmmoPerSecond(), spec.getReloadSize());
		recoil = new MultiBarrelRecoilTracker((WeaponSlotSpec) slot, spec);
		animation = spec.getNumFrames() > 1 ? new LoopingAnimation(spec.getNumFrames(), spec.getFrameRate()) : null;
		barrelCount = ShipWeaponUtils.BarrelLayout.getBarrelCount(slot, spec);
		health = new ComponentHealthTracker(this, ship);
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
		pivot.advance(aimTarget, amount);
		ammo.advance(amount);
		recoil.update(amount);
		if (animation != null) animation.advance(amount, spec.isAlwaysAnimate());
		health.update(amount, true);

		boolean disabled = health.isDisabled2();
		boolean fluxOk = !ship.getFluxTracker().isOverloadedOrVenting();
		boolean canStart = trigger && !disabled && !cooling && fluxOk && ammo.getAmmo() > 0;
		if (disabled) burstLeft = 0;
		charge.update(burstLeft > 0 || canStart, amount);

		if (charge.getState() == ChargeState.ACTIVE && !disabled && !cooling) {
			if (burstLeft == 0) {
				burstLeft = Math.max(1, spec.getBurstSize());
				burstTimer = 0f;
			}
			burstTimer -= amount;
			while (burstLeft > 0 && burstTimer <= 0f) {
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
		if (charge.getState() == ChargeState.IDLE) cooling = false;
		firing = trigger && !disabled;
		trigger = false;
	}

	/** Fires one shot of the burst from the next barrel (every barrel when linked). */
	private boolean fireShot() {
		if (!ammo.deductOneAmmo()) return false;
		int count = 1;
		if (spec.getMode() == ProjectileWeaponSpec.BarrelMode.LINKED) {
			count = barrelCount;
		} else if (spec.getMode() == ProjectileWeaponSpec.BarrelMode.DUAL) {
			count = Math.min(2, barrelCount);
		}
		ProjectileSpec proj = (ProjectileSpec) spec.getProjectileSpec();
		CombatEngine engine = CombatEngine.getInstance();
		for (int i = 0; i < count; i++) {
			int barrel = nextBarrel;
			nextBarrel = (nextBarrel + 1) % barrelCount;
			Vector2f from = pivot.getWorldOffset(ShipWeaponUtils.BarrelLayout.getWeaponPosition(slot, spec, barrel));
			float angle = pivot.getAimFacing() + ShipWeaponUtils.BarrelLayout.getAngleOffset(slot, spec, barrel)
					+ ((float) Math.random() - 0.5f) * spec.getMinSpread();
			if (engine != null) engine.addObject(new Projectile(this, proj, from, angle));
			recoil.kickBarrel(barrel);
			ship.getFluxTracker().increaseFlux(spec.getEnergyPerShot(), false);
		}
		shotsFired++;
		if (spec.getFireSoundTwo() != null) {
			SoundPlayer.playSound(spec.getFireSoundTwo(), 1f, 1f, getLocation(), ship.getVelocity());
		}
		return true;
	}

	public void onStateChange(ChargeState fromState, ChargeState toState) {
		if (animation == null) return;
		if (toState == ChargeState.CHARGING_UP) animation.play();
		if (toState == ChargeState.IDLE) animation.reset();
	}

	public void render(float alphaMult) {
		recoil.setColor(health.isDisabled2() ? Color.gray : Color.white);
		recoil.render(pivot.getAimFacing(), getLocation(), alphaMult);
	}

	public Ship getShip() {
		return ship;
	}

	public SlotSpec getSlot() {
		return slot;
	}

	public ProjectileWeaponSpec getSpec() {
		return spec;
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
		return spec.getWeaponId();
	}

	public WeaponSize getSize() {
		return spec.getSize();
	}

	public WeaponType getType() {
		return spec.getType();
	}

	public float getRange() {
		return spec.getMaxRange();
	}

	public boolean isFiring() {
		return firing;
	}

	public float getCurrAngle() {
		return pivot.getAimFacing();
	}

	/** Whether the direction to the point lies within the slot's arc. */
	public boolean isInArc(Vector2f point) {
		float angle = Utils.getAngle(Vector2f.sub(point, getLocation(), null));
		return Utils.isInArc(ship.getFacing() + slot.getAngle(), slot.getArc(), angle);
	}

	public boolean isDamageable() {
		return !slot.isDecorative();
	}

	public void applyDamage(float damage, Object source) {
		health.applyDamage2(damage);
	}

	public ComponentHealthTracker.ComponentType getComponentType() {
		return ComponentHealthTracker.ComponentType.WEAPON;
	}

	public void disable(boolean permanent) {
		health.disable3(permanent);
	}

	public void disable() {
		health.disable2();
	}

	public boolean isDisabled() {
		return health.isDisabled2();
	}

	public boolean isPermanentlyDisabled() {
		return health.isCriticallyDisabled();
	}

	/** Seconds until it may fire again: the rest of its charge-down; 0 when ready. */
	public float getCooldownRemaining() {
		if (charge.getState() != ChargeState.CHARGING_DOWN) return 0f;
		return (1f - charge.getDischargeLevel()) * spec.getRefireDelay();
	}

	public float getFluxCostToFire() {
		return spec.getEnergyPerShot();
	}

	public boolean hasAIHint(AIHints hint) {
		return spec.getAIHints().contains(hint);
	}

	/** Whether it is in the middle of a burst. */
	public boolean isInBurst() {
		return burstLeft > 0;
	}

	public DerivedWeaponStatsAPI getDerivedStats() {
		return spec.getDerivedStats();
	}
}
