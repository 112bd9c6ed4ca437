package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.ui.ViewContainer;

/** A section of a commodity's details; the market info screen does not show details yet. */
public class CommodityInfoSection extends ViewContainer {
}
