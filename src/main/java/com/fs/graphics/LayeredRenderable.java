/*
 * getActiveLayers tells which layers of L an object draws in, and render draws one of those layers
 * into a view of type V.
 */
package com.fs.graphics;

import java.util.EnumSet;

/**
 * Something drawn in one or more layers of a scene; L names the layers, V is the view it is
 * drawn in.
 */
public interface LayeredRenderable<L extends Enum<L>, V> {
	EnumSet<L> getActiveLayers();
	void render(L layer, V view);
}
