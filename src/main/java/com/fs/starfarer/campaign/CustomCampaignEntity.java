/*
 * A map object whose size, sprite, layers, plugin, tags and detection come from a spec looked up
 * by its type string. The constructor sets faction and size, then runs readResolve with
 * inConstructor set so that spec lookup, layers, cargo and sprite building are shared with
 * loading; afterwards it fills spec defaults and inits the plugin with the caller's param. On
 * save, writeReplace packs the transient size, sheet cell and type fields into serializedFields
 * and drops empty cargo; on load, readResolve unpacks them and rebuilds spec, sprites and plugin.
 * When fleetForVisual is set, advance and render briefly move that fleet onto this entity to tick
 * or draw it, then restore its location and hidden state.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.FieldPacker;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.CustomEntitySpecImpl;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CustomCampaignEntity extends BaseCampaignEntity implements DoNotObfuscate, CustomCampaignEntityAPI {
	
	private transient Sprite shadowMask;
	private transient	Sprite sprite;
	private transient float width, height, radius;
	/**
	 * A negative value lets readResolve pick a random cell on the sprite sheet; only a
	 * non-negative value, as restored from serializedFields, fixes the cell.
	 */
	private transient int sheetCellX = -1, sheetCellY = -1;
	private transient String type;
	/**
	 * Carries the transient width, height, radius, sheet cell and type from writeReplace to
	 * readResolve, in the order both calls name them.
	 */
	private String serializedFields;

	private CargoData cargo = new CargoData(false);
	private EnumSet <CampaignEngineLayers> layers = null;
	private CampaignEngineLayers firstLayer = null;
	private CustomCampaignEntityPlugin plugin;
	private CampaignFleet fleetForVisual = null;
	
	private transient CustomEntitySpecImpl spec = null;
	/**
	 * True only while the constructor calls readResolve, so that plugin setup there is skipped;
	 * the constructor inits the plugin itself with its param.
	 */
	private transient boolean inConstructor = false;
	
	public CustomCampaignEntity(String id, String name, String type, String factionId,
			   float radius, float width, float height, CampaignEntity lightSource, Object param) {
		super(id);
		
		this.type = type;
		
		if (factionId == null) factionId = "neutral";
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
		this.lightSource = lightSource;
		
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
		
		this.radius = radius;
		this.width = width;
		this.height = height;
		
		// readResolve sets spec, which every following line relies on.
		inConstructor = true;
		readResolve();
		inConstructor = false;
		
		// A negative radius means the spec's default radius, e.g. -1 becomes
		// spec.getDefaultRadius().
		if (radius < 0) radius = spec.getDefaultRadius();
		this.radius = radius;
		this.plugin = spec.getPlugin();
		
		
		if (name == null) name = spec.getDefaultName();
		setName(name);
		setCustomDescriptionId(spec.getCustomDescriptionId());
		
		
		if (spec.getInteractionImage() != null) {
			Sprite s = new Sprite(spec.getInteractionImage());
			setCustomInteractionDialogImageVisual(new InteractionDialogImageVisual(spec.getInteractionImage(), s.getWidth(), s.getHeight()));
		}
		
		cargo.initMothballedShips(factionId);
		// Rebuilds the set from the spec's layers; firstLayer already holds the spec's first layer
		// from readResolve, so the null check keeps it.
		layers = EnumSet.noneOf(CampaignEngineLayers.class);
		for (CampaignEngineLayers layer : spec.getLayers()) {
			if (firstLayer == null) {
				firstLayer = layer;
			}
			layers.add(layer);
		}
		
		for (String tag : spec.getTags()) {
			addTag(tag);
		}
		
		// A facing of 90 gives a sprite angle of 0 in render, so the sprite is drawn unrotated.
		setFacing(90);
		
		if (plugin != null) {
			// Runs after faction, name, layers and tags are set and receives the caller's param; a
			// plugin first attached on load gets null instead.
			plugin.init(this, param);
		}
		
		// Only a spec with a positive detection range makes the entity sensor-visible; the range
		// is added as a flat modifier under "gen".
		if (spec.getDetectionRange() > 0) {
			setSensorProfile(1f);
			setDiscoverable(spec.isDiscoverable());
			if (spec.getDiscoveryXP() > 0) {
				setDiscoveryXP(spec.getDiscoveryXP());
			}
			getDetectedRangeMod().modifyFlat("gen", spec.getDetectionRange());
		}
	}

	public boolean isShowNameOnMap() {
		return spec.isShowNameOnMap();
	}

	public boolean isShowInCampaign() {
		return spec.isShowInCampaign();
	}
	
	public boolean isShowIconOnMap() {
		return spec.isShowIconOnMap();
	}
	
	public Sprite getSprite() {
		return sprite;
	}

	@Override
	protected Object readResolve() {
		super.readResolve();
		
		FieldPacker.unpack(this, CustomCampaignEntity.class, serializedFields, "width", "height", "radius", "sheetCellX", "sheetCellY", "type");
		
		spec = SpecStore.getSpec(CustomEntitySpecImpl.class, type);

		// layers and firstLayer are saved, so a loaded entity keeps the layers setActiveLayers gave
		// it, and its stored first layer even if the spec's order has changed. Only an entity
		// without layers takes the spec's.
		if (layers == null) {
			layers = EnumSet.noneOf(CampaignEngineLayers.class);
			for (CampaignEngineLayers layer : spec.getLayers()) {
				if (firstLayer == null) {
					firstLayer = layer;
				}
				layers.add(layer);
			}
		}
		
		// Cargo is null after loading when writeReplace dropped it as empty, so it is recreated
		// with the faction's mothballed ships.
		if (cargo == null) {
			cargo = new CargoData(false);
			cargo.initMothballedShips(getFaction().getId());
		}
		
		// On load, a plugin is attached and inited if the spec now names a plugin class, and
		// removed if the spec no longer names one; an existing plugin is kept and not re-inited.
		if (!inConstructor) {
			if (plugin == null && spec.getPluginClassName() != null) {
				plugin = spec.getPlugin();
				if (plugin != null) plugin.init(this, null);
			} else {
				if (plugin != null && spec.getPluginClassName() == null) {
					plugin = null;
				}
			}
		}
		
		if (getCustomDescriptionId() == null) {
			setCustomDescriptionId(spec.getCustomDescriptionId());
		} else {
			if (spec.getCustomDescriptionId() == null) {
				setCustomDescriptionId(null);
			}
			// otherwise the existing description id is kept
		}
		
		// Negative width or height means the spec's sprite size.
		if (width < 0) {
			width = spec.getSpriteWidth();
		}
		if (height < 0) {
			height = spec.getSpriteHeight();
		}
		
		if (spec.isInteractable()) {
			getIndicator().setColors(getFaction().getSpec().getColor(),
									     getFaction().getSecondaryUIColor(),
									     getFaction().getSecondarySegments());
		}
		
		if (spec.getSpriteName() != null) {
			sprite = new Sprite(spec.getSpriteName());
			sprite.setSize(width, height);
			
			// The shadow mask is 1.7 times the sprite size on each axis.
			shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
			shadowMask.setSize(width * 1.7f, height * 1.7f);
		} else if (spec.getSheetName() != null) {
			sprite = new Sprite(spec.getSheetName());
			float tW = sprite.getWidth();
			float tH = sprite.getHeight();
			// Cell counts come from the sheet's pixel size over the cell size, e.g. a 512x256
			// sheet with 128-pixel cells gives 4x2 cells.
			int cellsX = (int) (tW / spec.getSheetCellSize());
			int cellsY = (int) (tH / spec.getSheetCellSize());
			
			int cellX = (int) (Math.random() * cellsX);
			int cellY = (int) (Math.random() * cellsY);
			
			if (sheetCellX >= 0) cellX = sheetCellX;
			if (sheetCellY >= 0) cellY = sheetCellY;
			
			// Texture offsets scale by cell index, e.g. cell (2,1) of a 4x2 grid starts at 2/4 of
			// the texture width and 1/2 of its height.
			float cellTexWidth = sprite.getTexture().getTextureWidth() / (float) cellsX;
			float cellTexHeight = sprite.getTexture().getTextureHeight() / (float) cellsY;
			
			sprite.setTexX(cellX * cellTexWidth);
			sprite.setTexY(cellY * cellTexHeight);
			sprite.setTexWidth(cellTexWidth);
			sprite.setTexHeight(cellTexHeight);
			sprite.setSize(width, height);
			
			shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
			shadowMask.setSize(width * 1.7f, height * 1.7f);
		} else {
			sprite = null;
			shadowMask = null;
		}
		

		return this;
	}
	
	
	@Override
	protected Object writeReplace() {
		super.writeReplace();
		
		serializedFields = FieldPacker.pack(this, CustomCampaignEntity.class, "width", "height", "radius", "sheetCellX", "sheetCellY", "type");
		
		// Empty cargo is not saved; readResolve recreates it on load.
		if (cargo != null && cargo.isEmpty()) {
			cargo = null;
		}
		return this;
	}
	
	public CustomEntitySpecImpl getSpec() {
		return spec;
	}

	@Override
	public CustomEntitySpecAPI getCustomEntitySpec() {
		return spec;
	}
	
	@Override
	public boolean isRenderCircleIndicator() {
		return spec.isRenderCircleIndicator();
	}
	
	@Override
	public boolean isRenderCircleIndicatorSelectionFlash() {
		return spec.isRenderCircleIndicatorSelectionFlash();
	}

	public String getIconSpriteName() {
		return spec.getIconName();
	}

	@Override
	public CargoData getCargo() {
		return cargo;
	}

	@Override
	public String getFullName() {
		return super.getFullName();
	}
	
	@Override
	public void advance(float amount) {
		super.advance(amount);
		
		if (plugin != null) plugin.advance(amount);
		
		// A visual fleet that is not alive is ticked here: it is placed at this entity's location,
		// light and facing, advanced with its orbit, then returned to its former location and
		// hidden state, with its faders forced out again if it was hidden.
		if (fleetForVisual != null && !fleetForVisual.isAlive()) {
			boolean wasHidden = fleetForVisual.isHidden();
			BaseLocation wasLoc = fleetForVisual.getContainingLocation();
			
			fleetForVisual.setHidden(false);
			if (wasHidden) {
				fleetForVisual.getSensorFader().forceIn();
				fleetForVisual.getSensorContactFader().forceIn();
			}
			
			fleetForVisual.setContainingLocation(getContainingLocation());
			fleetForVisual.setLocation(getLocation().x, getLocation().y);
			fleetForVisual.setLightSource(lightSource);
			fleetForVisual.setLightColor(getLightColor());
			fleetForVisual.setFacing(getFacing());
			fleetForVisual.advance(amount);
			if (fleetForVisual.getOrbit() != null) {
				fleetForVisual.getOrbit().advance(amount);
			}
			
			fleetForVisual.setContainingLocation(wasLoc);
			fleetForVisual.setHidden(wasHidden);			
			if (wasHidden) {
				fleetForVisual.getSensorFader().forceOut();
				fleetForVisual.getSensorContactFader().forceOut();
			}
		}
	}
	
	@Override
	public CustomCampaignEntityPlugin getCustomPlugin() {
		return plugin;
	}
	
	public float getSelectionSize() {
		return radius;
	}
	
	@Override
	public float getRadius() {
		return getSelectionSize();
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	
	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (!spec.isShowInCampaign()) return;
		
		// With a visual fleet set, this method always returns inside this branch, so the own
		// sprite and plugin are never drawn; the fleet draws only on the first layer and only at
		// composition-level visibility.
		if (fleetForVisual != null && firstLayer == layer) {
			SectorEntityToken.VisibilityLevel level = getVisibilityLevelToPlayerFleet();
			if (level == SectorEntityToken.VisibilityLevel.COMPOSITION_DETAILS ||
					level == SectorEntityToken.VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
				// Brightness is the product of three factors, e.g. 1.0 alpha, 0.5 sensor and 0.8
				// contact give 0.4.
				float brightness = viewport.getAlphaMult() * getSensorFader().getBrightness() *
						getSensorContactFader().getBrightness();
				
				if (brightness <= 0) return;

				boolean wasHidden = fleetForVisual.isHidden();
				BaseLocation wasLoc = fleetForVisual.getContainingLocation();
				fleetForVisual.setHidden(false);
				
				if (wasHidden) {
					fleetForVisual.getSensorFader().forceIn();
					fleetForVisual.getSensorContactFader().forceIn();
				}
				
				fleetForVisual.forceSensorContactFaderBrightness(brightness);
				// Caps the fleet's sensor fade at this entity's brightness;
				// setAlwaysUseSensorFaderBrightness is switched off again after drawing.
				fleetForVisual.forceSensorFaderBrightness(Math.min(fleetForVisual.getSensorFaderBrightness(), brightness));
				fleetForVisual.setAlwaysUseSensorFaderBrightness(true);
				fleetForVisual.setContainingLocation(getContainingLocation());
				fleetForVisual.setLocation(getLocation().x, getLocation().y);
				fleetForVisual.setLightSource(lightSource);
				fleetForVisual.setLightColor(getLightColor());
				if (fleetForVisual.getFleetView() != null) {
					fleetForVisual.getFleetView().setLightSource(lightSource, getLightColor());
				}
				fleetForVisual.setFacing(getFacing());
				fleetForVisual.render(layer, viewport);
				
				fleetForVisual.setContainingLocation(wasLoc);
				fleetForVisual.setHidden(wasHidden);
				if (wasHidden) {
					fleetForVisual.getSensorFader().forceOut();
					fleetForVisual.getSensorContactFader().forceOut();
				}
				
				fleetForVisual.setAlwaysUseSensorFaderBrightness(false);
			}
			
			return;
		}
		
		float brightness = viewport.getAlphaMult() * getSensorFader().getBrightness() *
								getSensorContactFader().getBrightness();
		if (brightness <= 0) return;
		
		
		// The sprite is drawn only on the first layer and only within the larger sprite side plus
		// 100 of the viewport.
		if (viewport.isNearViewport(getLocation(), Math.max(width, height) + 100) &&
				firstLayer == layer && sprite != null && shadowMask != null) {
			
			if (lightSource != null && getLightColor() != null && spec.isUseLightColor()) {
				sprite.setColor(getLightColor());
			} else {
				sprite.setColor(Color.white);
			}
			
			
			// Subtracts 90 so that the default facing of 90 draws the sprite unrotated.
			sprite.setAngle(getFacing() - 90);
			Vector2f loc = getLocation();
			
			sprite.setNormalBlend();
			sprite.setAlphaMult(brightness);
			sprite.renderAtCenter(loc.x, loc.y);
			
			// Light sources tagged "ambient_ls" cast no shadow.
			if (lightSource != null && spec.isRenderShadow() && !lightSource.hasTag("ambient_ls")) {
				// The mask width times 1.41, about the square root of two, sizes a square that
				// still covers the mask when rotated, e.g. a mask 170 wide clears a square about
				// 240 wide.
				float shadowSize = shadowMask.getWidth() * 1.41f;
				float shadowOffsetX = shadowSize;
				float shadowOffsetY = shadowSize;
				
				// With only alpha writable, the square's alpha is cleared, the sprite writes its
				// own alpha (ONE, ZERO), and the mask then multiplies that alpha by its own (ZERO,
				// SRC_ALPHA), leaving alpha only where sprite and mask overlap.
				GL11.glColorMask(false, false, false, true);
				GL11.glPushMatrix();
				GL11.glTranslatef(loc.x, loc.y, 0);
				ShapeRenderer.fillRectOpaque(0 - shadowOffsetX/2 - 1, 0 - shadowOffsetY/2 - 1, shadowOffsetX + 2, shadowOffsetY + 2,
											 ShapeRenderer.transparentColor, 0);
				GL11.glPopMatrix();
				
				sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
				sprite.renderAtCenter(loc.x, loc.y);
				

				float angleToLS = Utils.computeAngle(getLocation(), lightSource.getLocation());
				shadowMask.setAlphaMult(brightness);
				shadowMask.setAngle(angleToLS);
				
				shadowMask.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
				shadowMask.renderAtCenter(loc.x, loc.y);
				
				GL11.glColorMask(true, true, true, false);
				// Color is now written weighted by the remaining destination alpha, so the mask
				// shows only over the sprite.
				shadowMask.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
				shadowMask.renderAtCenter(loc.x, loc.y);
			}
		}
		
		// The plugin is drawn on every layer it is called for, when within its own render range of
		// the viewport.
		if (plugin != null && viewport.isNearViewport(getLocation(), plugin.getRenderRange())) {
			plugin.render(layer, viewport);
		}
	}
	
	public void setLightSource(CampaignEntity lightSource) {
		this.lightSource = lightSource;
		super.lightSource = lightSource;
	}
	
	@Override
	public EnumSet <CampaignEngineLayers> getActiveLayers() {
		return layers;
	}
	
	/**
	 * A null or empty layer set leaves this custom entity without active layers.
	 */
	public void setActiveLayers(CampaignEngineLayers ...activeLayers) {
		// The first given layer becomes firstLayer, which decides where the sprite and visual
		// fleet are drawn; the containing location, if any, is told through
		// renderingLayersUpdated.
		layers = EnumSet.noneOf(CampaignEngineLayers.class);
		firstLayer = null;
		if (activeLayers != null) {
			for (CampaignEngineLayers layer : activeLayers) {
				if (firstLayer == null) {
					firstLayer = layer;
				}
				layers.add(layer);
			}
		}
		BaseLocation location = getContainingLocation();
		if (location != null) {
			location.renderingLayersUpdated(this);
		}
	}
	
	@Override
	public String getCustomEntityType() {
		return type;
	}

	public boolean isStar() {
		return false;
	}

	public CampaignFleetAPI getFleetForVisual() {
		return fleetForVisual;
	}

	public void setFleetForVisual(CampaignFleetAPI visual) {
		// Only CampaignFleet instances are accepted; other CampaignFleetAPI implementations throw
		// ClassCastException.
		this.fleetForVisual = (CampaignFleet) visual;
	}
}
