/*
 * Spawns contrail particles behind one engine slot of a ship. The particles go into the combat
 * engine's shared glow or smoke particle group, chosen once by the slot's blend mode. emit places
 * a particle at the slot's world position, moving along the slot's mid-arc angle with a random ±5°
 * jitter. Particle speed comes from effective max speed and turn rate, and alpha from ship speed
 * and engine intensity. everyFrame does nothing.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.EngineSlot.BlendMode;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.fx.DetailedSmokeParticle;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ContrailEmitter extends BaseParticleEmitter {

    private float width;
    private float endWidth;
    private float duration;
    private float fadeInFraction;
    private float speedMult;
    private float angVelMult;
    private Color color;
    private ShipEngineController controller;
    private Ship ship;
    private EngineGlowState engineGlow;
    private EngineSlot slot;
    private DynamicParticleGroup group;
    private CombatViewport viewport;
    private BlendMode mode;

    /**
     * Reads the particle group and viewport from the engine singleton once, so the engine must
     * exist before construction.
     */
    public ContrailEmitter(float width, float endWidth, float duration, float speedMult, float angVelMult,
            float fadeInFraction, Color color,
            EngineGlowState engineGlow,
            ShipEngineController controller, EngineSlot slot) {
        this.width = width;
        this.endWidth = endWidth;
        this.duration = duration;
        this.fadeInFraction = fadeInFraction;
        this.speedMult = speedMult;
        this.angVelMult = angVelMult;
        this.color = color;
        this.slot = slot;
        this.engineGlow = engineGlow;
        this.controller = controller;
        this.ship = controller.getShip();
        this.mode = slot.getBlendMode();

        if (slot.getBlendMode() == BlendMode.GLOW) {
            this.group = CombatEngine.getInstance().getGlowyContrailParticles();
        } else {
            this.group = CombatEngine.getInstance().getSmokyContrailParticles();
        }

        viewport = CombatEngine.getInstance().getViewport();
    }

    public void emit(float amount) {
        // Slots activated by a ship system emit only while their glow is both active and visible.
        if (slot.isSystemActivated()) {
            if (!(engineGlow.isActive() && engineGlow.isVisible())) {
                return;
            }
        }

        Vector2f point = slot.computePosition(ship.getLocation(), ship.getFacing());

        // Uses a 100-unit radius around the slot point for the view check.
        if (!viewport.isNearViewport(point, 100.0F)) {
            return;
        }

        float realIntensity = (engineGlow.getSlotState(slot)).intensity;
        // Engine intensity at or below 0.4 emits nothing.
        if (realIntensity <= 0.4F) {
            return;
        }

        // Random offset in [-5, 5) degrees.
        float rand = (float) Math.random() * 10.0F - 5.0F;
        Vector2f vel = Utils.getUnitVector(slot.computeMidArcAngle(ship.getFacing()) + rand);
        // Speed is effective max speed × speedMult plus |angular velocity × angVelMult|; for
        // example, 200 × 0.5 + |30 × 1| = 130.
        vel.scale(controller.getEffectiveMaxSpeed() * speedMult
                + Math.abs(ship.getAngularVelocity() * angVelMult));

        // The alpha fraction is speed / max speed × intensity, capped at 1; for example, 100 / 200
        // × 0.8 = 0.4 turns an alpha of 255 into 102.
        float intensity = ship.getVelocity().length()
                / controller.getEffectiveMaxSpeed() * realIntensity;
        if (intensity > 1.0F) {
            intensity = 1.0F;
        }
        Color fillColor = new Color(color.getRed(), color.getGreen(), color.getBlue(),
                (int) (color.getAlpha() * intensity));

        BaseParticle particle;

        // Glow slots use ContrailParticle with the blend mode; other slots use smoke particles
        // with a random angle and a spin of ±70 per second.
        if (mode == BlendMode.GLOW) {
            particle = new ContrailParticle(fillColor, width, endWidth, mode);
        } else {
            particle = new DetailedSmokeParticle(fillColor, width, endWidth);
            particle.setAngle((float) Math.random() * 360.0F);
            particle.setRotationSpeed((float) Math.random() * 140.0F - 70.0F);
        }
        particle.setVel(vel.x, vel.y);
        particle.setPos(point.x, point.y);
        particle.setMaxAge(duration);
        particle.setRampUpPeriod(fadeInFraction);
        group.add(particle);
    }

    public void everyFrame(float amount) {
    }

    public float getInterval() {
        return 0.1F;
    }

    /**
     * Affects only particles emitted afterwards.
     */
    public void setColor(Color color) {
        this.color = color;
    }
}
