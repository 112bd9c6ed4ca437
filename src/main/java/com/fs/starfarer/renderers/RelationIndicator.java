/*
 * Draws a friend-or-foe marker: a square for FRIEND, a diamond for FOE and a circle for NEUTRAL or
 * ALLY, each in its matching color. update() derives the relation from an owner id and swaps it
 * through the fader. It fades out, changes relation and color once fully faded, and then fades
 * back in. Each render goes through setupOrCallList, which sets transform, blend and color outside
 * any display list. It then replays the cached shape list, or starts a new list that the shape
 * method fills and endDisplayList closes. Changing size or relation invalidates the list.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.GLListManager;
import com.fs.profiler.Profiler;
import com.fs.starfarer.Colors;
import com.fs.starfarer.combat.CombatEngine;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class RelationIndicator
{
    public static final float SMALL_OFFSET = 2.5f;
    public static final float MEDIUM_OFFSET = 3.5f;
    public static final float LARGE_OFFSET = 5.5f;
    public static final float OUTER_OFFSET = 5.5f;
    public static final float BASE_SCALE = 3.0f;
    
    /**
     * Brightness drives both alpha and scale in rendering, so the marker shrinks as it fades.
     */
    private Fader fader;
    private Texture lineTexture;
    private Color color;
    private Relation relation;
    /**
     * Holds the relation waiting for the fade-out to finish; null means no swap is pending.
     */
    private Relation pendingRelation;
    /**
     * posX and posY are passed to the emit methods as the shape's size and ring thickness. The
     * drawn location comes from render's x and y.
     */
    private float posX;
    private float posY;
    /**
     * Holds only shape geometry. Color, blend, translation and scale are set before the list is
     * replayed, so they can change without a rebuild.
     */
    private com.fs.graphics.util.GLListManager.GLListToken displayList;
    private int blendSrc;
    private int blendDst;
    
    public RelationIndicator(final float posX, final float posY) {
        this.fader = new Fader(0.0f, 0.25f, 0.25f);
        this.pendingRelation = null;
        this.blendSrc = GL11.GL_SRC_ALPHA;
        this.blendDst = GL11.GL_ONE_MINUS_SRC_ALPHA;
        this.posX = posX;
        this.posY = posY;
        this.relation = Relation.NEUTRAL;
        this.lineTexture = TextureLoader.getTexture("graphics/hud/line32x32.png");
        this.updateColor();
        this.fader.fadeIn();
    }
    
    /**
     * PLAYER and TARGET have no case, so for them the previous color is kept.
     */
    private void updateColor() {
        switch (this.relation) {
            case FRIEND: {
                this.color = Colors.FRIEND_COLOR;
                break;
            }
            case FOE: {
                this.color = Colors.FOE_COLOR;
                break;
            }
            case NEUTRAL: {
                this.color = Colors.NEUTRAL_COLOR;
                break;
            }
            case ALLY: {
                this.color = Colors.ALLY_COLOR;
                break;
            }
        }
    }
    
    /**
     * Color lives outside the display list, so no invalidation is needed. The color lasts until a
     * relation change calls updateColor.
     */
    public void setColor(final Color color) {
        this.color = color;
    }
    
    public void setPosX(final float posX) {
        if (this.posX == posX) {
            return;
        }
        this.posX = posX;
        // The size is baked into the display list, so the next render must rebuild it.
        GLListManager.invalidateList(this.displayList);
    }
    
    public Fader getFader() {
        return this.fader;
    }
    
    public void setPosY(final float y) {
        if (this.posY == y) {
            return;
        }
        this.posY = y;
        GLListManager.invalidateList(this.displayList);
    }
    
    public void update(final float elapsed, final int owner, final boolean isAlly) {
        // The swap happens only after a pending relation's fade-out has finished. The fader is
        // advanced after this check, so the swap lands on the call after the fade ends.
        if (this.pendingRelation != null && this.fader.isFadedOut()) {
            GLListManager.invalidateList(this.displayList);
            this.relation = this.pendingRelation;
            this.pendingRelation = null;
            this.updateColor();
            this.fader.fadeIn();
        }
        else {
            Relation newRelation = null;
            // owner id 100 is shown as neutral
            if (owner == 100) {
                newRelation = Relation.NEUTRAL;
            }
            else if (owner == CombatEngine.getInstance().getPlayerId()) {
                if (isAlly) {
                    newRelation = Relation.ALLY;
                }
                else {
                    newRelation = Relation.FRIEND;
                }
            }
            else {
                newRelation = Relation.FOE;
            }
            // A relation that differs from both the current and the pending one starts or
            // redirects the fade-out. Repeating the same pending relation skips this branch, so
            // fadeOut is not called again every frame.
            if (newRelation != this.relation && newRelation != this.pendingRelation) {
                this.pendingRelation = newRelation;
                this.fader.fadeOut();
            }
            else if (newRelation == this.relation && this.pendingRelation != null) {
                // The owner went back before the swap: the marker fades back in unchanged.
                this.pendingRelation = null;
                this.fader.fadeIn();
            }
        }
        this.fader.advance(elapsed);
    }
    
    public Relation getRelation() {
        return this.relation;
    }
    
    public void setRelation(final Relation relation) {
        // Switches at once, with no fade, unlike update.
        this.relation = relation;
        GLListManager.invalidateList(this.displayList);
        this.updateColor();
    }
    
    public void reset() {
        // Drops the marker to fully faded and starts a fresh fade-in from zero.
        this.fader.forceOut();
        this.fader.fadeIn();
    }
    
    public void render(float x, float y, float alpha) {
        alpha *= this.fader.getBrightness();
        // Together with the 0.37 in each case, the final factor is alpha × brightness × 0.111.
        // Alpha 1 at full brightness sends a color with alpha 255 at about 28.
        alpha *= 0.3f;
        Profiler.begin("Rendering FF indicators");
        // PLAYER and TARGET match no case, so nothing is drawn for them.
        switch (this.relation) {
            case FRIEND: {
                this.renderSquare(x, y, alpha * 0.37f);
                break;
            }
            case FOE: {
                this.renderDiamond(x, y, alpha * 0.37f);
                break;
            }
            case NEUTRAL:
            case ALLY: {
                this.renderCircle(x, y, alpha * 0.37f);
                break;
            }
        }
        Profiler.end();
    }
    
    private void renderDiamond(final float x, final float y, final float alpha) {
        // If the cached list was replayed, the vertices are skipped; otherwise they are issued
        // once into the new list.
        boolean list = this.setupOrCallList(x, y, alpha, 0.0f, false);
        if (!list) {
            Profiler.begin("Creating diamond indicator lists");
            // The emit methods only issue vertices and rely on this enclosing begin/end.
            GL11.glBegin(GL11.GL_QUAD_STRIP);
            // Three passes, each 0.25 smaller and 0.5 thinner, layer concentric outlines: posX 10
            // and posY 2 give (10, 2), (9.75, 1.5) and (9.5, 1). Every pass starts and ends on the
            // negative x axis, so the strip quads joining one pass to the next have zero area, and
            // one strip holds all three passes.
            emitDiamondVertices(this.posX, this.posY);
            emitDiamondVertices(this.posX - 0.25f, this.posY - 0.5f);
            emitDiamondVertices(this.posX - 0.5f, this.posY - 1.0f);
            GL11.glEnd();
            Profiler.end();
        }
        this.endDisplayList(list);
    }
    
    private void renderSquare(final float x, final float y, final float alpha) {
        boolean list = this.setupOrCallList(x, y, alpha, 0.0f, false);
        if (!list) {
            Profiler.begin("Creating square indicator lists");
            GL11.glBegin(GL11.GL_QUAD_STRIP);
            // Same three-pass layering as the diamond; here every pass begins and ends on the
            // bottom-left corner diagonal, so the joins again have zero area.
            emitSquareVertices(this.posX, this.posY);
            emitSquareVertices(this.posX - 0.25f, this.posY - 0.5f);
            emitSquareVertices(this.posX - 0.5f, this.posY - 1.0f);
            GL11.glEnd();
            Profiler.end();
        }
        this.endDisplayList(list);
    }
    
    private void renderCircle(final float x, final float y, final float alpha) {
        boolean list = this.setupOrCallList(x, y, alpha, 0.0f, false);
        if (!list) {
            Profiler.begin("Creating circle indicator lists");
            GL11.glBegin(GL11.GL_QUAD_STRIP);
            // Same three-pass layering; every pass begins and ends on the positive x axis.
            emitCircleVertices(this.posX, this.posY);
            emitCircleVertices(this.posX - 0.25f, this.posY - 0.5f);
            emitCircleVertices(this.posX - 0.5f, this.posY - 1.0f);
            GL11.glEnd();
            Profiler.end();
        }
        this.endDisplayList(list);
    }
    
    /**
     * Emits outer and inner vertex pairs for a quad strip, with no glBegin of its own.
     */
    public static void emitCircleVertices(final float radius, final float ringSize) {
        // About one segment per 15 units of circumference, never fewer than 36: radius 10 gives 4,
        // raised to 36, and radius 100 gives 41.
        int totalVertices = (int)((float)Math.PI * radius * 2.0f / 15.0f);
        totalVertices = (int)Math.max(totalVertices, 36.0f);
        final float sectionLength = (float)(Math.PI * 2) / totalVertices;
        // The extra step repeats angle 2π, which meets angle 0 and closes the ring.
        for (float i = 0.0f; i < totalVertices + 1; ++i) {
            final float ang = sectionLength * i;
            final float cosX = (float)Math.cos(ang);
            final float sinY = (float)Math.sin(ang);
            final float r1x = cosX * radius;
            final float r1y = sinY * radius;
            final float r2x = cosX * (radius - ringSize);
            final float r2y = sinY * (radius - ringSize);
            GL11.glTexCoord2f(0.0f, 0.0f);
            GL11.glVertex2f(r1x, r1y);
            GL11.glTexCoord2f(0.0f, 1.0f);
            GL11.glVertex2f(r2x, r2y);
        }
    }
    
    /**
     * The points lie on the axes at ±1.3r (r 10 puts them at ±13). They are walked left, top,
     * right, bottom and back to left as outer/inner pairs.
     */
    private void emitDiamondVertices(final float r, final float ringSize) {
        final float rightX = r * 1.3f;
        final float upY = rightX;
        final float bottomLeftX = -rightX;
        final float bottomLeftY = 0.0f;
        // Insetting each point along its axis by ringSize × 1.414 (about √2) makes the band
        // ringSize thick, measured across the 45° edges.
        final float botLeftInX = bottomLeftX + ringSize * 1.414f;
        final float botLeftInY = bottomLeftY;
        final float topLeftInX = 0.0f;
        final float topLeftInY = upY - ringSize * 1.414f;
        final float topLeftX = 0.0f;
        final float topLeftY = upY;
        final float topRightInX = rightX - ringSize * 1.414f;
        final float topRightInY = 0.0f;
        final float topRightX = rightX;
        final float topRightY = 0.0f;
        final float botRightInX = 0.0f;
        final float botRightInY = -upY + ringSize * 1.414f;
        final float botRightX = 0.0f;
        final float botRightY = -upY;
        final float botLeftX = bottomLeftX;
        final float botLeftY = bottomLeftY;
        GL11.glVertex2f(bottomLeftX, bottomLeftY);
        GL11.glVertex2f(botLeftInX, botLeftInY);
        GL11.glVertex2f(topLeftX, topLeftY);
        GL11.glVertex2f(topLeftInX, topLeftInY);
        GL11.glVertex2f(topRightX, topRightY);
        GL11.glVertex2f(topRightInX, topRightInY);
        GL11.glVertex2f(botRightX, botRightY);
        GL11.glVertex2f(botRightInX, botRightInY);
        GL11.glVertex2f(botLeftX, botLeftY);
        GL11.glVertex2f(botLeftInX, botLeftInY);
    }
    
    /**
     * Square from -r to r, with the inner square inset by ringSize. It is walked bottom-left,
     * top-left, top-right, bottom-right and back to bottom-left to close: r 10 and ringSize 2 put
     * the outer corners at ±10 and the inner ones at ±8.
     */
    private void emitSquareVertices(final float r, final float ringSize) {
        final float botLeftOutX = -r;
        final float botLeftOutY = -r;
        final float botLeftInX = -r + ringSize;
        final float botLeftInY = -r + ringSize;
        final float topLeftOutX = -r;
        final float topLeftOutY = -r + r * 2.0f;
        final float topLeftInX = -r + ringSize;
        final float topLeftInY = -r + r * 2.0f - ringSize;
        final float topRightOutX = -r + r * 2.0f;
        final float topRightOutY = -r + r * 2.0f;
        final float topRightInX = -r + r * 2.0f - ringSize;
        final float topRightInY = -r + r * 2.0f - ringSize;
        final float botRightOutX = -r + r * 2.0f;
        final float botRightOutY = -r;
        final float botRightInX = -r + r * 2.0f - ringSize;
        final float botRightInY = -r + ringSize;
        GL11.glVertex2f(botLeftOutX, botLeftOutY);
        GL11.glVertex2f(botLeftInX, botLeftInY);
        GL11.glVertex2f(topLeftOutX, topLeftOutY);
        GL11.glVertex2f(topLeftInX, topLeftInY);
        GL11.glVertex2f(topRightOutX, topRightOutY);
        GL11.glVertex2f(topRightInX, topRightInY);
        GL11.glVertex2f(botRightOutX, botRightOutY);
        GL11.glVertex2f(botRightInX, botRightInY);
        GL11.glVertex2f(botLeftOutX, botLeftOutY);
        GL11.glVertex2f(botLeftInX, botLeftInY);
    }
    
    private void endDisplayList(final boolean listCalled) {
        // Ends the list only when one was being recorded. The matrix pop always pairs with the
        // push in setupOrCallList.
        if (!listCalled) {
            GLListManager.endList();
        }
        GL11.glPopMatrix();
    }
    
    public void setBlendFunc(final int src, final int dst) {
        // Stored here and applied in setupOrCallList on each render, outside the list, so it takes
        // effect without a rebuild.
        this.blendSrc = src;
        this.blendDst = dst;
    }
    
    public void resetBlendFunc() {
        this.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }
    
    public void setAdditiveBlend() {
        this.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    }
    
    // Returns true if a cached display list was replayed; otherwise a new list is begun.
    private boolean setupOrCallList(final float x, final float y, final float alpha, final float ang, final boolean additive) {
        // The matrix pushed here is popped in endDisplayList, so every call must be followed by
        // that method.
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0.0f);
        final float s = this.fader.getBrightness();
        // Scaling by brightness around the translated point shrinks the marker toward its center
        // as it fades.
        GL11.glScalef(s, s, 1.0f);
        // Texturing is off, so the shapes take the flat color.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(this.blendSrc, this.blendDst);
        GL11.glColor4ub((byte)this.color.getRed(), (byte)this.color.getGreen(), (byte)this.color.getBlue(), (byte)(this.color.getAlpha() * alpha));
        // Color and blend are already current GL state when callList runs, so the replayed
        // geometry picks them up.
        final boolean called = GLListManager.callList(this.displayList);
        if (called) {
            return true;
        }
        // The new token replaces the old one. The caller must then issue the vertices and call
        // endDisplayList.
        this.displayList = GLListManager.beginList();
        return false;
    }
    
    public boolean isFriend() {
        // ALLY does not count as FRIEND here.
        if (this.relation == Relation.FRIEND) {
            return true;
        }
        return false;
    }
    
    public boolean isFoe() {
        if (this.relation == Relation.FOE) {
            return true;
        }
        return false;
    }
    
    /**
     * PLAYER and TARGET get neither a color nor a shape in this class.
     */
    public enum Relation
    {
        FRIEND, 
        FOE, 
        NEUTRAL, 
        ALLY, 
        PLAYER, 
        TARGET;
    }
}
