/*
 * Starts with the launcher window. Its Launch button reads the chosen resolution, fullscreen and
 * sound flags, closes the window and hands them to runGame on a new thread. runGame opens the
 * LWJGL display and, if asked, OpenAL, then loads resources. It then loops, advancing and
 * rendering the current GameState every frame until the window closes or stopGame clears the flag.
 * The state and the running flag are static and volatile, so setState and stopGame can come from
 * any thread and apply on the next frame.
 */
package com.fs.starfarer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

import com.fs.graphics.DisplayManager;
import com.fs.starfarer.launcher.SettingsStore;
import com.fs.starfarer.launcher.StarfarerLauncherUI;
import com.fs.starfarer.launcher.opengl.LauncherWindow;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.TitleState;

/**
 * The start: shows the launcher, and on Launch opens the game window and runs the frame loop.
 */
public class StarfarerLauncher {

	private static Logger log = Logger.getLogger(StarfarerLauncher.class);

	private static volatile boolean running = false;
	private static volatile GameState state;

	public static void main(java.lang.String[] args) throws Exception {
		StarfarerSettings.getInstance();
		// A one-element array lets the listener, built before the window exists, reach the window
		// assigned below.
		final LauncherWindow [] window = new LauncherWindow[1];
		ActionListener launch = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The choices are read while the window still exists, then it is disposed.
				final java.lang.String resolution = window[0].getResolution();
				final boolean fullscreen = window[0].isFullscreen();
				final boolean sound = window[0].isSoundOn();
				window[0].dispose();
				new Thread(new Runnable() {
					public void run() {
						try {
							runGame(resolution, fullscreen, sound);
						} catch (Throwable t) {
							log.error("The game stopped: " + t.getMessage(), t);
						}
						// Exits the process whether the game ended normally or threw.
						System.exit(0);
					}
				}, "Game").start();
			}
		};
		window[0] = StarfarerLauncherUI.createLauncherWindow(launch, false, null, 0f);
		window[0].preCenter();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window: a 1920x1080 screen and an 800x600 window give (560, 240).
		window[0].setLocation((screen.width - window[0].getWidth()) / 2, (screen.height - window[0].getHeight()) / 2);
		window[0].show();
		if (SettingsStore.getInstance().isSerialCodeValid()) {
			window[0].switchToLaunch();
		} else {
			window[0].focusOnFirstInputField();
		}
	}

	/**
	 * Opens the Display at the chosen resolution ("1280x800"), creates OpenAL when sound is on,
	 * and runs the frame loop until the window is closed or stopGame is called.
	 */
	public static void runGame(java.lang.String resolution, boolean fullscreen, boolean sound) throws Exception {
		// "1280x800" splits into "1280" and "800"; a string without an x fails on wh[1].
		java.lang.String [] wh = resolution.split("x");
		int width = Integer.parseInt(wh[0].trim());
		int height = Integer.parseInt(wh[1].trim());
		DisplayMode mode = new DisplayMode(width, height);
		for (DisplayMode m : DisplayManager.getInstance().getDisplayModes()) {
			if (m.getWidth() == width && m.getHeight() == height && m.isFullscreenCapable()) {
				// Keeps the fullscreen-capable match with the highest refresh rate. The first
				// match replaces the windowed fallback, and later ones replace it only when
				// strictly faster, so 60, 75, 60 Hz ends on 75.
				if (mode.isFullscreenCapable() && m.getFrequency() <= mode.getFrequency()) continue;
				mode = m;
			}
		}
		Display.setDisplayMode(mode);
		Display.setFullscreen(fullscreen && mode.isFullscreenCapable());
		Display.setTitle("Starfarer");
		Display.create(new PixelFormat().withAlphaBits(8));
		log.info("Display created: " + Display.getWidth() + "x" + Display.getHeight() + (Display.isFullscreen() ? ", fullscreen" : ""));
		if (sound) {
			AL.create();
			log.info("OpenAL created");
		}
		new ResourceLoaderState().load();
		state = new TitleState();
		running = true;
		long last = System.nanoTime();
		try {
			while (running && !Display.isCloseRequested()) {
				long now = System.nanoTime();
				// Frame time in seconds, capped at 0.1 so a long stall cannot make one huge step:
				// a 16 ms frame gives 0.016, a 250 ms stall gives 0.1.
				float amount = Math.min(0.1f, (now - last) / 1000000000f);
				last = now;
				state.advance(amount);
				GL11.glViewport(0, 0, Display.getWidth(), Display.getHeight());
				GL11.glClearColor(0, 0, 0, 1);
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
				state.render();
				Display.update();
				Display.sync(60);
			}
		} finally {
			running = false;
			if (AL.isCreated()) AL.destroy();
			Display.destroy();
		}
	}

	public static GameState getState() {
		return state;
	}

	/** The state that the next frame advances and renders. */
	public static void setState(GameState next) {
		state = next;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void stopGame() {
		running = false;
	}
}
