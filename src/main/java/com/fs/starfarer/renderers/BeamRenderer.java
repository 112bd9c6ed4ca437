/*
 * Draws scrolling textured beams between two points with immediate-mode OpenGL. BeamTexture pairs
 * a fringe image path with a core image path. BeamState loads that pair into textures and keeps
 * two scroll offsets, which the caller advances with scroll. drawBeam and drawBeamSimple read a
 * BeamState and lay geometry along the start-to-end direction, with a body and caps at each end.
 * Each draws it twice, first with the fringe texture and then with the core texture, sets its own
 * blend functions, and disables texturing after a full draw.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class BeamRenderer {

	/**
	 * The constants only hold paths; BeamState and HudRenderer load the images from them.
	 */
	public static enum BeamTexture {
		
		SMOOTH("graphics/fx/beamfringeb.png",
				"graphics/fx/beamcoreb.png"),
				
		MEDIUM("graphics/fx/beamfringec.png",
				"graphics/fx/beamcorec.png"),
				
		ROUGH("graphics/fx/beamfringe.png",
				"graphics/fx/beamcore.png"),
		
		CHUNKY("graphics/fx/beam_chunky_fringe.png", "graphics/fx/beam_chunky_core.png"),
		ROUGH2("graphics/fx/beam_rough2_fringe.png", "graphics/fx/beam_rough2_core.png"),
		WEAVE("graphics/fx/beam_weave_fringe.png", "graphics/fx/beam_weave_core.png"),
		LASER("graphics/fx/beam_laser_fringe.png", "graphics/fx/beam_laser_core.png")
		;
		
		private String fringePath;
		private String corePath;
		
		BeamTexture(String fringePath, String corePath){
			this.fringePath = fringePath;
			this.corePath = corePath;
		}

		public String getFringePath() {
			return fringePath;
		}

		public String getCorePath() {
			return corePath;
		}
		
	}
	
	/**
	 * Holds the two textures one beam draws with, and the offsets along the beam's length at which
	 * their sampling starts. Both offsets begin at 1. scroll lowers them and wraps only values
	 * below zero, so they stay within 0 to 1 as long as amount and length are not negative.
	 */
	public static class BeamState {
		
		private Texture fringeTexture;
		private Texture coreTexture;
		private float fringeOffset = 1f;
		private float coreOffset = 1f;

		/**
		 * Loads both textures through TextureLoader from the enum's paths.
		 */
		public BeamState(BeamTexture beam) {
			fringeTexture = TextureLoader.getTexture(beam.getFringePath());
			coreTexture = TextureLoader.getTexture(beam.getCorePath());
		}
		
		/**
		 * Only the fringe offset moves, to a value in [0, 1); the core offset keeps its value.
		 * Separate beams that call this start their fringe at different points.
		 */
		public void randomizeOffset() {
			fringeOffset = (float)Math.random();
		}

		/**
		 * Same as the enum constructor, but with any pair of image paths.
		 */
		public BeamState(String fringeTexture, String coreTexture) {
			this.fringeTexture = TextureLoader.getTexture(fringeTexture);
			this.coreTexture = TextureLoader.getTexture(coreTexture);
		}


		public Texture getFringeTexture() {
			return fringeTexture;
		}

		public Texture getCoreTexture() {
			return coreTexture;
		}

		public float getFringeOffset() {
			return fringeOffset;
		}

		public float getCoreOffset() {
			return coreOffset;
		}

		public void setFringeTexture(Texture fringeTexture) {
			this.fringeTexture = fringeTexture;
		}

		public void setCoreTexture(Texture coreTexture) {
			this.coreTexture = coreTexture;
		}

		/**
		 * The core scrolls at the same rate as the fringe.
		 */
		public void scroll(float amount, float length) {
			scroll(amount, length, 1f);
		}
		/**
		 * Scrolls both offsets, wrapping them back into the range 0-1.
		 * @param coreMult Multiplier for how fast the core offset scrolls compared to the fringe offset.
		 */
		public void scroll(float amount, float length, float coreMult) {
			// The step is amount times length/128, so a longer beam moves by more texture repeats.
			// Example: fringeOffset 1, amount 1 and length 384 give 1 - 3 = -2, and the loop below
			// adds 1 twice to end at 0.
			fringeOffset -= amount * (length / 128f);
			while(fringeOffset < 0){
				fringeOffset += 1;
			}
			// coreMult 2 moves the core twice as far: with the same numbers it drops to -5 and the
			// loop adds 1 five times.
			coreOffset -= amount * (length / 128f) * coreMult;
			while(coreOffset < 0){
				coreOffset += 1;
			}
		}

	}

	/**
	 * Draws a beam without fading its ends.
	 */
	public static void drawBeam(BeamState beamState, Color fringe, Color core, boolean additive, int coreLayers, int fringeLayers, Vector2f start, Vector2f end, float width, float fringeMult, float aspect, float alpha) {
		drawBeam(beamState, fringe, core, additive, coreLayers, fringeLayers, start, end, width, fringeMult, aspect, alpha, false);
	}
	/**
	 * Draws a beam in two passes: first with the fringe texture, then with the core texture.
	 * @param beamState The core and fringe textures, and their respective scrolling offsets.
	 * @param fringe Tint of the fringe.
	 * @param core Tint of the core.
	 * @param additive If set, the end caps are longer, the layer counts are used and the
	 * second pass uses BlendFunc(SRC_ALPHA, ONE_MINUS_SRC_ALPHA) instead of (SRC_ALPHA, ONE).
	 * @param coreLayers Number of times the first pass is drawn when additive.
	 * @param fringeLayers Number of times the second pass is drawn when additive.
	 * @param start Start of the beam.
	 * @param end End of the beam.
	 * @param width Width of the beam.
	 * @param fringeMult Width multiplier for the second pass.
	 * @param aspect Length, in units of 128, over which the texture repeats once.
	 * @param alpha Ranges 0-1.
	 * @param blendEnds Fade the start of the beam out towards the transparent edge colours.
	 */
	public static void drawBeam(BeamState beamState, Color fringe, Color core, boolean additive, int coreLayers, int fringeLayers, Vector2f start, Vector2f end, float width, float fringeMult, float aspect, float alpha, boolean blendEnds) {
		Texture fringeTex = beamState.getFringeTexture();
		Texture coreTex = beamState.getCoreTexture();

		float fringeOffset = beamState.getFringeOffset();
		float coreOffset = beamState.getCoreOffset();

		// Same tints with alpha 0; the tips and caps fade to these.
		Color coreEdge = ColorUtil.withAlpha(core, 0);
		Color fringeEdge = ColorUtil.withAlpha(fringe, 0);

		// Opacity falls off with the square of alpha and is scaled by each tint's own alpha.
		// Example: alpha 0.5 gives alphaInt 127, and (127/255)^2 is about 0.248. 255 times that
		// truncates to 63, and a core tint with alpha 128 then gives 63 * 0.502, truncated to 31.
		int alphaInt = (int)(255f * alpha);
		Color coreColor = ColorUtil.withAlpha(core, (int)((int)(255 * Math.pow((alphaInt) / 255f, 2)) * (core.getAlpha() / 255f)));
		Color fringeColor = ColorUtil.withAlpha(fringe, (int)((int)(255 * Math.pow((alphaInt) / 255f, 2)) * (fringe.getAlpha() / 255f)));


		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		GL11.glEnable(GL11.GL_BLEND);
		// The first pass always adds light (destination factor GL_ONE); only the additive case
		// switches blending before the second pass.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		Vector2f vec = new Vector2f(end.x - start.x, end.y - start.y);
		// A zero-length beam has no direction to normalise. It returns with texturing turned off
		// again, as the end of this method leaves it.
		if(vec.x == 0 && vec.y == 0) {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			return;
		}

		// vec becomes the unit direction from start to end; the guard above keeps this from
		// dividing by zero.
		vec.normalise();

		// (xOff, yOff) is vec turned a quarter turn and scaled to half the width, so adding or
		// subtracting it gives the two long edges. Example: start (0,0), end (100,0) and width 30
		// give vec (1,0) and an offset of (0, 15).
		float xOff = -vec.y * width/2f;
		float yOff = vec.x * width/2f;
		// Side offsets for the core pass, used only when fringeMult is not 1.
		float xOff1 = xOff * fringeMult;
		float yOff1 = yOff * fringeMult;
		
		float w = width;
		// a is the cap length: width/3, or 0.75 of the width when additive. With width 30 that is
		// 10 or 22.5.
		float a = width / 3f;
		if (additive) a = width * 0.75f;

		// Texture coordinates along the beam count repeats of aspect*128 units. p covers the
		// length between the caps, q the width, r twice the cap length and rf one cap length. With
		// the example, aspect 1 and a = 10: p = 80/128 = 0.625, q = 30/128 and r = 20/128.
		float p = (Vector2f.sub(end, start, new Vector2f()).length() - a * 2) / (aspect * 128f);
		float q = w / (aspect * 128f);
		float r = a * 2 / (aspect * 128f);
		float rf = a / (aspect * 128f);

		// The body runs from a point a past start to a point a/2 short of end. With the example,
		// left and right are (10,-15) and (10,15), and the curtain corners are (95,-15) and
		// (95,15).
		float leftX = start.x - xOff + vec.x * a;
		float rightX = start.x + xOff + vec.x * a;
		float curtainLeftX = end.x - xOff - vec.x * a/2;
		float curtainRightX = end.x + xOff - vec.x * a/2;

		float leftY = start.y - yOff + vec.y * a;
		float rightY = start.y + yOff + vec.y * a;
		float curtainLeftY = end.y - yOff - vec.y * a/2;
		float curtainRightY = end.y + yOff - vec.y * a/2;

		
		// ////////////////////
		//
		// FILL: FRINGE
		//
		// /////////

		fringeTex.bind();
		// Outside additive mode the layer counts are ignored and each pass is drawn once; a count
		// of zero or less skips that pass's geometry.
		int cL = 1;
		if (additive) {
			cL = coreLayers;
		}
		for (int i = 0; i < cL; i++) {
			// finish: lines
			GL11.glBegin(GL11.GL_QUADS);
			// The tip quad starts at the curtain in full tint and ends (w - a/2) past it at alpha
			// 0, with u running on by q. With the example it reaches x = 120, 20 beyond end.
			ColorUtil.glColor(fringeColor);
			GL11.glTexCoord2f(coreOffset + p, 0);
			GL11.glVertex2f(curtainLeftX, curtainLeftY);
			GL11.glTexCoord2f(coreOffset + p, 1);
			GL11.glVertex2f(curtainRightX, curtainRightY);
			ColorUtil.glColor(fringeEdge);
			GL11.glTexCoord2f(coreOffset + p + q, 1);
			GL11.glVertex2f(curtainRightX + vec.x * (w - a/2), curtainRightY + vec.y * (w - a/2));
			GL11.glTexCoord2f(coreOffset + p + q, 0);
			GL11.glVertex2f(curtainLeftX + vec.x * (w - a/2), curtainLeftY + vec.y * (w - a/2));
			GL11.glEnd();
		
			// fill: lines
			if (blendEnds) ColorUtil.glColor(fringeEdge);
			else ColorUtil.glColor(fringeColor);
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			GL11.glTexCoord2f(coreOffset, 0);
			GL11.glVertex2f(leftX, leftY);
			GL11.glTexCoord2f(coreOffset, 1);
			GL11.glVertex2f(rightX, rightY);
			
			// Only with blendEnds does the colour change here, from transparent at the start edge
			// to full tint at the curtain, which fades the body in along its length.
			if (blendEnds) ColorUtil.glColor(fringeColor);
			GL11.glTexCoord2f(coreOffset + p, 0);
			GL11.glVertex2f(curtainLeftX, curtainLeftY);
			GL11.glTexCoord2f(coreOffset + p, 1);
			GL11.glVertex2f(curtainRightX, curtainRightY);
			GL11.glEnd();
		
			// fill: ends
			Color fringeEnd = blendEnds ? fringeEdge : fringeColor;
			// Two triangles close the start. Each joins one corner, the centre point a past start
			// and the point a before start, giving a pointed cap whose u runs back by r. With the
			// example the point is at (-10, 0).
			GL11.glBegin(GL11.GL_TRIANGLES);
			ColorUtil.glColor(fringeEnd);
			GL11.glTexCoord2f(coreOffset, 0);
			GL11.glVertex2f(leftX, leftY);
			GL11.glTexCoord2f(coreOffset, 0.5f);
			GL11.glVertex2f(start.x + vec.x * a, start.y + vec.y * a);
			ColorUtil.glColor(fringeEnd);
			GL11.glTexCoord2f(coreOffset - r, 0);
			GL11.glVertex2f(start.x - vec.x * a, start.y - vec.y * a);
			
			ColorUtil.glColor(fringeEnd);
			GL11.glTexCoord2f(coreOffset, 1);
			GL11.glVertex2f(rightX, rightY);
			GL11.glTexCoord2f(coreOffset, 0.5f);
			GL11.glVertex2f(start.x + vec.x * a, start.y + vec.y * a);
			ColorUtil.glColor(fringeEnd);
			GL11.glTexCoord2f(coreOffset - r, 1);
			GL11.glVertex2f(start.x - vec.x * a, start.y - vec.y * a);
		
			GL11.glEnd();
		}

		int fL = 1;
		if (additive) {
			// Switched after the fringe pass, so only the core pass uses ordinary alpha blending;
			// with several layers, each one composites over the last.
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			fL = fringeLayers;
		}


		// ////////////////////
		//
		// FILL: CORE
		//
		// /////////
		if (fringeMult != 1) {
			 // Rebuilds the corners with the core's side offset, so fringeMult widens or narrows
			 // the core pass while cap positions along the beam stay put. fringeMult 0.5 with
			 // width 30 puts the core edges 7.5 from the centre line.
			 leftX = start.x - xOff1 + vec.x * a;
			 rightX = start.x + xOff1 + vec.x * a;
			 curtainLeftX = end.x - xOff1 - vec.x * a/2;
			 curtainRightX = end.x + xOff1 - vec.x * a/2;
	
			 leftY = start.y - yOff1 + vec.y * a;
			 rightY = start.y + yOff1 + vec.y * a;
			 curtainLeftY = end.y - yOff1 - vec.y * a/2;
			 curtainRightY = end.y + yOff1 - vec.y * a/2;
		}
		coreTex.bind();
		for (int i = 0; i < fL; i++) {
			// finish: lines
			GL11.glBegin(GL11.GL_QUADS);
			// This tip is shorter than the fringe tip: it reaches a past the curtain instead of w
			// - a/2, with u running on by rf. With the example it ends at x = 105, 5 past end.
			ColorUtil.glColor(coreColor);
			GL11.glTexCoord2f(fringeOffset + p, 0);
			GL11.glVertex2f(curtainLeftX, curtainLeftY);
			GL11.glTexCoord2f(fringeOffset + p, 1);
			GL11.glVertex2f(curtainRightX, curtainRightY);
			ColorUtil.glColor(coreEdge);
			GL11.glTexCoord2f(fringeOffset + p + rf, 1);
			GL11.glVertex2f(curtainRightX + vec.x * a, curtainRightY + vec.y * a);
			GL11.glTexCoord2f(fringeOffset + p + rf, 0);
			GL11.glVertex2f(curtainLeftX + vec.x * a, curtainLeftY + vec.y * a);
			GL11.glEnd();
	
			// fill: lines
			if (blendEnds) ColorUtil.glColor(coreEdge);
			else ColorUtil.glColor(coreColor);
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			GL11.glTexCoord2f(fringeOffset, 0);
			GL11.glVertex2f(leftX, leftY);
			GL11.glTexCoord2f(fringeOffset, 1);
			GL11.glVertex2f(rightX, rightY);
	
			// As in the fringe pass, blendEnds fades the body in from start to curtain.
			if (blendEnds) ColorUtil.glColor(coreColor);
			GL11.glTexCoord2f(fringeOffset + p, 0);
			GL11.glVertex2f(curtainLeftX, curtainLeftY);
			GL11.glTexCoord2f(fringeOffset + p, 1);
			GL11.glVertex2f(curtainRightX, curtainRightY);
	
			GL11.glEnd();
			// fill: ends
			Color coreEnd = blendEnds ? coreEdge : coreColor;
			// This start cap is a square-ended quad, not triangles. It runs a back from the
			// corners and always fades to alpha 0 there, even without blendEnds. With the example
			// it spans x 10 back to 0.
			GL11.glBegin(GL11.GL_QUADS);
			ColorUtil.glColor(coreEnd);
			GL11.glTexCoord2f(fringeOffset, 0);
			GL11.glVertex2f(leftX, leftY);
			GL11.glTexCoord2f(fringeOffset, 1);
			GL11.glVertex2f(rightX, rightY);
	
			ColorUtil.glColor(coreEdge);
			GL11.glTexCoord2f(fringeOffset - rf, 1);
			GL11.glVertex2f(rightX - vec.x * a, rightY - vec.y * a);
			GL11.glTexCoord2f(fringeOffset - rf, 0);
			GL11.glVertex2f(leftX - vec.x * a, leftY - vec.y * a);
	
			GL11.glEnd();
		}
		
		// Blending stays enabled, and the last blend function stays set, for whatever draws next.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
	
	/**
	 * Draws a single-layer beam with fixed end caps and a narrower far end.
	 * @param aspect Length, in units of 3, over which the texture repeats once.
	 */
	public static void drawBeamSimple(BeamState beamState, Color fringe, Color core, boolean additive, Vector2f start, Vector2f end, float width, float aspect, float alpha) {
		Texture fringeTex = beamState.getFringeTexture();
		Texture coreTex = beamState.getCoreTexture();

		// One offset drives both textures, so the core offset and coreMult have no effect here.
		float offset = beamState.getFringeOffset();

		Color edge = ColorUtil.withAlpha(core, 0);
		Color fringeEdge = ColorUtil.withAlpha(fringe, 0);

		int alphaInt = (int)(255f * alpha);
		// Same squared fall-off as drawBeam, but the tints' own alpha is not factored in: alpha
		// 0.5 gives 63 whatever the tint's alpha.
		Color coreColor = ColorUtil.withAlpha(core, (int)(255 * Math.pow((alphaInt) / 255f, 2)));
		Color fringeColor = ColorUtil.withAlpha(fringe, (int)(255 * Math.pow((alphaInt) / 255f, 2)));


		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		Vector2f vec = new Vector2f(end.x - start.x, end.y - start.y);
		if(vec.x == 0 && vec.y == 0) return;

		vec.normalise();

		float xOff = -vec.y * width/2f;
		float yOff = vec.x * width/2f;

		float w = width;
		// The cap length is always width/3 here; additive only changes blending.
		float a = width / 3f;

		// Texture repeats count aspect*3 units. Width 30, length 100 and aspect 10 give p = 80/30
		// (about 2.67), q = 1 and r = 20/30.
		float p = (Vector2f.sub(end, start, new Vector2f()).length() - a * 2) / (aspect * 3f);
		float q = w / (aspect * 3f);
		float r = a * 2 / (aspect * 3f);

		float leftX = start.x - xOff + vec.x * a;
		float rightX = start.x + xOff + vec.x * a;
		// The far corners use half the side offset, so the beam narrows to half its width at the
		// curtain: width 30 goes from 15 to 7.5 either side of the centre line.
		float curtainLeftX = end.x - xOff/2 - vec.x * a/2;
		float curtainRightX = end.x + xOff/2 - vec.x * a/2;

		float leftY = start.y - yOff + vec.y * a;
		float rightY = start.y + yOff + vec.y * a;
		float curtainLeftY = end.y - yOff/2 - vec.y * a/2;
		float curtainRightY = end.y + yOff/2 - vec.y * a/2;

		
		// ////////////////////
		//
		// FILL: FRINGE
		//
		// /////////

		fringeTex.bind();
		ColorUtil.glColor(fringeColor);
		// The body is a fan around the average of its four corners, with u halfway along at offset
		// + p/2 and v 0.5. The last vertex repeats the first to close the loop.
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glTexCoord2f(offset + p * 0.5f, 0.5f);
		GL11.glVertex2f((leftX + rightX + curtainLeftX + curtainRightX) / 4f, (leftY + rightY + curtainLeftY + curtainRightY) / 4f);
		GL11.glTexCoord2f(offset, 0);
		GL11.glVertex2f(leftX, leftY);
		GL11.glTexCoord2f(offset, 1);
		GL11.glVertex2f(rightX, rightY);
		GL11.glTexCoord2f(offset + p, 1);
		GL11.glVertex2f(curtainRightX, curtainRightY);
		GL11.glTexCoord2f(offset + p, 0);
		GL11.glVertex2f(curtainLeftX, curtainLeftY);
		GL11.glTexCoord2f(offset, 0);
		GL11.glVertex2f(leftX, leftY);
		GL11.glEnd();

		// Two triangles form the far tip. Each runs from a curtain corner and the centre point a/2
		// short of end to a point w - a/2 past end, where it fades to alpha 0.
		GL11.glBegin(GL11.GL_TRIANGLES);
		GL11.glTexCoord2f(p + offset, 0);
		GL11.glVertex2f(curtainLeftX, curtainLeftY);
		GL11.glTexCoord2f(p + offset, 0.5f);
		GL11.glVertex2f(end.x - vec.x * a/2, end.y - vec.y * a/2);
		ColorUtil.glColor(fringeEdge);
		GL11.glTexCoord2f(p + offset + q, 0);
		GL11.glVertex2f(end.x + vec.x * (w-a/2), end.y + vec.y * (w-a/2));
		ColorUtil.glColor(fringeColor);
		GL11.glTexCoord2f(p + offset, 1);
		GL11.glVertex2f(curtainRightX, curtainRightY);
		GL11.glTexCoord2f(p + offset, 0.5f);
		GL11.glVertex2f(end.x - vec.x * a/2, end.y - vec.y * a/2);
		ColorUtil.glColor(fringeEdge);
		GL11.glTexCoord2f(p + offset + q, 1);
		GL11.glVertex2f(end.x + vec.x * (w-a/2), end.y + vec.y * (w-a/2));
		
		GL11.glEnd();
		
		
		// The start cap keeps full tint on every vertex, so unlike the far tip it does not fade.
		GL11.glBegin(GL11.GL_TRIANGLES);
			ColorUtil.glColor(fringeColor);
			GL11.glTexCoord2f(offset, 0);
			GL11.glVertex2f(leftX, leftY);
			GL11.glTexCoord2f(offset, 0.5f);
			GL11.glVertex2f(start.x + vec.x * a, start.y + vec.y * a);
			ColorUtil.glColor(fringeColor);
			GL11.glTexCoord2f(offset - r, 0);
			GL11.glVertex2f(start.x - vec.x * a, start.y - vec.y * a);
			
			ColorUtil.glColor(fringeColor);
			GL11.glTexCoord2f(offset, 1);
			GL11.glVertex2f(rightX, rightY);
			GL11.glTexCoord2f(offset, 0.5f);
			GL11.glVertex2f(start.x + vec.x * a, start.y + vec.y * a);
			ColorUtil.glColor(fringeColor);
			GL11.glTexCoord2f(offset - r, 1);
			GL11.glVertex2f(start.x - vec.x * a, start.y - vec.y * a);
		
		GL11.glEnd();


		// Only the core layer switches to alpha blending when additive.
		if(additive){
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}


		// ////////////////////
		//
		// FILL: CORE
		//
		// /////////
		coreTex.bind();
		ColorUtil.glColor(coreColor);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glTexCoord2f(offset + p * 0.5f, 0.5f);
		GL11.glVertex2f((leftX + rightX + curtainLeftX + curtainRightX) / 4f, (leftY + rightY + curtainLeftY + curtainRightY) / 4f);
		GL11.glTexCoord2f(offset, 0);
		GL11.glVertex2f(leftX, leftY);
		GL11.glTexCoord2f(offset, 1);
		GL11.glVertex2f(rightX, rightY);
		GL11.glTexCoord2f(offset + p, 1);
		GL11.glVertex2f(curtainRightX, curtainRightY);
		GL11.glTexCoord2f(offset + p, 0);
		GL11.glVertex2f(curtainLeftX, curtainLeftY);
		GL11.glTexCoord2f(offset, 0);
		GL11.glVertex2f(leftX, leftY);
		GL11.glEnd();

		// The core's end caps use fixed u from 0.01 to 0.99 instead of the scrolled offset, so
		// their texture does not scroll. Each fades from full tint to alpha 0 over a length a.
		GL11.glBegin(GL11.GL_QUADS);
			ColorUtil.glColor(coreColor);
			GL11.glTexCoord2f(0.01f, 0);
			GL11.glVertex2f(curtainLeftX, curtainLeftY);
			GL11.glTexCoord2f(0.01f, 1);
			GL11.glVertex2f(curtainRightX, curtainRightY);
			ColorUtil.glColor(edge);
			GL11.glTexCoord2f(0.99f, 1);
			GL11.glVertex2f(curtainRightX + vec.x * a, curtainRightY + vec.y * a);
			GL11.glTexCoord2f(0.99f, 0);
			GL11.glVertex2f(curtainLeftX + vec.x * a, curtainLeftY + vec.y * a);
		GL11.glEnd();
		
		// This cap uses the full-width start corners and runs a back from them, which ends level
		// with start itself.
		GL11.glBegin(GL11.GL_QUADS);
			ColorUtil.glColor(coreColor);
			GL11.glTexCoord2f(0.01f, 0);
			GL11.glVertex2f(leftX, leftY);
			GL11.glTexCoord2f(0.01f, 1);
			GL11.glVertex2f(rightX, rightY);
			ColorUtil.glColor(edge);
			GL11.glTexCoord2f(0.99f, 1);
			GL11.glVertex2f(rightX - vec.x * a, rightY - vec.y * a);
			GL11.glTexCoord2f(0.99f, 0);
			GL11.glVertex2f(leftX - vec.x * a, leftY - vec.y * a);
		GL11.glEnd();
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
}
