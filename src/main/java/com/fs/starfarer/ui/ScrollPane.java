/*
 * Holds one content container at a time. Setting a new one removes the old child and anchors the
 * new one to this pane's top left, so it hangs down from the top edge.
 */
package com.fs.starfarer.ui;

/** A view onto a content container placed at its top left corner. */
public class ScrollPane extends ViewContainer {

	private UIComponent content = null;

	public void setContentContainer(UIComponent content) {
		if (this.content != null) remove(this.content);
		this.content = content;
		add(content).inTL(0, 0);
	}

	public UIComponent getContentContainer() {
		return content;
	}
}
