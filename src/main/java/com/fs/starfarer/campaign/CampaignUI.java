package com.fs.starfarer.campaign;

/**
 * The campaign screen's view settings: how far the map is zoomed out.
 */
public class CampaignUI {

	public static final float MIN_ZOOM = 1f;
	public static final float MAX_ZOOM = 3f;

	private float zoomFactor = 1.5f;

	public float getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(float zoomFactor) {
		this.zoomFactor = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomFactor));
	}
}
