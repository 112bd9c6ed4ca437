/*
 * Wraps one GL display list per token. beginList allocates a list name and starts recording,
 * endList closes the list and marks the token valid, callList replays a valid token, and
 * invalidateList deletes it. The token being recorded is held in a single static field, so only
 * one list can record at a time, and calls must go begin, draw, end.
 */
package com.fs.graphics.util;

import org.lwjgl.opengl.GL11;

/**
 * GL display lists that renderers record once and replay until they are invalidated. A list is
 * recorded with GL_COMPILE_AND_EXECUTE, so the frame that rebuilds it draws it too.
 */
public class GLListManager {

	public static class GLListToken {
		/**
		 * The id stays -1 and valid stays false until beginList and endList have both run.
		 */
		private int listId = -1;
		private boolean valid = false;

		public boolean isValid() {
			return valid;
		}
	}

	private static GLListToken recording = null;

	public static GLListToken beginList() {
		GLListToken token = new GLListToken();
		// Each beginList takes a new list name.
		token.listId = GL11.glGenLists(1);
		GL11.glNewList(token.listId, GL11.GL_COMPILE_AND_EXECUTE);
		recording = token;
		return token;
	}

	public static void endList() {
		GL11.glEndList();
		// The most recently begun token becomes valid; a token whose endList never ran stays
		// invalid.
		if (recording != null) recording.valid = true;
		recording = null;
	}

	/** Replays the list; false when there is none to replay. */
	public static boolean callList(GLListToken token) {
		// Returns false for null, unfinished and invalidated tokens, so the caller can tell the
		// list must be recorded again.
		if (token == null || !token.valid) return false;
		GL11.glCallList(token.listId);
		return true;
	}

	public static void invalidateList(GLListToken token) {
		if (token == null || !token.valid) return;
		// After this the token stays invalid; a new beginList returns a new token.
		GL11.glDeleteLists(token.listId, 1);
		token.valid = false;
	}
}
