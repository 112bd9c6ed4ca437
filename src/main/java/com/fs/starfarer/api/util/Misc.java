package com.fs.starfarer.api.util;

public class Misc {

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
