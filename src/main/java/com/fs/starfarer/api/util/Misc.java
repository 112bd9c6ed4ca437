package com.fs.starfarer.api.util;

import com.fs.starfarer.api.MusicPlayerPlugin;
import com.fs.starfarer.settings.StarfarerSettings;

public class Misc {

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
