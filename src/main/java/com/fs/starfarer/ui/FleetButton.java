/*
 * A clickable UI element wrapping one content child. Input reaches the children first, then mouse
 * moves update the hover flag and a left click inside presses the button. Each advance turns the
 * hover flag into a glow level through a fader. Rendering draws a dark panel, then an additive
 * glow unless the content is a GlowingPanel (which receives the glow level instead), then the
 * children, dimmed when disabled.
 */
package com.fs.starfarer.ui;

import java.awt.Color;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.title.input.ShortcutHolder;
import com.fs.starfarer.ui.panel.GlowingPanel;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * A button around a content element: a left click on it calls its listener (a disabled button
 * only plays its sound). It glows while the mouse is over it; a GlowingPanel content glows with it.
 */
public class FleetButton extends ViewContainer implements ShortcutHolder {

	/** Told of a press. */
	public static interface ActionListener {
		void actionPerformed(InputEvent event, FleetButton button);
	}

	public static final Color BACKGROUND = new Color(30, 50, 70);

	private final UIComponent content;
	private final ActionListener listener;
	private String buttonPressedSound = "ui_button_pressed";
	private String buttonDisabledPressedSound = "ui_button_disabled_pressed";
	private String mouseOverSound = "ui_button_mouseover";
	private boolean quickMode = false;
	private boolean enabled = true;
	private boolean mouseOver = false;
	private Object customData = null;
	private ShortcutHolder.ShortcutKey shortcut = null;
	/**
	 * Glow brightness, moved toward full while hovered and toward zero otherwise; advanceImpl
	 * drives it each frame.
	 */
	private final Fader glow = new Fader(0.1f, 0.25f);

	public FleetButton(UIComponent content, ActionListener listener) {
		this.content = content;
		this.listener = listener;
		// The button takes the content's size at construction and pins the content to its own
		// lower left corner. A later resize of the content does not resize the button.
		setSize(content.getWidth(), content.getHeight());
		add(content).inBL(0, 0);
	}

	public UIComponent getContent() {
		return content;
	}

	public void setButtonPressedSound(String id) {
		buttonPressedSound = id;
	}

	public void setButtonDisabledPressedSound(String id) {
		buttonDisabledPressedSound = id;
	}

	public void setMouseOverSound(String id) {
		mouseOverSound = id;
	}

	/** In quick mode the glow comes and goes at once instead of fading. */
	public void setQuickMode(boolean quickMode) {
		this.quickMode = quickMode;
	}

	public void setCustomData(Object customData) {
		this.customData = customData;
	}

	public Object getCustomData() {
		return customData;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ShortcutHolder.ShortcutKey getShortcut() {
		return shortcut;
	}

	public float getGlow() {
		return glow.getBrightness();
	}

	/**
	 * A null sound id silences that sound instead of failing.
	 */
	private static void play(String id) {
		if (id != null) SoundPlayer.playSound(id, 1f, 1f, null, null);
	}

	/** Presses the button as a click would. */
	public void press(InputEvent event) {
		if (!enabled) {
			play(buttonDisabledPressedSound);
			return;
		}
		play(buttonPressedSound);
		if (listener != null) listener.actionPerformed(event, this);
	}

	@Override
	protected void processInputImpl(InputEventList events) {
		// Children see the events first, so a child that consumes a click keeps the button from
		// being pressed by it.
		super.processInputImpl(events);
		for (InputEvent event : events) {
			if (event.isConsumed()) continue;
			if (event.isMouseMoveEvent()) {
				boolean over = getPosition().containsEvent(event);
				// The mouse-over sound plays only on the move that enters the box, not on every
				// move inside it.
				if (over && !mouseOver) play(mouseOverSound);
				mouseOver = over;
			}
			// The click is consumed before the listener runs, so elements handled later in the
			// same frame ignore it.
			if (event.isLMBDownEvent() && getPosition().containsEvent(event)) {
				event.consume();
				press(event);
			}
		}
	}

	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		// Quick mode snaps the fader fully in or out and never advances it, so the glow is either
		// 0 or full.
		if (quickMode) {
			if (mouseOver) glow.forceIn();
			else glow.forceOut();
		} else {
			if (mouseOver) glow.fadeIn();
			else glow.fadeOut();
			glow.advance(amount);
		}
		// A GlowingPanel content gets the brightness every frame, even when it is 0, so its glow
		// follows the fader.
		if (content instanceof GlowingPanel) ((GlowingPanel) content).setGlowAmount(glow.getBrightness());
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Rect r = getPosition();
		// The background alpha is 0.8 when enabled and 0.4 when disabled, times alphaMult; at
		// alphaMult 1 a disabled button is drawn at 0.4.
		ShapeRenderer.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), BACKGROUND, (enabled ? 0.8f : 0.4f) * alphaMult);
		// The additive glow is skipped for GlowingPanel content, which shows the glow itself.
		if (!(content instanceof GlowingPanel) && glow.getBrightness() > 0) {
			ShapeRenderer.fillRectAdditive(r.getX(), r.getY(), r.getWidth(), r.getHeight(), BACKGROUND, glow.getBrightness() * alphaMult);
		}
		// Children of a disabled button are drawn at half alpha: 0.5 for an alphaMult of 1.
		super.renderImpl(enabled ? alphaMult : alphaMult * 0.5f);
	}
}
