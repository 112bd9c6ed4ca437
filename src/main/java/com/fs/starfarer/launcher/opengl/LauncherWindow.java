/*
 * Lists what the start-up code does with the launcher window: switch to launch, place, show,
 * dispose, read the sound, fullscreen and resolution choices, and move focus.
 */
package com.fs.starfarer.launcher.opengl;

/**
 * The launcher as the start sees it: the window that StarfarerLauncherUI.createLauncherWindow builds.
 */
public interface LauncherWindow {
	void switchToLaunch();
	void setLocation(int x, int y);
	boolean isSoundOn();
	boolean isFullscreen();
	int getWidth();
	int getHeight();
	String getResolution();
	void focusOnResComboBox();
	void focusOnFirstInputField();
	void dispose();
	void preCenter();
	void show();
}
