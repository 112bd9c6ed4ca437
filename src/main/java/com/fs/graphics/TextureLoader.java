/*
 * Keeps a static cache from path to Texture, so every caller asking for the same path shares one
 * object and a file that loads successfully is read only once. A cache miss opens the stream,
 * decodes it with ImageIO and caches the result. The load method is synchronized, so two threads
 * cannot both read the same path.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.fs.starfarer.loading.LoadingUtils;

/**
 * Reads PNG game files through ImageIO: one texture per path.
 */
public class TextureLoader {

	private static final Map<String, Texture> textures = new HashMap<String, Texture>();

	/** Same as loadTexture. */
	public static Texture load(String path) {
		return loadTexture(path);
	}

	public static Texture getTexture(String path) {
		return loadTexture(path);
	}

	public static synchronized Texture loadTexture(String path) {
		Texture texture = textures.get(path);
		if (texture == null) {
			try (InputStream in = LoadingUtils.openStream(path)) {
				BufferedImage image = ImageIO.read(in);
				// ImageIO.read returns null when no reader knows the format, so that case is
				// turned into an error as well.
				if (image == null) throw new IOException("Not an image: " + path);
				texture = new Texture(path, image);
			} catch (IOException e) {
				// Nothing is cached on failure, so a later call tries the file again.
				throw new RuntimeException("Unable to load texture " + path + ": " + e.getMessage(), e);
			}
			textures.put(path, texture);
		}
		return texture;
	}
}
