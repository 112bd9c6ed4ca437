/*
 * Shows the intel list, filter tags and the selected item's descriptions on one full-screen
 * component. renderImpl rebuilds the tags and list entries every frame and records their
 * rectangles. processInputImpl hit-tests clicks against the rectangles from the last render, and
 * it also handles button shortcuts and the confirmation prompt. Selecting an item rebuilds its
 * small and large descriptions through updateUIForItem. A button with a confirm dialog stores its
 * id in promptButton, and while that is set only the prompt's confirm and cancel buttons respond.
 */
package com.fs.starfarer.campaign.ui.intel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.lwjgl.opengl.Display;

import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.text.BitmapFont;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * The intel screen: a row of tags that filter the list, the items sorted by tier (then their sort
 * string), and the selected item's small and large descriptions with their buttons. A button with
 * a confirm dialog shows the item's prompt first; confirming calls buttonPressConfirmed.
 */
public class IntelScreen extends UIComponent implements IntelUIAPI, SectorMapAPI {

	public static final float LIST_WIDTH = 420f;
	public static final float ENTRY_GAP = 12f;
	public static final Color PANEL = new Color(10, 20, 30);

	private final List<IntelInfoPlugin> items;
	/**
	 * null means no filter, which the "All" tag selects.
	 */
	private String tag = null;
	private IntelInfoPlugin selected = null;
	private IntelTooltip small = null;
	private IntelPanel large = null;
	/**
	 * The id of the button awaiting confirmation; non-null means the prompt is open.
	 */
	private Object promptButton = null;
	private IntelTooltip prompt = null;
	/**
	 * Filled by renderImpl; index 0 is "All", then the tags in getTags order, and the same
	 * indexing is used when a click is matched to a tag.
	 */
	private final List<Rect> tagRects = new ArrayList<Rect>();
	private final List<Rect> entryRects = new ArrayList<Rect>();

	public IntelScreen(List<IntelInfoPlugin> items) {
		this.items = items;
		setPosition(0, 0, Display.isCreated() ? Display.getWidth() : 1280, Display.isCreated() ? Display.getHeight() : 1024);
	}

	/** Every tag of every item, in name order. */
	public List<String> getTags() {
		TreeSet<String> tags = new TreeSet<String>();
		// The TreeSet drops duplicate tags and sorts them by name.
		for (IntelInfoPlugin item : items) tags.addAll(item.getIntelTags(this));
		return new ArrayList<String>(tags);
	}

	/** The tag the list is filtered by, or null for all items. */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/** The items listed: those with the tag, by tier and then sort string. */
	public List<IntelInfoPlugin> getListedItems() {
		List<IntelInfoPlugin> listed = new ArrayList<IntelInfoPlugin>();
		for (IntelInfoPlugin item : items) {
			if (tag == null || item.getIntelTags(this).contains(tag)) listed.add(item);
		}
		// A null sort string sorts as "", ahead of any non-empty one within the same tier.
		listed.sort(Comparator.comparing((IntelInfoPlugin i) -> i.getSortTier())
				.thenComparing(i -> i.getSortString() == null ? "" : i.getSortString()));
		return listed;
	}

	/** The item's list entry. */
	public IntelTooltip createEntry(IntelInfoPlugin item) {
		// A new entry is built on each call, so the list re-runs createIntelInfo every frame.
		IntelTooltip entry = new IntelTooltip(LIST_WIDTH - 60f);
		item.createIntelInfo(entry, IntelInfoPlugin.ListInfoMode.INTEL);
		return entry;
	}

	public void select(IntelInfoPlugin item) {
		selected = item;
		item.reportPlayerClickedOn();
		// Selecting closes any open prompt, so the prompt never outlives its item.
		promptButton = null;
		updateUIForItem(item);
	}

	public IntelInfoPlugin getSelected() {
		return selected;
	}

	public IntelTooltip getSmallDescription() {
		return small;
	}

	public IntelPanel getLargeDescription() {
		return large;
	}

	public IntelTooltip getPrompt() {
		return promptButton == null ? null : prompt;
	}

	public void updateUIForItem(IntelInfoPlugin plugin) {
		// Calls for items other than the selected one are ignored, so plugins may call this for
		// any item.
		if (plugin != selected) return;
		// The descriptions get the screen width left over after the list column and margins.
		float width = getPosition().getWidth() - LIST_WIDTH - 60f;
		small = null;
		large = null;
		if (plugin.hasSmallDescription()) {
			small = new IntelTooltip(width);
			plugin.createSmallDescription(small, width, 200f);
		}
		if (plugin.hasLargeDescription()) {
			large = new IntelPanel();
			plugin.createLargeDescription(large, width, getPosition().getHeight() - 300f);
		}
	}

	/** A button of the selected item: its prompt when it has a confirm dialog, else confirmed at once. */
	public void buttonPressed(Object id) {
		// Expects an item to be selected, since the buttons come from the selected item's
		// descriptions.
		if (selected.doesButtonHaveConfirmDialog(id)) {
			promptButton = id;
			prompt = new IntelTooltip(400f);
			selected.createConfirmationPrompt(id, prompt);
			// The prompt's buttons carry Boolean data, which is how the click handler tells
			// confirm from cancel.
			prompt.addButton(selected.getConfirmText(id), Boolean.TRUE, Misc.getHighlightColor(), PANEL, 120f, 20f, 10f);
			prompt.addButton(selected.getCancelText(id), Boolean.FALSE, Misc.getGrayColor(), PANEL, 120f, 20f, 4f);
		} else {
			selected.buttonPressConfirmed(id, this);
		}
	}

	/** Answers the open prompt. */
	public void confirm(boolean confirmed) {
		Object id = promptButton;
		// promptButton is cleared before the callback, so the callback can open a new prompt
		// without it being wiped afterward.
		promptButton = null;
		if (confirmed) selected.buttonPressConfirmed(id, this);
		else selected.buttonPressCancelled(id, this);
	}

	private List<IntelTooltip.Element> getButtons() {
		List<IntelTooltip.Element> buttons = new ArrayList<IntelTooltip.Element>();
		List<IntelTooltip> tooltips = new ArrayList<IntelTooltip>();
		if (small != null) tooltips.add(small);
		if (large != null) for (IntelPanel.Placed p : large.getElements()) tooltips.add(p.getTooltip());
		for (IntelTooltip t : tooltips) {
			// An element with data counts as a button, whether it sits in the small description or
			// in any tooltip of the large one.
			for (IntelTooltip.Element e : t.getElements()) if (e.getData() != null) buttons.add(e);
		}
		return buttons;
	}

	@Override
	protected void processInputImpl(InputEventList events) {
		for (InputEvent event : events) {
			if (event.isConsumed()) continue;
			// Shortcuts work only when an item is selected and no prompt is open; the first button
			// whose shortcut matches the key is pressed.
			if (event.getType() == InputEvent.Type.KEY_DOWN && promptButton == null && selected != null) {
				for (IntelTooltip.Element b : getButtons()) {
					if (b.getShortcut() == event.getValue()) {
						event.consume();
						buttonPressed(b.getData());
						break;
					}
				}
			}
			if (event.getType() != InputEvent.Type.MOUSE_DOWN || event.getValue() != 0) continue;
			// Every left click is consumed, hit or miss.
			event.consume();
			float x = event.getX(), y = event.getY();
			// With a prompt open, clicks go only to its Boolean buttons, and the list, tags and
			// other buttons ignore them.
			if (promptButton != null) {
				for (IntelTooltip.Element b : prompt.getElements()) {
					if (b.getData() instanceof Boolean && b.getBounds().containsPoint(x, y)) confirm((Boolean) b.getData());
				}
				continue;
			}
			List<String> tags = getTags();
			for (int i = 0; i < tagRects.size(); i++) {
				// Index 0 is "All", which clears the filter; index i is tag i − 1, the same order
				// renderImpl drew.
				if (tagRects.get(i).containsPoint(x, y)) setTag(i == 0 ? null : tags.get(i - 1));
			}
			List<IntelInfoPlugin> listed = getListedItems();
			// The rectangles come from the last frame's list, and the loop bound stops at the
			// shorter of the two lists if the filter has just changed.
			for (int i = 0; i < entryRects.size() && i < listed.size(); i++) {
				if (entryRects.get(i).containsPoint(x, y)) select(listed.get(i));
			}
			for (IntelTooltip.Element b : getButtons()) {
				if (b.getBounds().containsPoint(x, y)) {
					buttonPressed(b.getData());
					break;
				}
			}
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Rect r = getPosition();
		// The tag row's top sits 20 below the screen's top edge, and the list and descriptions
		// start 40 below that.
		float top = r.getHeight() - 20f;
		ShapeRenderer.fillRect(0, 0, r.getWidth(), r.getHeight(), PANEL, 0.95f * alphaMult);
		// the tags, "All" first
		tagRects.clear();
		float x = 20f;
		List<String> names = new ArrayList<String>();
		names.add("All");
		names.addAll(getTags());
		for (int i = 0; i < names.size(); i++) {
			TextRenderer t = new TextRenderer(IntelTooltip.DEFAULT_FONT, names.get(i));
			// Each tag box is its text width plus 6 of padding on each side, and boxes are spaced
			// 6 apart.
			float w = BitmapFont.getFont(IntelTooltip.DEFAULT_FONT).getWidth(names.get(i)) + 12f;
			Rect tr = new Rect(x, top - 20f, w, 20f);
			tagRects.add(tr);
			// "All" is highlighted when no filter is set, and any other tag when it matches the
			// filter.
			boolean on = (i == 0 && tag == null) || names.get(i).equals(tag);
			ShapeRenderer.fillRect(tr.getX(), tr.getY(), tr.getWidth(), tr.getHeight(), on ? Misc.getHighlightColor() : Misc.getGrayColor(), 0.4f * alphaMult);
			t.setColor(Color.white);
			t.render(alphaMult);
			t.renderAt(x + 6f, top - 3f);
			x += w + 6f;
		}
		// the list
		entryRects.clear();
		float y = top - 40f;
		for (IntelInfoPlugin item : getListedItems()) {
			IntelTooltip entry = createEntry(item);
			// An entry is at least 36 high so the 32-pixel icon fits beside short text.
			float h = Math.max(36f, entry.layout(70f, y));
			Rect er = new Rect(20f, y - h, LIST_WIDTH, h);
			entryRects.add(er);
			if (item == selected) ShapeRenderer.fillRect(er.getX(), er.getY(), er.getWidth(), er.getHeight(), Misc.getHighlightColor(), 0.2f * alphaMult);
			if (item.getIcon() != null) {
				Sprite icon = new Sprite(TextureLoader.getTexture(item.getIcon()));
				icon.setSize(32f, 32f);
				icon.setAlphaMult(alphaMult);
				icon.render(26f, y - 34f);
			}
			entry.render(70f, y, 0f, alphaMult);
			// y moves down by the entry's height plus ENTRY_GAP for the next entry.
			y -= h + ENTRY_GAP;
		}
		// the selected item's descriptions
		float left = LIST_WIDTH + 40f;
		// A thin vertical line separates the list from the descriptions.
		HudRenderer.drawBorder(left - 12f, top, left - 10f, 20f, 0f, 0f, Misc.getGrayColor(), alphaMult);
		float dy = top - 40f;
		if (small != null) {
			// The large description starts 20 below the small one's laid-out height.
			dy -= small.layout(left, dy) + 20f;
			small.render(left, top - 40f, 20f, alphaMult);
		}
		if (large != null) large.render(left, dy, 20f, alphaMult);
		if (promptButton != null) {
			// The prompt is 420 wide, centred horizontally, with its top 100 above the screen's
			// middle.
			float px = r.getWidth() / 2f - 210f, py = r.getHeight() / 2f + 100f;
			// The box height is the prompt's laid-out height plus 10 of padding above and below.
			float ph = prompt.layout(px + 10f, py - 10f) + 20f;
			ShapeRenderer.fillRect(px, py - ph, 420f, ph, Color.black, alphaMult);
			HudRenderer.drawBorder(px, py, px + 420f, py - 2f, 0f, 0f, Misc.getHighlightColor(), alphaMult);
			prompt.render(px + 10f, py - 10f, 0f, alphaMult);
		}
	}
}
