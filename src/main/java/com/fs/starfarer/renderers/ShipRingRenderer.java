/*
 * Surrounds a ship with twelve RingArc segments, one every 30 degrees, each with a radius and band
 * widths taken from the sprite size and flux level plus a random spread. rebuildSegments creates
 * and initialises them; the constructor leaves the list empty, so render and advance do nothing
 * until it is called. render rotates to the ship's facing, moves to the shield center and has each
 * arc draw itself. Each arc receives this renderer, whose colors are read lazily from the hull
 * style and whose textures default to the chunky beam fringe and core images.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.combat.entities.Ship;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ShipRingRenderer
{
    private List<RingArc> segments;
    private final Ship ship;
    private Vector2f center;
    private Color primaryColor;
    private Color secondaryColor;
    private Texture primaryAsset;
    private Texture secondaryAsset;
    
    public ShipRingRenderer(final Ship ship) {
        this.segments = new ArrayList<RingArc>();
        this.primaryColor = null;
        this.secondaryColor = null;
        this.primaryAsset = TextureLoader.getTexture(BeamRenderer.BeamTexture.CHUNKY.getFringePath());
        this.secondaryAsset = TextureLoader.getTexture(BeamRenderer.BeamTexture.CHUNKY.getCorePath());
        this.ship = ship;
        // The shield center from the hull spec, applied in the ship's rotated frame; station
        // modules use the origin instead.
        this.center = new Vector2f(ship.getSpec().getHullSpec().getShieldSpec().getCenterX(), ship.getSpec().getHullSpec().getShieldSpec().getCenterY());
        if (ship.isStationModule()) {
            this.center = new Vector2f(0.0f, 0.0f);
        }
    }
    
    public void rebuildSegments() {
        // Radii and bands are randomised, and the flux level is read here, so they stay fixed
        // until the next rebuild.
        this.segments.clear();
        // one segment every 30 degrees
        for (int ang = 0; ang < 360; ang += 30) {
            this.segments.add(this.createSegment(ang));
        }
        // All arcs are created before any init runs.
        for (final RingArc r : this.segments) {
            r.init();
        }
    }
    
    public void render(final float alpha) {
        GL11.glPushMatrix();
        // Rotating before translating applies the center offset along the ship's facing. There is
        // no translation to the ship's location, so drawing is relative to whatever transform is
        // current.
        GL11.glRotatef(this.ship.getFacing(), 0.0f, 0.0f, 1.0f);
        GL11.glTranslatef(this.center.x, this.center.y, 0.0f);
        final float scale = 1.0f * alpha;
        for (final RingArc r : this.segments) {
            r.render(scale);
        }
        GL11.glPopMatrix();
    }
    
    public void advance(final float amount) {
        for (final RingArc r : this.segments) {
            r.advance(amount);
        }
    }
    
    private RingArc createSegment(final float ang) {
        final float angRad = (float)Math.toRadians(ang);
        final float dirY = (float)Math.sin(angRad);
        final float dirX = (float)Math.cos(angRad);
        final float localRadius = computeRadius(this.ship);
        // This equals computeRadius at full flux, including the fighter reduction. A 200-wide
        // non-fighter sprite gives 230.
        float thickness = Math.max(this.ship.getSprite().getWidth(), this.ship.getSprite().getHeight()) * 0.75f * 0.35f * 2.0f + 125.0f;
        if (this.ship.isFighter()) {
            thickness -= 75.0f;
        }
        float minSize = thickness;
        // With thickness 230, minSize is 57.5, or 71.875 for a cruiser.
        minSize *= 0.25f;
        if (this.ship.isCruiser()) {
            minSize *= 1.25f;
        }
        if (this.ship.isCapital()) {
            minSize *= 1.5f;
        }
        // A random radius between 0.75 and 1.0 of localRadius: 177.5 gives 133 to 177.5. Anything
        // below minSize jumps to 1.5 × minSize.
        float radius = localRadius * 0.75f + 0.25f * (float)Math.random() * localRadius;
        if (radius < minSize) {
            radius = minSize * 1.5f;
        }
        final RingArc r = new RingArc(new Vector2f(dirX, dirY), radius, minSize, this);
        final float bandSize = 1.0f * localRadius;
        final float scaledBandSize = bandSize * 0.75f;
        // The primary band falls between 0.5625 and 0.75 of localRadius; the secondary one below
        // falls between 0.75 and 1.0.
        r.setPrimaryBand(scaledBandSize * 0.75f + 0.25f * (float)Math.random() * scaledBandSize);
        r.setSecondaryBand(bandSize * 0.75f + 0.25f * (float)Math.random() * bandSize);
        return r;
    }
    
    public Ship getShip() {
        return this.ship;
    }
    
    public Color getPrimaryColor() {
        // Cached on first use; setting the color to null makes the next call read the hull style
        // again.
        if (this.primaryColor == null) {
            this.primaryColor = this.ship.getHullStyle().getPrimaryRingColor();
        }
        return this.primaryColor;
    }
    
    public Color getSecondaryColor() {
        if (this.secondaryColor == null) {
            this.secondaryColor = this.ship.getHullStyle().getSecondaryRingColor();
        }
        return this.secondaryColor;
    }
    
    public void setSecondaryAsset(final String name) {
        this.secondaryAsset = TextureLoader.getTexture(name);
    }
    
    public void setPrimaryAsset(final String name) {
        this.primaryAsset = TextureLoader.getTexture(name);
    }
    
    public String getPrimaryAssetName() {
        return this.primaryAsset.getName();
    }
    
    public String getSecondaryAssetName() {
        return this.secondaryAsset.getName();
    }
    
    public Texture getPrimaryAsset() {
        return this.primaryAsset;
    }
    
    public Texture getSecondaryAsset() {
        return this.secondaryAsset;
    }
    
    public void setPrimaryColor(final Color color) {
        this.primaryColor = color;
    }
    
    public void setSecondaryColor(final Color color) {
        this.secondaryColor = color;
    }
    
    // Grows with the ship's flux level.
    public static float computeRadius(final Ship ship) {
        // A sprite of 200 at flux 0 gives 200 × 0.75 × 0.35 = 52.5, plus 125, for 177.5. At flux 1
        // the 52.5 doubles, giving 230. Fighters lose 75.
        float radius = Math.max(ship.getSprite().getWidth(), ship.getSprite().getHeight()) * 0.75f;
        radius *= 0.35f;
        radius *= 1.0f + ship.getFluxLevel();
        radius += 125.0f;
        if (ship.isFighter()) {
            radius -= 75.0f;
        }
        return radius;
    }
}
