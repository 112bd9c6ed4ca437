/*
 * Draws a fixed-size text panel in the combat world, centred on the entity location. The panel
 * consists of a scanline underlay, a bordered frame and a text block, drawn back to front. It
 * takes no damage, never expires and does nothing on advance, so its content changes only through
 * setText. render culls the panel when it is away from the viewport and shifts it by the
 * viewport's fractional offset before drawing.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.ui.BorderPanel;
import com.fs.starfarer.ui.ScanlinePanel;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;
import com.fs.starfarer.combat.damage.DamageContext;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class Billboard extends BaseEntity {
    /**
     * Text inset base: 3 × 10/3 = 10 units from the left and top edges, which matches the 20 units
     * taken off the text size.
     */
    private static final float PAD;

    static {
        PAD = 3.0F;
    }

    private final float width;
    private final float height;
    private TextRenderer renderer;
    private BorderPanel bg;
    private ScanlinePanel underlay;

    public Billboard(float width, float height, String fontName, String text) {
        this.width = width;
        this.height = height;

        renderer = new TextRenderer(fontName, text);
        // The text area is 20 units smaller in each dimension, leaving 10 units on each side.
        renderer.setSize(width - 20f, height - 20f);
        renderer.setWordWrap(false);
        renderer.setLeading(4);
        renderer.setScale(1 / 8f);

        bg = new BorderPanel("ui_border3", width, height);

        underlay = new ScanlinePanel(StarfarerSettings.getSprite("ui", "scanline11"), width, height - 4f);
        underlay.setColors(new Color(0, 0, 0, 125), new Color(0, 0, 0, 125));
        underlay.setOutlineColors(new Color(0, 0, 0, 125), new Color(0, 0, 0, 125));

        underlay.setTiled(false);
        underlay.setScrollSpeed(4f);

    }

    public void setText(String text) {
        renderer.setText(text);
        renderer.setSize(width - 20f, height - 20f);
    }

    public TextRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void advance(float amount) {
    }

    @Override
    public void render(CombatEngineLayers layer, CombatViewport viewport) {
        Vector2f location = getLocation();

        if (!viewport.isNearViewport(location, Math.max(width, height))) {
            return;
        }

        float x = location.x;
        float y = location.y;

        // Fractional part of the viewport's lower-left corner, added to the draw position. For
        // example, an LLX of 100.3 adds 0.3; the int cast truncates toward zero, so -100.3 adds
        // -0.3.
        float rFracX = viewport.getLLX() - (int) viewport.getLLX();
        float rFracY = viewport.getLLY() - (int) viewport.getLLY();

        x += rFracX;
        y += rFracY;

        underlay.drawAt(x - width / 2, y - height / 2, 1f);

        bg.draw(x - width / 2, y - height / 2, 1f);
        // Four extra border passes, each offset half a unit in one direction at 0.75 alpha,
        // thicken the frame.
        bg.draw(x - width / 2 + 0.5f, y - height / 2, 0.75f);
        bg.draw(x - width / 2 - 0.5f, y - height / 2, 0.75f);
        bg.draw(x - width / 2, y - height / 2 + 0.5f, 0.75f);
        bg.draw(x - width / 2, y - height / 2 - 0.5f, 0.75f);
        renderer.render(1f);
        renderer.renderAt(x - width / 2 + PAD * 10f / 3f, y + height / 2 - PAD * 10f / 3f);
    }

    @Override
    public ApplyDamageResultImpl applyDamage(Vector2f point, DamageContext target, boolean shieldHit, float damageMult, java.lang.Object source) {
        return null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        // Builds a new set on each call.
        return EnumSet.of(CombatEngineLayers.JUST_BELOW_WIDGETS);
    }

    public DamageTarget getSource() {
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}
