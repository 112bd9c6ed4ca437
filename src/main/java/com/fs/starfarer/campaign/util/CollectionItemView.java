/*
 * Gives CollectionView the item a view stands for, matched by identity.
 */
package com.fs.starfarer.campaign.util;

/** A view of one item of a collection. */
public interface CollectionItemView {
	Object getItem();
}
