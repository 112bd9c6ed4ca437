package com.fs.starfarer.loading;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game files (data/, graphics/, sounds/, ...) from the classpath.
 */
public class LoadingUtils {

	public static InputStream openStream(String path) throws IOException {
		InputStream in = LoadingUtils.class.getClassLoader().getResourceAsStream(path);
		if (in == null) throw new IOException("File not found: " + path);
		return in;
	}
}
