/*
 * Lets an element expose a keyboard shortcut as an LWJGL key code; the shown name comes from
 * LWJGL's Keyboard key table.
 */
package com.fs.starfarer.title.input;

import org.lwjgl.input.Keyboard;

/** Something a key can press. */
public interface ShortcutHolder {

	/** A key, by its LWJGL code. */
	public static class ShortcutKey {
		private final int key;

		public ShortcutKey(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}

		public String getKeyName() {
			return Keyboard.getKeyName(key);
		}
	}

	ShortcutKey getShortcut();
}
