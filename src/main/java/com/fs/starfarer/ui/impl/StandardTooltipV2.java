/*
 * Tooltips built from a format and a content object. The content turns the format into text,
 * applies highlights and can draw a background. A single static field records which tooltip is
 * showing. Elements call show and hide as the mouse moves, and renderShowing rebuilds the showing
 * tooltip's panel every frame, so its text reflects the content's current state. It draws the
 * panel with 8 units of padding on a dark box.
 */
package com.fs.starfarer.ui.impl;

import java.awt.Color;

import org.lwjgl.opengl.Display;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.title.input.ShortcutHolder;
import com.fs.starfarer.ui.TooltipPanel;
import com.fs.starfarer.ui.UIComponent;

/**
 * A tooltip: a text format that its content turns into the text and highlights it shows. One
 * tooltip shows at a time, drawn over everything by renderShowing.
 */
public class StandardTooltipV2 {

	/** Gives a tooltip its text and highlights. */
	public static interface TooltipContent {
		String getTooltipText(String format);
		void renderTooltip(TooltipPanel panel);
		void renderBackground(TooltipPanel panel);
		ShortcutHolder.ShortcutKey getShortcut();
	}

	public static final String FONT = "graphics/fonts/victor14.fnt";
	public static final float WIDTH = 400f;
	public static final Color BACKGROUND = new Color(10, 20, 30);

	/**
	 * Shared by all tooltips, so showing one replaces any other; null means none is shown.
	 */
	private static StandardTooltipV2 showing = null;

	private final String format;
	private final TooltipContent content;
	private Runnable beforeShowing = null;
	private float x, y;

	public StandardTooltipV2(String format, TooltipContent content) {
		this.format = format;
		this.content = content;
	}

	/** Runs each time before the tooltip shows. */
	public void setBeforeShowing(Runnable beforeShowing) {
		this.beforeShowing = beforeShowing;
	}

	/** The lower left corner. */
	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public TooltipContent getContent() {
		return content;
	}

	/** The text and highlights as they show now, with the shortcut's key last. */
	public TooltipPanel createPanel() {
		// The shortcut line is appended after the content's text. The panel wraps at 400 before
		// the content adds its highlights.
		String text = content.getTooltipText(format);
		ShortcutHolder.ShortcutKey key = content.getShortcut();
		if (key != null) text += "\n\nShortcut: " + key.getKeyName();
		TooltipPanel panel = new TooltipPanel(text, FONT, Color.white, true, Alignment.LMID);
		panel.autoSizeToWidth(WIDTH);
		content.renderTooltip(panel);
		return panel;
	}

	/** Shows the tooltip above the mouse, or where beforeShowing puts it. */
	public void show(UIComponent owner, float mouseX, float mouseY) {
		// Repeated calls while already showing return here. The position stays where the tooltip
		// first appeared, and beforeShowing runs once per showing.
		if (showing == this) return;
		// The default position is offset 10 units on each axis from the mouse. beforeShowing runs
		// afterwards, so it can override this.
		setLocation(mouseX + 10f, mouseY + 10f);
		if (beforeShowing != null) beforeShowing.run();
		showing = this;
	}

	public void hide() {
		// Only the showing tooltip clears itself, so a mouse leaving another element does not hide
		// this one.
		if (showing == this) showing = null;
	}

	public static StandardTooltipV2 getShowing() {
		return showing;
	}

	public static void hideShowing() {
		showing = null;
	}

	/** Draws the showing tooltip in screen coordinates. */
	public static void renderShowing(float alphaMult) {
		if (showing == null) return;
		TooltipPanel panel = showing.createPanel();
		// kept on the screen
		if (Display.isCreated()) showing.x = Math.max(0f, Math.min(showing.x, Display.getWidth() - panel.getWidth() - 16f));
		// The panel sits 8 units inside a background box that is 16 units larger in each
		// dimension.
		panel.getPosition().set(showing.x + 8f, showing.y + 8f, panel.getWidth(), panel.getHeight());
		ShapeRenderer.fillRect(showing.x, showing.y, panel.getWidth() + 16f, panel.getHeight() + 16f, BACKGROUND, 0.95f * alphaMult);
		HudRenderer.drawBorder(showing.x, showing.y + panel.getHeight() + 16f, showing.x + panel.getWidth() + 16f, showing.y + panel.getHeight() + 14f, 0f, 0f, Color.gray, alphaMult);
		showing.content.renderBackground(panel);
		panel.render(alphaMult);
	}
}
