package com.fs.starfarer.campaign.util;

/**
 * A view that shows one item of a collection.
 */
public interface CollectionItemView {

	/** The item shown. */
	Object getItem();
}
