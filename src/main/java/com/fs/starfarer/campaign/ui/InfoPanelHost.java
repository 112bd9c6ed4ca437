/*
 * Builds a market's commodity screen once, when it is created. The constructor stacks one row per
 * commodity, each holding a glow, an icon button with the quantity and a name label. renderImpl
 * paints the background, top border and title, then lets the container draw the rows on top. The
 * rows are also kept in panels.
 */
package com.fs.starfarer.campaign.ui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.Colors;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.ui.marketinfo.CommodityInfoPanel;
import com.fs.starfarer.campaign.ui.marketinfo.GlowGradient;
import com.fs.starfarer.campaign.ui.marketinfo.IconValueButton;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.FleetButton;
import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.TooltipPanel;
import com.fs.starfarer.ui.ViewContainer;

/**
 * A market's info screen: a CommodityInfoPanel row per commodity, each an IconValueButton with
 * the commodity's icon and amount, its name, and a GlowGradient behind.
 */
public class InfoPanelHost extends ViewContainer {

	public static final float WIDTH = 560f;
	public static final float ROW_WIDTH = 500f;
	public static final String FONT = "graphics/fonts/victor14.fnt";
	public static final Color GLOW = new Color(90, 160, 220, 255);

	private final MarketAPI market;
	private final List<BaseInfoPanel> panels = new ArrayList<BaseInfoPanel>();

	public InfoPanelHost(MarketAPI market, float x, float y, float height) {
		this.market = market;
		setPosition(x, y, WIDTH, height);
		// The rows are built from the commodities present at construction, and the amount is cut
		// to an int, so the numbers do not update while the screen is open.
		for (CommodityOnMarketAPI commodity : market.getCommoditiesCopy()) {
			CommodityInfoPanel row = new CommodityInfoPanel(this, commodity);
			row.setSize(ROW_WIDTH, IconValueButton.TYPICAL_HEIGHT);
			// The glow fills the whole row from its bottom-left corner, so it sits behind the
			// button and name added after it.
			row.add(new GlowGradient(GLOW, -1f)).setSize(ROW_WIDTH, IconValueButton.TYPICAL_HEIGHT).inBL(0, 0);
			FleetButton button = IconValueButton.createButton(commodity.getIconPath(), "" + (int) commodity.getQuantity(), Colors.DEFAULT_TEXT);
			row.add(button).inLMid(10f);
			TooltipPanel name = new TooltipPanel(commodity.getName(), FONT, Color.white, false, Alignment.LMID);
			// The name starts 120 in from the left; a width of ROW_WIDTH − 130 ends it 10 short of
			// the row's right edge.
			row.add(name).setSize(ROW_WIDTH - 130f, 16f).inLMid(120f);
			// panels.size() is read before this row is added, so it is the row's index. Row 0 sits
			// 50 below the top, and each later row is one button height plus 6 lower.
			add(row).inTL(30f, 50f + panels.size() * (IconValueButton.TYPICAL_HEIGHT + 6f));
			panels.add(row);
		}
	}

	public MarketAPI getMarket() {
		return market;
	}

	public List<BaseInfoPanel> getPanels() {
		return panels;
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Rect r = getPosition();
		ShapeRenderer.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), new Color(10, 20, 30), alphaMult);
		HudRenderer.drawBorder(r.getX(), r.getY() + r.getHeight(), r.getX() + r.getWidth(), r.getY() + r.getHeight() - 2f, 0f, 0f, Colors.DEFAULT_TEXT, alphaMult);
		TextRenderer title = new TextRenderer(FONT, market.getPrimaryEntity().getName() + ": commodities (Escape closes)");
		title.setColor(Colors.HIGHLIGHT);
		title.render(alphaMult);
		title.renderAt(r.getX() + 30f, r.getY() + r.getHeight() - 16f);
		// The container draws last so the rows appear over the background and title.
		super.renderImpl(alphaMult);
	}
}
