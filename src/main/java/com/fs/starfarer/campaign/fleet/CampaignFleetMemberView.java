/*
 * Draws and animates one fleet member inside a campaign fleet's map icon: each member drifts
 * around the fleet center toward a random target offset, turns smoothly, leaves engine contrails,
 * and draws its hull, modules, weapons, shadow, wind streaks and jitter copies. The constructor
 * picks scale, speed and turn rate from the hull size, builds the movement and facing modules, and
 * ends by calling readResolve, which also rebuilds the transient sprites and fills in missing
 * shifters when a saved instance is read back. Each frame, advance moves the modules toward their
 * targets and adds contrail points, and render then draws at originLoc plus the current offset, so
 * setOrigin must be called before drawing. Fighter wings keep one movement module per fighter,
 * while fighter 0 is drawn at the main module's location. The fader fades in at construction and
 * out after notifyOrphaned, and isExpired reports when that fade-out has finished.
 */
package com.fs.starfarer.campaign.fleet;

import static org.lwjgl.opengl.GL11.*;

import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.anim.BaseAnimation;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.profiler.Profiler;
import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberViewAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.util.CollectionItemView;
import com.fs.starfarer.combat.ai.FighterWingFormation;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.combat.entities.ship.ShipGraphics;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec.RenderHint;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.loading.specs.SpriteSpec;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.JitterRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.ship.ShipDisplay;
import com.fs.starfarer.util.ColorShifter;
import com.fs.starfarer.util.ValueShifter;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class CampaignFleetMemberView implements CollectionItemView, DoNotObfuscate, FleetMemberViewAPI {
	
	/**
	 * Owning fleet; its location, facing, velocity, radius and largest hull size drive this
	 * member's placement, turning and engine glow.
	 */
	private final CampaignFleet fleet;
	private FleetMember member;
	/**
	 * Overall visibility, starting at 0 and faded in by the constructor; render multiplies alpha
	 * by its brightness and isExpired watches it.
	 */
	private Fader fader = new Fader(0f, 1f, 1.5f);
	/**
	 * Position of the fleet center in render space, set by setOrigin; every drawn position is this
	 * plus a movement offset.
	 */
	private Vector2f originLoc = new Vector2f();
	private float originFacing;
	/**
	 * Target offset from the fleet center that movementModule drifts toward; advance picks a new
	 * one once the ship is within 3 units of it, unless overrideOffset has fixed it.
	 */
	private Vector2f desiredOffset = new Vector2f();
	private float turnRate;
	private float maxTurnRate;
	private float moveSpeed;
	private SmoothMovementModule movementModule;
	private transient Sprite sprite;
	/**
	 * One icon per station module slot that holds a module; transient, so readResolve rebuilds it
	 * after loading.
	 */
	private transient List<ShipDisplay.ModuleIcon> moduleIcons = new ArrayList<ShipDisplay.ModuleIcon>();
	private transient Sprite shadowMask;
	private transient Sprite windEffect;
	/**
	 * Factor from hull sprite size to campaign size, chosen per hull size in the constructor and
	 * forced to 1 when an override sprite comes with its own size.
	 */
	private float scaleMult;
	private CampaignShipEngineGlow engineGlow;
	/**
	 * Hull size ordinal kept as a float; getRenderOrder subtracts it from 10.
	 */
	private float shipSizeOrdinal;
	private FighterWingFormation formation;
	/**
	 * Both fighter arrays hold 10 entries and are indexed by fighter number, so a wing must have
	 * at most 10 fighters; for non-wing members the constructor sets them to null.
	 */
	private Vector2f [] desiredFighterOffsets = new Vector2f[10];
	private SmoothMovementModule [] fighterMovement = new SmoothMovementModule[10];
	private SmoothFacingModule facingModule;
	private float facing;
	
	/**
	 * Jitter state: setJitter creates jitterFader and jr together, and both are cleared together
	 * by endJitter or when the fader has faded out; isJittering checks only the fader.
	 */
	private Fader jitterFader = null;
	private int jitterCopies = 10;
	private float maxJitterRange = 10f;
	private Color jitterColor = Color.white;
	private JitterRenderer jr = null; 
	
	/**
	 * Shifters that let outside code tint or scale engines, contrails, the hull glow and the wind
	 * effect; readResolve creates defaults for any that are null and advance steps each one every
	 * frame.
	 */
	private ColorShifter engineColor;
	private ValueShifter engineWidthMult;
	private ValueShifter engineHeightMult;
	private ColorShifter engineGlowColor;
	private ValueShifter engineGlowSizeMult;
	private ColorShifter contrailColor;
	private ValueShifter contrailWidthMult;
	private ValueShifter contrailDurMult;
	private ColorShifter glowColor;
	private ColorShifter windEffectColor;
	private ValueShifter windEffectDirX;
	private ValueShifter windEffectDirY;
	/**
	 * Angle of the last chosen offset, with -1 meaning none chosen yet so the first pick is fully
	 * random.
	 */
	private float prevAngle = -1f;
	/**
	 * Constant zero vector passed as the target velocity of the main movement module.
	 */
	private Vector2f zero = new Vector2f();
	
	/**
	 * Set by overrideOffset; from then on regenerateOffset returns at once, so the member stays at
	 * the given offset.
	 */
	private boolean offsetOverridden = false;
	private boolean useLight = false;
	
	private float extraAlphaMult = 1f;
	
	/**
	 * Serialization hook that is also the last step of the constructor, so it must work both on a
	 * fresh instance and on one read back from a save. Each null shifter gets a neutral default:
	 * the engine and contrail colors come from engineGlow, the glow and wind colors are fully
	 * transparent, multipliers are 1 and wind direction is 0. It needs member, scaleMult and
	 * engineGlow to be set already. Returns this so the same object is kept.
	 */
	protected Object readResolve() {		
		if (engineColor == null) {
			engineColor = new ColorShifter(engineGlow.getColor());
		}
		if (engineGlowColor == null) {
			engineGlowColor = new ColorShifter(engineGlow.getColor());
		}
		if (contrailColor == null) {
			contrailColor = new ColorShifter(engineGlow.getContrailColor());
		}
		if (glowColor == null) {
			glowColor = new ColorShifter(new Color(0,0,0,0));
		}
		if (engineWidthMult == null) {
			engineWidthMult = new ValueShifter(1f);
		}
		if (engineHeightMult == null) {
			engineHeightMult = new ValueShifter(1f);
		}			
		if (engineGlowSizeMult == null) {
			engineGlowSizeMult = new ValueShifter(1f);
		}			
		if (contrailWidthMult == null) {
			contrailWidthMult = new ValueShifter(1f);
		}			
		if (contrailDurMult == null) {
			contrailDurMult = new ValueShifter(1f);
		}
		if (windEffectDirX == null){
			windEffectDirX = new ValueShifter(0f);
		}
		if (windEffectDirY == null) {
			windEffectDirY = new ValueShifter(0f);
		}
		if (windEffectColor == null) {
			windEffectColor = new ColorShifter(new Color(0,0,0,0));
		}
		
		// Base colors are reset even for existing shifters, so a loaded instance follows
		// engineGlow's current colors.
		engineColor.setBase(engineGlow.getColor());
		engineGlowColor.setBase(engineGlow.getColor());
		contrailColor.setBase(engineGlow.getContrailColor());
		
		shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
		
		sprite = new Sprite(member.getHullSpec().getSpriteSpec().getSpriteName());
		float width = member.getHullSpec().getSpriteSpec().getWidth();
		float height = member.getHullSpec().getSpriteSpec().getHeight();
		float centerX = member.getHullSpec().getSpriteSpec().getCenterX();
		float centerY = member.getHullSpec().getSpriteSpec().getCenterY();
		// With an override sprite and a given size, scaleMult becomes 1 and the size is used as
		// is; with an override sprite but no size, neither size nor center is set on the sprite.
		if (member.getSpriteOverride() != null) {
			sprite = new Sprite(member.getSpriteOverride());
			if (member.getOverrideSpriteSize() != null) {
				width = member.getOverrideSpriteSize().x;
				height = member.getOverrideSpriteSize().y;
				scaleMult = 1;
				sprite.setSize(width * scaleMult, height * scaleMult);
			}
		} else {
			sprite.setSize(width * scaleMult, height * scaleMult);	
			sprite.setCenter(centerX * scaleMult, centerY * scaleMult);
		}
		
		SpriteSpec sizeWithModules = member.getVariant().getSizeWithModules();
		// Shadow mask is a square sized from the larger side including modules. Example: a 200 by
		// 100 hull at scaleMult 0.08 gives max(16, 8) times 1.7 = 27.2; a station uses 2 instead
		// of 1.7.
		float shadowSize = Math.max(sizeWithModules.getWidth() * scaleMult, sizeWithModules.getHeight() * scaleMult);
		shadowSize *= 1.7f;
		if (member.isStation()) {
			shadowSize = Math.max(sizeWithModules.getWidth() * scaleMult, sizeWithModules.getHeight() * scaleMult);
			shadowSize *= 2f;
		}
		shadowMask.setSize(shadowSize, shadowSize);	
		
		windEffect = StarfarerSettings.getSprite("terrain", "wind_effect");
		
		// Rebuilt from scratch each time; slots with no module variant id are skipped.
		moduleIcons = new ArrayList<ShipDisplay.ModuleIcon>();
		for (String slotId : member.getVariant().getModuleSlots()) {
			String var = member.getVariant().getStationModuleId(slotId);
			if (var == null) continue;
			
			WeaponSlot slot = member.getVariant().getHullSpec().getWeaponSlot(slotId);
			HullVariantSpec module = member.getVariant().getModuleVariant(slotId);
			ShipDisplay.ModuleIcon icon = new ShipDisplay.ModuleIcon();
			icon.slot = slot;
			icon.sprite = new Sprite(module.getHullSpec().getSpriteSpec().getSpriteName());
			icon.variant = module;
			moduleIcons.add(icon);
		}
		
		
		return this;
	}
	
	
	public float getScaleMult() {
		return scaleMult;
	}

	public void setScaleMult(float scaleMult) {
		this.scaleMult = scaleMult;
	}

	public CampaignFleet getFleet() {
		return fleet;
	}
	
	/**
	 * Hull size sets scaleMult, moveSpeed and maxTurnRate; for example a frigate gets 0.11, 14 and
	 * 120, and a capital ship gets 0.07, 6 and 40 unless it is a station, which is drawn larger at
	 * 0.1.
	 */
	public CampaignFleetMemberView(CampaignFleet fleet, FleetMember member) {
		this.fleet = fleet;
		this.member = member;
		
		fader.fadeIn();
		
		switch (member.getHullSpec().getHullSize()) {
		case CRUISER:
			scaleMult = 0.08f;
			moveSpeed = 8f;
			maxTurnRate = 60f;
			break;
		case DESTROYER:
			scaleMult = 0.09f;
			moveSpeed = 10f;
			maxTurnRate = 80f;
			break;
		case DEFAULT:
			scaleMult = 0.1f;
			moveSpeed = 6f;
			maxTurnRate = 60f;
			break;
		case FRIGATE:
			scaleMult = 0.11f;
			moveSpeed = 14f;
			maxTurnRate = 120f;
			break;
		case CAPITAL_SHIP:
			if (member.isStation()) {
				scaleMult = 0.1f;
				moveSpeed = 6f;
				maxTurnRate = 40f;
			} else {
				scaleMult = 0.07f;
				moveSpeed = 6f;
				maxTurnRate = 40f;
			}
			break;
		case FIGHTER:
			scaleMult = 0.15f;
			moveSpeed = 15f;
			maxTurnRate = 200f;
			break;
		}
		
		shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
		
		sprite = new Sprite(member.getHullSpec().getSpriteSpec().getSpriteName());
		float width = member.getHullSpec().getSpriteSpec().getWidth();
		float height = member.getHullSpec().getSpriteSpec().getHeight();
		float centerX = member.getHullSpec().getSpriteSpec().getCenterX();
		float centerY = member.getHullSpec().getSpriteSpec().getCenterY();
		if (member.getSpriteOverride() != null) {
			sprite = new Sprite(member.getSpriteOverride());
			if (member.getOverrideSpriteSize() != null) {
				width = member.getOverrideSpriteSize().x;
				height = member.getOverrideSpriteSize().y;
				scaleMult = 1;
				sprite.setSize(width * scaleMult, height * scaleMult);
			}
		} else {
			sprite.setSize(width * scaleMult, height * scaleMult);	
			sprite.setCenter(centerX * scaleMult, centerY * scaleMult);
		}
		
		SpriteSpec sizeWithModules = member.getVariant().getSizeWithModules();
		float shadowSize = Math.max(sizeWithModules.getWidth() * scaleMult, sizeWithModules.getHeight() * scaleMult);
		shadowSize *= 1.7f;
		if (member.isStation()) {
			shadowSize = Math.max(sizeWithModules.getWidth() * scaleMult, sizeWithModules.getHeight() * scaleMult);
			shadowSize *= 2f;
		}
		shadowMask.setSize(shadowSize, shadowSize);
		
		// Stored for getRenderOrder and used by the ordering check in advance.
		shipSizeOrdinal = member.getHullSpec().getHullSize().ordinal();
		
		// prevAngle is still -1 here, so the first target uses a fully random angle; the fleet's
		// radius and largest size must already be known.
		regenerateOffset();
		
		// engineGlow is created after scaleMult is final, including the override case, and before
		// readResolve, which reads its colors.
		engineGlow = new CampaignShipEngineGlow(member, scaleMult);
		
		// Each fighter gets its own movement module, moving at moveSpeed and 1.25 times it, and
		// starts exactly on its formation slot, which is computed around origin plus desired
		// offset with the facing still at its default of 0.
		if (member.isFighterWing()) {
			formation = new FighterWingFormation(member.getWingSpec().getFormation());
			float ox = originLoc.x + desiredOffset.x;
			float oy = originLoc.y + desiredOffset.y;
			
			float spacing = member.getHullSpec().getSpriteSpec().getSpacing() * 4f * scaleMult;
			Vector2f dir = new Vector2f(ox, oy);
			for (int i = 0; i < member.getWingSpec().getNumFighters(); i++) {
				fighterMovement[i] = new SmoothMovementModule(moveSpeed * 1f, moveSpeed * 1.25f);
				desiredFighterOffsets[i] = formation.getFormationOffset(dir, facing, spacing, spacing, i);
				fighterMovement[i].getLocation().set(desiredFighterOffsets[i]);
			}
		} else {
			fighterMovement = null;
			desiredFighterOffsets = null;
		}
		
		// Main module moves at half and full moveSpeed and starts on desiredOffset, so the ship
		// does not slide in from the fleet center.
		movementModule = new SmoothMovementModule(moveSpeed * 0.5f, moveSpeed);
		movementModule.getLocation().set(desiredOffset);
		
		// Starts at the fleet's facing; advance later raises its turn rate to 3 times and its
		// acceleration to 10 times maxTurnRate.
		facingModule = new SmoothFacingModule(maxTurnRate * 0.5f, maxTurnRate);
		facingModule.setFacing(fleet.getFacing());
		
		// Must run last: it relies on scaleMult, engineGlow and the hull sprite data set above.
		readResolve();
	}
	
	
	public ColorShifter getEngineColor() {
		return engineColor;
	}
	public ValueShifter getEngineWidthMult() {
		return engineWidthMult;
	}
	public ColorShifter getGlowColor() {
		return glowColor;
	}
	public ValueShifter getEngineHeightMult() {
		return engineHeightMult;
	}
	public ColorShifter getEngineGlowColor() {
		return engineGlowColor;
	}
	public ValueShifter getEngineGlowSizeMult() {
		return engineGlowSizeMult;
	}
	public ColorShifter getContrailColor() {
		return contrailColor;
	}
	public ValueShifter getContrailWidthMult() {
		return contrailWidthMult;
	}
	public ValueShifter getContrailDurMult() {
		return contrailDurMult;
	}

	/**
	 * Chooses a new random target inside a disc around the fleet center. Smaller ships may roam
	 * further: with size numbers 4 for the largest and 1 for this ship, maxRad = r times (3/4
	 * times 0.5 + 0.5) = 0.875 r, while a ship of the largest size gets 0.5 r.
	 */
	private void regenerateOffset() {
		if (offsetOverridden) return;
		
		// using the largest ship size and the size of the ship being placed.
		ShipAPI.HullSize largest = fleet.getLargestShipSize();
		ShipAPI.HullSize size = member.getHullSpec().getHullSize();
		float r = fleet.getRadius(); // total radius
		
		float largestNum = Misc.getSizeNum(largest);
		float sizeNum = Misc.getSizeNum(size);
		float minRad = 0f;
		float maxRad = r * ((largestNum - sizeNum) / largestNum * 0.5f + 0.5f);
		
		// A fleet's single largest ship is pinned to the center.
		if (fleet.isOnlyOneLargestShip() && fleet.getLargestShipSize() == size) {
			minRad = 0;
			maxRad = 0;
		}
		
		float angle;
		// After the first pick, each new angle is 120 to 240 degrees away from the last, so the
		// ship swings to another side of the fleet instead of hopping nearby.
		if (prevAngle == -1f) {
			angle = (float) Math.random() * 360f;
		} else {
			angle = prevAngle + 120f + (float) Math.random() * 120f;
		}
		
		// Taking the square root of the random number spreads targets evenly over the disc area
		// instead of bunching them near the center.
		float dist = minRad + (float) Math.sqrt(Math.random()) * (maxRad - minRad);
		desiredOffset.set((ReadableVector2f) Utils.getUnitVector(angle).scale(dist));
		prevAngle = angle;
		// Normalized so the running angle does not keep growing with every pick.
		prevAngle = Misc.normalizeAngle(prevAngle);
	}
	/**
	 * Places the member at a fixed offset at once: target and current location both jump, so there
	 * is no drift. Needs movementModule, so it works only after construction. Fighters 1 and up
	 * are snapped to their formation slots around the new position, and the flag set at the end
	 * stops all later random retargeting.
	 */
	public void overrideOffset(float offsetX, float offsetY) {
		desiredOffset.set(offsetX, offsetY);
		movementModule.getLocation().set(offsetX, offsetY);
		
		if (member.isFighterWing()) {
			Vector2f offset = movementModule.getLocation();
			
			float spacing = member.getHullSpec().getSpriteSpec().getSpacing() * 4f * scaleMult;
			Vector2f dir = new Vector2f(originLoc.x + offset.x, originLoc.y + offset.y);
			
			for (int i = 1; i < member.getWingSpec().getNumFighters(); i++) {
				desiredFighterOffsets[i] = formation.getFormationOffset(dir, facing, spacing, spacing, i);
				fighterMovement[i].getLocation().set(desiredFighterOffsets[i].x, desiredFighterOffsets[i].y);
			}
		}
		
		offsetOverridden = true;
	}
	
	/**
	 * These setters only affect an active jitter; calls made before setJitter or after it ends are
	 * dropped.
	 */
	public void setJitterDirection(Vector2f direction) {
		if (jr != null) jr.setJitterDirection(direction);
	}
	public void setJitterLength(float maxRange) {
		if (jr != null) jr.setJitterLength(maxRange);
	}
	public void setUseCircularJitter(boolean useCircularJitter) {
		if (jr != null) jr.setUseCircularJitter(useCircularJitter);
	}
	public void setJitterBrightness(float brightness) {
		if (jitterFader != null) {
			jitterFader.setBrightness(brightness);
		}
	}
	/**
	 * Stops the jitter at once with no fade-out.
	 */
	public void endJitter() {
		jr = null;
		jitterFader = null;
	}
	/**
	 * Color, copy count and range always take the new values, but when a jitter is already running
	 * only its fade-in restarts, keeping the earlier maxBrightness and fadeTime.
	 */
	public void setJitter(float maxBrightness, float fadeTime, Color color, int copies, float range) {
		this.jitterColor = color;
		this.jitterCopies = copies;
		this.maxJitterRange = range;
		if (jitterFader != null) {
			jitterFader.fadeIn();
		} else {
			jitterFader = new Fader(0f, maxBrightness, fadeTime, false, true);
			jitterFader.fadeIn();
			jr = new JitterRenderer();
		}
	}
	
	public boolean isJittering() {
		if (jitterFader != null) return true;
		
		return false;
	}
	
	/**
	 * Per-frame update in a fixed order: fades, engine glow, jitter, main movement, shifters, wind
	 * scroll, contrail points, fighter followers, retargeting, facing, and last the engine glow on
	 * or off decision, which needs this frame's facing and distance.
	 */
	public void advance(float amount, CampaignFleetView view) {
		Profiler.beginSection("CFMV Advance");
		fader.advance(amount);
		
		engineGlow.advance(this, amount);
		
		// The jitter pattern is reseeded only while time passes, so a paused game shows a still
		// jitter.
		if (amount > 0 && jr != null) {
			jr.updateSeed();
		}
		
		
		if (jitterFader != null) {
			jitterFader.advance(amount);
			// When the fade-out is complete, jitter ends and isJittering turns false.
			if (jitterFader.isFadedOut()) {
				jitterFader = null;
				jr = null;
			}
		}
		
		
		
		movementModule.advance(null, desiredOffset, zero, amount);
		
		Vector2f offset = movementModule.getLocation();
		
		engineColor.advance(amount);
		engineWidthMult.advance(amount);
		engineHeightMult.advance(amount);
		engineGlowColor.advance(amount);
		engineGlowSizeMult.advance(amount);
		contrailColor.advance(amount);
		contrailWidthMult.advance(amount);
		contrailDurMult.advance(amount);
		glowColor.advance(amount);
		windEffectDirX.advance(amount);
		windEffectDirY.advance(amount);
		windEffectColor.advance(amount);
		
		// Scrolls the wind texture in proportion to game days passed. Example: a 16 by 8 sprite
		// gives size 4, wind length 1 gives len 4, a 64-wide texture gives div 0.0625, and 0.1
		// days adds 0.0625 to windOffset, which is pulled back by 1 once it passes 1.
		Vector2f windDir = null;
		if (windEffectColor.isShifted()) {
			windDir = new Vector2f(windEffectDirX.getCurr(), windEffectDirY.getCurr());
			float mult = windDir.length();
			// A floor of 0.1 keeps a very weak wind scrolling slowly instead of stopping.
			if (mult < 0.1f) mult = 0.1f;
			float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
			
			float size = Math.min(sprite.getWidth(), sprite.getHeight());
			size /= 2f;
			float len = size * mult;
			
			float texSize = windEffect.getTexture().getWidth();
			float div = len / texSize;
			windOffset += div * 0.1f * days * 100f;
			if (windOffset > 1f) windOffset -= 1f;
		}
		
		// Applied every frame, replacing the rates the constructor gave the facing module.
		facingModule.setMaxTurnRate(this.maxTurnRate * 3f);
		facingModule.setTurnAcceleration(this.maxTurnRate * 10f);
		
		
		if (view != null) {
			
			// Contrails are only fed for non-jittering, non-wing members; the point list is
			// emptied when the member's fleet is not in the current location or cannot be seen by
			// the player, so nothing is added then.
			if (!isJittering() && !member.isFighterWing()) {
				List<Vector2f> locs = new ArrayList<Vector2f>();
				locs.add(new Vector2f(offset.x, offset.y));
				if (member.getFleetData() != null && member.getFleetData().getFleet() != null) {
					if (!member.getFleetData().getFleet().isInCurrentLocation()) {
						locs.clear(); // don't add offset
					} else if (member.getFleetData().getFleet().getVisibilityLevelToPlayerFleet() == SectorEntityToken.VisibilityLevel.NONE) {
						locs.clear(); // don't add offset
					}
				}
				// locIndex starts at 1, so contrail ids look like memberId_1_0, memberId_1_1 and
				// so on, one trail per engine cluster.
				int locIndex = 0;
				for (Vector2f loc : locs) {
					List<CampaignShipEngineGlow.SlotData> clusters = engineGlow.getClusters();
					
					int n = clusters.size();
					locIndex++;
					for (int i = 0; i < n; i++) {
						Vector2f start = new Vector2f(loc);
						String id = member.getId() + "_" + locIndex + "_" + i;
						
						CampaignShipEngineGlow.SlotData slot = clusters.get(i);
						// Gives a width multiplier of 3, applied to each cluster's width together
						// with the contrail width shifter.
						float widthMult = 2f;
						if (member.isFighterWing()) {
							widthMult = 1f;
						}
						widthMult *= 1.5f;
						float dur = 1f;
						// Contrail duration grows with hull size, for example 1.5 for a cruiser,
						// then scaled by the duration shifter.
						switch (member.getHullSpec().getHullSize()) {
						case FIGHTER:
							dur = 0.5f;
							break;
						case FRIGATE:
							dur = 0.75f;
							break;
						case DESTROYER:
							dur = 1.25f;
							break;
						case CRUISER:
							dur = 1.5f;
							break;
						case CAPITAL_SHIP:
							dur = 2f;
							break;
						}
						
						// A trail is created once, then updated every frame so shifted colors and
						// widths take effect on existing trails.
						if (!view.getContrails().hasContrail(id)) {
							view.getContrails().initContrail(id, 
															 ColorUtil.withAlpha(contrailColor.getCurr(), slot.weight), 
															 slot.width * widthMult * contrailWidthMult.getCurr(), dur * contrailDurMult.getCurr(), 
															 5f, 50f, 7.5f, 
															 ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW, true);
						}
						view.getContrails().updateContrail(id, 
														   ColorUtil.withAlpha(contrailColor.getCurr(), slot.weight), 
														   slot.width * widthMult * contrailWidthMult.getCurr(), dur * contrailDurMult.getCurr(), 
														   5f, 50f, 7.5f, 
														   ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW);
						// World position of the fleet whose view owns the contrails; member
						// offsets and engine slot offsets are added to it.
						float dx = view.getFleet().getLocation().x;
						float dy = view.getFleet().getLocation().y;
						boolean add = true;
						// A new point is skipped while the fleet is still within minSegLength of
						// the trail's last point, comparing squared distances to avoid a square
						// root. Example: minSegLength 5 and a distance of 3 gives 9 < 25, so no
						// point is added.
						ContrailEngineV2.Contrail contrail = (ContrailEngineV2.Contrail) view.getContrails().getContrails().get(id);
						if (contrail != null && !contrail.points.isEmpty()) {
							ContrailEngineV2.ContrailPoint last = contrail.points.get(contrail.points.size() - 1);
							float ddx = last.point.x - dx;
							float ddy = last.point.y - dy;
							float dist2 = ddx * ddx + ddy * ddy;
							if (dist2 < contrail.minSegLength * contrail.minSegLength) {
								add = false;
							}
						}
						if (add) {
							// Point velocity runs along facing plus the cluster's angle at a
							// quarter of the fleet's travel speed, and wind adds 10 times its
							// direction.
							Vector2f direction = Utils.getUnitVector(facingModule.getFacing() + slot.angle);
							direction.scale(view.getFleet().getTravelSpeed() * 0.25f);
			        		start.x += dx;
			        		start.y += dy;
			        		if (windDir != null) {
			        			direction.x += windDir.x * 10f;
			        			direction.y += windDir.y * 10f;   		
			        		}
			        		// The cluster's offset is rotated by the current facing so the trail
			        		// starts at the engine on the turned hull.
			        		Vector2f slotOffset = Utils.rotate(new Vector2f(slot.offset), Utils.getRotation(facingModule.getFacing()));
			        		start.x += slotOffset.x;
			        		start.y += slotOffset.y;
							// Intensity follows the engine's acceleration fade and is zeroed at
							// fleet speeds of 15 or less, so a slow or stopped fleet lays faint or
							// no trail.
							float intensity = Math.max(0f, engineGlow.getAccelFader().getBrightness());
							if (fleet.getVelocity().length() <= 15f) {
								intensity = 0f;
							}
							view.getContrails().addPoint(id, start, direction, intensity);
						}
					}
				}
			}
		}
		
		// Each frame the formation is recomputed around the leader's current position, and
		// fighters 1 and up chase their slots using the leader's velocity as target velocity, so
		// they keep pace with it.
		if (member.isFighterWing()) {
			Vector2f offset2 = movementModule.getLocation();
			
			float spacing = member.getHullSpec().getSpriteSpec().getSpacing() * 4f * scaleMult;
			Vector2f dir = new Vector2f(originLoc.x + offset2.x, originLoc.y + offset2.y);
			
			for (int i = 1; i < member.getWingSpec().getNumFighters(); i++) {
				desiredFighterOffsets[i] = formation.getFormationOffset(dir, facing, spacing, spacing, i);
				fighterMovement[i].advance(null, desiredFighterOffsets[i], movementModule.getVelocity(), amount);
			}
		}
		
		// Reaching within 3 units of the target triggers a new one, which keeps the member
		// drifting around the fleet.
		float dist = Utils.getDistance(movementModule.getLocation(), desiredOffset);
		if (dist < 3f) {
			regenerateOffset();
		}
		
		boolean underOrder = true;
		if (fleet.getLargestShipSize() != null && fleet.getLargestShipSize().ordinal() > shipSizeOrdinal 
				&& shipSizeOrdinal <= 2f) {
			underOrder = false;
		}
		underOrder = true;
		
		float desiredFacing = originFacing;
		if (!underOrder) {
			if (dist > 10) {
				desiredFacing = Utils.getAngleBetween(movementModule.getLocation(), desiredOffset);
			}
		} else {
			// dist now becomes the fleet's remaining distance to its move destination, or 0 with
			// none; below 10 the glow check further down turns the engines off.
			Vector2f dest = fleet.getMoveDestination();
			if (dest != null) {
				dist = Utils.getDistance(fleet.getMovementModule().getLocation(), dest);
			} else {
				dist = 0;
			}
		}
		
		// Turns toward originFacing within the rate limits set above.
		facingModule.advance(desiredFacing, amount);
		
		// Stations always face exactly as the fleet does, overriding the smooth turn.
		if (member.isStation()) {
			float face = fleet.getFacing();
			facingModule.setFacing(face);
		}
		
		this.facing = facingModule.getFacing();
		
		
		
		// determine whether to draw engine glows or not;
		// they should be drawn when the fleet is moving,
		// but NOT when the ship itself is turning
		// OR there is no actual velocity
		
		boolean glowsOn = false;
		// Engines glow when the fleet moves faster than 5, aimed along its velocity; strong
		// acceleration above 12 times the fleet's acceleration multiplier also turns them on and
		// uses the acceleration's heading instead.
		float desFacing = fleet.getFacing();
		if (fleet.getVelocity().length() > 5f) {
			glowsOn = true;
			desFacing = Utils.getAngle(fleet.getVelocity());
		}
		float accel = fleet.getMovementModule().getAccelVector().length();
		if (accel > 12f * fleet.getStats().getAccelerationMult().getModifiedValue()) {
			glowsOn = true;
			desFacing = Utils.getAngle((Vector2f) fleet.getMovementModule().getAccelVector());
		}
		
		if (dist < 10f) glowsOn = false;
		
		float angleDiff = Utils.getAngleDiff(this.facing, desFacing);
		// The glow fades out when the ship faces more than 120 degrees away from the motion
		// heading, when it is off, or while the fleet is in a battle.
		if (angleDiff > 120f || !glowsOn || fleet.getBattle() != null) {
			engineGlow.decelerate();
		} else {
			engineGlow.accelerate();
		}
		
		Profiler.endSection();
	}
	
	public SmoothMovementModule getMovementModule() {
		return movementModule;
	}

	public void setUseLight(boolean useLight) {
		this.useLight = useLight;
	}
	
	/**
	 * Length of the sprite's extent for a direction taken relative to facing and folded into 0 to
	 * 90 degrees: at 0 it returns the sprite width, at 90 the height, and at 45 about 0.707 times
	 * width plus height.
	 */
	private float getCrossSection(Vector2f dir) {
		float a = Utils.getAngle(dir);
		a = Utils.getAngleDiff(a, facing);
		if (a > 90f) a = 180f - a;
		float w = (float) Math.cos(a * Utils.DEG_TO_RAD);
		float h = (float) Math.sin(a * Utils.DEG_TO_RAD);
		return w * sprite.getWidth() + h * sprite.getHeight();
	}
	
	/**
	 * Same folding as getCrossSection with width and height swapped, so at 0 degrees it returns
	 * the height.
	 */
	private float getPerpCrossSection(Vector2f dir) {
		float a = Utils.getAngle(dir);
		a = Utils.getAngleDiff(a, facing);
		if (a > 90f) a = 180f - a;
		float w = (float) Math.cos(a * Utils.DEG_TO_RAD);
		float h = (float) Math.sin(a * Utils.DEG_TO_RAD);
		return w * sprite.getHeight() + h * sprite.getWidth();
	}
	
	/**
	 * Combines the caller's alpha, the fade and extraAlphaMult into one multiplier. For a wing,
	 * fighters 1 and up are drawn first, skipping any whose hull fraction is 0 or less, and the
	 * leader is drawn last at the main offset, above them.
	 */
	public void render(float desiredFacing, Color lightColor, float alphaMult, float shadowAlphaMult) {
		
		float alm = alphaMult * fader.getBrightness() * extraAlphaMult;
		Vector2f offset = movementModule.getLocation();
		if (member.isFighterWing()) {
			float ox = originLoc.x + offset.x;
			float oy = originLoc.y + offset.y;
			
			float spacing = member.getHullSpec().getSpriteSpec().getSpacing() * 4f * scaleMult;
			Vector2f dir = new Vector2f(ox, oy);
			
			for (int i = 1; i < member.getWingSpec().getNumFighters(); i++) {
				if (member.getStatus().getStatus(i).getHullFraction() <= 0) continue;
				
				Vector2f pos = fighterMovement[i].getLocation();
				float ofdx = originLoc.x + pos.x; 
				float ofdy = originLoc.y + pos.y; 
				renderSingle(ofdx, ofdy, desiredFacing, lightColor, alm, shadowAlphaMult);
			}
			
			renderSingle(originLoc.x + offset.x, originLoc.y + offset.y, desiredFacing, lightColor, alm, shadowAlphaMult);
			return;
		}
		renderSingle(originLoc.x + offset.x, originLoc.y + offset.y, desiredFacing, lightColor, alm, shadowAlphaMult);
	}
	
	public float getExtraAlphaMult() {
		return extraAlphaMult;
	}

	public void setExtraAlphaMult(float extraAlphaMult) {
		this.extraAlphaMult = extraAlphaMult;
	}

	/**
	 * Everything is drawn in a matrix translated to the member's center, so all later passes use
	 * 0,0 as the ship position.
	 */
	private void renderSingle(float centerX, float centerY, float desiredFacing, Color lightColor, float alphaMult, float shadowAlphaMult) {
		glPushMatrix();
		{		
			glTranslatef(centerX, centerY, 0f);
			
			if (useLight) {
				sprite.setColor(lightColor);
			} else {
				sprite.setColor(Color.white);
			}
			
			// The ship fades as the jitter brightens, with the fade squared: at a jitter
			// brightness of 0.5, alphaPerc is 0.25 and the jitter copies get 0.75.
			float alphaPerc = 1f;
			if (jitterFader != null) {
				alphaPerc = 1f - jitterFader.getBrightness();
				alphaPerc *= alphaPerc;
			}
			
			Profiler.beginSection("Ship sprite");
			sprite.setNormalBlend();
			sprite.setAlphaMult(alphaMult * alphaPerc);
			// Stations take the fleet's facing here too, so the hull, modules and weapons all
			// match it.
			if (member.isStation()) {
				facing = fleet.getFacing();
			}
			// Modules, weapons and the wind effect all use the same facing minus 90 degrees for
			// their angle.
			sprite.setAngle(facing - 90f);
			sprite.renderAtCenter(0, 0);
			
			// When a glow color is set, the hull and its modules are drawn a second time
			// additively in that color, then the sprite color goes back so later passes are not
			// tinted.
			if (glowColor.isShifted()) {
				sprite.setColor(glowColor.getCurr());
				sprite.setAdditiveBlend();
				sprite.setAlphaMult(alphaMult * alphaPerc * 1f);
				sprite.renderAtCenter(0, 0);
				renderModules();
				if (useLight) {
					sprite.setColor(lightColor);
				} else {
					sprite.setColor(Color.white);
				}
			}
			Profiler.endSection();
			
			renderWindEffect(alphaMult * alphaPerc);
			
			// The shadow needs lighting to be on, a member that is not a wing, and a light source
			// without the ambient tag.
			if (useLight && !member.isFighterWing() && fleet.getFleetView().getLightSource() != null &&
					!fleet.getFleetView().getLightSource().hasTag("ambient_ls")) {
				Profiler.beginSection("Shadow");
				// The mask is square, so both sides come from its width; scaling by about the
				// square root of 2 lets the cleared rectangle cover the mask at any rotation.
				float w = shadowMask.getWidth();
				float h = shadowMask.getWidth();
				w *= 1.41f; // 1 / (Math.sqrt(2) / 2) 
				h *= 1.41f;
				
				// sets the alpha to zero, as the area 1px outside the ship bounds
				glColorMask(false, false, false, true);
				glPushMatrix();{
					glRotatef(sprite.getAngle(), 0, 0, 1);
					// Clears destination alpha to zero over the rectangle plus one pixel on each
					// side, so only pixels the ship writes next keep any alpha.
					ShapeRenderer.fillRectOpaque(0 - w / 2f - 1f, 0 - h / 2f - 1f, w + 2f, h + 2f, ShapeRenderer.transparentColor, 0f);
				}glPopMatrix();
				
				// renders the ship, making sure the destination alpha will be positive if all is well.
				sprite.setBlendFunc(GL_ONE, GL_ZERO);
				
				float old = sprite.getAlphaMult();
				// Alpha is boosted 100 times and capped at 1, so even a faded ship marks its
				// pixels fully; the old value is put back right after.
				sprite.setAlphaMult(Math.min(sprite.getAlphaMult() * 100f, 1f));
				sprite.renderAtCenter(0, 0);
				sprite.setAlphaMult(old);
				
				// "restores" the alpha mask back to 1, in anticipation of the fill alpha blend
				glColorMask(true, true, true, true);
				// Weapons and modules are drawn with color writes back on, before the mask, so
				// they are shaded along with the hull.
				renderWeapons(member, 0f, 0f, facing, scaleMult, alphaMult * alphaPerc, false);
				sprite.setNormalBlend();
				renderModules();
				// First mask pass writes alpha only and multiplies destination alpha by the mask's
				// alpha; the second writes color only, blended by that destination alpha, so the
				// shadow shows only where ship pixels were written.
				glColorMask(false, false, false, true);
				shadowMask.setAlphaMult(Math.min(alphaMult * shadowAlphaMult * alphaPerc * 100f, 1f));
				shadowMask.setAngle(desiredFacing);
				shadowMask.setBlendFunc(GL_ZERO, GL_SRC_ALPHA);
				shadowMask.renderAtCenter(0, 0);
				glColorMask(true, true, true, false);
				shadowMask.setBlendFunc(GL_DST_ALPHA, GL_ONE_MINUS_DST_ALPHA);
				shadowMask.renderAtCenter(0, 0);
				Profiler.endSection();
			} else {
				// Without a shadow, weapons and modules are just drawn over the hull.
				renderWeapons(member, 0f, 0f, facing, scaleMult, alphaMult * alphaPerc, false);
				sprite.setNormalBlend();
				renderModules();
			}
			
			// Engine glow is drawn after the hull and shadow, using the same faded alpha.
			engineGlow.render(this, facing, alphaMult * alphaPerc);
			
			// Jitter copies are drawn additively in the jitter color, spread by fader brightness
			// times maxJitterRange, for example 0.5 times 10 = 5; the sprite's color is put back
			// afterwards.
			if (jitterFader != null) {
				Profiler.beginSection("Ship jitter");
				Color old = sprite.getColor();
				sprite.setColor(jitterColor);
				sprite.setAlphaMult(alphaMult * (1f - alphaPerc));
				sprite.setAdditiveBlend();
				
				float range = jitterFader.getBrightness();
				jr.render(sprite, 0f, 0f, range * maxJitterRange, jitterCopies);
				
				sprite.setColor(old);
				Profiler.endSection();
			}
		}
		glPopMatrix();
	}
	
	/**
	 * Module sprites are not drawn for override sprites. Module sizes use the ratio of the drawn
	 * hull to its spec width, for example 16 over 200 = 0.08. They copy the hull sprite's blend,
	 * color and alpha, so they match whichever pass is running.
	 */
	private void renderModules() {
		if (member.getSpriteOverride() != null) return;
		
		float renderedToOriginal = sprite.getWidth() / member.getHullSpec().getSpriteSpec().getWidth();
		int moduleIndex = 0;
		for (ShipDisplay.ModuleIcon module : moduleIcons) {
			moduleIndex++;
			// Status entries are read from index 1 for the first module; modules past the end of
			// the status list or marked detached are skipped.
			if (moduleIndex >= member.getStatus().getStatusLength() || member.getStatus().getStatus(moduleIndex).isDetached()) continue;
			
			SpriteSpec spec = module.variant.getHullSpec().getSpriteSpec();
			module.sprite.setSize(spec.getWidth() * renderedToOriginal, spec.getHeight() * renderedToOriginal);
			module.sprite.setCenter(spec.getCenterX() * renderedToOriginal, spec.getCenterY() * renderedToOriginal);
			module.sprite.setBlendFunc(sprite.getBlendSrc(), sprite.getBlendDest());
			module.sprite.setColor(sprite.getColor());
			module.sprite.setAngle(facing - 90f + module.slot.getAngle());
			module.sprite.setAlphaMult(sprite.getAlphaMult());
			Vector2f loc = module.slot.computeRelativePosition(facing, module.variant.getHullSpec().getModuleAnchor());
			loc.scale(renderedToOriginal);
			module.sprite.renderAtCenter(loc.x, loc.y);
		}
	}
	
	
	/**
	 * Draws a member's fitted weapons around a center point at a given facing and scale. It can be
	 * called without an instance, and one Sprite is reused for every part by switching its
	 * texture.
	 */
	public static void renderWeapons(FleetMember member, float centerX, float centerY, 
			float facing, float scale, 
			float alphaMult, boolean renderDecosForStation) {
		float thresh = CampaignEngine.getInstance().getCampaignUI().getZoomFactor();
	
		Sprite sprite = new Sprite();
		for (String slotId : member.getVariant().getAllFittedSlots()) {
			WeaponSlot slot = member.getVariant().getSlot(slotId);
			// Fails loudly when the variant lists a slot its hull does not have.
			if (slot == null) throw new RuntimeException("Slot id [" + slotId + "] not found on hull [" + member.getHullId() + "]");
			if (thresh > 1.2f &&
					!slot.isDecorative() &&
					!renderDecosForStation) continue;
				
				if (!slot.isDecorative() &&
					  !renderDecosForStation) continue;
				
				BaseWeaponSpec weapon = member.getVariant().getWeaponSpec(slotId);
				// Weapons marked never to render in the campaign are skipped.
				if (weapon.hasHint(RenderHint.NEVER_RENDER_IN_CAMPAIGN)) continue;
				
				if (weapon.hasHint(RenderHint.RENDER_ADDITIVE)) {
					sprite.setAdditiveBlend();
				} else {
					sprite.setNormalBlend();
				}
				sprite.setAlphaMult(alphaMult);
				// Slot position is rotated by facing and then scaled, and the gun barrel and
				// loaded missiles reuse it.
				Vector2f loc = slot.computeRelativePosition(facing);
				loc.scale(scale);
				// Hidden slots draw no base or barrel sprite, though loaded missiles can still
				// appear.
				if (!slot.isHidden()) {
					if (slot.isTurret()) {
						sprite.setTexture(TextureLoader.load(weapon.getTurretSpriteName()));
					} else if (slot.isHardpoint()) {
						sprite.setTexture(TextureLoader.load(weapon.getHardpointSpriteName()));
					}
					// The size is multiplied by scale right after the texture is set, before the
					// slot's center is applied.
					sprite.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
					ShipGraphics.WeaponSprites.applySlotCenter(sprite, slot);
					
					sprite.setAngle(facing + slot.getAngle() - 90);
					sprite.renderAtCenter(centerX + loc.x, centerY + loc.y);
				}
				if (weapon instanceof ProjectileWeaponSpec) {
					ProjectileWeaponSpec projSpec = (ProjectileWeaponSpec) weapon;
					
					if (!slot.isHidden()) {
						Vector2f gunLoc = loc;
						if (slot.isTurret()) {
							sprite.setTexture(TextureLoader.load(projSpec.getTurretGunSpriteName()));
						} else if (slot.isHardpoint()) {
							sprite.setTexture(TextureLoader.load(projSpec.getHardpointGunSpriteName()));
						}
						sprite.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
						ShipGraphics.WeaponSprites.applySlotCenter(sprite, slot);
						
						sprite.setAngle(facing + slot.getAngle() - 90);
						sprite.renderAtCenter(centerX + gunLoc.x, centerY + gunLoc.y);
					}
	
					// Loaded missiles are drawn for RENDER_LOADED_MISSILES in any slot, and for
					// RENDER_LOADED_MISSILES_UNLESS_HIDDEN only in visible slots.
					boolean render = weapon.hasHint(RenderHint.RENDER_LOADED_MISSILES);
					if (!slot.isHidden()) {
						render |= weapon.hasHint(RenderHint.RENDER_LOADED_MISSILES_UNLESS_HIDDEN);
					}
					if (render) {					
						int missileCount = ShipGraphics.WeaponSprites.getLoadedMissileCount(slot, weapon);
						// Expects the projectile spec to be a missile spec whenever loaded
						// missiles are to be drawn.
						MissileProjectileSpec missileSpec = (MissileProjectileSpec) projSpec.getProjectileSpec(); 
						
						for (int i = 0; i < missileCount; i++) {
							sprite.setTexture(TextureLoader.load(missileSpec.getHullSpec().getSpriteName()));
							sprite.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
							sprite.setCenter(
									missileSpec.getHullSpec().getSpriteSpec().getCenterX() * scale, 
									missileSpec.getHullSpec().getSpriteSpec().getCenterY() * scale);
							
							float slotFacing = facing + slot.getAngle() + ShipGraphics.WeaponSprites.getLoadedMissileAngle(slot, weapon, i);
							Vector2f offset = ShipGraphics.WeaponSprites.getLoadedMissileOffset(slot, weapon, i);
							
							// Standard 2D rotation of each missile's offset by the slot's facing.
							// Example: at 90 degrees an offset of (2, 0) becomes (0, 2) before
							// scaling.
							float cos = (float) Math.cos(Math.toRadians(slotFacing));
							float sin = (float) Math.sin(Math.toRadians(slotFacing));
							float offx = offset.x * cos - offset.y * sin;
							float offy = offset.x * sin + offset.y * cos;
							offx *= scale;
							offy *= scale;
							
							sprite.setAngle(slotFacing - 90f);
							sprite.renderAtCenter(centerX + loc.x + offx, centerY + loc.y + offy);
						}
					}
				}
		}
	}
	
	/**
	 * Draws scrolling wind streaks over the ship, additively at two thirds of alpha. It returns
	 * early when the wind color is not shifted or the wind strength is below 1. The transforms
	 * turn to the ship's facing, move from the sprite's center point to its middle, then turn to
	 * point along the wind.
	 */
	private void renderWindEffect(float alphaMult) {
		if (!windEffectColor.isShifted()) return;
		Vector2f windDir = new Vector2f(windEffectDirX.getCurr(), windEffectDirY.getCurr());
		float mult = windDir.length();
		if (mult < 1) return;
		
		float angle = Utils.getAngle(windDir);
	
		windEffect.getTexture().bind();
		Color curr = windEffectColor.getCurr();
		
		glPushMatrix(); {
			glRotatef(facing - 90f, 0, 0, 1);
			glTranslatef(sprite.getWidth() / 2f - sprite.getCenterX(), sprite.getHeight() / 2f - sprite.getCenterY(), 0);
			glRotatef(angle + 180f - facing + 90f, 0, 0, 1);
			
			glEnable(GL_TEXTURE_2D);
			glEnable(GL_BLEND);
			glBlendFunc(GL_SRC_ALPHA, GL_ONE);
			
			// Vertices at the ship end get this alpha, and the outer ones get 0, so each streak
			// fades out.
			alphaMult *= 0.67f;
			
			// Streak length grows with wind strength: a 16 by 8 sprite gives 4, times a strength
			// of 2 gives 8. Its half-height is 0.6 times the cross section facing the wind.
			float size = Math.min(sprite.getWidth(), sprite.getHeight());
			size /= 2f;
			size *= mult;
			float w = size;
			float h = getCrossSection(windDir);
			h *= 0.6f;
			
			float texSize = windEffect.getTexture().getWidth();
			// Texture span over the long quads, shifted by windOffset so the pattern scrolls as
			// advance raises it.
			float div = w / texSize;
			
			glBegin(GL_QUADS);
			{
				ColorUtil.setGlColor(curr, alphaMult);
				glTexCoord2f(windOffset + div, 0.5f);
				glVertex2f(0, 0);
				ColorUtil.setGlColor(curr, 0);
				glTexCoord2f(windOffset + div, 1);
				glVertex2f(0, h);
				glTexCoord2f(windOffset, 1);
				glVertex2f(-w, w / 2f);
				glTexCoord2f(windOffset, 0);
				glVertex2f(-w, 0);
				ColorUtil.setGlColor(curr, alphaMult);
				glTexCoord2f(windOffset + div, 0.5f);
				glVertex2f(0, 0);
				ColorUtil.setGlColor(curr, 0);
				glTexCoord2f(windOffset + div, 0);
				glVertex2f(0, -h);
				glTexCoord2f(windOffset, 1);
				glVertex2f(-w, -w / 2f);
				glTexCoord2f(windOffset, 0);
				glVertex2f(-w, 0);
				
				// texture span of the short leading quads
				float div2 = h / texSize * 0.5f;
				ColorUtil.setGlColor(curr, alphaMult);
				glTexCoord2f(windOffset + div, 0.5f);
				glVertex2f(0, 0);
				ColorUtil.setGlColor(curr, 0);
				glTexCoord2f(windOffset + div, 1);
				glVertex2f(0, h);
				glTexCoord2f(windOffset + div + div2, 1);
				glVertex2f(h / 2f, h / 2f);
				glTexCoord2f(windOffset + div + div2, 0);
				glVertex2f(h / 2f, 0);
				ColorUtil.setGlColor(curr, alphaMult);
				glTexCoord2f(windOffset + div, 0.5f);
				glVertex2f(0, 0);
				ColorUtil.setGlColor(curr, 0);
				glTexCoord2f(windOffset + div, 1);
				glVertex2f(0, -h);
				glTexCoord2f(windOffset + div + div2, 1);
				glVertex2f(h / 2f, -h / 2f);
				glTexCoord2f(windOffset + div + div2, 0);
				glVertex2f(h / 2f, 0);
			}
			glEnd();
		} glPopMatrix();
	}

	public ColorShifter getWindEffectColor() {
		return windEffectColor;
	}

	public ValueShifter getWindEffectDirX() {
		return windEffectDirX;
	}

	public ValueShifter getWindEffectDirY() {
		return windEffectDirY;
	}

	/**
	 * Texture scroll position for the wind streaks, kept at or near 0 to 1 by advance and read by
	 * renderWindEffect.
	 */
	private float windOffset = 0f;
	
	/**
	 * True only once the fader has settled at zero brightness, which follows notifyOrphaned's
	 * fade-out.
	 */
	public boolean isExpired() {
		if (fader.isIdle() && fader.getBrightness() == 0) return true;
		return false;
	}
	
	public void notifyOrphaned() {
		fader.fadeOut();
	}
	
	/**
	 * Must be called before render, which adds member offsets to this origin; the facing given
	 * here is the one each member turns toward.
	 */
	public void setOrigin(float ox, float oy, float facing) {
		originLoc.set(ox, oy);
		originFacing = facing;
	}

	/**
	 * Sets both the drawn facing and the facing module, so the next advance turns on from this
	 * facing.
	 */
	public void setFacing(float facing) {
		this.facing = facing;
		facingModule.setFacing(facing);
	}
	
	/**
	 * Higher hull size ordinals give lower values, for example ordinal 4 gives 6.
	 */
	public int getRenderOrder() {
		return 10 - (int) shipSizeOrdinal;
	}
	
	
	public FleetMember getMember() {
		return member;
	}


	public Object getItem() {
		return member;
	}


	/**
	 * Queues a flash five times the shadow mask's width, after a random delay of up to 1 used as
	 * the animation's duration.
	 */
	public void showExplosionFlash() {
		DelayedFlash flash = new DelayedFlash(shadowMask.getWidth() * 5f, fleet, movementModule, member);
		flash.setDuration((float) Math.random() * 1f);
		CampaignEngine.getInstance().getAnimationManager().addAnimation(flash);
	}
	
	/**
	 * Animation whose finish spawns an explosion at the member's position at that moment; it keeps
	 * the member's live movement module, so later drift is included.
	 */
	private static class DelayedFlash extends BaseAnimation implements DoNotObfuscate {

		private float size;
		private SmoothMovementModule movementModule;
		private FleetMember member;
		private CampaignFleet fleet;
		
		public DelayedFlash(float size, CampaignFleet fleet, SmoothMovementModule movementModule, FleetMember member) {
			this.movementModule = movementModule;
			this.member = member;
			this.size = size;
			this.fleet = fleet;
		}
		public void finished() {
			// Nothing happens if the fleet is not in the location being shown.
			if (CampaignEngine.getInstance().getCurrentLocation() != fleet.getContainingLocation()) return;
			
			Vector2f loc = movementModule.getLocation();
			float ox = fleet.getLocation().x + loc.x;
			float oy = fleet.getLocation().y + loc.y;
			Color c = member.getHullSpec().getHullStyle().getBaseColor();
			Vector2f vel = Vector2f.add(movementModule.getVelocity(), fleet.getMovementModule().getVelocity(), new Vector2f());
			// Particles and sound are given zero velocity.
			vel.set(0, 0);
			Vector2f boom = new Vector2f(ox, oy);
			// Three particles: a large one and a quarter-size one in the hull style's base color,
			// and a small white core with a higher brightness value.
			fleet.getContainingLocation().addHitParticle(boom, vel, size, 0.4f, 1f + (float) Math.random(), c);
			fleet.getContainingLocation().addHitParticle(boom, vel, size * 0.25f, 0.4f, 1f + (float) Math.random(), c); 
			fleet.getContainingLocation().addHitParticle(boom, vel, size * 0.15f, 1.0f, 1f + (float) Math.random(), Color.white);
			SoundPlayer.playSound("explosion_fleet_member", 1.0f, 0.5f + (float) Math.random() * 0.5f, boom, vel);
		}
		
	}
	
	/**
	 * World position of the member: fleet location plus its current drift offset, without
	 * originLoc, which only applies in render space.
	 */
	public Vector2f getAbsoluteLocation() {
		Vector2f loc = movementModule.getLocation();
		float ox = fleet.getLocation().x + loc.x;
		float oy = fleet.getLocation().y + loc.y;
		return new Vector2f(ox, oy);
	}
	
	/**
	 * Sum of the member's drift velocity and the fleet's own velocity, as a new vector.
	 */
	public Vector2f getAbsoluteVelocity() {
		return Vector2f.add(movementModule.getVelocity(), fleet.getMovementModule().getVelocity(), new Vector2f());
	}
}
