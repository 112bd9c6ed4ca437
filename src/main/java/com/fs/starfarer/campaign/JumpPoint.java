/*
 * Models a campaign jump point that opens and closes through a brightness fader and draws a
 * layered portal effect. advance ticks the fader and, outside hyperspace, opens the point while a
 * fleet within 600 units targets it. Otherwise it closes the point once sinceOpened passes 5. It
 * then steps the ring, corona, band and background-offset animation state that render reads on the
 * next draw. render masks a destination sprite or planet into the center, then layers corona,
 * bands, rings and a glow, all driven by the squared fader brightness. readResolve rebuilds the
 * transient sprites and animation lists, so it runs from the constructor and again after
 * deserialization.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.RenderingAffectedByAbyssalDepth;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.shared.WormholeManager;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.newui.PlanetRenderer;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class JumpPoint extends BaseCampaignEntity implements JumpPointAPI, RenderingAffectedByAbyssalDepth, DoNotObfuscate {
	
	private transient Sprite ring;
	private transient Sprite ring2;
	private transient Sprite corona;
	private transient Sprite destSprite;
	private transient Sprite mask;
	private transient Sprite glow;
	
	private transient PlanetRenderer planetRenderer;
	
	/**
	 * Default size; setDestinationVisual overwrites it when the visual target is a planet or star.
	 */
	private float radius = 50f;
	
	private List<JumpDestination> destinations = new ArrayList<JumpDestination>();

	private String destSpriteCategory;
	private String destSpriteId;
	
	private CampaignPlanet destPlanet;
	
	private CampaignPlanet relatedPlanet; 
	
	/**
	 * Starts high so a point that was never opened closes on the first advance with no interacting
	 * fleet.
	 */
	private float sinceOpened = 1000f;
	
	private Fader fader = new Fader(1f, 1f);
	
	private transient List<RingData> ringData = new ArrayList<RingData>();
	private transient List<CoronaData> coronaData = new ArrayList<CoronaData>();
	/**
	 * A slow-rotating offset (rotation multiplier 0.1) that wobbles the destination sprite and
	 * sets the glow angle.
	 */
	private transient RingData bgOffset = new RingData(.1f);
	
	private transient boolean autoCreateEntranceFromHyperspace = true;

	private transient List<DynamicRingBand> bands = new ArrayList<DynamicRingBand>();
	
	public JumpPoint(String type, String name) {
		super(type);
		setName(name);
		fader.forceIn();
		addTag("jump_point");
		readResolve();
	}
	

	protected Boolean computedAbyssState = null;
	
	@Override
	protected Object readResolve() {
		super.readResolve();
		
		// Bands are rebuilt on every call. Here they use the radius at construction time, which
		// can be the default 50, but advance recomputes their geometry from the current radius
		// each frame.
		bands = new ArrayList<DynamicRingBand>();
		bands.clear();
		
		float minRadius = getRadius() * 0.45f;
		float edge = (float) Math.PI * 2f * getRadius();
		// For radius 50 the edge is about 314, giving 6.28 segments, which lies inside the 3 to 10
		// clamp.
		float numSegments = edge / 50f;
		if (numSegments < 3) numSegments = 3;
		if (numSegments > 10) numSegments = 10;
		
		float bandWidth = getRadius() * 1.25f;
		
		// Radius 50 gives 0.25; the 0.5 cap is reached from radius 100 upward.
		float maxFluct = getRadius() * 0.005f;
		if (maxFluct > .5f) maxFluct = .5f;
		// The two bands are identical except for the sign of the 5f / -5f argument.
		bands.add(new DynamicRingBand("misc", "wormhole_bands", 64f, 2,
												Color.white, bandWidth,
												numSegments, minRadius + getRadius() * 0.25f - bandWidth * 0.05f, 5f, maxFluct, 100f, 10f, true));
		bands.add(new DynamicRingBand("misc", "wormhole_bands", 64f, 2,
												Color.white, bandWidth,
												numSegments, minRadius + getRadius() * 0.25f - bandWidth * 0.05f, -5f, maxFluct, 100f, 10f, true));
		
		ring = StarfarerSettings.getSprite("misc", "wormhole_ring");
		ring2 = StarfarerSettings.getSprite("misc", "wormhole_ring2");
		corona = StarfarerSettings.getSprite("misc", "wormhole_corona");
		mask = new Sprite("graphics/fx/circle64.png");
		glow = new Sprite("graphics/fx/hit_glow.png");
		updateDestGraphics();
		
		// Transient fields can come back null after deserialization, so each list is recreated
		// before being filled.
		if (ringData == null) ringData = new ArrayList<RingData>();
		if (ringData.isEmpty()) {
			ringData.clear();
			// 25 rings is the non-wormhole count; advance grows the list to 100 for wormholes.
			for (int i = 0; i < 25; i++) {
				RingData data = new RingData(1f);
				ringData.add(data);
			}
		}
		
		if (bgOffset == null) {
			bgOffset = new RingData(.1f);
		}
		
		if (coronaData == null) {
			coronaData = new ArrayList<CoronaData>();
		}
		if (coronaData.isEmpty()) {
			coronaData.clear();
			for (int i = 0; i < 6; i++) {
				CoronaData data = new CoronaData();
				coronaData.add(data);
			}
		}
		return this;
	}

	/**
	 * Returns the containing system of the first destination that lies in a star system, or null
	 * if no destination does.
	 */
	public StarSystemAPI getDestinationStarSystem() {
		for (JumpDestination d : getDestinations()) {
			if (d.getDestination() == null) continue;
			if (!(d.getDestination().getContainingLocation() instanceof StarSystemAPI))
				continue;
			return (StarSystemAPI) d.getDestination().getContainingLocation();
		}
		return null;
	}
	
	public boolean isStarAnchor() {
		if (destPlanet != null && destPlanet.isStar()) {
			return true;
		}
		return false;
	}
	
	public boolean isGasGiantAnchor() {
		if (destPlanet != null && destPlanet.isGasGiant()) {
			return true;
		}
		return false;
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// The visibility margin is radius * 3.85, large enough to cover the corona, which spans
		// radius * 7.13 across.
		if (!isVisible(getRadius() * 1.75f * 2.2f)) return;
		
		boolean wide = isWormhole();
		
		boolean nonEllipticalView = false;
		
		float alphaMult = viewport.getAlphaMult() * getAlphaMultFromAbyssalDepth();
		if (hasSensorProfile()) {
			alphaMult *= getSensorFaderBrightness();
		}
		if (alphaMult <= 0) return;
		float ellipseAspectRatio = 1.55f;
		
		float x = getLocation().getX();
		float y = getLocation().getY();
		// Squaring eases the fade: a brightness of 0.5 yields f = 0.25.
		float f = fader.getBrightness();
		f = f * f;
		
		float scaleInFlicker = getScale();
		
		// Every path after this push must pop exactly once: after the rings when not a wormhole,
		// at the end when it is. The early returns above come before the push.
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		if (scaleInFlicker < 1f) {
			GL11.glScalef(scaleInFlicker, scaleInFlicker, 1f);
		}
		
		float cx = 0f;
		float cy = 0f;
	
		// rendering a mask alpha behind the destination
		if (destSprite != null) {
			float diameter = getRadius() * 1.2f;
			mask.setSize(diameter, diameter);
			// Writes alpha only. The rectangle first sets the alpha backdrop, then the circular
			// mask replaces it (SRC_ALPHA, ZERO), leaving a soft disc in destination alpha.
			GL11.glColorMask(false, false, false, true);
			float dims = Math.max(destSprite.getWidth(), destSprite.getHeight());
			ShapeRenderer.fillRectOpaque(cx - dims, cy - dims, dims * 2f, dims * 2f, com.fs.starfarer.renderers.ShapeStyles.MASK_BACKGROUND, 1f);
			mask.setAlphaMult(alphaMult);
			mask.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
			mask.renderAtCenter(cx, cy);
			// Color writes are re-enabled with alpha locked, and DST_ALPHA blending shows the
			// destination sprite only inside the masked disc.
			GL11.glColorMask(true, true, true, false);
			float baseW = destSprite.getWidth();
			float baseH = destSprite.getHeight();
			float distortBase = 1f;
			destSprite.setAlphaMult(alphaMult);
			// The fourth root damps the wobble: xScale ranges 0.75 to 1.25, giving a size factor
			// of about 0.93 to 1.06.
			float sizeMult = (float) Math.sqrt(Math.sqrt(bgOffset.xScale));
			destSprite.setSize(baseW * distortBase * sizeMult, baseH * distortBase * sizeMult);
			destSprite.setAngle(bgOffset.angle);
			destSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
			destSprite.renderAtCenter(cx + bgOffset.xOff * distortBase, cy + bgOffset.yOff * distortBase);
			// Restores the base size, because the next frame reads its base from the sprite and
			// would otherwise compound the scaling.
			destSprite.setSize(baseW, baseH);
		}
		
		if (planetRenderer != null) {
			planetRenderer.updateLightSourceInfo();
			// This works out to radius - 10, capped at 0.85 * radius and then floored at 60.
			// Radius 50 gives 40, then 60; radius 75 gives 65, capped to 63.75.
			float sz = getRadius() * 1f + 20f - 30f;
			if (sz > getRadius() * 0.85f) sz = getRadius() * 0.85f;
			if (sz < 60f) sz = 60f;
			if (!nonEllipticalView && sz < 50f) sz = 50f;
			planetRenderer.setSize(sz, sz);
			planetRenderer.getPosition().setLocation(cx - sz/2f, cy - sz/2f);
			planetRenderer.render(alphaMult * f);
		}
		
		// Radius 50 gives 356.5, or 320.85 for a wormhole.
		float coronaSize = getRadius() * 2f * ellipseAspectRatio * 2.3f;
		if (wide) coronaSize *= 0.9f;
		
		corona.setAdditiveBlend();
		corona.setAlphaMult(alphaMult * .25f);
		corona.setAlphaMult(alphaMult);
		
		for (CoronaData data : coronaData) {
			corona.setAngle(data.angle);
			
			// Each corona pulses between 0.72 and 0.88 of coronaSize.
			float base = 1f + data.coronaSizeSine * 0.1f;
			base = base * 0.8f;
			
			float xs = coronaSize * base;
			float ys = coronaSize * base;			
			corona.setSize(xs, ys);
			corona.renderAtCenter(cx + data.xOff, cy + data.yOff);
		}

		// Bands appear only while the point is not fully open, and they fade out as f approaches
		// 1.
		if (!nonEllipticalView && f < 1) {
			for (DynamicRingBand band : bands) {
				float width = band.getBandWidthInEngine();
				if (wide) {
					// The wormhole width is halved only for this draw and restored afterwards, so
					// the value advance set is not compounded.
					band.setBandWidthInEngine(width * 0.5f);
				}
				band.render(cx, cy, alphaMult * (1 - f) * 0.75f);
				band.setBandWidthInEngine(width);
			}
		}

		ring.setAdditiveBlend();
		ring.setAlphaMult(alphaMult * f);
		ring2.setAdditiveBlend();
		ring2.setAlphaMult(alphaMult * f);

		// The shrink step is taken from the corona-based size before ringSize is reassigned.
		// Radius 50 gives 100.96 / 75 ≈ 1.35 per ring, so the 25 rings go from 155 down to about
		// 122.7.
		float ringSize = 0.28320312f * coronaSize;
		float currSpeed = ringSize / 75f;
		
		ringSize = getRadius() * 1f * 2f * ellipseAspectRatio;
		
		
		if (f > 0) {
			int i = 0;
			for (RingData data : ringData) {
				float size = ringSize;
				// Even-indexed rings use ring2 and odd ones use ring, alternating the two
				// textures.
				if (i % 2 == 0) {
					ring2.setAngle(data.angle);
					ring2.setSize(size * data.xScale * .61f, size * data.yScale * .61f);
					ring2.renderAtCenter(cx + data.xOff, cy + data.yOff);
				} else {
					ring.setAngle(data.angle);
					ring.setSize(size * data.xScale * .61f, size * data.yScale * .61f);
					ring.renderAtCenter(cx + data.xOff, cy + data.yOff);
				}
				if (wide) {
					ringSize -= currSpeed;
					// For wormholes the step decays 0.5% per ring, so 100 rings still shrink
					// gradually instead of collapsing.
					currSpeed *= 0.995f;
				} else {
					ringSize -= currSpeed;
				}
				i++;
			}
		}
		
		// A non-wormhole pops here and draws the glow in world coordinates. A wormhole keeps the
		// translated matrix and pops at the end.
		if (!wide) {
			GL11.glPopMatrix();
		}
		
		x = getLocation().getX();
		y = getLocation().getY();
		
		if (wide) {
			x = 0;
			y = 0;
			float glowScale = 1.5f;
			// Dividing by the flicker scale cancels any earlier shrink, leaving a net scale of 1.5
			// about the center.
			GL11.glScalef(glowScale/scaleInFlicker, glowScale/scaleInFlicker, 1f);
		}
		
		if (f < 1) {
			glow.setAngle(bgOffset.angle);
			
			// The glow's alpha falls off as (1 - f)^3, so it is strongest while closed or just
			// starting to open.
			float extraSize = (getRadius() + 70f) * 2f * (1 - f) * (1 - f) * (1 - f);
			float newGlowSize = (getRadius() + 70f)* 2f;
			if (wide) {
				newGlowSize *= 0.75f;
			}
			glow.setAdditiveBlend();
			glow.setColor(new Color(255, 0, 255, 125));
			glow.setSize(newGlowSize, newGlowSize);
			glow.setAlphaMult(alphaMult * (1 - f) * .67f * (1 - f) * (1 - f));
			// The drawn size is a quarter of (radius + 70) * 2: 60 for radius 50, or 45 for a
			// wormhole.
			newGlowSize *= 0.25f;
			glow.setSize(newGlowSize, newGlowSize);
			glow.setColor(new Color(255, 255, 255, 255));
			glow.renderAtCenter(x, y);
			glow.renderAtCenter(x, y);
		}
		
		if (wide) {
			GL11.glPopMatrix();
		}
	}


	public void open() {
		// The sound plays only on the transition into opening and only when the player is in the
		// same location. Repeated calls just reset the timer.
		if (!fader.isFadingIn() && !fader.isFadedIn()) {
			if (CampaignEngine.getInstance().getCurrentLocation() == getContainingLocation()) {
				SoundPlayer.playAt("jump_point_open", 1f, 1f, getLocation(), getVelocity());
			}
		}
		// advance calls this every frame while a fleet interacts, holding sinceOpened at 0 until
		// the fleet leaves.
		sinceOpened = 0f;
		fader.fadeIn();
	}
	
	public void close() {
		// Unlike open, closing does not reset sinceOpened.
		if (!fader.isFadingOut() && !fader.isFadedOut()) {
			if (CampaignEngine.getInstance().getCurrentLocation() == getContainingLocation()) {
				SoundPlayer.playAt("jump_point_close", 1f, 1f, getLocation(), getVelocity());
			}
		}
		fader.fadeOut();
	}

	/**
	 * Snaps fully open without a sound.
	 */
	public void forceOpen() {
		sinceOpened = 0f;
		fader.forceIn();
	}
	
	public void forceClose() {
		fader.forceOut();		
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		
		// The fader advances before any visibility check, so opening and closing still progress
		// off-screen.
		fader.advance(amount);
		
		if (fader.isFadedIn()) {
			sinceOpened += amount;
		}

		// Auto open and close use a wider margin than rendering, so fleets approaching from
		// off-screen still trigger opening.
		if (!isVisible(getRadius() * 1.75f + 1000f)) return;
		
		if (!getContainingLocation().isHyperspaceMode()) {
			List<CampaignFleetAPI> fleets = getContainingLocation().getFleets();
			boolean interacting = false;
			for (CampaignFleetAPI otherFleet : fleets) {
				float dist = Utils.getDistance(otherFleet.getLocation(), getLocation());
				// A fleet counts only if its interaction target is this point and it is within 600
				// units.
				if (otherFleet.getInteractionTarget() == this && dist < 600f) {
					interacting = true;
				}
			}
			if (interacting) {
				open();
			} else if (sinceOpened > 5f) {
				close();
			}
		}
		
		if (!isVisible(getRadius() * 1.75f * 2.2f)) return;
		
		float f = fader.getBrightness();
		f = f * f;
		
		float scaleInFlicker = getScale();
		
		for (DynamicRingBand band : bands) {
			band.advance(amount);
		}
		
		float minRadius = getRadius() * 0.45f;
		
		float bandWidth = getRadius() * 1.25f;
		float origBandWidth = bandWidth;
		float maxFluct = getRadius() * 0.01f;
		// Unlike readResolve, the segment count here scales with the current flicker scale,
		// dropping toward the floor of 3 while the point is shrunk.
		float numSegments = getRadius() * (float) Math.PI * 2f * scaleInFlicker / 50f;
		if (numSegments < 3) numSegments = 3;
		if (numSegments > 10) numSegments = 10;
		if (maxFluct > .5f) maxFluct = .5f;
		
		// A fully closed point gets a large fluctuation so the bands churn visibly.
		if (f == 0) {
			maxFluct = 35f;
		}
		if (bands.size() > 0) {
			// With radius 50, f = 1 and scale 1 this gives 76.25; fully closed at scale 0.1 it
			// gives 613.75.
			bands.get(0).setBandWidthInEngine(origBandWidth * 0.3f + 20f + 0.6f * origBandWidth / scaleInFlicker + 20f * (1 - f) / scaleInFlicker);
			bands.get(0).setInnerRadius(minRadius + getRadius() * 0.25f - bandWidth * 0.05f);
			bands.get(0).setPixelsPerSegment(numSegments);
			bands.get(0).setMaxFluctuation(maxFluct);
		}
		if (bands.size() > 1) {
			bands.get(1).setBandWidthInEngine(origBandWidth * 0.3f + 20f + 0.6f * origBandWidth / scaleInFlicker + 20f * (1 - f) / scaleInFlicker);
			bands.get(1).setInnerRadius(minRadius + getRadius() * 0.25f - bandWidth * 0.05f);
			bands.get(1).setPixelsPerSegment(numSegments);
			bands.get(1).setMaxFluctuation(maxFluct);
		}
		
		// Animations run in campaign days, so they follow the campaign clock's rate.
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		
		float speedMult = 1f;
		
		float base = 25;
		int num = (int) base;
		if (isWormhole()) {
			num *= 4;
		}
		// Resizes the ring list to 25, or to 100 for wormholes, keeping existing rings so their
		// phases carry over.
		while (ringData.size() > num) {
			ringData.remove(ringData.size() - 1);
		}
		while (ringData.size() < num) {
			RingData data = new RingData(1f);
			ringData.add(data);
		}
		
		for (RingData data : ringData) {
			data.advance(days * speedMult);
		}
		for (CoronaData data : coronaData) {
			data.advance(days * speedMult);
		}
		
		if (planetRenderer != null) {
			planetRenderer.getGraphics().advance(amount);
		}
		
		// The background offset runs at 0.75 times campaign days.
		bgOffset.advance(days * 0.25f * 3f);
	}
	
	/**
	 * Linear in the squared brightness, from 0.1 (0.25 for wormholes) when closed to 1 when open.
	 * For example, a brightness of 0.5 on a non-wormhole gives 0.1 + 0.9 * 0.25 = 0.325.
	 */
	private float getScale() {
		float f = fader.getBrightness();
		f = f * f;
		
		float scaleInFlickerMax = 0.1f;
		if (isWormhole()) {
			scaleInFlickerMax = 0.25f;
		}
		return scaleInFlickerMax + (1f - scaleInFlickerMax) * f;
	}

	public void addDestination(JumpPointAPI.JumpDestination dest) {
		destinations.add(dest);
	}
	public void clearDestinations() {
		destinations.clear();
	}
	/**
	 * Matches by identity and removes only the first match. The break stops iteration right after
	 * the list is modified.
	 */
	public void removeDestination(SectorEntityToken dest) {
		for (JumpPointAPI.JumpDestination d : destinations) {
			if (d.getDestination() == dest) {
				destinations.remove(d);
				break;
			}
		}
	}
	/**
	 * Returns the live list, so callers' changes affect this point directly.
	 */
	public List<JumpPointAPI.JumpDestination> getDestinations() {
		return destinations;
	}

	@Override
	public float getRadius() {
		return radius;
	}
	

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/**
	 * A single layer, returned as the same set instance on each call.
	 */
	private EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.JUMP_POINTS);
	
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}

	/**
	 * A planet of radius 200 gives 75 + 50 * 0.2 = 85, capped at 250. A star of radius 600 gives
	 * 125 + 200 * 0.125 = 150, capped at 300. A non-planet entity leaves the radius unchanged.
	 */
	public void setDestinationVisual(String category, String id, SectorEntityToken entity) {
		destSpriteCategory = category;
		destSpriteId = id;
		if (entity instanceof CampaignPlanet) {
			destPlanet = (CampaignPlanet) entity;
			float pRadius = destPlanet.getRadius();
			radius = 75f + Math.max(pRadius - 150f, 0f) * 0.2f;
			if (radius > 250f) radius = 250f;
			if (destPlanet.isStar()) {
				radius = 125f + Math.max(pRadius - 400f, 0f) * 0.125f;
				if (radius > 300f) radius = 300f;
			}
		} else {
			destPlanet = null;
		}
		updateDestGraphics();
	}
	
	/**
	 * Both sprite keys must be set or the sprite is cleared. A new planet renderer is built on
	 * each call.
	 */
	private void updateDestGraphics() {
		if (destSpriteCategory != null && destSpriteId != null) {
			destSprite = StarfarerSettings.getSprite(destSpriteCategory, destSpriteId);
		} else {
			destSprite = null;
		}
		if (destPlanet != null) {
			planetRenderer = new PlanetRenderer(destPlanet);
			planetRenderer.removeNameLabel();
			planetRenderer.setRenderStarHalo(true);
		} else {
			planetRenderer = null;
		}
	}
	
	public void setStandardWormholeToStarOrPlanetVisual(SectorEntityToken entity) {
		setDestinationVisual("misc", "wormhole_stars", entity);
	}
	public void setStandardWormholeToHyperspaceVisual() {
		setDestinationVisual("misc", "wormhole_hyper", null);
	}
	
	public void setStandardWormholeToStarfieldVisual() {
		setDestinationVisual("misc", "wormhole_stars", null);
	}
	
	public void setStandardWormholeToNothingVisual() {
		setDestinationVisual("misc", "wormhole_black", null);
	}
	
	public boolean isAutoCreateEntranceFromHyperspace() {
		return autoCreateEntranceFromHyperspace;
	}

	public void setAutoCreateEntranceFromHyperspace(
			boolean autoCreateEntranceFromHyperspace) {
		this.autoCreateEntranceFromHyperspace = autoCreateEntranceFromHyperspace;
	}

	public SectorEntityToken getDestinationVisualEntity() {
		return destPlanet;
	}

	public CampaignPlanet getRelatedPlanet() {
		return relatedPlanet;
	}
	
	public void setRelatedPlanet(SectorEntityToken planet) {
		// Any entity that is not a CampaignPlanet throws ClassCastException.
		this.relatedPlanet = (CampaignPlanet) planet;
	}
	
	/**
	 * Requires the entity to be inside a star system because of the casts. The orbit is built from
	 * that system's hyperspace anchor and center, the entity and this point at the given radius.
	 */
	public void autoUpdateHyperJumpPointLocationBasedOnInSystemEntityAtRadius(SectorEntityToken entity, float radius) {
		setOrbit(new StarSystem.UpdateFromSystemLocationOrbit(
				((StarSystemAPI)entity.getContainingLocation()).getHyperspaceAnchor(),
				((StarSystemAPI)entity.getContainingLocation()).getCenter(),
				entity, this, radius));
	}
	
	/**
	 * Per-corona animation state with randomized phase, rotation direction and pulse rate, so the
	 * six coronas move out of step.
	 */
	public static class CoronaData implements DoNotObfuscate {
		public float angle = (float) Math.random() * 360f;
		public float coronaSizeSine = ((float) Math.random() - 0.5f) * 2f;
		public float xOff = 0f;
		public float yOff = 0f;
		
		private float elapsedDays = 1000f * (float) Math.random();
		private float rotSpeed = (100f + 100f * (float) Math.random()) * Math.signum((float) Math.random() - 0.5f);
		private float degreesPerDay = 200f + (float) Math.random() * 200f;
		public CoronaData() {
		}
		
		/**
		 * Time runs double here. The offset traces a circle of radius 6, and the size pulse
		 * repeats every 360 / degreesPerDay days.
		 */
		public void advance(float days) {
			days *= 2;
			angle += rotSpeed * days * 0.25;
			elapsedDays += days;
			
			coronaSizeSine = (float) Math.sin(Math.toRadians(elapsedDays * degreesPerDay));
			float y = (float) Math.sin(Math.toRadians(elapsedDays * rotSpeed));
			float x = (float) Math.cos(Math.toRadians(elapsedDays * rotSpeed));
			xOff = x * 6f;
			yOff = y * 6f;
		}
	}
	
	/**
	 * Per-ring wobble state. The rotMult argument scales only rotation, as bgOffset's 0.1 does.
	 */
	public static class RingData implements DoNotObfuscate {
		public float xScale = 1f;
		public float yScale = 1f;
		public float xOff = 0f;
		public float yOff = 0f;
		public float angle = (float) Math.random() * 360f;
		
		private float elapsedDays = 1000f * (float) Math.random();
		private float speed = (200f + 100f * (float) Math.random()) * Math.signum((float) Math.random() - 0.5f);
		private float rotSpeed = (100f + 100f * (float) Math.random()) * Math.signum((float) Math.random() - 0.5f);
		
		private float rotMult = 1f;
		
		public RingData(float pRotMult) {
			rotMult = pRotMult;
		}
		
		public void advance(float days) {
			float daysMult = 1f;
			days *= daysMult;
			elapsedDays += days;
			float r = 0.1f;
			float size = 2f;
			float offSize = 2f;
			float y = (float) Math.sin(Math.toRadians(elapsedDays * speed));
			float x = (float) Math.cos(Math.toRadians(elapsedDays * speed));
			// The offset moves on an ellipse of radius 2. xScale and yScale swing in opposite
			// directions between 0.75 and 1.25, squashing the ring.
			xOff = x * offSize;
			yOff = y * size;
			xScale = 1f + y * r;
			yScale = 1f - y * r;
			xScale = 1f + y * 0.25f;
			yScale = 1f - y * 0.25f;
			angle += rotSpeed * days * daysMult * rotMult;
		}
	}

	public boolean isStar() {
		return false;
	}

	@Override
	public boolean isRenderCircleIndicator() {
		return false;
	}

	/**
	 * Outside the abyss the result is 1. If only the player is deep, the result is 1 - depth:
	 * player depth 0.3 gives 0.7.
	 */
	@Override
	public float getAlphaMultFromAbyssalDepth() {
		float depth = Misc.getAbyssalDepthOfPlayer();
		float myDepth = Misc.getAbyssalDepth(this);
		
		if (depth <= 0 && myDepth <= 0) {
			return 1f;
		}
		
		if (depth > 0 && myDepth <= 0) {
			return 1f - depth;
		}
		
		if (!StarfarerSettings.isAbyssEnabled()) {
			return 1f;
		}
		
		// A visible star anchor fades by the depth difference: depths 0.2 and 0.5 give 0.7.
		if (isStarAnchor() && !hasTag("star_hidden_on_map")) {
			if (depth <= 0 && myDepth > 0) {
				return 1f - myDepth;
			} else {
				return 1f - Math.abs(depth - myDepth);
			}
		}
		if (Global.getSector().getPlayerFleet() == null) {
			return 1f;
		}
		return getSensorContactFaderBrightness();
	}
	
	/**
	 * Reads the wormhole flag from memory without triggering a memory update.
	 */
	public boolean isWormhole() {
		return getMemoryWithoutUpdate().getBoolean(WormholeManager.WORMHOLE);
	}
}
