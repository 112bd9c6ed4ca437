/*
 * Turns a firing beam weapon into periodic damage ticks and draws it as a textured ray with a glow
 * where it ends. Each advance call adds the squared charge level times scaled time to a running
 * total. Once at least DAMAGE_INTERVAL has built up, it converts that total into the damage info's
 * multiplier and DPS duration, and leaves both at zero on every other frame. wasShortened and
 * notifyDealtDamage record hits by setting showGlow, shortenTarget and prevGlowMult. advance
 * clears showGlow at its end, so a hit must be reported again between advance calls for the target
 * and the glow to persist. render reads the charge level, hitGlowBrightness and prevGlowMult to
 * size the beam and its glow.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.BeamEffectPluginWithReset;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.ShipDamageHelper;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;
import com.fs.starfarer.combat.entities.ship.trackers.ChargeState;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.BeamRenderer;
import com.fs.starfarer.renderers.BeamRenderer.BeamState;
import com.fs.starfarer.settings.HitGlowSprite;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class BeamWeaponRay extends BaseCombatEntity implements BeamAPI, LayeredRenderable<CombatEngineLayers, CombatViewport> {

    /**
     * Seconds of scaled time each damage window must reach before a tick fires; notifyDealtDamage
     * also uses it to take one tick's share of base damage.
     */
    public static final float DAMAGE_INTERVAL = 0.1f;
    private Color coreColor = new Color(255, 255, 255, 255);
    private Color fringeColor = new Color(255, 255, 0, 255);
    private boolean darkCore;
    private int darkFringeIter, darkCoreIter;
    private float coreWidthMult = 1f;
    private WeaponEntity weapon;
    private float width = 32.0F;
    private float textureScrollSpeed = 64.0F;
    private float fringeScrollSpeedMult = 1.0F;
    private float pixelsPerTexel = 1.0F;
    private BeamState textureAnimator;
    private Sprite hitGlow;
    private float hitGlowBrightness;
    private boolean showGlow = false;
    /**
     * Sum of chargeLevel squared times seconds since the last tick; dividing it by the elapsed
     * time gives the average squared charge, which becomes the damage multiplier.
     */
    private float accumulatedBrightness = 0.0F;
    private float elapsedSinceDamage = 0.0F;
    private Vector2f rayEndPrevFrame = new Vector2f();
    private BeamEffectPlugin beamEffect;
    private EnumSet<CombatEngineLayers> layers;
    /**
     * Target from the most recent wasShortened call; advance clears it when no hit was reported
     * since the previous advance.
     */
    private DamageTarget shortenTarget;
    protected boolean scaleGlowBasedOnDamageEffectiveness = true;
    /**
     * Last extra damage components pushed to the damage modifier, compared element by element so
     * that unchanged values are not applied again.
     */
    float[] appliedMods = null;
    /**
     * Ratio of the last hit-glow size to the base glow radius, which render uses to scale the glow
     * when scaleGlowBasedOnDamageEffectiveness is set.
     */
    private float prevGlowMult = 1f;

    public BeamWeaponRay(WeaponEntity weapon) {
        layers = EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_LAYER);
        this.weapon = weapon;
        if (weapon.getSpec().getTextureType() != null) {
            textureAnimator = new BeamState(weapon.getSpec().getTextureType());
        } else {
            textureAnimator = new BeamState(weapon.getSpec().getFringeTex(), weapon.getSpec().getCoreTex());
        }
        hitGlow = new Sprite("graphics/fx/hit_glow.png");
        hitGlow.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        // Random start phase in [0, DAMAGE_INTERVAL) keeps beams created on the same frame from
        // all ticking on the same frame.
        this.elapsedSinceDamage = (float) Math.random() * DAMAGE_INTERVAL;

        beamEffect = weapon.getSpec().getBeamEffect();

        if (beamEffect instanceof BeamEffectPluginWithReset) {
            ((BeamEffectPluginWithReset) beamEffect).reset();
        }
    }

    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return layers;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public boolean isExpired() {
        return super.isExpired();
    }

    public void render(CombatEngineLayers layer, CombatViewport viewport) {
        Vector2f from = getFrom();
        Vector2f to = getTo();
        float distance = Utils.getDistance(from, to);

        // Skips drawing only when both ends fail the check; the beam length serves as the radius
        // for each end.
        if (!viewport.isNearViewport(from, distance) && !viewport.isNearViewport(to, distance)) {
            return;
        }

        if (weapon.getShip() != null && weapon.getShip().isPiece()) {
            // ship pieces don't render beams
            return;
        }

        // The drawn width scales with charge, so a width of 32 at charge 0.5 draws 16 wide.
        float beamWidth = this.width * weapon.getWeaponTracker().getChargeLevel();

        float chargeLevel = weapon.getWeaponTracker().getChargeLevel();
        BeamRenderer.drawBeam(textureAnimator, this.fringeColor, this.coreColor,
                darkCore, darkFringeIter, darkCoreIter,
                from, to,
                beamWidth, coreWidthMult, this.pixelsPerTexel, chargeLevel);

        if (hitGlowBrightness > 0f) {
            // Glow alpha is the lower of glow brightness and charge, so the glow dims as the beam
            // charges down even when brightness is 1.
            float min = Math.min(hitGlowBrightness, chargeLevel);

            // Defaults to three times the charged width (32 at full charge gives 96) unless the
            // spec gives a positive radius, which is the same rule getHitGlowRadius uses.
            float glowRadius = beamWidth * 3f;
            if (weapon.getSpec().getHitGlowRadius() > 0) {
                glowRadius = weapon.getSpec().getHitGlowRadius();
            }

            if (scaleGlowBasedOnDamageEffectiveness) {
                glowRadius *= prevGlowMult;
            }
            hitGlow.setAlphaMult(min);

            // The glow is drawn in two passes at the beam end: first a fringe-coloured sprite
            // 2×radius across, then a core-coloured one a quarter of that size on top.
            hitGlow.setSize(glowRadius * 2f, glowRadius * 2f);
            hitGlow.setColor(fringeColor);
            hitGlow.renderAtCenter(to.x, to.y);

            hitGlow.setSize(glowRadius * 0.5f, glowRadius * 0.5f);
            hitGlow.setColor(coreColor);

            // The spec can swap the inner glow's core colour for the weapon's glow colour.
            if (getWeapon() != null && getWeapon().getSpec() instanceof WeaponSpec) {
                WeaponSpec spec = (WeaponSpec) getWeapon().getSpec();
                if (spec.isUseGlowColorForHitGlow()) {
                    hitGlow.setColor(spec.getGlowColor());
                }
            }

            hitGlow.renderAtCenter(to.x, to.y);
        }
    }

    public void setScaleGlowBasedOnDamageEffectiveness(boolean scaleGlowBasedOnDamageEffectiveness) {
        this.scaleGlowBasedOnDamageEffectiveness = scaleGlowBasedOnDamageEffectiveness;
    }

    public BeamEffectPlugin getBeamEffect() {
        return beamEffect;
    }

    @Override
    public void advance(float seconds) {
        // Scaling by the ship's time multiplier makes damage timing, texture scroll and glow fade
        // follow that ship's time.
        if (getShip() != null) {
            seconds *= getShip().getMutableStats().getTimeMult().getModifiedValue();
        }

        // update accumulated damage brightness
        if (seconds > 0) {
            float chargeLevel = weapon.getWeaponTracker().getChargeLevel();
            // Squaring the charge means a charge of 0.5 held for 0.1 s adds 0.025, which gives a
            // multiplier of 0.25 at the tick.
            accumulatedBrightness += chargeLevel * chargeLevel * seconds;
        }

        // update damage dealt this frame, if necessary
        elapsedSinceDamage += seconds;
        if (!(elapsedSinceDamage < DAMAGE_INTERVAL) && !(elapsedSinceDamage <= 0)) {
            // add some large proportion of chargedown brightness
            if (weapon.getWeaponTracker().getState() == ChargeState.CHARGING_DOWN && weapon.getWeaponTracker().isActive()) {
                float chargedownTime = weapon.getSpec().getChargedownTime();
                float chargeLevel = weapon.getWeaponTracker().getChargeLevel();

                // remaining chargedown is shorter than the damage interval, so add its brightness now
                float dt = chargedownTime - (1f - chargeLevel) * chargedownTime;
                if (dt < DAMAGE_INTERVAL) {
                    float alpha = 0.25f;
                    accumulatedBrightness += (((chargeLevel * chargeLevel) * alpha) * chargedownTime);
                }
            }

            // Average squared charge over the window: holding full charge for 0.12 s gives 0.12 /
            // 0.12 = 1.
            float multiplier = accumulatedBrightness / elapsedSinceDamage;
            float[] edc = ShipDamageHelper.computeExtraDamageComponents(weapon.getShip(), weapon);
            // The ship's extra damage components go on as percent, flat and mult modifiers under
            // fixed keys, and only when they differ from the last applied set; a null result
            // leaves the modifiers untouched.
            if ((edc != null) && ((appliedMods == null) || (appliedMods[0] != edc[0]) || (appliedMods[1] != edc[1]) || (appliedMods[2] != edc[2]))) {

                getDamageInfo().getModifier().modifyPercent("core_edc_0", edc[0]);
                getDamageInfo().getModifier().modifyFlat("core_edc_1", edc[1]);
                getDamageInfo().getModifier().modifyMult("core_edc_2", edc[2]);
                appliedMods = edc;
            }

            getDamageInfo().setMultiplier(multiplier);
            getDamageInfo().setDpsDuration(elapsedSinceDamage);

            // Starts a new window.
            elapsedSinceDamage = 0;
            accumulatedBrightness = 0;
        } else {
            // Non-tick frames zero the multiplier; notifyDealtDamage and didDamageThisFrame treat
            // a multiplier of zero or less as no damage.
            getDamageInfo().setMultiplier(0f);
            getDamageInfo().setDpsDuration(0f);
        }

        textureAnimator.scroll(seconds, textureScrollSpeed, fringeScrollSpeedMult);

        // update hit glow brightness
        if (showGlow && weapon.getChargeTracker().getState() == ChargeState.ACTIVE) {
            if (weapon.getSpec().getHitGlowBrightenDuration() <= 0) {
                hitGlowBrightness = 1f;
            } else {
                hitGlowBrightness += seconds / weapon.getSpec().getHitGlowBrightenDuration();
            }
            if (hitGlowBrightness > 1) {
                hitGlowBrightness = 1f;
            }
        } else {
            hitGlowBrightness -= seconds;
            if (hitGlowBrightness < 0f) {
                hitGlowBrightness = 0f;
            }
        }
        // No hit was reported since the last advance, so the target is dropped; showGlow is then
        // cleared, so the next frame needs a fresh report.
        if (!showGlow) {
            shortenTarget = null;
        }
        showGlow = false;
        // This frame's end point is the previous frame's for the next frame's hit test.
        rayEndPrevFrame.set(getTo());
    }

    /**
     * Stays true for up to one scaled second after the last hit, while the glow fades out.
     */
    public boolean isHittingSomething() {
        if (hitGlowBrightness > 0f) {
            return true;
        }
        return false;
    }

    public float getHitGlowBrightness() {
        return hitGlowBrightness;
    }

    @Override
    public void notifyDealtDamage(Vector2f point, ApplyDamageResultImpl result, DamageTarget target) {
        // Only tick frames update the glow scale.
        if (this.getDamageInfo().getMultiplier() <= 0) {
            return;
        }
        // Takes one interval's share of base damage; the glow size for that damage, divided by the
        // base radius, gives the render scale (for example, a size of 48 against a radius of 96
        // gives 0.5).
        float dam = this.getDamageInfo().getBaseDamage() * DAMAGE_INTERVAL;
        float glowRadius = this.getHitGlowRadius();
        this.prevGlowMult = (Misc.getHitGlowSize(glowRadius, dam, result) / glowRadius);
    }

    @Override
    public void wasShortened(Vector2f from, Vector2f to, DamageTarget target) {
        shortenTarget = target;
        showGlow = true;
        if (weapon.getSpec().getHitGlowBrightenDuration() <= 0) {
            hitGlowBrightness = 1f;
        }
    }

    /**
     * Requests the glow the same way wasShortened does, but records no target.
     */
    public void forceShowGlow() {
        showGlow = true;
        if (weapon.getSpec().getHitGlowBrightenDuration() <= 0) {
            hitGlowBrightness = 1f;
        }
    }

    public float getLength() {
        return Misc.getDistance(getFrom(), getTo());
    }

    /**
     * Uses the end point stored at the end of the last advance.
     */
    public float getLengthPrevFrame() {
        return Misc.getDistance(getFrom(), getRayEndPrevFrame());
    }

    /**
     * True only when a target was reported and this frame is a damage tick.
     */
    public boolean didDamageThisFrame() {
        if (shortenTarget != null && getDamageInfo().getMultiplier() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when there is no target or the target is not a CombatEntityAPI.
     */
    public CombatEntityAPI getDamageTarget() {
        return shortenTarget instanceof CombatEntityAPI ? (CombatEntityAPI) shortenTarget : null;
    }

    public boolean isDarkCore() {
        return darkCore;
    }

    public void setDarkCore(boolean darkCore) {
        this.darkCore = darkCore;
    }

    public Color getCoreColor() {
        return coreColor;
    }

    public void setCoreColor(Color color) {
        coreColor = color;
    }

    public Color getFringeColor() {
        return fringeColor;
    }

    public void setFringeColor(Color color) {
        this.fringeColor = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getTextureScrollSpeed() {
        return textureScrollSpeed;
    }

    public void setTextureScrollSpeed(float textureScrollSpeed) {
        this.textureScrollSpeed = textureScrollSpeed;
    }

    public float getFringeScrollSpeedMult() {
        return this.fringeScrollSpeedMult;
    }

    public void setFringeScrollSpeedMult(float fringeScrollSpeedMult) {
        this.fringeScrollSpeedMult = fringeScrollSpeedMult;
    }

    public float getPixelsPerTexel() {
        return this.pixelsPerTexel;
    }

    public void setPixelsPerTexel(float pixelsPerTexel) {
        this.pixelsPerTexel = pixelsPerTexel;
    }

    public ShipAPI getShip() {
        return weapon.getShip();
    }

    @Override
    public WeaponAPI getWeapon() {
        return weapon;
    }

    /**
     * Brightness is simply the charge level.
     */
    public float getBrightness() {
        return weapon.getWeaponTracker().getChargeLevel();
    }

    /**
     * The cast needs a HitGlowSprite; any other SpriteAPI throws ClassCastException.
     */
    public void setHitGlow(SpriteAPI hitGlow) {
        this.hitGlow = ((HitGlowSprite) hitGlow).getSprite();
    }

    /**
     * Each call wraps the internal sprite in a new HitGlowSprite.
     */
    public SpriteAPI getHitGlow() {
        return new HitGlowSprite(hitGlow);
    }

    /**
     * Same radius rule as render, but without the prevGlowMult scaling.
     */
    public float getHitGlowRadius() {
        float glowRadius = this.width * weapon.getWeaponTracker().getChargeLevel() * 3.0F;
        if (weapon.getSpec().getHitGlowRadius() > 0.0F) {
            glowRadius = weapon.getSpec().getHitGlowRadius();
        }
        return glowRadius;
    }

    public void setFringeTexture(String path) {
        if (textureAnimator != null) {
            textureAnimator.setFringeTexture(TextureLoader.loadTexture(path));
        }
    }

    public void setCoreTexture(String path) {
        if (textureAnimator != null) {
            textureAnimator.setCoreTexture(TextureLoader.loadTexture(path));
        }
    }

    /**
     * Returns the field itself, which advance overwrites every frame; callers must copy it to keep
     * a value.
     */
    public Vector2f getRayEndPrevFrame() {
        return rayEndPrevFrame;
    }

    public void setDarkFringeIter(int darkFringeIter) {
        this.darkFringeIter = darkFringeIter;
    }

    public void setDarkCoreIter(int darkCoreIter) {
        this.darkCoreIter = darkCoreIter;
    }

    public void setCoreWidthMult(float coreWidthMult) {
        this.coreWidthMult = coreWidthMult;
    }

    public ShipAPI getSource() {
        return getSourceShip();
    }

    public DamageAPI getDamage() {
        return getDamageInfo();
    }
}
