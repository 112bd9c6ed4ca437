package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/** A market on a planet or station. */
public class Market implements MarketAPI {

	private final SectorEntityToken primaryEntity;

	public Market(SectorEntityToken primaryEntity) {
		this.primaryEntity = primaryEntity;
	}

	public SectorEntityToken getPrimaryEntity() {
		return primaryEntity;
	}
}
