/*
 * Keeps one view per item, matching items by identity. sync records every item in the list and,
 * for each item that has no view and that the delegate accepts, asks the delegate to make one.
 * finishSync then drops every view whose item the last sync did not record and detaches it from
 * its parent, so call sync before finishSync.
 */
package com.fs.starfarer.campaign.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fs.starfarer.ui.UIComponent;

/**
 * Keeps one view per item of a list: sync makes views for new items, finishSync drops the views
 * of items the last sync did not see (taking them out of their container).
 */
public class CollectionView<T extends CollectionItemView> {

	/** Makes the views. */
	public static interface CollectionViewDelegate<T extends CollectionItemView> {
		T createItemView(Object item);
		boolean shouldCreateViewFor(Object item);
	}

	private final CollectionViewDelegate<T> delegate;
	private final List<T> views = new ArrayList<T>();
	private final Set<Object> seen = new HashSet<Object>();

	public CollectionView(CollectionViewDelegate<T> delegate) {
		this.delegate = delegate;
	}

	public void sync(List items) {
		seen.clear();
		for (Object item : items) {
			seen.add(item);
			// getView compares with ==, so an equal but distinct item gets a new view.
			if (getView(item) == null && delegate.shouldCreateViewFor(item)) views.add(delegate.createItemView(item));
		}
	}

	public void finishSync() {
		// Loops over a copy, so removing from views during the loop is allowed.
		for (T view : new ArrayList<T>(views)) {
			if (seen.contains(view.getItem())) continue;
			views.remove(view);
			if (view instanceof UIComponent && ((UIComponent) view).getParent() != null) {
				((UIComponent) view).getParent().remove((UIComponent) view);
			}
		}
	}

	public T getView(Object item) {
		for (T view : views) if (view.getItem() == item) return view;
		return null;
	}

	public List<T> getViews() {
		return views;
	}

	public void clear() {
		// Only forgets the views; they are not detached from their parents, and the seen set is
		// kept.
		views.clear();
	}
}
