/*
 * Immediate-mode OpenGL helpers for UI shapes: solid and gradient rectangles, quads, arc bands,
 * rounded frames, sprite glows, scanline-masked shapes and animated arrow trails. Most fill
 * methods set texture and blend state themselves, set one colour and emit vertices between glBegin
 * and glEnd, but none restores that state, so later drawing inherits it. Two static sprites are
 * built when the class loads and rebuilt by reloadSprites. renderShapeMasked and drawArrow change
 * those sprites' colour, alpha, blend and size, and those settings carry over between calls.
 * FillPanel puts fillRect inside a UI component.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.Colors;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.util.input.InputEventList;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ShapeRenderer {

   /**
    * Callback for renderShapeMasked, which calls it twice with the same rect and sets the current
    * colour before each call, so an implementation that only emits geometry draws in black for the
    * mask pass and in boxColor for the visible pass.
    */
   public interface ShapeDrawer {
      void renderShape(Rect rect);
   }

   /**
    * The 32 by 2 size set in the static block matches the divisors in renderShapeMasked, where w /
    * 32 and h / 2 are passed to renderRegion.
    */
   private static Sprite scanlineSprite = new Sprite(StarfarerSettings.getSpritePath("ui", "scanline11"));
   /**
    * Assigned in the static block and in reloadSprites; drawArrow overwrites its size, colour,
    * angle and alpha on every call.
    */
   private static Sprite arrowSprite;


   /**
    * Adds colour onto the framebuffer (destination factor GL_ONE), so overlaps brighten instead of
    * covering. The alpha byte is colour alpha times alphaMult, truncated. glColor4ub reads the
    * byte as unsigned, so 200 survives the cast. A product above 255 keeps only its low 8 bits, so
    * 382 becomes 126.
    */
   public static void fillRectAdditive(float x, float y, float w, float h, Color fillColor, float alphaMult) {
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      GL11.glColor4ub((byte)fillColor.getRed(), (byte)fillColor.getGreen(), (byte)fillColor.getBlue(), (byte)((int)(fillColor.getAlpha() * alphaMult)));
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glVertex2f(x, y);
      GL11.glVertex2f(x, y + h);
      GL11.glVertex2f(x + w, y + h);
      GL11.glVertex2f(x + w, y);
      GL11.glEnd();
   }

   /**
    * Emits one quad's colour and four corners without glBegin or glEnd, so it must run inside a
    * caller's glBegin(GL_QUADS) block. Because the colour is set per call, many quads of different
    * colours can share one block. Texture and blend state are left to the caller.
    */
   public static void addQuadVertices(float x, float y, float w, float h, Color fillColor, float alphaMult) {
      GL11.glColor4ub((byte)fillColor.getRed(), (byte)fillColor.getGreen(), (byte)fillColor.getBlue(), (byte)((int)(fillColor.getAlpha() * alphaMult)));
      GL11.glVertex2f(x, y);
      GL11.glVertex2f(x, y + h);
      GL11.glVertex2f(x + w, y + h);
      GL11.glVertex2f(x + w, y);
   }

   /**
    * Turns texturing off but leaves blending and the blend function as the previous call left
    * them.
    */
   public static void fillRectUntextured(float x, float y, float w, float h, Color fillColor, float alphaMult) {
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glColor4ub((byte)fillColor.getRed(), (byte)fillColor.getGreen(), (byte)fillColor.getBlue(), (byte)((int)(fillColor.getAlpha() * alphaMult)));
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glVertex2f(x, y);
      GL11.glVertex2f(x, y + h);
      GL11.glVertex2f(x + w, y + h);
      GL11.glVertex2f(x + w, y);
      GL11.glEnd();
   }

   /**
    * Ordinary "over" blending: source weighted by its alpha, destination by one minus that alpha.
    */
   public static void fillRect(float x, float y, float w, float h, Color fillColor, float alphaMult) {
      fillRectBlend(x, y, w, h, fillColor, alphaMult, false);
   }

   /**
    * additive picks GL_ONE as the destination factor, so colour accumulates. Otherwise
    * GL_ONE_MINUS_SRC_ALPHA blends normally.
    */
   public static void fillRectBlend(float x, float y, float w, float h, Color fillColor, float alphaMult, boolean additive) {
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      if(additive) {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      } else {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      }

      GL11.glColor4ub((byte)fillColor.getRed(), (byte)fillColor.getGreen(), (byte)fillColor.getBlue(), (byte)((int)(fillColor.getAlpha() * alphaMult)));
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glVertex2f(x, y);
      GL11.glVertex2f(x, y + h);
      GL11.glVertex2f(x + w, y + h);
      GL11.glVertex2f(x + w, y);
      GL11.glEnd();
   }

   /**
    * Corners are emitted in the order given. GL_QUADS expects them to trace the perimeter of a
    * convex shape.
    */
   public static void fillQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Color fillColor, float alphaMult, boolean additive) {
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      if(additive) {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      } else {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      }

      GL11.glColor4ub((byte)fillColor.getRed(), (byte)fillColor.getGreen(), (byte)fillColor.getBlue(), (byte)((int)(fillColor.getAlpha() * alphaMult)));
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x2, y2);
      GL11.glVertex2f(x3, y3);
      GL11.glVertex2f(x4, y4);
      GL11.glEnd();
   }

   /**
    * Each corner gets its own colour, so colour varies across the quad. ll is (x, y), ul is (x, y
    * + h), ur is (x + w, y + h) and lr is (x + w, y). Texture and blend state are not touched, so
    * the caller must set them.
    */
   public static void fillGradientQuad(float x, float y, float w, float h, Color ll, Color ul, Color ur, Color lr, float alphaMult) {
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glColor4ub((byte)ll.getRed(), (byte)ll.getGreen(), (byte)ll.getBlue(), (byte)((int)(ll.getAlpha() * alphaMult)));
      GL11.glVertex2f(x, y);
      GL11.glColor4ub((byte)ul.getRed(), (byte)ul.getGreen(), (byte)ul.getBlue(), (byte)((int)(ul.getAlpha() * alphaMult)));
      GL11.glVertex2f(x, y + h);
      GL11.glColor4ub((byte)ur.getRed(), (byte)ur.getGreen(), (byte)ur.getBlue(), (byte)((int)(ur.getAlpha() * alphaMult)));
      GL11.glVertex2f(x + w, y + h);
      GL11.glColor4ub((byte)lr.getRed(), (byte)lr.getGreen(), (byte)lr.getBlue(), (byte)((int)(lr.getAlpha() * alphaMult)));
      GL11.glVertex2f(x + w, y);
      GL11.glEnd();
   }

   /**
    * Draws three additive rings of eight copies each. With R = innerBright * brightness the rings
    * sit at R, R / 2 and R / 8; for example innerBright 4 and brightness 2 give radii 8, 4 and 1.
    * Every copy uses alpha brightness * 0.1 * alpha, so copies stack brightest near the centre.
    * Afterwards the blend function is set back to normal, but the reduced alpha multiplier stays
    * on the sprite.
    */
   public static void renderSpriteGlow(Sprite sprite, float x, float y, float brightness, float alpha, float innerBright) {
      sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      sprite.setAlphaMult(brightness * 0.1F * alpha);
      float glowRadius = innerBright * brightness;
      renderSpriteHalo(sprite, x, y, glowRadius);
      renderSpriteHalo(sprite, x, y, 0.5F * glowRadius);
      renderSpriteHalo(sprite, x, y, glowRadius / 2.0F * 0.25F);
      sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
   }

   // Renders the sprite at the eight neighbouring offsets around the center.
   private static void renderSpriteHalo(Sprite sprite, float x, float y, float glowRadius) {
      // Stepping by glowRadius from -glowRadius yields exactly -r, 0 and r on each axis, because
      // -r + r is exactly zero in floating point.
      for(float tx = -glowRadius; tx <= glowRadius; tx += glowRadius) {
         for(float ty = -glowRadius; ty <= glowRadius; ty += glowRadius) {
            if(tx != 0.0F || ty != 0.0F) {
               sprite.renderAtCenter(x + tx, y + ty);
            }
         }
      }
   }

   /**
    * GL_ZERO discards the destination, so the pixel is replaced by the source colour scaled by its
    * alpha. The alpha channel also ends up as alpha squared: a half-transparent colour halves RGB
    * and stores about a quarter alpha. With transparentColor this writes zero everywhere.
    */
   public static void fillRectOpaque(float x, float y, float w, float h, Color fillColor, float alphaMult) {
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
      GL11.glColor4ub((byte)fillColor.getRed(), (byte)fillColor.getGreen(), (byte)fillColor.getBlue(), (byte)((int)(fillColor.getAlpha() * alphaMult)));
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glVertex2f(x, y);
      GL11.glVertex2f(x, y + h);
      GL11.glVertex2f(x + w, y + h);
      GL11.glVertex2f(x + w, y);
      GL11.glEnd();
   }

   public static void fillRectWhite(float x, float y, float w, float h, float alphaMult) {
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
      // (byte)-1 is 255 once read as unsigned, so all three colour channels are full white.
      GL11.glColor4ub((byte)-1, (byte)-1, (byte)-1, (byte)((int)(255.0F * alphaMult)));
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glVertex2f(x, y);
      GL11.glVertex2f(x, y + h);
      GL11.glVertex2f(x + w, y + h);
      GL11.glVertex2f(x + w, y);
      GL11.glEnd();
   }

   public static void fillBoundsDefault(Rect r, float alphaMult) {
      // A new mid-grey at alpha 127 is allocated on each call.
      fillBounds(r, new Color(155, 155, 155, 127), alphaMult);
   }

   public static void fillBounds(Rect r, Color fillColor, float alphaMult) {
      fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), fillColor, alphaMult);
   }

   public static void fillBoundsShaded(Rect r, Color boxColor, float shaded, float boxAlphaMult) {
      // The shade colour is faded by 0.1 + shaded * 0.25, so shaded 0 gives 0.1 and shaded 1 gives
      // 0.35.
      Color fillColor = ColorUtil.fadeColor(Colors.shade, 0.1F + shaded * 0.25F);
      fillBounds(r, fillColor, boxAlphaMult);
   }


   static {
      // Static initialisers run in source order, so scanlineSprite already exists here.
      // transparentColor, declared further down, is not yet set while this block runs.
      scanlineSprite.setColor(Color.black);
      scanlineSprite.setSize(32.0F, 2.0F);
      arrowSprite = new Sprite("graphics/warroom/ship_arrow.png");
   }

   /**
    * Repeats the construction and setup of the static block and looks up the scanline path again;
    * a change to either copy must be made in both. The new objects drop any alpha, blend, size or
    * colour set by earlier draw calls.
    */
   public static void reloadSprites() {
      scanlineSprite = new Sprite(StarfarerSettings.getSpritePath("ui", "scanline11"));
      scanlineSprite.setColor(Color.black);
      scanlineSprite.setSize(32.0F, 2.0F);
      arrowSprite = new Sprite("graphics/warroom/ship_arrow.png");
   }

   /**
    * Draws the shape in boxColor over a scanline pattern clipped to the shape. The stored alpha
    * channel carries the mask between passes. On return colour writes stay on, alpha writes stay
    * off, and blending is left in boxColor's mode.
    */
   public static void renderShapeMasked(Rect r, Color boxColor, ShapeRenderer.ShapeDrawer shape, boolean additive, float alphaMult, float boxAlphaMult) {
      float x = r.getX();
      float y = r.getY();
      float w = r.getWidth();
      float h = r.getHeight();
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      // Write the shape into the alpha channel only, then use it to mask the scanline overlay.
      GL11.glColorMask(false, false, false, true);
      // Clears destination alpha to zero over the rect plus one pixel of margin, so earlier alpha
      // cannot leak into the mask.
      fillRectOpaque(x - 1.0F, y - 1.0F, w + 2.0F, h + 2.0F, transparentColor, 1.0F);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
      // With alpha-only writes, this black colour only sets the mask strength: the shape's pixels
      // get alpha from boxAlphaMult, for example 255 at 1.0.
      GL11.glColor4ub((byte)0, (byte)0, (byte)0, (byte)((int)(255.0F * boxAlphaMult)));
      shape.renderShape(r);
      scanlineSprite.setAlphaMult(alphaMult);
      // GL_ZERO, GL_SRC_ALPHA multiplies the stored alpha by the scanline texel's alpha, so the
      // mask becomes shape coverage times the line pattern.
      scanlineSprite.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
      scanlineSprite.renderRegion(x, y, 0.0F, 0.0F, w / 32.0F, h / 2.0F);
      // Colour writes come back and alpha writes stop. The black scanlines are then blended by
      // destination alpha, so they darken only where the mask is set.
      GL11.glColorMask(true, true, true, false);
      scanlineSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
      scanlineSprite.renderRegion(x, y, 0.0F, 0.0F, w / 32.0F, h / 2.0F);
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      if(additive) {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      } else {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      }

      // The last pass draws the shape itself on top of the darkened lines, in boxColor with the
      // requested blend mode.
      GL11.glColor4ub((byte)boxColor.getRed(), (byte)boxColor.getGreen(), (byte)boxColor.getBlue(), (byte)((int)(boxColor.getAlpha() * boxAlphaMult)));
      shape.renderShape(r);
   }

   public static void fillRoundedRect(float x, float y, float w, float h, float r, float band, Color col, float alpha, boolean additive) {
      // Each arc is centred r inside a corner with inner radius r, so its band starts exactly at
      // the rect corner and bends around it. A negative r skips all corners and leaves only the
      // four straight strips.
      if(r >= 0.0F) {
         fillArc(x + r, y + r, r, band, 180.0F, 270.0F, col, alpha, additive);
         fillArc(x + r, y + h - r, r, band, 90.0F, 180.0F, col, alpha, additive);
         fillArc(x + w - r, y + h - r, r, band, 0.0F, 90.0F, col, alpha, additive);
         fillArc(x + w - r, y + r, r, band, 270.0F, 360.0F, col, alpha, additive);
      }

      // Every strip uses texture coordinate v 0 on the rect edge and 0.99 on the outer edge, so
      // the bound texture's column runs across the band width, as in fillArc.
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      HudRenderer.atmosphere.bindTexture();
      GL11.glEnable(GL11.GL_BLEND);
      if(additive) {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      } else {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      }

      GL11.glColor4ub((byte)col.getRed(), (byte)col.getGreen(), (byte)col.getBlue(), (byte)((int)(col.getAlpha() * alpha)));
      // Only the band outside the rectangle is drawn, never the interior. Each side strip is band
      // wide, matching arcs whose inner radius r reaches the edge.
      GL11.glBegin(GL11.GL_QUADS);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x, y + r);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x - band, y + r);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x - band, y + h - r);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x, y + h - r);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x + w, y + r);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x + w + band, y + r);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x + w + band, y + h - r);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x + w, y + h - r);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x + r, y + h);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x + r, y + h + band);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x + w - r, y + h + band);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x + w - r, y + h);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x + r, y);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x + r, y - band);
      GL11.glTexCoord2f(0.0F, 0.99F);
      GL11.glVertex2f(x + w - r, y - band);
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex2f(x + w - r, y);
      GL11.glEnd();
   }

   /**
    * Fills a ring segment from radius inner to inner + w, between two angles given in degrees.
    * Slice count is ceil((arc * inner + w) / 10). Example: 0 to 90 degrees, inner 20, w 8 gives
    * 31.4 + 8 = 39.4, so 4 slices of about 0.393 rad. The loop emits slices 0 to 4, that is 5
    * vertex pairs. The translation is pushed and popped, so the modelview matrix is unchanged
    * afterwards.
    */
   public static void fillArc(float xp, float yp, float inner, float w, float start, float end, Color col, float alpha, boolean additive) {
      float startRad = (float)Math.toRadians(start);
      float endRad = (float)Math.toRadians(end);
      float arc = Utils.normalizeRadians(endRad - startRad);
      float circumference = arc * inner;
      float length = circumference + w;
      float sliceCount = (float)Math.ceil(length / 10.0F);
      float radiansPerSlice = arc / sliceCount;
      GL11.glPushMatrix();
      GL11.glTranslatef(xp, yp, 0.0F);
      GL11.glRotatef(0.0F, 0.0F, 0.0F, 1.0F);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      HudRenderer.atmosphere.bindTexture();
      GL11.glEnable(GL11.GL_BLEND);
      if(additive) {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      } else {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      }

      GL11.glColor4ub((byte)col.getRed(), (byte)col.getGreen(), (byte)col.getBlue(), (byte)((int)(col.getAlpha() * alpha)));
      // Quad strip between the inner radius and the outer radius.
      GL11.glBegin(GL11.GL_QUAD_STRIP);
      float inc = 1.0F;

      // The counter holds whole-number floats, so sliceCount + 1 comparisons are exact, and the
      // last pair lands on startRad + arc.
      for(float slice = 0.0F; slice < sliceCount + 1.0F; slice += inc) {
         float rad = startRad + radiansPerSlice * slice;
         float cos = (float)Math.cos(rad);
         float sin = (float)Math.sin(rad);
         float x1 = cos * inner;
         float y1 = sin * inner;
         float x2 = cos * (inner + w);
         float y2 = sin * (inner + w);
         GL11.glTexCoord2f(0.0F, 0.0F);
         GL11.glVertex2f(x1, y1);
         GL11.glTexCoord2f(0.0F, 0.99F);
         GL11.glVertex2f(x2, y2);
      }

      GL11.glEnd();
      GL11.glPopMatrix();
   }

   /**
    * Draws a rectangular frame of width inset inside the box, built from three nested strips at
    * 0.37 of alpha. Each strip's outer edge moves 0.25 inward and its inner edge 0.25 outward. For
    * w 100 and inset 4 the left edges are -50/-46, -49.75/-46.25 and -49.5/-46.5. The centre of
    * the band is covered three times and blends darkest, softening both edges. All three loops
    * share one quad strip, so small joining quads appear where one loop ends and the next begins.
    */
   public static void fillCornerBrackets(float x, float y, float w, float h, float inset, Color col, float alpha, boolean additive) {
      float a = alpha * 0.37F;
      GL11.glPushMatrix();
      GL11.glTranslatef(x + w / 2.0F, y + h / 2.0F, 0.0F);
      GL11.glDisable(GL11.GL_TEXTURE_2D);
      GL11.glEnable(GL11.GL_BLEND);
      if(additive) {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      } else {
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      }

      GL11.glColor4ub((byte)col.getRed(), (byte)col.getGreen(), (byte)col.getBlue(), (byte)((int)(col.getAlpha() * a)));
      GL11.glBegin(GL11.GL_QUAD_STRIP);
      addCornerBracketVertices(w, h, inset);
      addCornerBracketVertices(w - 0.5F, h - 0.5F, inset - 0.5F);
      addCornerBracketVertices(w - 1.0F, h - 1.0F, inset - 1.0F);
      GL11.glEnd();
      GL11.glPopMatrix();
   }

   // Emits a closed strip around a rectangle centered on the origin, inset by the given amount.
   private static void addCornerBracketVertices(float w, float h, float inset) {
      float x1 = 0.0F - w / 2.0F;
      float y1 = 0.0F - h / 2.0F;
      float x2 = x1;
      float y2 = y1;
      float L = inset;
      // Each corner emits an outer vertex and the matching inner vertex moved inset toward the
      // centre. The order is lower-left, upper-left, upper-right, lower-right, then lower-left
      // again; x2 and y2 keep that start corner. That gives 10 vertices, or 4 quads, closing the
      // ring.
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x1 + L, y1 + L);
      y1 += h;
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x1 + L, y1 - L);
      x1 += w;
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x1 - L, y1 - L);
      y1 = y2;
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x1 - L, y1 + L);
      x1 = x2;
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x1 + L, y1 + L);
   }

   public static void fillHalfGradientRect(float x, float y, float w, float h, Color col, float alpha, float mult) {
      fillHalfGradientRectInverted(x, y, w, h, col, alpha, mult, false);
   }

   /**
    * Heights of 1 or less draw nothing. The first pass fills both halves with col mixed toward
    * white by weight (0.3 + mult * 0.7) * 0.5, which is 0.15 at mult 0 and 0.5 at mult 1. The
    * fill's alpha is scaled by alpha * 0.75. The second pass is a gradient whose alpha is zero at
    * the top and bottom edges and peaks at mid height. It is additive with col normally; when
    * inverted it is half-alpha black blended normally, which darkens the middle instead.
    */
   public static void fillHalfGradientRectInverted(float x, float y, float w, float h, Color col, float alpha, float mult, boolean inverted) {
      if(h <= 1.0F) {
         return;
      } else {
         GL11.glDisable(GL11.GL_TEXTURE_2D);
         GL11.glEnable(GL11.GL_BLEND);
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
         float fillOpacity = 0.75F;
         Color fillColor = ColorUtil.blend(col, Color.white, (0.3F + mult * 0.7F) * 0.5F);
         Color gradColor = col;
         // Example: alpha 1 and mult 0 give 0.75; mult 1 raises it to 1.0. The inverted branch
         // replaces this with 1.
         float gradAlpha = alpha * fillOpacity + (1.0F - fillOpacity) * mult;
         if(inverted) {
            gradColor = ColorUtil.withAlpha(Color.black, 127);
            gradAlpha = 1.0F;
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
         }

         GL11.glColor4ub((byte)fillColor.getRed(), (byte)fillColor.getGreen(), (byte)fillColor.getBlue(), (byte)((int)(fillColor.getAlpha() * alpha * 0.75F)));
         GL11.glBegin(GL11.GL_QUADS);
         GL11.glVertex2f(x, y);
         GL11.glVertex2f(x + w, y);
         GL11.glVertex2f(x + w, y + h / 2.0F);
         GL11.glVertex2f(x, y + h / 2.0F);
         GL11.glVertex2f(x + w, y + h / 2.0F);
         GL11.glVertex2f(x, y + h / 2.0F);
         GL11.glVertex2f(x, y + h);
         GL11.glVertex2f(x + w, y + h);
         GL11.glEnd();
         if(!inverted) {
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
         }

         GL11.glBegin(GL11.GL_QUADS);
         GL11.glColor4ub((byte)gradColor.getRed(), (byte)gradColor.getGreen(), (byte)gradColor.getBlue(), (byte)((int)(gradColor.getAlpha() * alpha * gradAlpha * 0.0F)));
         GL11.glVertex2f(x, y);
         GL11.glVertex2f(x + w, y);
         GL11.glColor4ub((byte)gradColor.getRed(), (byte)gradColor.getGreen(), (byte)gradColor.getBlue(), (byte)((int)(gradColor.getAlpha() * alpha * gradAlpha)));
         GL11.glVertex2f(x + w, y + h / 2.0F);
         GL11.glVertex2f(x, y + h / 2.0F);
         GL11.glColor4ub((byte)gradColor.getRed(), (byte)gradColor.getGreen(), (byte)gradColor.getBlue(), (byte)((int)(gradColor.getAlpha() * alpha * gradAlpha)));
         GL11.glVertex2f(x + w, y + h / 2.0F);
         GL11.glVertex2f(x, y + h / 2.0F);
         GL11.glColor4ub((byte)gradColor.getRed(), (byte)gradColor.getGreen(), (byte)gradColor.getBlue(), (byte)((int)(gradColor.getAlpha() * alpha * gradAlpha * 0.0F)));
         GL11.glVertex2f(x, y + h);
         GL11.glVertex2f(x + w, y + h);
         GL11.glEnd();
      }
   }

   /**
    * Outlines a box with its corners cut diagonally: four edges plus four corner diagonals, drawn
    * twice. The second pass moves in one pixel on each side, halves the thickness and shrinks the
    * chamfer from 3 to 2. For x 0, w 100 and width 2, pass two spans 1 to 99 with thickness 1. The
    * right and top edges sit one pixel inside x + w and y + h.
    */
   public static void drawNestedFrame(float x, float y, float w, float h, float width, Color col) {
      float alpha = 1.0F;
      float t = width;
      float chamfer = 3.0F;

      for(int pass = 0; pass < 2; ++pass) {
         LineRenderer.drawLine(x + w - chamfer, y, x + chamfer, y, alpha, col, t, t, t, false);
         LineRenderer.drawLine(x + chamfer, y, x, y + chamfer, alpha, col, t, t, t, false);
         LineRenderer.drawLine(x, y + chamfer, x, y + h - chamfer, alpha, col, t, t, t, false);
         LineRenderer.drawLine(x, y + h - chamfer, x + chamfer, y + h, alpha, col, t, t, t, false);
         LineRenderer.drawLine(x + w - chamfer, y + h - 1.0F, x + chamfer, y + h - 1.0F, alpha, col, t, t, t, false);
         LineRenderer.drawLine(x + w - chamfer, y, x + w, y + chamfer, alpha, col, t, t, t, false);
         LineRenderer.drawLine(x + w - 1.0F, y + chamfer, x + w - 1.0F, y + h - chamfer, alpha, col, t, t, t, false);
         LineRenderer.drawLine(x + w, y + h - chamfer, x + w - chamfer, y + h, alpha, col, t, t, t, false);
         t *= 0.5F;
         x += 1.0F;
         y += 1.0F;
         w -= 2.0F;
         h -= 2.0F;
         chamfer -= 1.0F;
      }

   }

   /**
    * Draws all four edges of r as solid strips f thick, leaving the middle unfilled.
    */
   public static void fillBoundsWithEdges(Rect r, float f, Color col, float alpha) {
      drawBoxEdges(r.getX(), r.getY(), r.getWidth(), r.getHeight(), f, true, true, true, true, col, alpha);
   }

   public static void fillRoundedBox(float x, float y, float w, float h, float r, Color col, float alpha) {
      // r is passed to drawBoxEdges as the strip thickness, so all four sides become bands r wide.
      drawBoxEdges(x, y, w, h, r, true, true, true, true, col, alpha);
   }

   public static void drawBoxEdges(float x, float y, float w, float h, float r, boolean top, boolean bottom, boolean left, boolean right, Color col, float alpha) {
      drawBoxEdgesFlagged(x, y, w, h, r, top, bottom, left, right, col, alpha, false);
   }

   /**
    * r is the strip thickness. The top strip spans y + h - r to y + h and the bottom strip y to y
    * + r. Each horizontal strip is shortened by r on any side whose vertical strip is also drawn,
    * so the vertical strips own the corners and no pixel is blended twice. Example: w 100, r 4
    * with all sides on gives horizontal strips 92 wide starting at x + 4, and vertical strips the
    * full height.
    */
   public static void drawBoxEdgesFlagged(float x, float y, float w, float h, float r, boolean top, boolean bottom, boolean left, boolean right, Color col, float alpha, boolean additive) {
      if(top) {
         if(!left && !right) {
            fillRectBlend(x, y + h - r, w, r, col, alpha, additive);
         } else if(left && !right) {
            fillRectBlend(x + r, y + h - r, w - r, r, col, alpha, additive);
         } else if(!left && right) {
            fillRectBlend(x, y + h - r, w - r, r, col, alpha, additive);
         } else if(left && right) {
            fillRectBlend(x + r, y + h - r, w - 2.0F * r, r, col, alpha, additive);
         }
      }

      if(bottom) {
         if(!left && !right) {
            fillRectBlend(x, y, w, r, col, alpha, additive);
         } else if(left && !right) {
            fillRectBlend(x + r, y, w - r, r, col, alpha, additive);
         } else if(!left && right) {
            fillRectBlend(x, y, w - r, r, col, alpha, additive);
         } else if(left && right) {
            fillRectBlend(x + r, y, w - 2.0F * r, r, col, alpha, additive);
         }
      }

      if(left) {
         fillRectBlend(x, y, r, h, col, alpha, additive);
      }

      if(right) {
         fillRectBlend(x + w - r, y, r, h, col, alpha, additive);
      }

   }

   public static void drawRectBorder(float x, float y, float w, float h, float s, float ll, Color col, float alpha, boolean additive) {
      // Each corner gets an L of arm length ll and thickness s: a horizontal bar ll by s plus a
      // vertical bar s by ll - s next to it, so the two never overlap. Example: s 2, ll 10 gives a
      // 10 by 2 bar and a 2 by 8 bar. Edge midpoints stay empty when ll is under half the side.
      fillRectBlend(x, y, ll, s, col, alpha, additive);
      fillRectBlend(x, y + s, s, ll - s, col, alpha, additive);
      fillRectBlend(x + w - ll, y, ll, s, col, alpha, additive);
      fillRectBlend(x + w - s, y + s, s, ll - s, col, alpha, additive);
      fillRectBlend(x + w - ll, y + h - s, ll, s, col, alpha, additive);
      fillRectBlend(x + w - s, y + h - ll, s, ll - s, col, alpha, additive);
      fillRectBlend(x, y + h - s, ll, s, col, alpha, additive);
      fillRectBlend(x, y + h - ll, s, ll - s, col, alpha, additive);
   }

   /**
    * Lays arrows along p1 to p2. There are floor(length / (size + paddingIn)) of them, spaced 1 /
    * count apart as fractions of the link, and shifted by the phase extended. The code treats the
    * angle as degrees, converting it for the direction and setting the sprite to angle - 90. Alpha
    * ramps in over the first 4 * size and out over the last 4 * size. Example: length 200, size 10
    * and padding 10 give 10 arrows; an offset of 0.05 gives distSinceStart 20 and alpha 0.5
    * against a ramp of 40.
    */
   public static void drawArrow(float x1, float y1, float x2, float y2, float extended, float size, float paddingIn, Color arrowColor, float arrowPulseOpacity) {
      arrowSprite.setSize(size, size);
      arrowSprite.setColor(arrowColor);
      arrowSprite.setAlphaMult(arrowPulseOpacity);
      Vector2f p1 = new Vector2f(x1, y1);
      Vector2f p2 = new Vector2f(x2, y2);
      float angle = Utils.angleBetween(p1, p2);
      arrowSprite.setAngle(angle - 90.0F);
      float cos = (float)Math.cos(Math.toRadians(angle));
      float sin = (float)Math.sin(Math.toRadians(angle));
      float linkLength = Utils.distance(p1, p2);
      // A link shorter than size + paddingIn yields zero arrows and nothing is drawn.
      float arrowCount = (float)((int)(linkLength / (size + paddingIn)));
      float ar = size * 4.0F;
      float alphaIn = ar;
      float alphaOut = ar;

      for(float i = 0.0F; i < arrowCount; ++i) {
         float offset = extended + i * (1.0F / arrowCount);

         // Wrap the animated offset back into the link's length.
         while(offset > 1.0F) {
            --offset;
         }

         // Positions start 5 + size past p1, while the fade measures from size, so the fade trails
         // the drawn position by 5 units.
         float distFromStart = 5.0F + size + offset * linkLength;
         float aX = x1 + distFromStart * cos;
         float aY = y1 + distFromStart * sin;
         float alpha = 1.0F;
         float distSinceStart = size + offset * linkLength;
         if(distSinceStart < alphaIn) {
            alpha = distSinceStart / alphaIn;
         } else if(distSinceStart > linkLength - alphaOut) {
            alpha = 1.0F - (distSinceStart - (linkLength - alphaOut)) / alphaOut;
            if(alpha < 0.0F) {
               alpha = 0.0F;
            }
         }

         arrowSprite.setAlphaMult(arrowPulseOpacity * alpha);
         arrowSprite.renderAtCenter(aX, aY);
      }

   }

   /**
    * Shared all-zero colour used by renderShapeMasked to clear the alpha mask.
    */
   public static final Color transparentColor = new Color(0, 0, 0, 0);

   /**
    * UI component with no update or input handling that, on each render, fills its position inset
    * one pixel on every side. For a 100 by 40 rect at (10, 20) it fills 98 by 38 at (11, 21). The
    * no-argument constructor uses white.
    */
   public static class FillPanel extends UIComponent {

      private Color fillColor;


      public FillPanel() {
         this(Color.white);
      }

      public FillPanel(Color fillColor) {
         this.fillColor = fillColor;
      }

      @Override
      protected void advanceImpl(float amount) {}

      @Override
      protected void processInputImpl(InputEventList events) {}

      @Override
      protected void renderImpl(float alphaMult) {
         Rect r = this.getPosition();
         ShapeRenderer.fillRect(r.getX() + 1.0F, r.getY() + 1.0F, r.getWidth() - 2.0F, r.getHeight() - 2.0F, this.fillColor, alphaMult);
      }
   }
}
