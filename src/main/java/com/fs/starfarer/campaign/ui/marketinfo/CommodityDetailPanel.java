package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.ui.ViewContainer;

/** A commodity's details below its expanded row; the market info screen does not expand rows yet. */
public class CommodityDetailPanel extends ViewContainer {
}
