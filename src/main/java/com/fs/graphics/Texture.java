/*
 * Keeps a decoded image and its size, and turns the image into a GL texture lazily: the first bind
 * uploads it, and later binds only bind the stored id. The upload copies the pixels into an RGBA
 * byte buffer bottom row first, sets repeat wrapping and linear filtering, and drops the image, so
 * afterward the pixel data lives only in GL. The size stays readable after the upload.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * An image read when made and uploaded to GL at its first bind; it repeats (GL_REPEAT).
 */
public class Texture {

	private final String path;
	/**
	 * Read only by upload, which sets it to null when done.
	 */
	private BufferedImage image;
	private final int width;
	private final int height;
	/**
	 * Stays -1 until the first bind and holds the GL name afterward, so upload runs once.
	 */
	private int textureId = -1;

	public Texture(String path, BufferedImage image) {
		this.path = path;
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
	}

	public void bind() {
		if (textureId == -1) upload();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
	}

	private void upload() {
		// Four bytes per pixel: a 2 by 2 image needs 16 bytes.
		ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
		// GL's first row is the bottom of the image.
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				// getRGB packs A, R, G, B from high bits to low; the shifts and byte casts write
				// them in the R, G, B, A order that GL_RGBA expects.
				pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
			}
		}
		// flip sets the limit to the bytes written and the position to 0, so glTexImage2D reads
		// the whole image.
		pixels.flip();
		textureId = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		// With the id set, upload never runs again, so the image is no longer needed.
		image = null;
	}

	public void bindTexture() {
		bind();
	}

	public String getName() {
		return path;
	}

	/** The share of the texture that the image fills: all of it, as images are not padded. */
	public float getTextureWidth() {
		return 1f;
	}

	public float getTextureHeight() {
		return 1f;
	}

	/** The largest texture coordinates of the image: 1, as images are not padded. */
	public float getMaxU() {
		return 1f;
	}

	public float getMaxV() {
		return 1f;
	}

	public int getImageWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	public String getPath() {
		return path;
	}

	public int getTextureId() {
		return textureId;
	}

	/** The image's width in pixels. */
	public int getWidth() {
		return width;
	}

	/** The image's height in pixels. */
	public int getHeight() {
		return height;
	}
}
