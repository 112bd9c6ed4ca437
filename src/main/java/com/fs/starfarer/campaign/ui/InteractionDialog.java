/*
 * Runs a rules-driven conversation with one campaign entity. The constructor writes facts about
 * the entity into its memory and builds the named memory map the rules read. open and
 * optionSelected both go through fireBest, which picks the best rule for a trigger and applies its
 * text, options and script in that order. Input picks options by key or click unless an overlay
 * panel is shown, in which case all input goes to the panel. dismissed tells the owner to close
 * the dialog and stops further input handling.
 */
package com.fs.starfarer.campaign.ui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.Option;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CustomCampaignEntity;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.rules.Expression;
import com.fs.starfarer.campaign.rules.Rule;
import com.fs.starfarer.campaign.rules.Rules;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * The dialog with an entity the player's fleet has reached, driven by rules.csv: the best rule for
 * OpenInteractionDialog gives the first text and options; choosing an option sets $option and
 * fires DialogOptionSelected. A rule command may show a screen over the dialog (showPanel). Memory: "local" and "entity" are the entity's, "player" the player
 * fleet's, "global" the campaign's. Options are chosen by mouse or by their number key.
 */
public class InteractionDialog extends UIComponent implements InteractionDialogAPI {

	public static final String OPEN = "OpenInteractionDialog";
	public static final String OPTION_SELECTED = "DialogOptionSelected";
	public static final Color OPTION_COLOR = new Color(170, 220, 255);
	public static final float WIDTH = 640f;
	public static final float HEIGHT = 420f;
	public static final float LINE = 18f;

	private final BaseCampaignEntity target;
	private final Map<String, MemoryAPI> memoryMap = new LinkedHashMap<String, MemoryAPI>();
	private final List<CampaignState.Message> text = new ArrayList<CampaignState.Message>();
	private final List<Option> options = new ArrayList<Option>();
	private boolean dismissed = false;
	private UIComponent panel = null;
	private final TextRenderer renderer = new TextRenderer(CampaignState.MESSAGE_FONT, "");

	public InteractionDialog(BaseCampaignEntity target) {
		this.target = target;
		CampaignEngine engine = CampaignEngine.getInstance();
		MemoryAPI memory = target.getMemoryWithoutUpdate();
		// These keys are written before any rule fires, so conditions on OpenInteractionDialog can
		// test them.
		memory.set("$id", target.getId());
		memory.set("$name", target.getName());
		memory.set("$faction", target.getFaction() == null ? null : target.getFaction().getId());
		memory.set("$isJumpPoint", target instanceof JumpPoint);
		memory.set("$isPlanet", target instanceof CampaignPlanet);
		memory.set("$isStar", target instanceof CampaignPlanet && ((CampaignPlanet) target).isStar());
		boolean hasMarket = false;
		// An entity has a market when it is the primary entity of any market in the economy,
		// compared by identity.
		for (MarketAPI market : engine.getEconomy().getMarketsCopy()) hasMarket |= market.getPrimaryEntity() == target;
		memory.set("$hasMarket", hasMarket);
		memory.set("$customType", target instanceof CustomCampaignEntity ? ((CustomCampaignEntity) target).getCustomEntityType() : null);
		memoryMap.put(Expression.LOCAL, memory);
		// "local" and "entity" map to the same memory object, so $x and $entity.x read and write
		// the same key.
		memoryMap.put("entity", memory);
		memoryMap.put("player", engine.getPlayerFleet().getMemoryWithoutUpdate());
		memoryMap.put("global", engine.getMemoryWithoutUpdate());
		// When no display exists, a 1280×1024 screen is assumed, so the dialog is still centred.
		float w = Display.isCreated() ? Display.getWidth() : 1280;
		float h = Display.isCreated() ? Display.getHeight() : 1024;
		setPosition((w - WIDTH) / 2f, (h - HEIGHT) / 2f, WIDTH, HEIGHT);
	}

	/** Fires OpenInteractionDialog; with no rule for the entity, the dialog closes. */
	public void open() {
		if (!fireBest(OPEN)) dismiss();
	}

	/**
	 * Applies the best rule for the trigger: one of its texts, its options (when it has any, by
	 * order), then its script. False when no rule matches.
	 */
	public boolean fireBest(String trigger) {
		Rule rule = Rules.pickBestRule(null, trigger, this, memoryMap);
		if (rule == null) return false;
		if (!rule.getText().isEmpty()) {
			// Math.random() × size floored gives an index from 0 to size − 1, one of the rule's
			// alternative texts at random.
			addText(rule.getText().get((int) (Math.random() * rule.getText().size())), Color.white);
		}
		// A rule with no options leaves the previous options on screen.
		if (!rule.getOptions().isEmpty()) {
			options.clear();
			options.addAll(rule.getOptions());
			options.sort(Comparator.comparingDouble(o -> o.order));
		}
		// The script runs after the text and options are set, so its commands can add text,
		// replace options, open a panel or dismiss.
		for (Expression line : rule.getScript()) line.execute(rule.getId(), this, memoryMap);
		return true;
	}

	/** Chooses an option by id: its text joins the dialog, then DialogOptionSelected fires; no rule closes the dialog. */
	public void optionSelected(String id) {
		for (Option option : options) {
			// The chosen option's text is echoed before the next rule's text, so the reply follows
			// it.
			if (option.id.equals(id)) addText("> " + option.text, OPTION_COLOR);
		}
		// $option is what rules on DialogOptionSelected test to tell which option was chosen.
		memoryMap.get(Expression.LOCAL).set("$option", id, 0f);
		if (!fireBest(OPTION_SELECTED)) dismiss();
	}

	public void addText(String line, Color color) {
		text.add(new CampaignState.Message(line, color));
	}

	public List<CampaignState.Message> getText() {
		return text;
	}

	public List<Option> getOptions() {
		return options;
	}

	public Map<String, MemoryAPI> getMemoryMap() {
		return memoryMap;
	}

	public SectorEntityToken getInteractionTarget() {
		return target;
	}

	/** A screen shown over the dialog, such as the market's info, until Escape closes it; null closes it. */
	public void showPanel(UIComponent panel) {
		this.panel = panel;
	}

	public UIComponent getPanel() {
		return panel;
	}

	public void dismiss() {
		dismissed = true;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	/** Where option i is drawn, from the top. */
	private Rect getOptionRect(int i) {
		Rect r = getPosition();
		// Rows are stacked upward from the bottom in LINE + 6 steps, so the last option sits
		// lowest. With 3 options, option 0 is 48 above option 2.
		return new Rect(r.getX() + 20f, r.getY() + 20f + (options.size() - 1 - i) * (LINE + 6f), r.getWidth() - 40f, LINE + 4f);
	}

	@Override
	protected void advanceImpl(float amount) {
		if (panel != null) panel.advance(amount);
	}

	@Override
	protected void processInputImpl(InputEventList events) {
		if (panel != null) {
			// Escape closes the panel and hides any open tooltip it left behind.
			if (events.isKeyDown(Keyboard.KEY_ESCAPE)) {
				panel = null;
				StandardTooltipV2.hideShowing();
			}
			else panel.processInput(events);
			// All input is consumed while a panel is shown, so clicks and number keys do not reach
			// the options underneath.
			events.consumeAll();
			return;
		}
		for (InputEvent event : events) {
			if (event.isConsumed() || dismissed) continue;
			String chosen = null;
			// Keys 1 to 9 choose options 0 to 8; options past the ninth can only be clicked.
			if (event.getType() == InputEvent.Type.KEY_DOWN && event.getValue() >= Keyboard.KEY_1 && event.getValue() <= Keyboard.KEY_9) {
				int i = event.getValue() - Keyboard.KEY_1;
				if (i < options.size()) chosen = options.get(i).id;
			}
			if (event.getType() == InputEvent.Type.MOUSE_DOWN && event.getValue() == 0) {
				for (int i = 0; i < options.size(); i++) {
					if (getOptionRect(i).containsPoint(event.getX(), event.getY())) chosen = options.get(i).id;
				}
			}
			// Every key press and mouse press is consumed, even one that chose nothing.
			if (event.getType() == InputEvent.Type.MOUSE_DOWN || event.getType() == InputEvent.Type.KEY_DOWN) event.consume();
			if (chosen != null) optionSelected(chosen);
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Rect r = getPosition();
		float top = r.getY() + r.getHeight();
		ShapeRenderer.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), new Color(10, 20, 30), 0.9f * alphaMult);
		HudRenderer.drawBorder(r.getX() - 4f, top + 4f, r.getX(), r.getY() - 4f, 0f, 0f, OPTION_COLOR, alphaMult);
		HudRenderer.drawBorder(r.getX(), top + 4f, r.getX() + r.getWidth(), top, 0f, 0f, OPTION_COLOR, alphaMult);
		renderer.setSize(r.getWidth() - 40f, Float.MAX_VALUE);
		renderer.setText(target.getName() == null ? "" : target.getName());
		renderer.setColor(Misc.getHighlightColor());
		renderer.render(alphaMult);
		renderer.renderAt(r.getX() + 20f, top - 12f);
		// the latest text that fits above the options, oldest on top
		float bottom = getOptionRect(0).getY() + LINE + 16f;
		// Text stacks upward from just above option 0, which is the highest option row.
		float y = bottom;
		List<TextRenderer> shown = new ArrayList<TextRenderer>();
		// The walk goes from newest to oldest and stops at the first message that would rise past
		// 40 below the top. Older messages are then left out, and inserting at 0 keeps the kept
		// ones oldest first.
		for (int i = text.size() - 1; i >= 0; i--) {
			TextRenderer t = new TextRenderer(CampaignState.MESSAGE_FONT, text.get(i).getText());
			t.setSize(r.getWidth() - 40f, Float.MAX_VALUE);
			t.setColor(text.get(i).getColor());
			if (y + t.getTextHeight() > top - 40f) break;
			y += t.getTextHeight() + 6f;
			shown.add(0, t);
		}
		// y now stands at the top of the stack, so drawing walks back down by the same heights and
		// gaps used above.
		for (TextRenderer t : shown) {
			t.render(alphaMult);
			t.renderAt(r.getX() + 20f, y);
			y -= t.getTextHeight() + 6f;
		}
		for (int i = 0; i < options.size(); i++) {
			Rect o = getOptionRect(i);
			ShapeRenderer.fillRect(o.getX(), o.getY(), o.getWidth(), o.getHeight(), new Color(30, 50, 70), alphaMult);
			// The numbers shown match the keys 1 to 9 that processInputImpl accepts.
			renderer.setText((i + 1) + ". " + options.get(i).text);
			renderer.setColor(OPTION_COLOR);
			renderer.renderAt(o.getX() + 6f, o.getY() + o.getHeight() - 2f);
		}
		// The panel is drawn last so it covers the dialog.
		if (panel != null) panel.render(alphaMult);
	}
}
