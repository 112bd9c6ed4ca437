package com.fs.starfarer.api.ui;

/** A button of a tooltip. */
public interface ButtonAPI {
	/** A key (LWJGL key code) that presses the button. */
	void setShortcut(int key, boolean putLast);
}
