/*
 * Keeps a set of fading ribbon trails, keyed by caller-supplied objects, and draws each one as a
 * textured quad strip. A caller registers a trail with addContrail, feeds positions through
 * addPoint, calls advance to age the points, resize them and drop expired ones from the tail, and
 * calls render or renderTrails to draw. endTrail marks a trail as ending, which speeds aging and
 * stops drift; advance removes an ending trail once it has fewer than two points. All state lives
 * in the trails map, so endTrail, addEndPoint and addPoint do nothing for a key that has no trail.
 */
package com.fs.starfarer.combat.entities;

import static org.lwjgl.opengl.GL11.*;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class ContrailEngine {
	
	public static enum ContrailWidthMode implements DoNotObfuscate {
		WIDEN,
		NARROW,
		CONSTANT,
	}
	
	/**
	 * One vertex pair of a trail: segmentLength is the distance from the previous point, texCoordU
	 * grows with accumulated length, and normalizedAge is age divided by maxAge.
	 */
	private class TrailPoint {
		public Vector2f position;
		public Vector2f direction;
		public Vector2f normal;
		public Vector2f velocity;
		public float width;
		public float maxAge = 3f;
		public float baseWidth;
		public float intensity;
		public float age = 0f;
		public float normalizedAge = 0f;
		public float segmentLength;
		public float texCoordU = 0f;
	}
	
	/**
	 * Settings for one key plus its points, oldest first; totalLength is the running sum of the
	 * points' segmentLength values.
	 */
	private class Trail {
		public Object key;
		public boolean ending = false;
		public List<TrailPoint> points = new LinkedList<TrailPoint>();
		public float totalLength = 0f;
		public Texture texture;
		public Vector2f headPosition;
		public Color color;
		public float baseWidth;
		public float maxAge;
		public float minSegmentLength;
		public float angleThreshold;
		public float widenFactor;
		public ContrailWidthMode widthMode;
		public EngineSlot.BlendMode blendMode;
		
		public void addSegment(TrailPoint p) {
			totalLength += p.segmentLength;
			points.add(p);
		}
		
		/**
		 * Needs at least two points. It drops the oldest point only when both it and the next
		 * point have reached maxAge, and returns true so advance can keep trimming. Otherwise it
		 * zeroes the oldest point's intensity so the tail of the strip draws transparent. The new
		 * first point's segmentLength is taken off totalLength and zeroed because it now starts
		 * the trail.
		 */
		public boolean trimExpired() {
			TrailPoint point1 = points.get(0);
			TrailPoint point2 = points.get(1);
			if (point1.age >= point1.maxAge && point2.age >= point2.maxAge) {
				points.remove(0);
				totalLength -= point2.segmentLength;
				point2.segmentLength = 0f;
				return true;
			} else {
				point1.intensity = 0f;
			}
			return false;
		}
	}

	private Map<Object, Trail> trails = new HashMap<Object, Trail>();
	
	private static final float DEFAULT_FADE_SCALE = 0.5f;
	
	private static final float MAX_TRAIL_LENGTH = 50f;

	public ContrailEngine() {
	}
	
	/**
	 * put overwrites, so adding a key that already has a trail replaces it and its points; every
	 * trail uses the same texture.
	 */
	public void addContrail(Object key, Color color, float baseWidth, float maxAge, float minSegmentLength,
								float angleThreshold, float widenFactor, ContrailWidthMode widthMode, EngineSlot.BlendMode blendMode) {
		Trail trail = new Trail();
		
		trail.key = key;
		
		trail.texture = TextureLoader.load("graphics/fx/contrail64b.png");
		trail.blendMode = blendMode;
		trail.color = color;
		trail.baseWidth = baseWidth;
		trail.minSegmentLength = minSegmentLength;
		trail.angleThreshold = angleThreshold;
		trail.maxAge = maxAge;
		trail.widthMode = widthMode;
		trail.widenFactor = widenFactor;
		
		trails.put(key, trail);
	}
	
	public void endTrail(Object key) {
		Trail trail = trails.get(key);
		if (trail == null) return;
		
		trail.ending = true;
		
		addEndPoint(key);
	}
	
	/**
	 * Needs two points. It adds a zero-intensity point 20 units past the last point, scaled along
	 * the second-to-last point's direction, so the strip tapers out; e.g. last at (100,0) with
	 * direction (1,0) adds (120,0).
	 */
	public void addEndPoint(Object key) {
		Trail trail = trails.get(key);
		if (trail == null) return;
		
		if (trail.points.size() >= 2) {
			TrailPoint p2 = trail.points.get(trail.points.size() - 1);
			TrailPoint p1 = trail.points.get(trail.points.size() - 2);
			
			Vector2f newPos = new Vector2f(p1.direction);
			newPos.scale(20f);
			Vector2f.add(newPos, p2.position, newPos);
			// This goes through addPoint, so the new point still faces the minSegmentLength check
			// there.
			addPoint(trail.key, newPos, p2.velocity, 0f);
		}
		
	}
	
	public boolean hasTrail(Object key) {
		return trails.get(key) != null;
	}
	
	public void addPoint(Object key, Vector2f position, Vector2f velocity, float intensity) {
		Trail trail = trails.get(key);
		if (trail == null) return;
		
		// Updated before the distance check below, so the cap drawn in renderTrails follows the
		// latest position even when no point is added.
		trail.headPosition = new Vector2f(position);
		
		TrailPoint newPoint = new TrailPoint();
		newPoint.position = new Vector2f(position);
		newPoint.width = trail.baseWidth;
		newPoint.baseWidth = trail.baseWidth;
		newPoint.intensity = intensity;
		newPoint.velocity = velocity;
		newPoint.maxAge = trail.maxAge;
		
		// The first point has zero intensity and a placeholder normal, which the second point
		// overwrites.
		if (trail.points.isEmpty()) {
			newPoint.normal = new Vector2f(0, 1); // just a placeholder
			newPoint.intensity = 0f;
			newPoint.segmentLength = 0f;
			newPoint.texCoordU = 0;
			trail.addSegment(newPoint);
			
		} else if (trail.points.size() == 1) {
			TrailPoint p2 = trail.points.get(trail.points.size() - 1);
			
			Vector2f dir = Vector2f.sub(position, p2.position, new Vector2f());
			newPoint.segmentLength = dir.length();
			Utils.normalise(dir);
			Vector2f normal = Utils.perpendicular(dir);
			p2.direction = dir;
			p2.normal = normal;
			
			newPoint.normal = normal;
			// U advances one texture repeat per 256 units of length; e.g. a 64-unit segment adds
			// 0.25.
			newPoint.texCoordU = p2.texCoordU + newPoint.segmentLength / 256f;
			
			trail.addSegment(newPoint);
		} else {
			TrailPoint p2 = trail.points.get(trail.points.size() - 1);
			TrailPoint p1 = trail.points.get(trail.points.size() - 2);
			
			// the curent position isnt far enough away from the head of the trail to make a new segment
			float dist = Utils.distance(p2.position, position);
			if (dist < trail.minSegmentLength) return;
			
			Vector2f projectedPos = new Vector2f(p2.position);
			projectedPos.x += dist * p1.direction.x;
			projectedPos.y += dist * p1.direction.y;
			
			float oldAngle = Utils.distance(p1.position, p2.position);
			if (!(oldAngle > trail.angleThreshold)) {
				Utils.distance(projectedPos, newPoint.position);
			}
			
			// The direction from the previous head to the new point is stored on the previous
			// point, and its perpendicular becomes the new point's normal.
			Vector2f dir = Vector2f.sub(newPoint.position, p2.position, new Vector2f());
			newPoint.segmentLength = dir.length();
			Utils.normalise(dir);
			Vector2f normal = Utils.perpendicular(dir);
			p2.direction = dir;
			
			newPoint.normal = normal;
			newPoint.texCoordU = p2.texCoordU + newPoint.segmentLength / 256f;
			trail.addSegment(newPoint);
		}
	}
	
	/**
	 * Ages each point by amount, or by four thirds of amount while ending, and clamps the age at
	 * maxAge. Width follows normalizedAge: WIDEN with baseWidth 10 and widenFactor 2 at 0.5 gives
	 * 10*(1+1)=20; NARROW at 0.5 gives 10*(0.25+0.375)=6.25; CONSTANT keeps the width set in
	 * addPoint.
	 */
	public void advance(float amount) {

		List<Object> toRemove = new ArrayList<Object>();
		for (Trail trail : trails.values()) {
			for (TrailPoint point : trail.points) {
				point.age += amount;
				
				if (trail.ending) {
					point.age += amount / 3f;
				}
				
				if (point.age > point.maxAge) {
					point.age = point.maxAge;
				}
				
				point.normalizedAge = point.age / point.maxAge;
				
				
				if (trail.widthMode == ContrailWidthMode.WIDEN) {
					point.width = point.baseWidth * (1f + point.normalizedAge * trail.widenFactor);
				} else if (trail.widthMode == ContrailWidthMode.NARROW) {
					point.width = point.baseWidth * (0.25f + (1f - point.normalizedAge) * 0.75f);
				}
				
				if (!trail.ending) {
					// Velocity shrinks in place each frame by 1 - normalizedAge, so drift stops
					// once a point reaches maxAge.
					point.velocity.scale(1f - point.normalizedAge);
					point.position.x += point.velocity.x * amount;
					point.position.y += point.velocity.y * amount;
				}
			}
			// Trims from the oldest end while trimExpired succeeds; a trail with fewer than two
			// points is removed only when it is ending.
			if (trail.points.size() >= 2) {
				while (trail.points.size() >= 2) {
					if (!trail.trimExpired()) {
						break;
					}
				}
				
			} else if (trail.ending) {
				toRemove.add(trail.key);
			}
		}
		
		// Removal happens after the loop so the map is not changed while its values are being
		// iterated.
		for (Object key : toRemove) {
			trails.remove(key);
		}
	}
	
	
	public void render() {
		renderTrails(1f);
	}
	
	
	/**
	 * alpha scales the opacity of every trail. The blend function is set before the size check, so
	 * a skipped trail still changes it.
	 */
	public void renderTrails(float alpha) {
		glEnable(GL_TEXTURE_2D);
		glEnable (GL_BLEND);
		
		for (Trail trail : trails.values()) {
			if (trail.blendMode == EngineSlot.BlendMode.GLOW) {
				glBlendFunc(GL_SRC_ALPHA, GL_ONE);
			} else {
				glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			}
			
			if (trail.points.size() <= 1) continue;
			
			
			trail.texture.bind();
			glBegin(GL_QUAD_STRIP);
			TrailPoint last = null;
			for (TrailPoint point : trail.points) {
				// fade is the share of normalized age used for fade-in, capped at 0.5; e.g. maxAge
				// 2 gives 0.025, so alpha rises from 0 to 1 over the first 2.5% of the point's
				// life and then falls linearly to 0 at maxAge.
				float fade = 0.05f / point.maxAge;
				if (fade > 0.5f) fade = 0.5f;
				float pointAlpha;
				if (point.normalizedAge < fade) {
					pointAlpha = point.normalizedAge / fade;
				} else {
					pointAlpha = (1f - point.normalizedAge) / (1f - fade);
				}
				// Final alpha is the color's alpha times intensity times pointAlpha times alpha,
				// truncated to an int.
				ColorUtil.glColor(ColorUtil.setAlpha(trail.color, (int) (trail.color.getAlpha() * point.intensity * (pointAlpha * alpha))));
				glTexCoord2f(point.texCoordU, 0.01f);
				// Each point gives two vertices, half a width either side along its normal; V runs
				// from 0.01 to 0.99 to stay off the texture edges.
				glVertex2f(point.position.x - point.normal.x * point.width / 2f, point.position.y - point.normal.y * point.width / 2f);
				
				glTexCoord2f(point.texCoordU, 0.99f);
				glVertex2f(point.position.x + point.normal.x * point.width / 2f, point.position.y + point.normal.y * point.width / 2f);
				last = point;
			}
			// The cap is a quarter width either side of headPosition and reuses the last point's
			// normal and U.
			if (trail.headPosition != null && last != null) {
				// fully transparent cap at the current head position
				ColorUtil.applyTint(trail.color, 0f);
				glTexCoord2f(last.texCoordU, 0.01f);
				glVertex2f(trail.headPosition.x - last.normal.x * last.width / 4f, trail.headPosition.y - last.normal.y * last.width / 4f);
				
				glTexCoord2f(last.texCoordU, 0.99f);
				glVertex2f(trail.headPosition.x + last.normal.x * last.width / 4f, trail.headPosition.y + last.normal.y * last.width / 4f);
			}
			glEnd();
		}
	}
	
	
	public static void main(String[] args) {
		System.out.println("here");
	}
}
