/*
 * Draws a shield's active arc as a glowing band that follows the ship's outline. It uses the hull
 * style's radial texture when one is set and the settings texture otherwise. advance() accumulates
 * time, and renderRadialSector subtracts that time from the texture's V coordinate, so calling
 * advance each frame scrolls the band. The band is one quad strip of equal sectors across the arc.
 * Each sector has a transparent inner row, a full-alpha middle row at the measured hull distance,
 * and a transparent outer row.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class RadialShieldRenderer
{
    private Texture radialTexture;
    private float time;
    
    /**
     * When the hull style's radial texture path is not null, it replaces the default texture
     * loaded just above.
     */
    public RadialShieldRenderer(final Ship ship) {
        this.radialTexture = StarfarerSettings.getTexture("misc", "fx_radial");
        this.time = 0.0f;
        final String s = ship.getHullStyle().getRadialTexturePath();
        if (s != null) {
            this.radialTexture = TextureLoader.getTexture(s);
        }
    }
    
    /**
     * Time only grows; each unit of accumulated amount scrolls the texture by one full V repeat.
     */
    public void advance(final float amount) {
        this.time += 1.0f * amount;
    }
    
    public void renderRadialSector(final Ship ship, final float x, final float y, final float smallRadius, final float bigRadius, final Color color, final float alpha) {
        float totalArc = (float)(2.0 * bigRadius * Math.PI);
        // One sector per about 50 units of a full circle's circumference at bigRadius, whatever
        // the arc width: bigRadius 100 gives 628.3 / 50, rounded to 13. A bigRadius below about 8
        // rounds to 0 sectors, and the loop draws nothing.
        float sectors = Math.round(totalArc / 50.0f);
        // the shield's active arc about its facing, in the ship's turned frame
        final float shieldFacing = ship.getShield().getFacing() - ship.getFacing();
        final float startArc = (float)Math.toRadians(shieldFacing - ship.getShield().getActiveArc() / 2f);
        final float endArc = (float)Math.toRadians(shieldFacing + ship.getShield().getActiveArc() / 2f);
        final float arcSpan = endArc - startArc;
        final float arcTotal = Utils.normalizeRadians(arcSpan);
        // The sector count comes from the full circumference but is spread over just the active
        // arc, so narrow arcs get denser sectors.
        final float arcStep = arcTotal / sectors;
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0.0f);
        // Translating and then rotating by the ship's facing puts the vertices in the ship's own
        // frame, which is why the angles above were taken relative to ship facing.
        GL11.glRotatef(ship.getFacing(), 0.0f, 0.0f, 1.0f);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        this.radialTexture.bind();
        boolean drawWire = false;
        if (drawWire) {
            // A wireframe view. It is set back to GL_FILL after drawing.
            GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_LINE);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }
        GL11.glEnable(GL11.GL_BLEND);
        // Additive blending adds each fragment's color scaled by its alpha, so vertices with alpha
        // 0 contribute nothing.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * alpha));
        final float delta = bigRadius - smallRadius;
        final float inner = smallRadius;
        float u = 0.0f;
        // The texture repeats round(sectors / 2π) times across the band, and at least once: 13
        // sectors gives 13 / 6.283, rounded to 2, so uStep is 2/13 and U runs from 0 to 2.
        final float uStep = Math.max(1.0f, Math.round(bigRadius / totalArc * sectors)) / sectors;
        float floor = inner * 0.5f;
        // V spans 0 to 1 over the outer fade of length delta. The inner row sits below 0 in
        // proportion floor / delta, so the inner fade keeps the same texel scale when its offset
        // equals floor.
        float lowAlphaVert = -1.0f * floor / delta;
        float midAlphaVert = 0.0f;
        float noAlphaVert = 1.0f;
        float dy = 1.0f * this.time;
        float scrollDir = -1.0f;
        GL11.glBegin(GL11.GL_QUAD_STRIP);
        for (float i = 0.0f; i < sectors; ++i) {
            final float ang = startArc + arcStep * i;
            // project far out along this angle and measure the distance back to the ship
            final Vector2f start = Utils.getUnitVector(ang * Utils.RAD_TO_DEG + ship.getFacing());
            start.scale(100000.0f);
            Vector2f.add(start, ship.getLocation(), start);
            // baseDist becomes the radius of the bright middle row in this direction, so the
            // band's shape follows what AIUtils returns for each angle.
            final float baseDist = AIUtils.getDistanceToEdge(start, ship, false);
            // The inner fade is half of smallRadius but never more than half of baseDist, so the
            // inner row never reaches the origin: smallRadius 40 and baseDist 30 give min(20, 15)
            // = 15, putting the inner row at 15.
            float lowAlphaOffset = Math.min(floor, baseDist * 0.5f);
            float astart_x = (float)Math.cos(ang);
            float astart_y = (float)Math.sin(ang);
            float alowAlpha_x = astart_x * (baseDist - lowAlphaOffset);
            float alowAlpha_y = astart_y * (baseDist - lowAlphaOffset);
            float amidAlpha_x = astart_x * baseDist;
            float amidAlpha_y = astart_y * baseDist;
            float anoAlpha_x = astart_x * (baseDist + delta);
            float anoAlpha_y = astart_y * (baseDist + delta);
            // The sector's far edge reuses the baseDist measured at its start angle.
            final float ang2 = startArc + arcStep * (i + 1.0f);
            astart_x = (float)Math.cos(ang2);
            astart_y = (float)Math.sin(ang2);
            float blowAlpha_x = astart_x * (baseDist - lowAlphaOffset);
            float blowAlpha_y = astart_y * (baseDist - lowAlphaOffset);
            float bmidAlpha_x = astart_x * baseDist;
            float bmidAlpha_y = astart_y * baseDist;
            float bnoAlpha_x = astart_x * (baseDist + delta);
            float bnoAlpha_y = astart_y * (baseDist + delta);
            // Each sector emits its pairs in the order inner, middle, outer. The strip therefore
            // forms an inner-to-middle quad and a middle-to-outer quad, fading from full alpha in
            // the middle to zero at both edges. It also joins each outer pair to the next sector's
            // inner pair, but those pairs have alpha 0, so under the additive blend the joining
            // quads add nothing.
            GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * 0.0f));
            GL11.glTexCoord2f(u, lowAlphaVert + scrollDir * dy);
            GL11.glVertex2f(alowAlpha_x, alowAlpha_y);
            GL11.glTexCoord2f(u + uStep, lowAlphaVert + scrollDir * dy);
            GL11.glVertex2f(blowAlpha_x, blowAlpha_y);
            GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * alpha));
            GL11.glTexCoord2f(u, midAlphaVert + scrollDir * dy);
            GL11.glVertex2f(amidAlpha_x, amidAlpha_y);
            GL11.glTexCoord2f(u + uStep, midAlphaVert + scrollDir * dy);
            GL11.glVertex2f(bmidAlpha_x, bmidAlpha_y);
            GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha() * 0.0f));
            GL11.glTexCoord2f(u, noAlphaVert + scrollDir * dy);
            GL11.glVertex2f(anoAlpha_x, anoAlpha_y);
            GL11.glTexCoord2f(u + uStep, noAlphaVert + scrollDir * dy);
            GL11.glVertex2f(bnoAlpha_x, bnoAlpha_y);
            u += uStep;
        }
        GL11.glEnd();
        GL11.glPopMatrix();
        if (drawWire) {
            GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
        }
    }
}
