/*
 * Holds a texture plus drawing state and draws it as one immediate-mode GL quad. Setters only
 * store values; each draw reads them all, binds the texture (which uploads it the first time),
 * sets the blend function, sets the colour with its alpha scaled by alphaMult, then emits four
 * vertices. render and renderRegionAtCenter push a matrix that moves to the pivot, turns, and
 * moves back, so rotation is about the center; renderRegion draws the quad unturned. A texture
 * must be set before any draw, because every draw calls texture.bind.
 */
package com.fs.graphics;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.fs.starfarer.api.graphics.SpriteAPI;

/**
 * A textured quad with a size, rotation, colour, alpha and blend mode.
 */
public class Sprite implements SpriteAPI {

	/**
	 * Set by setTexture, which also resets width and height; the no-argument constructor leaves it
	 * null.
	 */
	private Texture texture;
	private float width;
	private float height;
	private float angle = 0f;
	/**
	 * A negative value means unset: getCenterX and getCenterY then return half the current size,
	 * so the pivot follows setSize.
	 */
	private float centerX = -1f;
	private float centerY = -1f;
	private Color color = Color.white;
	/**
	 * Multiplies the colour's alpha at draw time and is clamped to 0..1 there: alpha 200 with
	 * alphaMult 0.5 draws at 100.
	 */
	private float alphaMult = 1f;
	private float offsetX = 0f;
	private float offsetY = 0f;
	private int blendSrc = GL11.GL_SRC_ALPHA;
	private int blendDest = GL11.GL_ONE_MINUS_SRC_ALPHA;
	/**
	 * Texture coordinates of the region render draws; the default 0,0 to 1,1 is the whole image.
	 * renderRegion and renderRegionAtCenter ignore these and take their own region.
	 */
	private float texX = 0f;
	private float texY = 0f;
	private float texWidth = 1f;
	private float texHeight = 1f;

	/** A sprite with no texture yet: setTexture gives it one, and its size. */
	public Sprite() {
	}

	public Sprite(String path) {
		this(TextureLoader.loadTexture(path));
	}

	public Sprite(Texture texture) {
		setTexture(texture);
	}

	/**
	 * Overwrites any earlier setSize with the texture's pixel size, so setSize must come after
	 * this.
	 */
	public void setTexture(Texture texture) {
		this.texture = texture;
		this.width = texture.getWidth();
		this.height = texture.getHeight();
	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * Only the drawn quad changes size; the texture region is stretched to fit it.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** The part of the texture that render draws: a cell of a sheet. */
	public void setTexX(float texX) {
		this.texX = texX;
	}

	public void setTexY(float texY) {
		this.texY = texY;
	}

	public void setTexWidth(float texWidth) {
		this.texWidth = texWidth;
	}

	public void setTexHeight(float texHeight) {
		this.texHeight = texHeight;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	/** The point the sprite turns about, from its lower left corner; unset, it is the middle. */
	public void setCenter(float x, float y) {
		centerX = x;
		centerY = y;
	}

	public float getCenterX() {
		return centerX < 0 ? width / 2f : centerX;
	}

	public float getCenterY() {
		return centerY < 0 ? height / 2f : centerY;
	}

	/**
	 * Fixes X at the current middle before setting Y, because a negative centerX would otherwise
	 * keep following the width while Y stays put.
	 */
	public void setCenterY(float centerY) {
		if (centerX < 0) centerX = width / 2f;
		this.centerY = centerY;
	}

	/** Where the image sits in its texture, in pixels; 0 for an unpadded image. */
	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public void setBlendFunc(int src, int dest) {
		blendSrc = src;
		blendDest = dest;
	}

	public int getBlendSrc() {
		return blendSrc;
	}

	public int getBlendDest() {
		return blendDest;
	}

	public void setNormalBlend() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Source colour times alpha is added to what is already drawn, so overlapping sprites
	 * brighten.
	 */
	public void setAdditiveBlend() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}

	/**
	 * x, y is where the pivot lands: for a 64 by 32 sprite with no center set, renderAtCenter(100,
	 * 50) puts its lower left corner at 68, 34.
	 */
	public void renderAtCenter(float x, float y) {
		render(x - getCenterX(), y - getCenterY());
	}

	/**
	 * Draws the texture region from (texX, texY), texWidth by texHeight texture units, with its
	 * lower left corner at x, y; a unit of texture is the sprite's size, so a region past 1 repeats.
	 */
	public void renderRegion(float x, float y, float texX, float texY, float texWidth, float texHeight) {
		// The quad grows with the region: texWidth 2 draws a quad twice the sprite's width that
		// shows the image twice, because textures use GL_REPEAT.
		float w = width * texWidth;
		float h = height * texHeight;
		// No matrix is pushed here, so the angle and center play no part in this draw.
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(blendSrc, blendDest);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alphaMult))));
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(texX, texY);
		GL11.glVertex2f(x, y);
		GL11.glTexCoord2f(texX + texWidth, texY);
		GL11.glVertex2f(x + w, y);
		GL11.glTexCoord2f(texX + texWidth, texY + texHeight);
		GL11.glVertex2f(x + w, y + h);
		GL11.glTexCoord2f(texX, texY + texHeight);
		GL11.glVertex2f(x, y + h);
		GL11.glEnd();
	}

	/**
	 * Draws only the texture region from (texX, texY), texWidth by texHeight (fractions of the
	 * image), where it lies in the whole sprite drawn centred on x, y and turned by its angle.
	 */
	public void renderRegionAtCenter(float x, float y, float texX, float texY, float texWidth, float texHeight) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		GL11.glTranslatef(-getCenterX(), -getCenterY(), 0);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(blendSrc, blendDest);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alphaMult))));
		// Vertices sit where the region falls in the full sprite's frame: width 64, texX 0.5 and
		// texWidth 0.5 give x from 32 to 64, the right half.
		float x0 = width * texX;
		float y0 = height * texY;
		float x1 = width * (texX + texWidth);
		float y1 = height * (texY + texHeight);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(texX, texY);
		GL11.glVertex2f(x0, y0);
		GL11.glTexCoord2f(texX + texWidth, texY);
		GL11.glVertex2f(x1, y0);
		GL11.glTexCoord2f(texX + texWidth, texY + texHeight);
		GL11.glVertex2f(x1, y1);
		GL11.glTexCoord2f(texX, texY + texHeight);
		GL11.glVertex2f(x0, y1);
		GL11.glEnd();
		GL11.glPopMatrix();
	}

	/** Draws the sprite with its lower left corner at x, y, turned by its angle about its center. */
	public void render(float x, float y) {
		GL11.glPushMatrix();
		// Moving to the pivot, turning, then moving back makes the quad turn about its center: a
		// 64 by 32 sprite rendered at 100, 50 turns about 132, 66.
		GL11.glTranslatef(x + getCenterX(), y + getCenterY(), 0);
		GL11.glRotatef(angle, 0, 0, 1);
		GL11.glTranslatef(-getCenterX(), -getCenterY(), 0);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(blendSrc, blendDest);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alphaMult))));
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(texX, texY);
		// Vertices are local to the lower left corner; the matrix places and turns them, and
		// glPopMatrix restores the caller's matrix afterward.
		GL11.glVertex2f(0, 0);
		GL11.glTexCoord2f(texX + texWidth, texY);
		GL11.glVertex2f(width, 0);
		GL11.glTexCoord2f(texX + texWidth, texY + texHeight);
		GL11.glVertex2f(width, height);
		GL11.glTexCoord2f(texX, texY + texHeight);
		GL11.glVertex2f(0, height);
		GL11.glEnd();
		GL11.glPopMatrix();
	}
}
