/*
 * Holds HUD textures in static fields and fills bevelled HUD panels. loadTextures must run before
 * the texture fields are read, as they stay null until then; one of them reuses BeamRenderer's
 * ROUGH fringe image. drawBorder draws untextured geometry in a single colour with ordinary alpha
 * blending.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class HudRenderer {

	public static enum Orientation {
		VERTICAL,
		HORIZONTAL
	}
	
	
	public static Texture lineTexture;
	public static Texture beamTexture;
	public static Texture atmosphere;
	public static Texture atmosphere2;
	
	
	public static void loadTextures() {
		lineTexture = TextureLoader.getTexture("graphics/hud/line4x4.png");
		beamTexture = TextureLoader.getTexture(BeamRenderer.BeamTexture.ROUGH.getFringePath());
		atmosphere = StarfarerSettings.getTexture("planets", "atmosphere");
		atmosphere2 = StarfarerSettings.getTexture("planets", "atmosphere2");
	}

	/**
	 * Fills an untextured HUD panel whose left side has bevelled corners.
	 */
	public static void drawBorder(float left, float top, float right, float bottom, float extraHorizontal, float extraVertical, Color color, float alphaMult) {
		// Texturing is turned off and left off, and blending is left enabled for the caller.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		ColorUtil.glColorAlphaMult(color, alphaMult);
		
		// left bar
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
			// The left strip is extraHorizontal wide, with a diagonal cut at its top and bottom
			// corners. With left 0, top 0, bottom 50 and both extras 5, the outline corners fall
			// at (5,0), (0,5), (0,45) and (5,50), and the cut-off triangles stay empty.
			GL11.glVertex2f(left + extraHorizontal, top);
			GL11.glVertex2f(left, top + extraVertical);
			GL11.glVertex2f(left + extraHorizontal, top + extraVertical);
			GL11.glVertex2f(left, bottom - extraVertical);
			GL11.glVertex2f(left + extraHorizontal, bottom - extraVertical);
			GL11.glVertex2f(left + extraHorizontal, bottom);
		GL11.glEnd();
		
		// body
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
			// The body fills from the strip's inner edge to right over the full height, so the two
			// shapes share the edge at left + extraHorizontal.
			GL11.glVertex2f(left + extraHorizontal, top);
			GL11.glVertex2f(right, top);
			GL11.glVertex2f(left + extraHorizontal, bottom);
			GL11.glVertex2f(right, bottom);
		GL11.glEnd();
	}
	
}
