/*
 * Stores contrails under ids chosen by the caller. A contrail must be started with initContrail
 * before addPoint or updateContrail have any effect. advance ages the points and drifts them.
 * render draws each contrail as one textured quad strip through its points, in the order they were
 * added. updateContrail may change a contrail's width, colour and blend at any time, and each
 * point's age drives its width and fade.
 */
package com.fs.starfarer.campaign.fleet;

import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;

/**
 * The contrails of a fleet's ships on the campaign map, by id: ribbons through the points added to
 * them, in map coordinates. A point drifts with its velocity (slowing as it ages), fades out over
 * the contrail's duration and is dropped when it has; a contrail made to expire is removed once
 * its last point is gone.
 */
public class ContrailEngineV2 {

	public static final String TEXTURE = "graphics/fx/contrail64b.png";

	public static class ContrailPoint {
		public Vector2f point;
		public Vector2f vel;
		public float intensity;
		/**
		 * Time since the point was added, in the units passed to advance, measured against the
		 * contrail's duration.
		 */
		public float age = 0f;
	}

	public static class Contrail {
		public final List<ContrailPoint> points = new ArrayList<ContrailPoint>();
		public Color color;
		public float width;
		public float duration;
		public float minSegLength;
		public float angleThreshold;
		public float widenFactor;
		public ContrailEngine.ContrailWidthMode widthMode;
		public EngineSlot.BlendMode blendMode;
		public boolean expire;
	}

	private final Map<Object, Contrail> contrails = new LinkedHashMap<Object, Contrail>();

	public boolean hasContrail(Object id) {
		return contrails.containsKey(id);
	}

	public Map<Object, Contrail> getContrails() {
		return contrails;
	}

	/**
	 * Starts a contrail. WIDEN makes a point grow to (1 + widenFactor) times the width as it ages,
	 * NARROW shrinks it to a quarter; expire removes the contrail once it has no points.
	 */
	public void initContrail(Object id, Color color, float width, float duration, float minSegLength,
			float angleThreshold, float widenFactor, ContrailEngine.ContrailWidthMode widthMode,
			EngineSlot.BlendMode blendMode, boolean expire) {
		Contrail contrail = new Contrail();
		contrail.expire = expire;
		// An id already present is replaced, and its points are lost.
		contrails.put(id, contrail);
		updateContrail(id, color, width, duration, minSegLength, angleThreshold, widenFactor, widthMode, blendMode);
	}

	public void updateContrail(Object id, Color color, float width, float duration, float minSegLength,
			float angleThreshold, float widenFactor, ContrailEngine.ContrailWidthMode widthMode,
			EngineSlot.BlendMode blendMode) {
		Contrail contrail = contrails.get(id);
		if (contrail == null) return;
		contrail.color = color;
		contrail.width = width;
		contrail.duration = duration;
		contrail.minSegLength = minSegLength;
		contrail.angleThreshold = angleThreshold;
		contrail.widenFactor = widenFactor;
		contrail.widthMode = widthMode;
		contrail.blendMode = blendMode;
	}

	/** Unknown ids are ignored; the velocity is copied. */
	public void addPoint(Object id, Vector2f point, Vector2f vel, float intensity) {
		Contrail contrail = contrails.get(id);
		if (contrail == null) return;
		ContrailPoint p = new ContrailPoint();
		// The point is copied too, so the caller may reuse its vector.
		p.point = new Vector2f(point);
		p.vel = new Vector2f(vel);
		p.intensity = intensity;
		contrail.points.add(p);
	}

	public void advance(float amount) {
		for (Iterator<Contrail> i = contrails.values().iterator(); i.hasNext();) {
			Contrail contrail = i.next();
			for (Iterator<ContrailPoint> j = contrail.points.iterator(); j.hasNext();) {
				ContrailPoint p = j.next();
				p.age += amount;
				// Dropping a point once its age reaches duration keeps ageFraction below 1 for
				// every point that is drawn.
				if (p.age >= contrail.duration) {
					j.remove();
					continue;
				}
				// Drift slows linearly with age: with duration 2 and age 0.5, a point moves at
				// 0.75 of its velocity.
				float slow = 1f - p.age / contrail.duration;
				p.point.x += p.vel.x * slow * amount;
				p.point.y += p.vel.y * slow * amount;
			}
			// A contrail without expire stays even when it is empty, ready for more points.
			if (contrail.expire && contrail.points.isEmpty()) i.remove();
		}
	}

	private static float getWidth(Contrail contrail, float ageFraction) {
		if (contrail.widthMode == ContrailEngine.ContrailWidthMode.WIDEN) {
			// With widenFactor 2, a point halfway through its life is twice the base width.
			return contrail.width * (1f + ageFraction * contrail.widenFactor);
		} else if (contrail.widthMode == ContrailEngine.ContrailWidthMode.NARROW) {
			// Shrinks from full width when new down to a quarter at the end of its duration. Any
			// other mode keeps the width constant.
			return contrail.width * (0.25f + (1f - ageFraction) * 0.75f);
		}
		return contrail.width;
	}

	/** Draws every contrail with two or more points; GLOW ones add light. */
	public void render(float alphaMult) {
		Texture texture = TextureLoader.loadTexture(TEXTURE);
		glEnable(GL_TEXTURE_2D);
		glEnable(GL_BLEND);
		texture.bind();
		for (Contrail contrail : contrails.values()) {
			int n = contrail.points.size();
			if (n < 2) continue;
			// The blend function is set for each contrail and is left in that state after render.
			if (contrail.blendMode == EngineSlot.BlendMode.GLOW) {
				glBlendFunc(GL_SRC_ALPHA, GL_ONE);
			} else {
				glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			}
			glBegin(GL_QUAD_STRIP);
			float u = 0f;
			for (int k = 0; k < n; k++) {
				ContrailPoint p = contrail.points.get(k);
				// The strip's direction at a point comes from its two neighbours. At either end
				// the point stands in for the missing neighbour, which gives a one-sided
				// difference.
				ContrailPoint prev = contrail.points.get(Math.max(0, k - 1));
				ContrailPoint next = contrail.points.get(Math.min(n - 1, k + 1));
				Vector2f dir = Utils.normalize(Vector2f.sub(next.point, prev.point, null));
				Vector2f normal = Utils.perpendicular(dir);
				float ageFraction = p.age / contrail.duration;
				float w = getWidth(contrail, ageFraction) / 2f;
				// u grows with the distance travelled along the trail, so the texture repeats once
				// every 256 map units, however the points are spaced.
				if (k > 0) u += Utils.getDistance(prev.point, p.point) / 256f;
				// Alpha is intensity times alphaMult, fading linearly to zero over the duration.
				ColorUtil.glColorAlphaMult(contrail.color, alphaMult * p.intensity * (1f - ageFraction));
				// The two sides of the strip sample just inside the texture's top and bottom
				// edges.
				glTexCoord2f(u, 0.01f);
				glVertex2f(p.point.x - normal.x * w, p.point.y - normal.y * w);
				glTexCoord2f(u, 0.99f);
				glVertex2f(p.point.x + normal.x * w, p.point.y + normal.y * w);
			}
			glEnd();
		}
	}
}
