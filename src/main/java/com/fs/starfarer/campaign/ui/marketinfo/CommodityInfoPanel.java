/*
 * Holds per-commodity market state (the commodity, its market, a detail panel and an info section,
 * an expansion flag and an index) while leaving all construction to BaseInfoPanel.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.ui.InfoPanelHost;

public class CommodityInfoPanel
        extends com.fs.starfarer.campaign.ui.BaseInfoPanel {
    public static boolean SHOW_EXTRA = false;
    private CommodityDetailPanel detailPanel;
    private CommodityOnMarketAPI commodity;
    private MarketAPI market;
    private CommodityInfoSection info;
    private boolean expanded;
    private int index;
    private boolean initialized = false;

    /**
     * Passes host and data straight to the superclass and sets no field here, so initialized stays
     * false and the references stay null until assigned.
     */
    public CommodityInfoPanel(InfoPanelHost host, java.lang.Object data) {
        super(host, data);
    }
}
