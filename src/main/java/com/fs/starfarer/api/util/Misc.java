package com.fs.starfarer.api.util;

import java.awt.Color;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.MusicPlayerPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.settings.StarfarerSettings;

public class Misc {

	public static final Color NEGATIVE_HIGHLIGHT = new Color(255, 85, 85, 255);
	public static final Color HIGHLIGHT = new Color(255, 200, 0, 255);
	public static final Color GRAY = new Color(150, 150, 150, 255);

	private static MusicPlayerPlugin musicPlayerPlugin;

	/** The plugin whose class settings.json names under "musicPlayerPlugin". */
	public static synchronized MusicPlayerPlugin getMusicPlayerPlugin() {
		String name = StarfarerSettings.getString("musicPlayerPlugin");
		if (musicPlayerPlugin == null || !musicPlayerPlugin.getClass().getName().equals(name)) {
			try {
				musicPlayerPlugin = (MusicPlayerPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Unable to create music player plugin " + name, e);
			}
		}
		return musicPlayerPlugin;
	}

	public static Color getHighlightColor() {
		return HIGHLIGHT;
	}

	public static Color getGrayColor() {
		return GRAY;
	}

	public static Color getNegativeHighlightColor() {
		return NEGATIVE_HIGHLIGHT;
	}

	/**
	 * How deep in the abyss an entity is, 0 to 1: in hyperspace, past settings.json's
	 * "abyssStart" distance from the center, over "abyssDepthRange" units; 0 elsewhere or with
	 * the abyss off.
	 */
	public static float getAbyssalDepth(SectorEntityToken entity) {
		if (entity == null || !StarfarerSettings.isAbyssEnabled() || entity.getContainingLocation() == null
				|| !entity.getContainingLocation().isHyperspaceMode()) return 0f;
		float start = Global.getSettings().getFloat("abyssStart");
		float range = Global.getSettings().getFloat("abyssDepthRange");
		float depth = (entity.getLocation().length() - start) / range;
		return Math.max(0f, Math.min(1f, depth));
	}

	public static float getAbyssalDepthOfPlayer() {
		return Global.getSector() == null ? 0f : getAbyssalDepth(Global.getSector().getPlayerFleet());
	}

	/** A word of a rule's condition or script; "$name" is a variable. */
	public static class Token {
		public final String string;

		public Token(String string) {
			this.string = string;
		}

		public boolean isVariable() {
			return string.startsWith("$");
		}
	}
}
