/*
 * Builds a full-screen view of the player's fleet, and of a submarket's mothballed ships when one
 * is given, as grids of MemberView cells inside scroll panes. Clicking a cell sets the screen's
 * selected member, and updateButtons then rebuilds the info line and one button for each action
 * open to that ship. A button calls perform, which changes the ship, the cargo or the fleets and
 * then rebuilds the buttons again. Grids read their fleet data live and are laid out again every
 * frame, so they follow ships moved by the last action; all prices come from the shared Pricer.
 */
package com.fs.starfarer.coreui;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.Display;

import com.fs.graphics.Sprite;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.Colors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.fleet.GenericGridViewContent;
import com.fs.starfarer.campaign.util.CollectionItemView;
import com.fs.starfarer.loading.StarfarerStrings;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.ButtonFactory;
import com.fs.starfarer.ui.FleetButton;
import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.ScrollPane;
import com.fs.starfarer.ui.TooltipPanel;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.ui.ViewContainer;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.InputEvent;

/**
 * The fleet screen: the player's ships in a grid (and, with a submarket open, the submarket's
 * ships in a second one); a click selects a ship, and buttons below act on it, each with a
 * ShipTooltip.
 */
public class FleetScreen extends ViewContainer {

	public static enum FleetAction {
		MOTHBALL,
		SUSPEND_REPAIRS,
		LOGISTICAL_PRIORITY,
		SCUTTLE,
		BUY,
		SELL,
		GIVE,
		TAKE,
	}

	/** Ships cost 3000 credits a fleet point, and sell for half that. */
	public static class Pricer {
		public float computeBuyCost(FleetMember member) {
			return member.getFleetPointCost() * 3000f;
		}

		/**
		 * A 10-point ship buys for 30000 and sells for 15000.
		 */
		public float computeSellCost(FleetMember member) {
			return computeBuyCost(member) / 2f;
		}
	}

	public static final String FONT = "graphics/fonts/victor14.fnt";
	public static final int COLS = 8;
	public static final float CELL = 96f;

	/** A grid cell: the ship's sprite, name and CR; the selected ship is outlined. */
	public class MemberView extends UIComponent implements CollectionItemView {
		private final FleetMember item;
		private final Sprite sprite;

		MemberView(FleetMember item) {
			this.item = item;
			sprite = new Sprite(item.getHullSpec().getSpriteName());
		}

		public Object getItem() {
			return item;
		}

		@Override
		protected void renderImpl(float alphaMult) {
			Rect r = getPosition();
			// Scales the sprite so its longer side fits 56 pixels, never enlarging it: a 112 by 80
			// texture draws at 56 by 40, a 40 by 30 one at full size.
			float scale = Math.min(1f, 56f / Math.max(sprite.getTexture().getWidth(), sprite.getTexture().getHeight()));
			sprite.setSize(sprite.getTexture().getWidth() * scale, sprite.getTexture().getHeight() * scale);
			// Mothballed ships draw at 40% alpha.
			sprite.setAlphaMult(alphaMult * (item.isMothballed() ? 0.4f : 1f));
			sprite.renderAtCenter(r.getCenterX(), r.getCenterY());
			TextRenderer name = new TextRenderer(FONT, item.getShortName());
			name.render(alphaMult);
			name.renderAt(r.getX() + 6f, r.getY() + r.getHeight() - 4f);
			// At full CR the bar spans the cell less 12 pixels: in a 96-pixel cell a CR of 0.5
			// draws 42 pixels.
			ShapeRenderer.fillRect(r.getX() + 6f, r.getY() + 6f, (r.getWidth() - 12f) * item.getCR(), 4f, Colors.DEFAULT_TEXT, alphaMult);
			// Compared by identity with the screen's selected member.
			if (item == member) HudRenderer.drawBorder(r.getX() + 2f, r.getY() + r.getHeight() - 2f, r.getX() + r.getWidth() - 2f, r.getY() + r.getHeight() - 4f, 0f, 0f, Colors.HIGHLIGHT, alphaMult);
		}
	}

	/** The grids, the selected ship's line and its action buttons. */
	public class FleetPanel extends ViewContainer {
		final FleetScreen screen = FleetScreen.this;
		private final Submarket submarket;
		private final ScrollPane scroller = new ScrollPane();
		private final GenericGridViewContent<MemberView> grid;
		private ScrollPane marketScroller = null;
		private GenericGridViewContent<MemberView> marketGrid = null;
		private final TooltipPanel info = new TooltipPanel("", FONT, Color.white, true, Alignment.LMID);
		private final Map<FleetAction, FleetButton> buttons = new LinkedHashMap<FleetAction, FleetButton>();

		FleetPanel(Submarket submarket) {
			this.submarket = submarket;
			grid = createGrid(scroller, fleet.getFleetData());
			add(scroller).inTL(40f, 70f);
			if (submarket != null) {
				marketScroller = new ScrollPane();
				// The second grid lists the submarket cargo's mothballed ships; advanceImpl places
				// it below the first grid every frame.
				marketGrid = createGrid(marketScroller, submarket.getCargo().getMothballedShips());
				add(marketScroller);
			}
			add(info).setSize(800f, 20f).inBL(40f, 80f);
		}

		private GenericGridViewContent<MemberView> createGrid(ScrollPane pane, final FleetData data) {
			GenericGridViewContent<MemberView> g = new GenericGridViewContent<MemberView>(pane, new GenericGridViewContent.GridDelegate<MemberView>() {
				// Reads the members live on each call, so the grid shows the data's current ships.
				public List getItems() {
					return data.getMembers();
				}

				public MemberView createItemView(Object item) {
					return new MemberView((FleetMember) item);
				}

				public boolean shouldCreateItemFor(Object item) {
					return true;
				}
			});
			g.setCellSize(CELL, CELL);
			g.setCols(COLS);
			g.setListener(new GenericGridViewContent.GridListener<MemberView>() {
				public void gridCellClicked(InputEvent event, GenericGridViewContent.GridDelegate<MemberView> delegate, int cellIndex) {
					// Clicks on empty cells past the last ship are ignored.
					if (cellIndex < delegate.getItems().size()) select((FleetMember) delegate.getItems().get(cellIndex));
				}
			});
			pane.setContentContainer(g);
			return g;
		}

		/** As many rows as the ships need, at least one. */
		private void layout(ScrollPane pane, GenericGridViewContent<MemberView> g, FleetData data) {
			// Rows round up and never fall below one: 9 ships need (9 + 7) / 8 = 2 rows, and an
			// empty fleet still gets 1.
			int rows = Math.max(1, (data.getNumMembers() + COLS - 1) / COLS);
			g.setRows(rows);
			g.setSize(COLS * CELL, rows * CELL);
			pane.setSize(COLS * CELL, rows * CELL);
			g.updateItemViewPositionsAndSizes();
		}

		public Submarket getSubmarket() {
			return submarket;
		}

		public GenericGridViewContent<MemberView> getGrid() {
			return grid;
		}

		public GenericGridViewContent<MemberView> getMarketGrid() {
			return marketGrid;
		}

		public Map<FleetAction, FleetButton> getButtons() {
			return buttons;
		}

		public TooltipPanel getInfo() {
			return info;
		}

		/** The buttons of the actions open to the selected ship. */
		void updateButtons() {
			// Every button is torn down and rebuilt, so labels and enabled states always match the
			// current selection.
			for (FleetButton b : buttons.values()) remove(b);
			// a removed button shows no tooltip, not even for the rest of the input that pressed it
			for (FleetButton b : buttons.values()) b.setTooltip(0f, null);
			buttons.clear();
			if (member == null) {
				info.setText("Click a ship to select it.");
				return;
			}
			info.setText(member.getShortName() + " - CR " + Math.round(member.getCR() * 100f) + "%"
					+ (member.isMothballed() ? " - mothballed" : "") + (member.isSuspendRepairs() ? " - repairs suspended" : "")
					+ (member.isLogisticalPriority() ? " - logistical priority" : ""));
			// A selected ship that is not in the fleet is offered only buying or taking.
			boolean inFleet = fleet.getFleetData().getMembers().contains(member);
			// A free-transfer submarket turns selling and buying into GIVE and TAKE.
			boolean free = submarket != null && submarket.getPlugin().isFreeTransfer();
			if (inFleet) {
				addButton(FleetAction.MOTHBALL, member.isMothballed() ? "Restore" : "Mothball");
				addButton(FleetAction.SUSPEND_REPAIRS, member.isSuspendRepairs() ? "Resume repairs" : "Suspend repairs");
				addButton(FleetAction.LOGISTICAL_PRIORITY, member.isLogisticalPriority() ? "Clear priority" : "Logistical priority");
				addButton(FleetAction.SCUTTLE, "Scuttle");
				if (submarket != null) addButton(free ? FleetAction.GIVE : FleetAction.SELL, free ? "Store" : "Sell");
			} else {
				addButton(free ? FleetAction.TAKE : FleetAction.BUY, free ? "Take" : "Buy");
			}
		}

		private void addButton(final FleetAction action, String label) {
			TooltipPanel text = new TooltipPanel(label, FONT, Colors.DEFAULT_TEXT, false, Alignment.MID);
			text.setSize(150f, 16f);
			final FleetButton button = ButtonFactory.createButton(text, new FleetButton.ActionListener() {
				public void actionPerformed(InputEvent event, FleetButton b) {
					perform(action);
				}
			});
			button.setSize(150f, 24f);
			text.getPosition().inBL(0f, 4f);
			// The fleet's only ship can't be scuttled, sold or stored: its button is disabled, and
			// its tooltip gets the lastShip string as fixed text.
			boolean lastShip = fleet.getFleetData().getNumMembers() <= 1
					&& (action == FleetAction.SCUTTLE || action == FleetAction.SELL || action == FleetAction.GIVE);
			String fixed = lastShip ? StarfarerStrings.get("fleetScreen", "lastShip").value : null;
			// BUY is also disabled when the credits don't cover the selected ship's buy cost.
			button.setEnabled(!lastShip && (action != FleetAction.BUY || canAfford()));
			// Tooltip strings are keyed by action, so LOGISTICAL_PRIORITY reads
			// tooltipLogisticalPriority; MOTHBALL and SUSPEND_REPAIRS get a null format.
			String format = action == FleetAction.MOTHBALL || action == FleetAction.SUSPEND_REPAIRS ? null
					: StarfarerStrings.get("fleetScreen", "tooltip" + camel(action)).value;
			StandardTooltipV2 tooltip = new StandardTooltipV2(format, new ShipTooltip(this, fixed, action, button));
			tooltip.setBeforeShowing(new Runnable() {
				public void run() {
					// Recomputed each time the tooltip is about to show, so it follows the button:
					// 75 pixels left of it and 60 up.
					button.setTooltipPositionRelativeToAnchor(-75f, 60f, button);
				}
			});
			button.setTooltip(0f, tooltip);
			// Buttons go left to right, 160 pixels apart, in the order added, so the third sits at
			// x 360; the LinkedHashMap keeps that order.
			add(button).inBL(40f + buttons.size() * 160f, 40f);
			buttons.put(action, button);
		}

		@Override
		protected void advanceImpl(float amount) {
			super.advanceImpl(amount);
			// Layout runs every frame so the grids grow and shrink as actions move ships; the
			// market grid sits 50 pixels below the fleet grid.
			layout(scroller, grid, fleet.getFleetData());
			if (marketScroller != null) {
				layout(marketScroller, marketGrid, submarket.getCargo().getMothballedShips());
				marketScroller.getPosition().inTL(40f, 70f + scroller.getHeight() + 50f);
			}
		}

		@Override
		protected void renderImpl(float alphaMult) {
			Rect r = getPosition();
			TextRenderer title = new TextRenderer(FONT, "Your fleet: " + fleet.getFleetData().getNumMembers() + " ships, "
					+ (int) fleet.getCargo().getCredits().get() + " credits");
			title.setColor(Colors.HIGHLIGHT);
			title.render(alphaMult);
			title.renderAt(40f, r.getY() + r.getHeight() - 45f);
			if (marketScroller != null) {
				title.setText(submarket.getName());
				title.renderAt(40f, marketScroller.getPosition().getY() + marketScroller.getHeight() + 25f);
			}
			super.renderImpl(alphaMult);
		}
	}

	private static String camel(FleetAction action) {
		StringBuilder s = new StringBuilder();
		// Capitalises the first letter of each underscore-separated word and lowercases the rest:
		// SUSPEND_REPAIRS gives SuspendRepairs.
		for (String word : action.name().split("_")) s.append(word.charAt(0)).append(word.substring(1).toLowerCase());
		return s.toString();
	}

	final CampaignFleet fleet;
	/** The selected ship. */
	FleetMember member = null;
	final Pricer pricer = new Pricer();
	private final FleetPanel fleetPanel;

	public FleetScreen(CampaignFleet fleet, Submarket submarket) {
		this.fleet = fleet;
		// Without a created display the screen assumes 1280 by 1024.
		setPosition(0, 0, Display.isCreated() ? Display.getWidth() : 1280, Display.isCreated() ? Display.getHeight() : 1024);
		fleetPanel = new FleetPanel(submarket);
		add(fleetPanel).setSize(getWidth(), getHeight()).inBL(0, 0);
		// With no ship selected yet this shows only the prompt; advance(0f) then lays out the
		// grids before the first render.
		fleetPanel.updateButtons();
		advance(0f);
	}

	public FleetPanel getFleetPanel() {
		return fleetPanel;
	}

	public FleetMember getMember() {
		return member;
	}

	public void select(FleetMember member) {
		this.member = member;
		fleetPanel.updateButtons();
	}

	private boolean canAfford() {
		// Needs a selected member; it is only called while the BUY button is built, after the
		// selection is set.
		return fleet.getCargo().getCredits().get() >= pricer.computeBuyCost(member);
	}

	/** Carries out the action on the selected ship. */
	public void perform(FleetAction action) {
		// ships is null without a submarket; the transfer cases are reached only from buttons that
		// updateButtons makes with a submarket open or for a ship outside the fleet.
		FleetData ships = fleetPanel.submarket == null ? null : fleetPanel.submarket.getCargo().getMothballedShips();
		CargoData cargo = fleet.getCargo();
		switch (action) {
		case MOTHBALL:
			// Restoring a ship also clears its crash-mothballed flag before the toggle.
			if (member.isMothballed()) member.getRepairTracker().setCrashMothballed(false);
			member.setMothballed(!member.isMothballed());
			break;
		case SUSPEND_REPAIRS:
			member.setSuspendRepairs(!member.isSuspendRepairs());
			break;
		case LOGISTICAL_PRIORITY:
			member.setLogisticalPriority(!member.isLogisticalPriority());
			break;
		case SCUTTLE:
			// Salvage amounts are truncated to whole units before they enter the cargo.
			cargo.addCommodity(CargoData.SUPPLIES, (int) member.getRepairTracker().getSuppliesFromScuttling());
			cargo.addCommodity("fuel", (int) member.getRepairTracker().getFuelFromScuttling());
			cargo.addCommodity("heavy_machinery", (int) member.getRepairTracker().getHeavyMachineryFromScuttling());
			fleet.getFleetData().removeFleetMember(member);
			// The selection is cleared because the ship is gone; the showing tooltip belongs to a
			// button that updateButtons is about to remove.
			member = null;
			StandardTooltipV2.hideShowing();
			break;
		case BUY:
			// The buy cost is truncated to whole credits before it is taken.
			cargo.getCredits().subtract((int) pricer.computeBuyCost(member));
			// fall through: bought ships move like taken ones
		case TAKE:
			ships.removeFleetMember(member);
			fleet.getFleetData().addFleetMember(member);
			StandardTooltipV2.hideShowing();
			break;
		case SELL:
			// Selling pays the truncated half price, then moves the ship as GIVE does.
			cargo.getCredits().add((int) pricer.computeSellCost(member));
			// fall through
		case GIVE:
			fleet.getFleetData().removeFleetMember(member);
			ships.addFleetMember(member);
			StandardTooltipV2.hideShowing();
			break;
		}
		// Rebuilding afterwards flips toggle labels such as Mothball and Restore and re-checks
		// what the new selection allows.
		fleetPanel.updateButtons();
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Rect r = getPosition();
		// A nearly opaque dark backdrop behind the panel.
		ShapeRenderer.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), new Color(10, 20, 30), 0.95f * alphaMult);
		super.renderImpl(alphaMult);
	}
}
