/*
 * Builds a generated sector with a campaign state, opens the interaction dialog of a planet that
 * isn't a star, and checks the market info screen that its option opens. The screen shows one row
 * per commodity, each with a full-width glow, the commodity's icon and its amount as a whole
 * number, and the rows stack downward. Escape closes only that screen, and the ship market option
 * still opens afterward. A second test sizes an icon-and-value button on its own and traces how
 * its label shares the width with the square icon.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.openal.AL;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.campaign.ui.BaseInfoPanel;
import com.fs.starfarer.campaign.ui.InfoPanelHost;
import com.fs.starfarer.campaign.ui.InteractionDialog;
import com.fs.starfarer.coreui.FleetScreen;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.ui.FleetButton;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/** The planet's market info, opened from its interaction dialog. */
public class MarketInfoTest {

	private CampaignEngine engine;
	private InteractionDialog dialog;

	@BeforeClass
	public static void load() throws Exception {
		// OpenAL and the resource load run once for the whole class, while setUp builds a fresh
		// sector before every test.
		AL.create();
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		engine = SectorGen.createSector();
		new CampaignState(null, engine);
		// Every non-star planet in the current location overwrites dialog, so the last one found
		// is used; with none, dialog stays null and open() below throws.
		for (BaseCampaignEntity e : engine.getCurrentLocation().getAllEntities()) {
			if (e instanceof CampaignPlanet && !((CampaignPlanet) e).isStar()) dialog = new InteractionDialog(e);
		}
		dialog.open();
	}

	/**
	 * Returns the first direct child of the given type, or null when none matches; the parent must
	 * be a ViewContainer or the cast throws.
	 */
	private static <T> T child(UIComponent parent, Class<T> type) {
		for (UIComponent c : ((com.fs.starfarer.ui.ViewContainer) parent).getChildrenCopy()) if (type.isInstance(c)) return type.cast(c);
		return null;
	}

	@Test
	public void eachCommodityHasItsIconAndAmountWithTheRowGlow() {
		dialog.optionSelected("marketInfo");
		InfoPanelHost host = (InfoPanelHost) dialog.getPanel();
		List<CommodityOnMarketAPI> commodities = host.getMarket().getCommoditiesCopy();
		assertEquals(4, commodities.size());
		assertEquals(4, host.getPanels().size());
		for (int i = 0; i < 4; i++) {
			BaseInfoPanel row = host.getPanels().get(i);
			assertTrue(row instanceof CommodityInfoPanel);
			// Rows keep the market's commodity order, so row i holds the very object that is
			// commodity i.
			assertSame(commodities.get(i), row.getData());
			GlowGradient glow = child(row, GlowGradient.class);
			assertEquals(row.getWidth(), glow.getWidth(), 0f);
			assertEquals(row.getPosition().getY(), glow.getPosition().getY(), 0f);
			// The row's FleetButton carries the IconValueButton as its custom data.
			IconValueButton button = (IconValueButton) child(row, FleetButton.class).getCustomData();
			assertEquals(commodities.get(i).getIconPath(), button.getImage().getSprite().getTexture().getPath());
			// The quantity is cut to an int before it is printed, so 1200.0 shows as "1200" with
			// no decimals.
			assertEquals("" + (int) commodities.get(i).getQuantity(), button.getValueLabel().getText());
			// Y grows upward, so each later row sits lower and has the smaller y.
			if (i > 0) assertTrue("rows go down", row.getPosition().getY() < host.getPanels().get(i - 1).getPosition().getY());
		}
		assertEquals("Supplies", commodities.get(0).getName());
		assertEquals("1200", ((IconValueButton) child(host.getPanels().get(0), FleetButton.class).getCustomData()).getValueLabel().getText());

		InputEventList escape = new InputEventList();
		escape.add(new InputEvent(InputEvent.Type.KEY_DOWN, Keyboard.KEY_ESCAPE, 0, 0));
		dialog.processInput(escape);
		// Escape takes down only the open panel; the dialog stays up and can take another option.
		assertNull("Escape closes the screen, not the dialog", dialog.getPanel());
		assertFalse(dialog.isDismissed());
		dialog.optionSelected("shipMarket");
		assertEquals("Open market", ((FleetScreen) dialog.getPanel()).getFleetPanel().getSubmarket().getName());
	}

	@Test
	public void theValueLabelTakesTheWidthBesideTheSquareIcon() {
		IconValueButton button = new IconValueButton("graphics/icons/commodities/fuel.png");
		assertEquals(30f, button.getImage().getWidth(), 0f);
		assertEquals(30f, button.getImage().getHeight(), 0f);
		float textHeight = button.getValueLabel().getHeight();
		// At its default width of 93, the label gets what is left after the 30-pixel icon and 11
		// more pixels: 93 - 30 - 3 - 8 = 52.
		assertEquals(93f - 30f - 3f - 8f, button.getValueLabel().getWidth(), 0f);
		button.setSize(120, 40);
		// The icon stays square at the new height, so at 120 by 40 the label gets 120 - 40 - 11 =
		// 69.
		assertEquals(120f - 40f - 11f, button.getValueLabel().getWidth(), 0f);
		assertEquals("the height stays the text's", textHeight, button.getValueLabel().getHeight(), 0f);
		// The label's right edge meets the button's right edge, to within 0.001.
		assertEquals(button.getPosition().getX() + 120f, button.getValueLabel().getPosition().getX() + button.getValueLabel().getWidth(), 0.001f);
	}
}
