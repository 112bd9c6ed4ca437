/*
 * Draws one frame of a moving object's trail with immediate-mode OpenGL, stretching textured
 * geometry between the previous and current centre. Trail holds two built-in textures, an optional
 * custom one, and a scrolling phase that callers move with advancePhase before passing the Trail
 * to renderTrail. renderTrail derives faded colours from alphaMult, builds a band along the motion
 * plus a shorter core piece behind the old centre, and takes one of two drawing paths depending on
 * whether a custom texture was loaded. It enables texturing and additive blending and leaves both
 * enabled.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtils;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class TrailRenderer
{
	private static boolean		initialized	= false;
	private static Color 		defaultColor 	= new Color(255,255,255,255);
	
	
    public TrailRenderer() {
    }
    
    
    /**
     * Per-trail state: the textures to draw with and a phase used as the texture offset along the
     * trail, so the pattern can scroll between frames.
     */
    public static class Trail {
    	public com.fs.graphics.Texture trailTexture;
    	public com.fs.graphics.Texture bodyTexture;
    	com.fs.graphics.Texture customTexture = null;
        private float phase = 1.0f;
        /**
         * The built-in trail and body textures are always loaded; the custom texture is loaded
         * only for a non-null path, and its presence selects the custom drawing path in
         * renderTrail.
         */
        public Trail(String trailTexture) {
            this.trailTexture = TextureLoader.getTexture("graphics/fx/projtrail.png");
            this.bodyTexture = TextureLoader.getTexture("graphics/fx/projbody.png");
            if (trailTexture!=null) this.customTexture = TextureLoader.getTexture(trailTexture);
        }
        public com.fs.graphics.Texture getCustomTexture() {
        	return customTexture;
        }
        
        public com.fs.graphics.Texture getTrailTexture() {
            return trailTexture;
        }
        public com.fs.graphics.Texture getBodyTexture() {
            return bodyTexture;
        }
        public float getPhase() {
            return phase;
        }
        /**
         * Subtracts amount*speed and wraps back up by whole units until non-negative, e.g. phase
         * 0.1, amount 0.5, speed 1 gives -0.4, then 0.6.
         */
        public void advancePhase(float amount, float speed) {
        	this.phase -= amount * speed;
            while (this.phase < 0) this.phase += 1.0f;
        }
    }
    

    /**
     * oldcenter to center is the segment covered since the last frame; width is the full band
     * width, and coreWidthMult scales only the custom texture's quad.
     */
    public static void renderTrail(Trail trail, Vector2f shipFacingDir, Color col, Color glowColor, Vector2f oldcenter, Vector2f center, float width, float coreWidthMult, float alphaMult) {
        final float halfWidth = width / 2f;
        final float phase = trail.getPhase();
        
        final Color colorInvis = ColorUtils.withAlpha(col, 0);
        final Color colorInvisBlack = new Color(0,0,0,0);
        // alphaMult is scaled to 0–255 without clamping; glow and core colours then take their own
        // alpha as a further multiplier.
        final int opacity = (int)(alphaMult * 255f);
        final float glowAlphaMult = glowColor.getAlpha()/255f;
        final float coreAlphaMult = col.getAlpha()/255f;
        final Color colorGlow2 = ColorUtils.withAlpha(glowColor, (int)(opacity * glowAlphaMult) /2);
        final Color colorHitglow1 = ColorUtils.withAlpha(col, (int)(opacity * coreAlphaMult) /2);
        // Squaring the opacity fades the main colours faster than the half-alpha ones, e.g.
        // alphaMult 0.5 gives opacity 127, opacity2 63, and with opaque input colours colorGlow2
        // alpha 63 and colorGlow alpha 63.
        int opacity2 = (int)(255.0 * Math.pow(opacity / 255f, 2.0));
        final Color colorGlow = ColorUtils.withAlpha(glowColor, (int)(opacity2 * glowAlphaMult));
        final Color colorHitCore = ColorUtils.withAlpha(col, (int)(opacity2 * coreAlphaMult));
        
        Vector2f to = new Vector2f( center.x - oldcenter.x, center.y - oldcenter.y);
        
        float length = to.length();
        // Nearly stationary trails (moved 0.1 units or less) draw nothing, which also keeps the
        // normalisation below away from a zero vector.
        if (length<=0.1f) return;
        
        boolean usingFacingDir = false;
        
        if (to.x == 0 && to.y == 0){
        	usingFacingDir = true;
                to = Utils.normalize(new Vector2f(shipFacingDir));
                to.negate();
        }
        else to.normalise();
        
		// Rotating the unit direction by 90 degrees and scaling by halfWidth gives the side
		// offset, e.g. direction (1,0) with width 10 gives (0,5), so the edges lie 5 units either
		// side.
		final float postw = -to.y * halfWidth;
		final float posth =  to.x * halfWidth;
		
		float trailsize = 128f;
		float coreTrailLength = halfWidth;
		float coreSnapback = 0.2f;

		// The core piece is at least half the width long, or 20% of the distance moved if larger,
		// e.g. width 10 and distance 100 give 20.
		coreTrailLength = Math.max(coreTrailLength, coreSnapback*length); 
		
		if (trail.getCustomTexture()!=null) {
			// A custom texture replaces that length with its height-to-width ratio times the
			// width, so a 32-wide, 64-high image at width 10 yields 20.
			coreTrailLength = (float)trail.getCustomTexture().getImageHeight() / trail.getCustomTexture().getImageWidth() * width;
		}
		
		// The trail texture repeats every 128 units: phase 0.5 and a 64-unit move give endPhase
		// 1.0, while a 20-unit core gives coreEndPhase 0.34375.
		float endPhase = phase + Vector2f.sub(center, oldcenter, new Vector2f()).length() / trailsize;
		float coreEndPhase = phase - coreTrailLength / trailsize;
    	
        // Full-width edge points at the old centre (…1) and the new centre (…2).
        final float tl1x = oldcenter.x-postw;
        final float tr1x = oldcenter.x+postw;
        final float tl1y = oldcenter.y-posth;
        final float tr1y = oldcenter.y+posth;
        
        final float tl2x = center.x-postw;
        final float tr2x = center.x+postw;
        final float tl2y = center.y-posth;
        final float tr2y = center.y+posth;
        
        // The same edges at the old centre, pushed back against the direction of motion by the
        // core length.
        final float coreTl1x = oldcenter.x-postw-to.x*coreTrailLength;
        final float coreTr1x = oldcenter.x+postw-to.x*coreTrailLength;
        final float coreTl1y = oldcenter.y-posth-to.y*coreTrailLength;
        final float coreTr1y = oldcenter.y+posth-to.y*coreTrailLength;
        
        // Half-width points at the new centre, where the default path narrows its band.
        final float tl1x2 = center.x - postw*0.5f;
        final float tr1x2 = center.x + postw*0.5f;
        final float tl1y2 = center.y - posth*0.5f;
        final float tr1y2 = center.y + posth*0.5f;
        
       // Half-width points at the far end of the core piece.
       final float coreTl1x2 = oldcenter.x - postw*0.5f - to.x*coreTrailLength;
       final float coreTr1x2 = oldcenter.x + postw*0.5f - to.x*coreTrailLength;
       final float coreTl1y2 = oldcenter.y - posth*0.5f - to.y*coreTrailLength;
       final float coreTr1y2 = oldcenter.y + posth*0.5f - to.y*coreTrailLength;
        
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      
      GL11.glEnable(GL11.GL_BLEND);
      
      // Additive blending: each colour's alpha scales how much it brightens the framebuffer, so
      // the alpha-0 colours used at the ends contribute nothing and give soft fades.
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      
	  com.fs.graphics.Texture currTex = trail.getCustomTexture();
	  
	  // The custom texture is drawn as one quad from the core tail to the old centre, narrowed or
	  // widened by coreWidthMult.
	  if (currTex!=null){
		currTex.bind();
		float coreTl1x_ = oldcenter.x-postw*coreWidthMult-to.x*coreTrailLength;
		float coreTr1x_ = oldcenter.x+postw*coreWidthMult-to.x*coreTrailLength;
		float coreTl1y_ = oldcenter.y-posth*coreWidthMult-to.y*coreTrailLength;
		float coreTr1y_ = oldcenter.y+posth*coreWidthMult-to.y*coreTrailLength;
		
		float tl1x_ = oldcenter.x-postw*coreWidthMult;
		float tr1x_ = oldcenter.x+postw*coreWidthMult;
		float tl1y_ = oldcenter.y-posth*coreWidthMult;
		float tr1y_ = oldcenter.y+posth*coreWidthMult;
		float xMax = currTex.getTextureWidth();
		float yMin = currTex.getTextureHeight();
		ColorUtils.setColor(colorGlow);
		
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		// The texture's yMin edge is placed at the core tail and t=0 at the old centre, with s
		// spanning the quad's width.
		GL11.glTexCoord2f(0, yMin);
		GL11.glVertex2f(coreTl1x_, coreTl1y_);
		GL11.glTexCoord2f(xMax, yMin);
		GL11.glVertex2f(coreTr1x_, coreTr1y_);
		
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(tl1x_, tl1y_);
		GL11.glTexCoord2f(xMax, 0);
		GL11.glVertex2f(tr1x_, tr1y_);
		GL11.glEnd();
	  }
	  
	  if (usingFacingDir) return;
	  
          // Custom path: one strip goes from the transparent core tail, through full core colour
          // at the old centre, to transparent at the new centre, so it is brightest where the
          // projectile last was.
          if (currTex!=null) {
            trail.getTrailTexture().bind();
            
		  GL11.glBegin(GL11.GL_QUAD_STRIP);
		  ColorUtils.setColor(colorInvis);
		  GL11.glTexCoord2f(coreEndPhase, 0);
		  GL11.glVertex2f(coreTl1x, coreTl1y);
		  GL11.glTexCoord2f(coreEndPhase, 1);
		  GL11.glVertex2f(coreTr1x, coreTr1y);
		  
		  ColorUtils.setColor(colorHitCore);
		  GL11.glTexCoord2f(phase, 0);
		  GL11.glVertex2f(tl1x, tl1y);
		  GL11.glTexCoord2f(phase, 1);
		  GL11.glVertex2f(tr1x, tr1y);
		  
		  ColorUtils.setColor(colorInvis);
		  GL11.glTexCoord2f(endPhase, 0);
		  GL11.glVertex2f(tl2x, tl2y);
		  GL11.glTexCoord2f(endPhase, 1);
		  GL11.glVertex2f(tr2x, tr2y);
		  GL11.glEnd();
      }
      
      // Default path: each band is a fan around its centroid, at half alpha there, with full
      // colour at the old centre and transparent narrowed far ends; the last vertex repeats the
      // first rim point to close the fan.
      if (currTex==null) {
      	trail.getTrailTexture().bind();
      	
		  GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		  ColorUtils.setColor(colorHitglow1);
		  GL11.glTexCoord2f((endPhase+phase)/2, 0.5f);
		  GL11.glVertex2f((tl1x+tl2x+tr1x+tr2x)/4, (tl1y+tl2y+tr1y+tr2y)/4);
		  
		  ColorUtils.setColor(colorHitCore);
		  GL11.glTexCoord2f(phase, 0);
		  GL11.glVertex2f(tl1x, tl1y);
		  GL11.glTexCoord2f(phase, 1);
		  GL11.glVertex2f(tr1x, tr1y);
		  
		  ColorUtils.setColor(colorInvis);
		  GL11.glTexCoord2f(endPhase, 1);
		  GL11.glVertex2f(tr1x2, tr1y2);
		  GL11.glTexCoord2f(endPhase, 0);
		  GL11.glVertex2f(tl1x2, tl1y2);
		  
		  ColorUtils.setColor(colorHitCore);
		  GL11.glTexCoord2f(phase, 0);
		  GL11.glVertex2f(tl1x, tl1y);
		  GL11.glEnd();
		  
          // Second fan covers the core piece behind the old centre, tapering to half width at its
          // transparent tail.
          GL11.glBegin(GL11.GL_TRIANGLE_FAN);
          ColorUtils.setColor(colorHitglow1);
          GL11.glTexCoord2f((coreEndPhase+phase)/2, 0.5f);
          GL11.glVertex2f((coreTl1x2+coreTr1x2+tl1x+tr1x)/4, (coreTl1y2+coreTr1y2+tl1y+tr1y)/4);
          
          ColorUtils.setColor(colorInvis);
          GL11.glTexCoord2f(coreEndPhase, 0);
          GL11.glVertex2f(coreTl1x2, coreTl1y2);
          GL11.glTexCoord2f(coreEndPhase, 1);
          GL11.glVertex2f(coreTr1x2, coreTr1y2);
          
          ColorUtils.setColor(colorHitCore);
          GL11.glTexCoord2f(phase, 1);
          GL11.glVertex2f(tr1x, tr1y);
          GL11.glTexCoord2f(phase, 0);
          GL11.glVertex2f(tl1x, tl1y);
          
          ColorUtils.setColor(colorInvis);
          GL11.glTexCoord2f(coreEndPhase, 0);
          GL11.glVertex2f(coreTl1x2, coreTl1y2);
          GL11.glEnd();
          
          // The body texture pass redraws both fans in the glow colours; doing it twice under
          // additive blending doubles that glow's brightness.
          trail.getBodyTexture().bind();
          
          for (int i=0; i<2; i++) {
          GL11.glBegin(GL11.GL_TRIANGLE_FAN);
          ColorUtils.setColor(colorGlow2);
          GL11.glTexCoord2f((endPhase+phase)/2, 0.5f);
          GL11.glVertex2f((tl1x+tl2x+tr1x+tr2x)/4, (tl1y+tl2y+tr1y+tr2y)/4);
          
          ColorUtils.setColor(colorGlow);
          GL11.glTexCoord2f(phase, 0);
          GL11.glVertex2f(tl1x, tl1y);
          GL11.glTexCoord2f(phase, 1);
          GL11.glVertex2f(tr1x, tr1y);

          ColorUtils.setColor(colorInvisBlack);
          GL11.glTexCoord2f(endPhase, 1);
          GL11.glVertex2f(tr1x2, tr1y2);
          GL11.glTexCoord2f(endPhase, 0);
          GL11.glVertex2f(tl1x2, tl1y2);

          ColorUtils.setColor(colorGlow);
          GL11.glTexCoord2f(phase, 0);
          GL11.glVertex2f(tl1x, tl1y);
          GL11.glEnd();
          
          GL11.glBegin(GL11.GL_TRIANGLE_FAN);
          ColorUtils.setColor(colorGlow2);
          GL11.glTexCoord2f((coreEndPhase+phase)/2, 0.5f);
          GL11.glVertex2f((coreTl1x2+coreTr1x2+tl1x+tr1x)/4, (coreTl1y2+coreTr1y2+tl1y+tr1y)/4);
          
          ColorUtils.setColor(colorInvisBlack);
          GL11.glTexCoord2f(coreEndPhase, 0);
          GL11.glVertex2f(coreTl1x2, coreTl1y2);
          GL11.glTexCoord2f(coreEndPhase, 1);
          GL11.glVertex2f(coreTr1x2, coreTr1y2);
          
          ColorUtils.setColor(colorGlow);
          GL11.glTexCoord2f(phase, 1);
          GL11.glVertex2f(tr1x, tr1y);
          GL11.glTexCoord2f(phase, 0);
          GL11.glVertex2f(tl1x, tl1y);
          
          ColorUtils.setColor(colorInvisBlack);
          GL11.glTexCoord2f(coreEndPhase, 0);
          GL11.glVertex2f(coreTl1x2, coreTl1y2);
          GL11.glEnd();
          }
      }
    }
    
}
