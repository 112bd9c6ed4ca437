/*
 * Tests drive a fleet screen over a freshly generated sector: resources load once per class, while
 * every test gets a new engine and player fleet from setUp. Input is simulated with event lists
 * such as the MOUSE_DOWN one built by click. Tooltips are read by building a new panel from one
 * action's button. The tests cover the grid's layout and hit testing, selection reached through
 * the campaign state, tooltip texts with their highlighted numbers, what each action does to
 * ships, cargo and credits, and how the fleet's daily logistics spend supplies on repairs.
 */
package com.fs.starfarer.coreui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.openal.AL;

import com.fs.starfarer.Colors;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.fleet.LogisticsModule;
import com.fs.starfarer.campaign.ui.fleet.GenericGridViewContent;
import com.fs.starfarer.coreui.FleetScreen.FleetAction;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.ui.FleetButton;
import com.fs.starfarer.ui.TooltipPanel;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/** The fleet screen as key F opens it, and with the planet's open market. */
public class FleetScreenTest {

	/**
	 * Only the tests that open the screen through toggleFleetScreen use state; the others build a
	 * FleetScreen directly on the player fleet.
	 */
	private CampaignState state;
	private CampaignEngine engine;
	private CampaignFleet player;

	@BeforeClass
	public static void load() throws Exception {
		// Runs once for the class, so all tests share the loaded resources and only the sector is
		// rebuilt for each test.
		AL.create();
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		// A new sector for each test, so ships removed, sold or scuttled in one test never carry
		// over into the next.
		engine = SectorGen.createSector();
		state = new CampaignState(null, engine);
		player = engine.getPlayerFleet();
	}

	/**
	 * A single press of button 0, with the coordinates truncated to int; callers pass component
	 * centres, so the truncated point still falls inside the component.
	 */
	private static InputEventList click(float x, float y) {
		InputEventList events = new InputEventList();
		events.add(new InputEvent(InputEvent.Type.MOUSE_DOWN, 0, (int) x, (int) y));
		return events;
	}

	/**
	 * Builds a new panel on each call, so its text reflects the selection and the ship state at
	 * the moment of the call.
	 */
	private static TooltipPanel tooltip(FleetScreen screen, FleetAction action) {
		return screen.getFleetPanel().getButtons().get(action).getTooltip().createPanel();
	}

	@Test
	public void gridPlacesCellsFromTheTopLeftAndHitTestsThem() {
		FleetScreen screen = new FleetScreen(player, null);
		GenericGridViewContent<FleetScreen.MemberView> grid = screen.getFleetPanel().getGrid();
		// Two rows and two columns in 192 by 192 give 96-pixel cells, which the offsets below rely
		// on.
		grid.setRows(2);
		grid.setCols(2);
		grid.setSize(192, 192);
		// Positions are computed only here, so this call must follow the row, column and size
		// changes or the views keep their earlier layout.
		grid.updateItemViewPositionsAndSizes();
		List<UIComponent> views = grid.getChildrenCopy();
		// One view per member, and the generated player fleet has three members.
		assertEquals(3, views.size());
		float x = grid.getPosition().getX(), y = grid.getPosition().getY();
		// index 0 top left, 1 top right, 2 bottom left
		assertEquals(x, views.get(0).getPosition().getX(), 0.001f);
		// The grid's position is its bottom-left corner, so the top row sits one cell height (96)
		// above it, while index 2 on the bottom row sits at y itself.
		assertEquals(y + 96, views.get(0).getPosition().getY(), 0.001f);
		assertEquals(x + 96, views.get(1).getPosition().getX(), 0.001f);
		assertEquals(y, views.get(2).getPosition().getY(), 0.001f);
		for (int i = 0; i < 3; i++) {
			UIComponent v = views.get(i);
			// Clicking each view's centre must map back to that view's own index.
			assertEquals(i, grid.getIndexFor(click(v.getCenterX(), v.getCenterY()).get(0)));
		}
		// x + 200 lies past the grid's 192-pixel width, so the hit test finds no cell and returns
		// -1.
		assertEquals(-1, grid.getIndexFor(click(x + 200, y + 10).get(0)));
	}

	@Test
	public void keyFListsTheShipsAndAClickSelectsOne() {
		// The same path key F takes; the screen is then reached through the campaign state instead
		// of being built here.
		state.toggleFleetScreen();
		FleetScreen screen = state.getFleetScreen();
		List<UIComponent> views = screen.getFleetPanel().getGrid().getChildrenCopy();
		assertEquals(player.getFleetData().getNumMembers(), views.size());
		// Until a member is selected, no action buttons exist.
		assertTrue(screen.getFleetPanel().getButtons().isEmpty());
		UIComponent second = views.get(1);
		screen.processInput(click(second.getCenterX(), second.getCenterY()));
		assertSame(player.getFleetData().getMembers().get(1), screen.getMember());
		// Comparing a copy of the key set checks the order too: the buttons map keeps these four
		// in insertion order, and with no market no buy or sell action appears.
		assertEquals(List.of(FleetAction.MOTHBALL, FleetAction.SUSPEND_REPAIRS, FleetAction.LOGISTICAL_PRIORITY, FleetAction.SCUTTLE),
				List.copyOf(screen.getFleetPanel().getButtons().keySet()));

		player.getFleetData().removeFleetMember(player.getFleetData().getMembers().get(0));
		// The grid follows the fleet only when the screen advances, so the removal shows after
		// this call and not before.
		screen.advance(0.1f);
		assertEquals("the grid follows the fleet", 2, screen.getFleetPanel().getGrid().getChildrenCopy().size());
	}

	@Test
	public void tooltipsShowTheirTextsWithCostsAndDaysHighlighted() {
		FleetScreen screen = new FleetScreen(player, null);
		FleetMember warden = player.getFleetData().getMembers().get(0);
		warden.setCR(0.5f);
		screen.select(warden);
		// 0.2 CR to recover at 0.05 a day: 4 days, at the destroyer's 2 supplies a day
		assertEquals(2f, LogisticsModule.getRecoverySupplyUsePerDay(warden), 0f);
		// The 8 and 4 in the text come from the 4 days times 2 supplies traced above; the
		// highlights list the numbers in the order they appear.
		TooltipPanel repairs = tooltip(screen, FleetAction.SUSPEND_REPAIRS);
		assertEquals("Suspend the repairs of this ship. Finishing its repairs and recovery takes 8 supplies over 4 days.", repairs.getText());
		assertArrayEquals(new String[] {"8", "4"}, repairs.getRenderer().getHighlights());
		Color[] colors = repairs.getRenderer().getCharColors();
		// Only the number's characters take the highlight colour; the first "supplies" is the word
		// right after the 8, and it stays white.
		assertEquals(Colors.HIGHLIGHT, colors[repairs.getText().indexOf("8 supplies")]);
		assertEquals(Color.white, colors[repairs.getText().indexOf("supplies")]);

		assertEquals("Mothball this ship: mothballed, it uses a fifth of its supplies and can not be deployed in combat.",
				tooltip(screen, FleetAction.MOTHBALL).getText());
		assertEquals("Ship gets logistical priority: its repairs and recovery are supplied first.",
				tooltip(screen, FleetAction.LOGISTICAL_PRIORITY).getText());
		TooltipPanel scuttle = tooltip(screen, FleetAction.SCUTTLE);
		assertEquals("Scuttle this ship. Its crew strips it for 20 supplies, 10 fuel and 5 heavy machinery.", scuttle.getText());
		assertArrayEquals(new String[] {"20", "10", "5"}, scuttle.getRenderer().getHighlights());

		warden.setMothballed(true);
		// Selecting again rebuilds the buttons, so the mothball button now offers to restore the
		// mothballed ship.
		screen.select(warden);
		TooltipPanel restore = tooltip(screen, FleetAction.MOTHBALL);
		assertEquals("Restore this ship to active duty. Its recovery takes 8 supplies over 4 days.", restore.getText());
		assertArrayEquals(new String[] {"8", "4"}, restore.getRenderer().getHighlights());
	}

	@Test
	public void theActionsChangeTheShip() {
		Market market = (Market) engine.getEconomy().getMarketsCopy().get(0);
		// The first market's open_market submarket gives the screen something to trade with, which
		// adds the BUY and SELL actions.
		FleetScreen screen = new FleetScreen(player, market.getSubmarket("open_market"));
		FleetMember lancer = player.getFleetData().getMembers().get(1);
		screen.select(lancer);
		FleetButton mothball = screen.getFleetPanel().getButtons().get(FleetAction.MOTHBALL);
		// Mothballing goes through a real click, which checks the button's hit area; the other
		// actions call perform directly.
		screen.processInput(click(mothball.getCenterX(), mothball.getCenterY()));
		assertTrue(lancer.isMothballed());
		screen.perform(FleetAction.SUSPEND_REPAIRS);
		screen.perform(FleetAction.LOGISTICAL_PRIORITY);
		assertTrue(lancer.isSuspendRepairs() && lancer.isLogisticalPriority());
		// The submarket's mothballed ships are the ships for sale; the later contains check shows
		// that a sold ship joins this same list.
		List<FleetMember> forSale = market.getSubmarket("open_market").getCargo().getMothballedShips().getMembers();
		screen.select(forSale.get(1));
		TooltipPanel bastion = tooltip(screen, FleetAction.BUY);
		assertEquals("Buy this ship for 45000 credits.", bastion.getText());
		// A 45000-credit price the player cannot meet is highlighted in NEGATIVE_HIGHLIGHT, and
		// the BUY button is disabled just below.
		assertArrayEquals("a cost the player can not pay in red", new Color[] {Colors.NEGATIVE_HIGHLIGHT}, bastion.getRenderer().getHighlightColors());
		assertFalse(screen.getFleetPanel().getButtons().get(FleetAction.BUY).isEnabled());
		screen.select(forSale.get(0));
		assertArrayEquals(new Color[] {Colors.HIGHLIGHT}, tooltip(screen, FleetAction.BUY).getRenderer().getHighlightColors());
		screen.perform(FleetAction.BUY);
		// The purchase leaves 25000 credits and takes the fleet from three ships to four.
		assertEquals(25000f, player.getCargo().getCredits().get(), 0f);
		assertEquals(4, player.getFleetData().getNumMembers());

		screen.select(lancer);
		assertEquals("Sell this ship for 7500 credits.", tooltip(screen, FleetAction.SELL).getText());
		screen.perform(FleetAction.SELL);
		// 25000 plus the lancer's 7500 gives 32500, and the fleet drops back to three.
		assertEquals(32500f, player.getCargo().getCredits().get(), 0f);
		assertTrue(forSale.contains(lancer));
		assertEquals(3, player.getFleetData().getNumMembers());

		float supplies = player.getCargo().getSupplies();
		screen.select(player.getFleetData().getMembers().get(0));
		screen.perform(FleetAction.SCUTTLE);
		assertEquals(2, player.getFleetData().getNumMembers());
		// Scuttling pays out the tooltip's 20 supplies and 5 heavy machinery; the heavy machinery
		// is checked as an absolute 5, so the cargo is expected to hold none before.
		assertEquals(supplies + 20f, player.getCargo().getSupplies(), 0f);
		assertEquals(5f, player.getCargo().getCommodityQuantity("heavy_machinery"), 0f);
		// Scuttling clears the selection, since the selected ship no longer exists.
		assertNull(screen.getMember());
	}

	@Test
	public void scuttlingTwoShipsInARowHidesTheScuttleTooltip() {
		state.toggleFleetScreen();
		FleetScreen screen = state.getFleetScreen();
		// Each round scuttles the current first member, so the three-ship fleet ends with one; the
		// second round uses the button rebuilt for the new selection.
		for (int i = 0; i < 2; i++) {
			screen.select(player.getFleetData().getMembers().get(0));
			FleetButton scuttle = screen.getFleetPanel().getButtons().get(FleetAction.SCUTTLE);
			InputEventList hover = new InputEventList();
			hover.add(new InputEvent(InputEvent.Type.MOUSE_MOVE, -1, (int) scuttle.getCenterX(), (int) scuttle.getCenterY()));
			screen.processInput(hover);
			// Hovering over the button first makes its tooltip the one showing.
			assertSame(scuttle.getTooltip(), StandardTooltipV2.getShowing());
			InputEventList press = click(scuttle.getCenterX(), scuttle.getCenterY());
			// The press and a second hover arrive in one batch, so after the scuttle clears the
			// selection the pointer still rests where the button was; the tooltip must still be
			// gone.
			press.addAll(hover);
			screen.processInput(press);
			assertNull("no tooltip left to read the cleared selection", StandardTooltipV2.getShowing());
		}
		assertEquals(1, player.getFleetData().getNumMembers());
	}

	@Test
	public void eachDayRepairsSpendWhatTheTooltipStatesUntilNoneAreNeeded() {
		FleetMember warden = player.getFleetData().getMembers().get(0), lancer = player.getFleetData().getMembers().get(1);
		warden.setCR(0.5f);
		lancer.setCR(0.5f);
		lancer.setSuspendRepairs(true);
		// Lancer's repairs are suspended before the screen is built, so only the warden draws
		// repair supplies in the loop below.
		FleetScreen screen = new FleetScreen(player, null);
		screen.select(warden);
		for (int day = 4; day > 0; day--) {
			// The tooltip counts down with the days: 8 over 4, then 6 over 3, 4 over 2 and 2 over
			// 1.
			assertTrue(tooltip(screen, FleetAction.SUSPEND_REPAIRS).getText().endsWith(2 * day + " supplies over " + day + " days."));
			float supplies = player.getCargo().getSupplies();
			// One day of logistics is expected to report 1.
			assertEquals(1, player.getLogistics().advance(1f));
			assertEquals("the day's upkeep and the warden's repairs", supplies - 7f - 2f, player.getCargo().getSupplies(), 0.001f);
		}
		assertTrue(tooltip(screen, FleetAction.SUSPEND_REPAIRS).getText().startsWith("This ship needs no repairs."));
		// Four days at 0.05 raise the warden from 0.5 to 0.7, where the tooltip reports that no
		// repairs are needed.
		assertEquals(0.7f, warden.getCR(), 0f);
		assertEquals("repairs suspended", 0.5f, lancer.getCR(), 0f);

		// short of supplies, the ship with logistical priority is served first
		warden.setCR(0.5f);
		lancer.setSuspendRepairs(false);
		lancer.setLogisticalPriority(true);
		// Only 8 supplies are left, too few to serve both ships; they are spent entirely, the
		// prioritised lancer gains one day's 0.05 CR and the warden gains nothing.
		player.getCargo().removeCommodity(CargoData.SUPPLIES, player.getCargo().getSupplies() - 8f);
		player.getLogistics().advance(1f);
		assertEquals(0.55f, lancer.getCR(), 0.0001f);
		assertEquals("served nothing", 0.5f, warden.getCR(), 0f);
		assertEquals(0f, player.getCargo().getSupplies(), 0.001f);
	}
}
