/*
 * Runs a ship system: it builds a ChargeTracker from the spec, reads the system's state from it,
 * and turns that state into stat changes, visuals, sound and per-frame command locks on the owning
 * ship. The constructor works out flux costs from the ship's base flux figures and takes in, out,
 * active, uses and regen from the spec unless the stats script gives a non-negative override. Each
 * frame, advance hands any pending fire request to the tracker, clears and rebuilds the status
 * list, runs the subclass's advanceImpl, then applies or unapplies the stats script by effect
 * level. Subclasses must supply advanceImpl and useSystem; useSystem runs at the end of
 * systemChargingUp.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.ui.status.ShipStatusInfo;
import com.fs.starfarer.String.SoundFilters;
import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipSystemSpecAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScriptAdvanced;
import com.fs.starfarer.combat.CollisionManager;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.ShipSystemSpec;
import com.fs.starfarer.loading.specs.SoundEntry;
import com.fs.starfarer.loading.specs.SoundSpec;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import sound.Sound;

public abstract class BaseShipSystem implements ChargeTracker.CollisionListener, ShipSystemAPI {
    /**
     * Plain objects used only as identity keys for status entries; advance passes STATUSKEY1 with
     * the zero-flux-boost message.
     */
    protected Object STATUSKEY1 = new Object();
    protected Object STATUSKEY2 = new Object();
    protected Object STATUSKEY3 = new Object();
    protected Object STATUSKEY4 = new Object();
    /**
     * One key per status slot the stats script can fill; advance asks getStatusData for each index
     * from 0 to 6, so a script can show at most seven lines.
     */
    protected Object[] statusKeys = {
            new Object(), new Object(), new Object(), new Object(),new Object(), new Object(), new Object()
    };
    /**
     * Holds the state machine, ammo and cooldown; most getters and setters below simply forward to
     * it.
     */
    protected ChargeTracker chargeTracker;
    protected Ship ship;
    /**
     * The sound sets are looked up once in the constructor from the spec's sound ids and stay null
     * when the spec names none; every use checks for null first.
     */
    protected SoundSpec useSoundSet = null;
    protected SoundSpec deacivateSoundSet = null;
    protected SoundSpec outOfAmmoSet = null;
    protected SoundSpec impactSet = null;
    /**
     * loopSound is picked from this set on each charge-up, played every active frame in advance,
     * and cleared in systemDeactivated.
     */
    private SoundSpec loopSoundSet;
    private SoundEntry loopSound;
    /**
     * Set by fire and kept afterwards, so subclasses can read the last requested target after the
     * request itself has been used up.
     */
    protected Vector2f targetLoc = null;
    protected ShipSystemSpec spec;
    /**
     * Rebuilt every frame: advance clears it before advanceImpl, and maintainStatus adds to it.
     */
    private List<ShipStatusInfo.Entry> statusList = new ArrayList();
    private ShipSystemStatsScript statsScript = null;
    /**
     * Scales every sound this system plays; the constructor halves it for fighters and drones.
     */
    protected float volume = 1.0F;
    /**
     * Latches a fire call until the next advance, which passes it to the tracker once and then
     * clears it.
     */
    private boolean fireRequested = false;
    /**
     * Seconds since the last failure sound; advance adds to it, and the failed-to-activate and
     * failed-to-deactivate handlers reset it to limit how often their sound plays.
     */
    private float elapsedTime = 0.0F;
    /**
     * Lets advance call the script's unapply only once after the effect level drops to zero,
     * instead of on every idle frame.
     */
    private boolean scriptUnapplied = false;
    /**
     * Marks that active-only visuals were set, so the first inactive frame in advance can reset
     * them exactly once.
     */
    private boolean wasActive = false;
    /**
     * The playing use sound and the entry it came from; during charge-down, advance fades the
     * sound using the entry's base volume.
     */
    private Sound activeSound = null;
    private SoundEntry chargeUpSound = null;
    /**
     * Starts empty, so the base class renders on no layer; subclasses that draw add layers here.
     */
    protected EnumSet<CombatEngineLayers> layers = EnumSet.noneOf(CombatEngineLayers.class);

    public BaseShipSystem(Ship owner, ShipSystemSpec systemSpec) {
        this.ship = owner;
        this.spec = systemSpec;
        // Smaller craft play system sounds at half volume.
        if (owner.isFighter() || owner.isDrone()) {
            this.volume = 0.5F;
        }
        // Base values, so bonuses on the ship's flux stats do not change the system's flux cost.
        float max = owner.getStats().getFluxCapacity().getBaseValue();
        float dissipation = owner.getStats().getFluxDissipation().getBaseValue();
        // Flat cost plus fractions of capacity and dissipation; for example 100 flat, a base-cap
        // fraction of 0.1, capacity 5000 and base-rate 0 give 100 + 500 + 0 = 600 flux per use.
        float fluxPerUse = systemSpec.getFluxPerUse() + (systemSpec.getFluxPerUseBaseCap() * max) + (systemSpec.getFluxPerUseBaseRate() * dissipation);
        float fluxPerSecond = systemSpec.getFluxPerSecond() + (systemSpec.getFluxPerSecondBaseCap() * max) + (systemSpec.getFluxPerSecondBaseRate() * dissipation);
        this.statsScript = systemSpec.getStatsScript();
        float in = systemSpec.getIn();
        float out = systemSpec.getOut();
        float active = systemSpec.getActive();
        int uses = systemSpec.getMaxUses(owner.getStats());
        float regen = systemSpec.getRegen(owner.getStats());
        // A negative override means "keep the spec value"; zero counts as a real override because
        // the checks use >= 0.
        if (this.statsScript != null) {
            if (this.statsScript.getInOverride(owner) >= 0.0F) {
                in = this.statsScript.getInOverride(owner);
            }
            if (this.statsScript.getOutOverride(owner) >= 0.0F) {
                out = this.statsScript.getOutOverride(owner);
            }
            if (this.statsScript.getActiveOverride(owner) >= 0.0F) {
                active = this.statsScript.getActiveOverride(owner);
            }
            if (this.statsScript.getUsesOverride(owner) >= 0) {
                uses = this.statsScript.getUsesOverride(owner);
            }
            if (this.statsScript.getRegenOverride(owner) >= 0.0F) {
                regen = this.statsScript.getRegenOverride(owner);
            }
        }
        // The tracker gets this object as its listener.
        this.chargeTracker = new ChargeTracker(in, active, out, systemSpec.getCooldown(owner.getStats()), fluxPerSecond, fluxPerUse, uses, regen, systemSpec.isToggle(), systemSpec.generatesHardFlux(), this);
        // Replaces the uses and regen passed to the tracker with values that include the ship's
        // system-uses and regen bonuses, and reapplies the cooldown from stats.
        updateValuesFromStats();
        // Must follow updateValuesFromStats so the system starts with full ammo at the
        // bonus-adjusted maximum.
        this.chargeTracker.getAmmoTracker().setAmmo(this.chargeTracker.getAmmoTracker().getMaxAmmo());
        if (systemSpec.getUseSound() != null) {
            this.useSoundSet = SpecStore.getSpec(SoundSpec.class, systemSpec.getUseSound());
        }
        if (systemSpec.getOutOfUsesSound() != null) {
            this.outOfAmmoSet = SpecStore.getSpec(SoundSpec.class, systemSpec.getOutOfUsesSound());
        }
        if (systemSpec.getDeactivateSound() != null) {
            this.deacivateSoundSet = SpecStore.getSpec(SoundSpec.class, systemSpec.getDeactivateSound());
        }
        if (systemSpec.getLoopSound() != null) {
            this.loopSoundSet = SpecStore.getSpec(SoundSpec.class, systemSpec.getLoopSound());
        }
        if (systemSpec.getImpactSound() != null) {
            this.impactSet = SpecStore.getSpec(SoundSpec.class, systemSpec.getImpactSound());
        }

    }

    /**
     * Recomputes max ammo, ammo regen and cooldown from the ship's current stats; call it again
     * after those stats change. It does not refill ammo, so current ammo is left as it is.
     */
    public void updateValuesFromStats() {
        // Reads the spec with null stats, then lets the stats script override uses and regen as
        // the constructor does.
        int uses = this.spec.getMaxUses(null);
        float regen = this.spec.getRegen(null);
        if (this.statsScript != null) {
            if (this.statsScript.getUsesOverride(this.ship) >= 0) {
                uses = this.statsScript.getUsesOverride(this.ship);
            }
            if (this.statsScript.getRegenOverride(this.ship) >= 0.0F) {
                regen = this.statsScript.getRegenOverride(this.ship);
            }
        }
        // The effective uses value is cast to int, which truncates, so 2.9 becomes 2.
        int maxAmmo = (int) this.ship.getStats().getSystemUsesBonus().computeEffective(uses);
        float ammoPerSec = this.ship.getStats().getSystemRegenBonus().computeEffective(regen);
        this.chargeTracker.getAmmoTracker().setMaxAmmo(maxAmmo);
        this.chargeTracker.getAmmoTracker().setAmmoPerSecond(ammoPerSec);
        this.chargeTracker.setCooldown(this.spec.getCooldown(this.ship.getStats()));
    }

    public SystemState getState() {
        return this.chargeTracker.getState();
    }

    public java.lang.String getId() {
        return this.spec.getId();
    }

    public float getFluxPerUse() {
        return this.chargeTracker.getFluxPerUse();
    }

    public float getFluxPerSecond() {
        return this.chargeTracker.getFluxPerSecond();
    }

    public void setFluxPerUse(float newFlux) {
        this.chargeTracker.setFluxPerUse(newFlux);
    }

    public void setFluxPerSecond(float newFluxPerSecond) {
        this.chargeTracker.setFluxPerSecond(newFluxPerSecond);
    }

    /**
     * The only limit checked here is the zero-flux-boost requirement: such a system can start only
     * while the ship's engine boost is active.
     */
    public boolean canBeActivated() {
        if (this.spec.isRequiresZeroFluxBoost()) {
            return this.ship.isEngineBoostActive();
        }
        return true;
    }

    /**
     * Does not start the system at once; it records the target and a request that the next advance
     * hands to the tracker.
     */
    public void fire(Vector2f targetLoc) {
        this.targetLoc = targetLoc;
        this.fireRequested = true;
    }

    public Vector2f getTargetLoc() {
        return this.targetLoc;
    }

    /**
     * The id the stats script uses to register and remove its stat changes, so apply and unapply
     * must get the same string; a spec id of "burn" gives "burn effect".
     */
    public java.lang.String getStatModId() {
        return this.spec.getId() + " effect";
    }

    public ShipSystemStatsScript getScript() {
        return this.statsScript;
    }

    /**
     * Runs even while combat is paused: it keeps the low-pass sound filter matched to the effect
     * level and, if the spec asks, keeps applying the stats script while paused.
     */
    public void advanceEvenIfPaused() {
        if (this.ship != null && this.spec != null) {
            if (isActive()) {
                this.wasActive = true;
                float level = getEffectLevel();
                // The filter is applied only when this ship is the player's ship or the one the
                // combat camera follows.
                if (this.spec.getSoundFilterType() == SoundFilters.FilterType.LOWPASS &&
                        (this.ship == CombatEngine.getInstance().getPlayerShip() || CombatEngine.getInstance().getCombatUI() != null &&
                                this.ship == CombatEngine.getInstance().getCombatUI().getEntityToFollow())) {
                    float filterMult = getSoundFilterLevelMult();
                    // At level 1, a gain of 0.5 and a multiplier of 1, the low-pass value is 1 - 1
                    // * 0.5 * 1 = 0.5; at level 0 it stays 1, so the sound is not filtered.
                    SoundFilters.setLowpass(1.0F - level * (1.0F - this.spec.getFilterGain()) * filterMult,
                            1.0F - (level * (1.0F - this.spec.getFilterGainHF()) * filterMult));
                }
            }
            // Like the apply step in advance, but it never unapplies and never adds status lines.
            if (CombatEngine.getInstance().isPaused() && this.spec.isRunScriptWhilePaused()) {
                float scriptLevel = getScriptEffectLevel();
                if (this.statsScript != null && (scriptLevel > 0.0F || this.spec.isRunScriptWhileIdle())) {
                    SystemState state = this.chargeTracker.getState();
                    // Unlike advance, this path checks the state for null before mapping it to the
                    // script's state.
                    if (state != null) {
                        ShipSystemStatsScript.State scriptState = null;
                        switch (state) {
                            case IDLE:
                                scriptState = ShipSystemStatsScript.State.IDLE;
                                break;
                            case IN:
                                scriptState = ShipSystemStatsScript.State.IN;
                                break;
                            case ACTIVE:
                                scriptState = ShipSystemStatsScript.State.ACTIVE;
                                break;
                            case OUT:
                                scriptState = ShipSystemStatsScript.State.OUT;
                                break;
                            case COOLDOWN:
                                scriptState = ShipSystemStatsScript.State.COOLDOWN;
                                break;
                        }
                        this.statsScript.apply(this.ship.getStats(), getStatModId(), scriptState, scriptLevel);
                        this.scriptUnapplied = false;
                    }
                }
            }
        }
    }

    /**
     * Removes the script's stat changes directly; it leaves scriptUnapplied as it is, so advance
     * may unapply again on a later idle frame.
     */
    public void unapply() {

        if (statsScript != null) {

            statsScript.unapply(ship.getStats(), getStatModId());

        }

    }

    /**
     * The same test that advance uses to lock controls, but here it is checked whatever the state.
     * The non-short-circuit | evaluates all three parts, including canBeDeactivated.
     */
    public boolean shouldBlockCommands() {
        return (getEffectLevel() >= 1.0F || this.chargeTracker.getState() == SystemState.IN) |
                (this.spec.isBlockActionsWhileChargingDown() && this.chargeTracker.getState() == SystemState.OUT) |
                !canBeDeactivated();
    }

    public void advance(float amount) {
        this.elapsedTime += amount;
        // An advanced script can refuse activation; the request is then dropped before it reaches
        // the tracker and the failure sound plays, subject to its two-second limit.
        if (this.fireRequested && (getScript() instanceof ShipSystemStatsScriptAdvanced) &&
                !((ShipSystemStatsScriptAdvanced) getScript()).isUsable(this, this.ship)) {
            this.fireRequested = false;
            failedToActivateDueToAmmo();
        }
        // The tracker sees the fire flag exactly once; clearing it right after means one fire call
        // can start at most one activation attempt.
        this.chargeTracker.advance(this.fireRequested, amount);
        this.fireRequested = false;
        // Cleared before advanceImpl so that status lines a subclass adds in advanceImpl survive
        // this frame.
        this.statusList.clear();
        advanceImpl(amount);
        SystemState state = this.chargeTracker.getState();
        ShipSystemStatsScript.State scriptState = null;
        // The tracker state must not be null here, because a switch on a null enum throws.
        switch (state) {
            case IDLE:
                scriptState = ShipSystemStatsScript.State.IDLE;
                break;
            case IN:
                scriptState = ShipSystemStatsScript.State.IN;
                break;
            case ACTIVE:
                scriptState = ShipSystemStatsScript.State.ACTIVE;
                break;
            case OUT:
                scriptState = ShipSystemStatsScript.State.OUT;
                break;
            case COOLDOWN:
                scriptState = ShipSystemStatsScript.State.COOLDOWN;
                break;
        }
        float level = getScriptEffectLevel();
        // The script stays applied while the level is above zero, or always when the spec sets
        // run-while-idle; status lines come from the script only for the player's ship.
        if (level > 0.0F || this.spec.isRunScriptWhileIdle()) {
            if (this.statsScript != null) {
                if (this.ship == CombatEngine.getInstance().getPlayerShip()) {
                    for (int i = 0; i < this.statusKeys.length; i++) {
                        ShipSystemStatsScript.StatusData data = this.statsScript.getStatusData(i, scriptState, level);
                        if (data != null) {
                            maintainStatus(this.statusKeys[i], data.text, data.isDebuff);
                        }
                    }
                }
                this.statsScript.apply(this.ship.getStats(), getStatModId(), scriptState, level);
                this.scriptUnapplied = false;
            }
        } else if (!this.scriptUnapplied && this.statsScript != null) {
            this.statsScript.unapply(this.ship.getStats(), getStatModId());
            this.scriptUnapplied = true;
        }
        // Tells the player why the system cannot start while it waits for zero-flux boost.
        if (!isActive() && this.spec.isRequiresZeroFluxBoost() && !canBeActivated()) {
            maintainStatus(this.STATUSKEY1, "requires zero flux boost", true);
        }
        // IN, ACTIVE and OUT all count as active, so the effects below fade in and out with the
        // effect level.
        if (isActive()) {
            this.wasActive = true;
            float effectLevel = getEffectLevel();
            // Fades the activation sound during charge-down: entry volume 0.8, effect level 0.5
            // and system volume 1 give 0.4.
            if (this.activeSound != null && state == SystemState.OUT && this.activeSound.isPlaying() &&
                    this.spec.isFadeActivationSoundOnChargedown()) {
                this.activeSound.setVolume(this.chargeUpSound.getVolume() * effectLevel * this.volume);
            }
            if (this.loopSound != null) {
                SoundPlayer.playLoop(this.loopSound, this, 1.0F, effectLevel * this.volume,
                        this.ship.getLocation(), this.ship.getVelocity());
            }
            // Fades the hull toward the spec alpha: with a ship alpha of 0.25, level 1 gives 0.25
            // and level 0.5 gives 1 - 0.75 * 0.5 = 0.625.
            if (this.spec.getShipAlpha() < 1.0F) {
                this.ship.setExtraAlphaMult(1.0F - (1.0F - this.spec.getShipAlpha()) * effectLevel);
            }
            // Jitter range grows with hull size: a range of 10 plus a radius fraction of 0.5 on a
            // collision radius of 100 gives 60.
            if (this.spec.getJitterEffectColor() != null) {
                this.ship
                        .setJitter(this, this.spec.getJitterEffectColor(), effectLevel, this.spec.getJitterCopies(),
                                this.spec.getJitterMinRange(),
                                this.spec.getJitterRange() + (this.spec.getJitterRangeRadiusFraction() * this.ship.getCollisionRadius()));
            }
            if (this.spec.getJitterUnderEffectColor() != null) {
                this.ship
                        .setJitterUnder(this, this.spec.getJitterUnderEffectColor(), effectLevel, this.spec.getJitterUnderCopies(),
                                this.spec.getJitterUnderMinRange(),
                                this.spec.getJitterUnderRange() + (this.spec.getJitterUnderRangeRadiusFraction() * this.ship.getCollisionRadius()));
            }
            if (this.spec.getWeaponGlowColor() != null) {
                this.ship.setWeaponGlow(effectLevel, this.spec.getWeaponGlowColor(), this.spec.getWeaponTypes());
            }
            Shield shield = this.ship.getShield();
            if (shield != null) {
                // Thickness and fluctuation are passed as offsets from 1, so a multiplier of 1
                // means no change.
                shield.applyShieldEffects(this.spec.getShieldInnerColor(), this.spec.getShieldRingColor(),
                        this.spec.getShieldThicknessMult() - 1.0F, this.spec.getShieldFluctuationMult() - 1.0F, effectLevel);
            }
            if (this.spec.getEngineGlowColor() != null) {
                this.ship
                        .getEngineController()
                        .getEngineGlow()
                        .setColorOverride(this, this.spec.getEngineGlowColor(), this.spec.getEngineGlowContrailColor(), effectLevel,
                                this.spec.getEngineGlowMaxBlend());
            }
            // Size overrides are sent only when a multiplier is not 1; offsets scale with level,
            // so a length multiplier of 2 at level 0.5 gives 0.5.
            if (!(this.spec.getEngineGlowLengthMult() == 1.0F && this.spec.getEngineGlowWidthMult() == 1.0F && this.spec.getEngineGlowGlowMult() == 1.0F)) {
                this.ship
                        .getEngineController()
                        .getEngineGlow()
                        .setSizeMultOverride(this, (this.spec.getEngineGlowLengthMult() - 1.0F) * effectLevel,
                                (this.spec.getEngineGlowWidthMult() - 1.0F) * effectLevel,
                                (this.spec.getEngineGlowGlowMult() - 1.0F) * effectLevel);
            }
            // Set every active frame; the inactive branch resets it only when this is the ship's
            // main system.
            this.ship.getEngineController().getEngineGlow().setActivateHiddenNozzles(this.spec.isEngineActivateHiddenNozzles());
            if (this.spec.isAlwaysAccelerate()) {
                this.ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.ACCELERATE, null, true));
            }
            // Controls lock when the system is fully charged, charging up, charging down with the
            // spec's block flag, or cannot be deactivated; every block lasts only one frame, so it
            // is reissued each frame.
            boolean shouldBlock = false;
            if (effectLevel >= 1.0F || this.chargeTracker.getState() == SystemState.IN) {
                shouldBlock = true;
            }
            if (this.spec.isBlockActionsWhileChargingDown() && this.chargeTracker.getState() == SystemState.OUT) {
                shouldBlock = true;
            }
            if (!canBeDeactivated()) {
                shouldBlock = true;
            }
            if (shouldBlock) {
                boolean shipSpecial = this.ship.getHullSpec().hasTag("special_allows_system_use");
                boolean shipSystem = this.ship.getHullSpec().hasTag("system_allows_special_use");
                if (!this.spec.isAccelerateAllowed()) {
                    maintainStatus(Ship.ShipCommand.ACCELERATE, "thruster controls locked", true);
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.ACCELERATE);
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.ACCELERATE_BACKWARDS);
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.DECELERATE);
                }
                if (!this.spec.isTurningAllowed()) {
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.TURN_LEFT);
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.TURN_RIGHT);
                }
                // The message appears when either strafing or turning is disallowed, but this
                // branch blocks only turning; strafing is blocked further down.
                if (!this.spec.isStrafeAllowed() || !this.spec.isTurningAllowed()) {
                    maintainStatus(Ship.ShipCommand.TURN_LEFT, "maneuvering jets disabled", true);
                }
                if (!this.spec.isFiringAllowed()) {
                    // When this is the ship's phase cloak, USE_SYSTEM stays usable if the main
                    // system allows use while the right-click system is on, or if the hull has the
                    // special_allows_system_use tag.
                    boolean allow = this.ship.getSystem() != null && this.ship.getSystem().getSpec().isCanUseWhileRightClickSystemOn();
                    if (shipSpecial) {
                        allow = true;
                    }
                    if (this.ship.getPhaseCloak() == this && !allow) {
                        this.ship.blockCommandForOneFrame(Ship.ShipCommand.USE_SYSTEM);
                    }
                    maintainStatus(Ship.ShipCommand.USE_SELECTED_GROUP, "weapon systems disabled", true);
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.USE_SELECTED_GROUP);
                    this.ship.setHoldFireOneFrame(true);
                }
                if (!this.spec.isVentingAllowed()) {
                    maintainStatus(Ship.ShipCommand.VENT_FLUX, "venting disabled", true);
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.VENT_FLUX);
                }
                // True when the hull tag lets the main system work beside a phase cloak on a ship
                // that is not a phase ship; the cloak lock below is then skipped.
                boolean phaseUsed = shipSystem && this.ship.getPhaseCloak() != null && !this.ship.isPhaseShip();
                // Without a phase cloak, the shield is switched off and kept from toggling; with
                // one, the next block asks the cloak to deactivate, unless this system is the
                // cloak.
                if (!this.spec.isShieldAllowed() && this.ship.getPhaseCloak() == null) {
                    maintainStatus(Ship.ShipCommand.TOGGLE_SHIELD, "shields disabled", true);
                    if (this.ship.isShieldOn()) {
                        this.ship.getShield().toggleOff();
                    }
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.TOGGLE_SHIELD);
                }
                if (!this.spec.isShieldAllowed() && this.ship.getPhaseCloak() != null && this != this.ship.getPhaseCloak() && !phaseUsed) {
                    if (!this.ship.isPhaseShip()) {
                        maintainStatus(Ship.ShipCommand.TOGGLE_SHIELD, "special disabled", true);
                    } else {
                        maintainStatus(Ship.ShipCommand.TOGGLE_SHIELD, "cloak disabled", true);
                    }
                    if (this.ship.getPhaseCloak().isOn()) {
                        this.ship.getPhaseCloak().getChargeTracker().requestDeactivate();
                    }
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.TOGGLE_SHIELD);
                }
                if (!this.spec.isStrafeAllowed()) {
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.STRAFE_LEFT);
                    this.ship.blockCommandForOneFrame(Ship.ShipCommand.STRAFE_RIGHT);
                }
            }
            // Flux dissipation is switched off one frame at a time; the status message names the
            // broader restriction when both apply.
            if (!this.spec.isDissipationAllowed()) {
                this.ship.getFluxTracker().setCanDissipateThisFrame(false);
            }
            if (!this.spec.isHardDissipationAllowed()) {
                this.ship.getFluxTracker().setCanDissipateHardFluxThisFrame(false);
            }
            if (!this.spec.isDissipationAllowed()) {
                maintainStatus(Ship.ShipCommand.VENT_FLUX, "no flux dissipation", true);
            } else if (!this.spec.isHardDissipationAllowed()) {
                maintainStatus(Ship.ShipCommand.VENT_FLUX, "no hard flux dissipation", true);
            }
        } else {
            // Runs once on the first inactive frame: it drops the sound handles and resets glow,
            // jitter and alpha set while active.
            if (this.wasActive) {
                this.activeSound = null;
                this.chargeUpSound = null;
                if (this.spec.getWeaponGlowColor() != null) {
                    this.ship.setWeaponGlow(0.0F, this.spec.getWeaponGlowColor(), this.spec.getWeaponTypes());
                }
                if (this.spec.getJitterEffectColor() != null) {
                    // A null colour with zero copies clears the jitter this system registered.
                    this.ship.setJitter(this, null, 1.0F, 0, 0.0F);
                }
                if (this.spec.getJitterUnderEffectColor() != null) {
                    this.ship.setJitterUnder(this, null, 1.0F, 0, 0.0F);
                }
                this.ship.setExtraAlphaMult(1.0F);
                this.wasActive = false;
            }
            // Only the ship's main system resets hidden nozzles, so another system on the same
            // ship that is inactive does not undo them.
            if (this.ship.getSystem() == this) {
                this.ship.getEngineController().getEngineGlow().setActivateHiddenNozzles(false);
            }
        }
    }

    /**
     * Hook for subclasses to scale the low-pass filter's strength; 1 applies the full filter.
     */
    protected float getSoundFilterLevelMult() {
        return 1.0F;
    }

    /**
     * Debuffs go to index 0, so among debuffs the most recently added one comes first, while other
     * entries keep the order they were added in.
     */
    public void maintainStatus(Object key, java.lang.String status, boolean debuff) {
        ShipStatusInfo.Entry entry = new ShipStatusInfo.Entry(key, this.spec.getIconSpriteName(), getDisplayName(), status, debuff);
        // debuffs are listed first
        if (debuff) {
            this.statusList.add(0, entry);
        } else {
            this.statusList.add(entry);
        }
    }

    /**
     * Returns the live list, not a copy; it is cleared at the start of the next advance.
     */
    public List<ShipStatusInfo.Entry> getStatusData() {
        return this.statusList;
    }

    /**
     * Called once per advance, after the tracker has advanced and the status list was cleared, and
     * before the stats script is applied.
     */
    public abstract void advanceImpl(float amount);

    /**
     * Called at the end of systemChargingUp, after the sounds start and the CR cost has been
     * taken.
     */
    public abstract void useSystem();

    /**
     * Unlike isActive, this excludes OUT, so a system that is charging down is active but not on.
     */
    public boolean isOn() {
        SystemState state = this.chargeTracker.getState();
        return state == SystemState.IN || state == SystemState.ACTIVE;
    }

    public boolean isActive() {
        SystemState state = this.chargeTracker.getState();
        return state == SystemState.IN || state == SystemState.ACTIVE || state == SystemState.OUT;
    }

    public boolean isStateActive() {
        return this.chargeTracker.getState() == SystemState.ACTIVE;
    }

    public boolean isChargeup() {
        return this.chargeTracker.getState() == SystemState.IN;
    }

    public boolean isChargedown() {
        return this.chargeTracker.getState() == SystemState.OUT;
    }

    public boolean isCoolingDown() {
        return this.chargeTracker.getState() == SystemState.COOLDOWN;
    }

    public ChargeTracker getChargeTracker() {
        return this.chargeTracker;
    }

    public void notifyBeforeCollision(CollisionManager.Collision collision) {
    }

    public void notifyAfterCollision(CollisionManager.Collision collision, float collisionTime) {
    }

    public boolean usesAmmoForActivation() {
        return this.chargeTracker.getAmmoTracker().usesAmmo();
    }

    public boolean usesAmmo() {
        return this.chargeTracker.getAmmoTracker().usesAmmo();
    }

    public AmmoTracker getAmmoTracker() {
        return this.chargeTracker.getAmmoTracker();
    }

    public int getAmmo() {
        return this.chargeTracker.getAmmoTracker().getAmmo();
    }

    /**
     * Systems that do not use ammo are never out of ammo.
     */
    public boolean isOutOfAmmo() {
        return this.chargeTracker.getAmmoTracker().usesAmmo() && this.chargeTracker.getAmmoTracker().getAmmo() <= 0.0F;
    }

    public int getMaxAmmo() {
        return this.chargeTracker.getAmmoTracker().getMaxAmmo();
    }

    public float getAmmoPerSecond() {
        return this.chargeTracker.getAmmoTracker().getAmmoPerSecond();
    }

    public float getAmmoReloadProgress() {
        return this.chargeTracker.getAmmoTracker().getReloadProgress();
    }

    public void setAmmoReloadProgress(float reloadProgress) {
        this.chargeTracker.getAmmoTracker().setReloadProgress(reloadProgress);
    }

    public void setAmmo(int ammoRemaining) {
        this.chargeTracker.getAmmoTracker().setAmmo(ammoRemaining);
    }

    public ShipSystemSpec getSpec() {
        return this.spec;
    }

    public ShipSystemSpecAPI getSpecAPI() {
        return this.spec;
    }

    /**
     * A non-null name from the script for the current state and effect level replaces the spec
     * name; the script is asked twice with the same arguments.
     */
    public java.lang.String getDisplayName() {
        SystemState state = this.chargeTracker.getState();
        ShipSystemStatsScript.State scriptState = null;
        if (state != null) {
            switch (state) {
                case IDLE:
                    scriptState = ShipSystemStatsScript.State.IDLE;
                    break;
                case IN:
                    scriptState = ShipSystemStatsScript.State.IN;
                    break;
                case ACTIVE:
                    scriptState = ShipSystemStatsScript.State.ACTIVE;
                    break;
                case OUT:
                    scriptState = ShipSystemStatsScript.State.OUT;
                    break;
                case COOLDOWN:
                    scriptState = ShipSystemStatsScript.State.COOLDOWN;
                    break;
            }
        }
        if (this.statsScript != null && scriptState != null && this.statsScript.getDisplayNameOverride(scriptState, getEffectLevel()) != null) {
            return this.statsScript.getDisplayNameOverride(scriptState, getEffectLevel());
        }
        return this.spec.getName();
    }

    public float getEffectLevel() {
        return this.chargeTracker.getEffectLevel();
    }

    /**
     * Returns the same value as getEffectLevel here; advance uses this one for the script and
     * getEffectLevel for visuals, so a subclass can override them separately.
     */
    public float getScriptEffectLevel() {
        return this.chargeTracker.getEffectLevel();
    }

    public float getCooldown() {
        return this.chargeTracker.getCooldown();
    }

    public void setCooldown(float cooldown) {
        this.chargeTracker.setCooldown(cooldown);
    }

    public float getCooldownRemaining() {
        return this.chargeTracker.getCooldownRemaining();
    }

    public void setCooldownRemaining(float cooldownRemaining) {
        this.chargeTracker.setCooldownRemaining(cooldownRemaining);
    }

    public float getDisplayedChargeLevel() {
        return this.chargeTracker.getDisplayedChargeLevel();
    }

    /**
     * The timer resets even when the ship is not the player's, so the limit holds for every ship
     * while only the player hears the sound.
     */
    public void failedToActivateDueToAmmo() {
        // the failure sound plays at most once every two seconds
        if (this.elapsedTime > 2.0F && this.outOfAmmoSet != null) {
            if (this.ship == CombatEngine.getInstance().getPlayerShip()) {
                Vector2f loc = this.ship.getLocation();
                SoundPlayer.playSound(this.outOfAmmoSet.pickSound(), 1.0F, this.volume, loc.x, loc.y,
                        this.ship.getVelocity().x, this.ship.getVelocity().y);
            }
            this.elapsedTime = 0.0F;
        }
    }

    /**
     * Shares the failure sound and the two-second timer with the ammo case.
     */
    public void failedToActivateDueToFlux() {
        if (this.elapsedTime > 2.0F && this.outOfAmmoSet != null) {
            if (this.ship == CombatEngine.getInstance().getPlayerShip()) {
                Vector2f loc = this.ship.getLocation();
                SoundPlayer.playSound(this.outOfAmmoSet.pickSound(), 1.0F, this.volume, loc.x, loc.y,
                        this.ship.getVelocity().x, this.ship.getVelocity().y);
            }
            this.elapsedTime = 0.0F;
        }
    }

    /**
     * Uses the same failure sound and timer when a deactivation is refused.
     */
    public void failedToDeactivate() {
        if (this.elapsedTime > 2.0F && this.outOfAmmoSet != null) {
            if (this.ship == CombatEngine.getInstance().getPlayerShip()) {
                Vector2f loc = this.ship.getLocation();
                SoundPlayer.playSound(this.outOfAmmoSet.pickSound(), 1.0F, this.volume, loc.x, loc.y,
                        this.ship.getVelocity().x, this.ship.getVelocity().y);
            }
            this.elapsedTime = 0.0F;
        }
    }

    /**
     * Starts the use sound and keeps its handle for fading, picks a fresh loop sound for this
     * activation, takes the CR cost, then runs the subclass effect.
     */
    public void systemChargingUp() {
        if (this.useSoundSet != null) {
            Vector2f loc = this.ship.getLocation();
            this.chargeUpSound = this.useSoundSet.pickSound();
            this.activeSound = SoundPlayer
                    .playSound(this.chargeUpSound, 1.0F, this.volume, loc.x, loc.y, this.ship.getVelocity().x,
                            this.ship.getVelocity().y);
        }
        if (this.loopSoundSet != null) {
            this.loopSound = this.loopSoundSet.pickSound();
        }
        float crCost = this.spec.getCrPerUse();
        if (crCost > 0.0F) {
            // Subtracts straight from current CR: 0.7 with a cost of 0.02 gives 0.68.
            this.ship.setCurrentCR(this.ship.getCurrentCR() - crCost);
        }
        useSystem();
    }

    public void systemActivated() {
    }

    public void systemChargingDown() {
        if (this.deacivateSoundSet != null) {
            Vector2f loc = this.ship.getLocation();
            SoundPlayer.playSound(this.deacivateSoundSet.pickSound(), 1.0F, this.volume, loc.x, loc.y,
                    this.ship.getVelocity().x, this.ship.getVelocity().y);
        }
    }

    /**
     * Only asks the tracker to deactivate; the tracker decides whether and when the state changes.
     */
    public void deactivate() {
        getChargeTracker().requestDeactivate();
    }

    public void systemCooldownFinished() {
    }

    /**
     * Stops advance from restarting the loop on later active frames until the next charge-up picks
     * a new one.
     */
    public void systemDeactivated() {
        this.loopSound = null;
    }

    public boolean raiseFlux(float amount, boolean hardFlux) {
        return this.ship.getFluxTracker().increaseFlux(amount, true, false, hardFlux, false);
    }

    /**
     * With hardFlux, the amount comes off both hard flux and total flux; otherwise only the total
     * drops.
     */
    public void restoreFlux(float amount, boolean hardFlux) {
        if (hardFlux) {
            this.ship.getFluxTracker().setHardFlux(this.ship.getFluxTracker().getHardFlux() - amount);
        }
        this.ship.getFluxTracker().setCurrFlux(this.ship.getFluxTracker().getCurrFlux() - amount);
    }

    /**
     * A subclass returning false keeps controls locked for the whole time the system is active.
     */
    public boolean canBeDeactivated() {
        return true;
    }

    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return this.layers;
    }

    public void render(CombatEngineLayers layer, CombatViewport viewport, float alphaMult) {
    }

    /**
     * Engine-modifying systems widen the render range by 150 while active.
     */
    public float getExtraRenderRange() {
        if (this.spec.getType() == ShipSystemSpec.SystemType.ENGINE_MOD && isActive()) {
            return 150.0F;
        }
        return 0.0F;
    }

    /**
     * These return the raw spec durations, without the script overrides the constructor gave the
     * tracker.
     */
    public float getChargeUpDur() {
        return this.spec.getIn();
    }

    public float getChargeDownDur() {
        return this.spec.getOut();
    }

    public float getChargeActiveDur() {
        return this.spec.getActive();
    }

    /**
     * Sets the state, then starts the timer for that state scaled by durMult; a cooldown of 10
     * with durMult 0.5 leaves 5 remaining. IDLE and ACTIVE only set the state.
     */
    public void forceState(SystemState state, float durMult) {
        this.chargeTracker.setState(state);
        if (state == SystemState.IN) {
            this.chargeTracker.startChargeUp(durMult);
        }
        if (state == SystemState.OUT) {
            this.chargeTracker.startChargeDown(durMult);
        }
        if (state == SystemState.COOLDOWN) {
            this.chargeTracker.setCooldownRemaining(this.chargeTracker.getCooldown() * durMult);
        }
    }
}
