/*
 * Holds the data types for the status lines that ships show on the HUD.
 */
package com.fs.starfarer.ui.status;

/**
 * The status lines a ship shows on the HUD.
 */
public class ShipStatusInfo {

	/** One line: whose it is (key), the icon and title of its source, its text, and whether it is a debuff. */
	public static class Entry {
		/**
		 * Identifies whose line this is; the fields are final, so a change means a new Entry.
		 */
		public final Object key;
		public final java.lang.String icon;
		public final java.lang.String title;
		public final java.lang.String text;
		public final boolean debuff;

		public Entry(Object key, java.lang.String icon, java.lang.String title, java.lang.String text, boolean debuff) {
			this.key = key;
			this.icon = icon;
			this.title = title;
			this.text = text;
			this.debuff = debuff;
		}
	}
}
