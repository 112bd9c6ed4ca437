/*
 * Holds the screen that created this row and the item it shows, so each row can reach its host and
 * data.
 */
package com.fs.starfarer.campaign.ui;

import com.fs.starfarer.ui.ViewContainer;

/** A row of an info screen: the screen hosting it and the item it shows. */
public class BaseInfoPanel extends ViewContainer {

	private final InfoPanelHost host;
	private final Object data;

	public BaseInfoPanel(InfoPanelHost host, Object data) {
		this.host = host;
		this.data = data;
	}

	public InfoPanelHost getHost() {
		return host;
	}

	public Object getData() {
		return data;
	}
}
