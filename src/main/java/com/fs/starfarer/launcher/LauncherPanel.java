/*
 * Paints the launcher's background as a vertical gradient from dark blue down to black, framed in
 * the text colour; launch mode uses a lighter top colour.
 */
package com.fs.starfarer.launcher;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The launcher's content panel: paints its background behind the serial and launch screens.
 */
public class LauncherPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JFrame frame;
	private boolean launchMode = false;

	public LauncherPanel(JFrame frame) {
		this.frame = frame;
		// paintComponent fills every pixel itself, so an opaque panel lets Swing skip painting
		// what lies behind it.
		setOpaque(true);
	}

	public void setLaunchMode(boolean launchMode) {
		this.launchMode = launchMode;
		// Repaints the whole frame rather than only this panel, so the new top colour shows at
		// once.
		frame.repaint();
	}

	public boolean isLaunchMode() {
		return launchMode;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Color top = launchMode ? new Color(10, 20, 40) : new Color(5, 10, 25);
		g2.setPaint(new GradientPaint(0, 0, top, 0, getHeight(), Color.black));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(StarfarerLauncherUI.TEXT_COLOR);
		// drawRect covers width+1 by height+1 pixels, so the minus one keeps the right and bottom
		// edges inside the panel.
		g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
