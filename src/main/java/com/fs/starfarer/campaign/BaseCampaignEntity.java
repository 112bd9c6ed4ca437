/*
 * The base of every campaign-map entity, holding its position, velocity, facing, containing
 * location, faction, tags, memory, orbit, lighting and discovery settings. advance moves the
 * entity along its orbit, steps both sensor faders and ages the memory in campaign days.
 * BaseLocation calls advance and render and asks getActiveLayers which layers to draw; here that
 * set is always empty. Visibility comes from the observer's distance, compared with SENSOR_RANGE
 * plus the detectedRangeMod stat, and is NONE whenever the observer is in another location.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.MutableStat;

/**
 * What every entity on the campaign map has: a location in a containing location, a facing, a
 * faction, tags, memory, an orbit that moves it, a light source, and its sensor faders (how
 * visible it is to the player's fleet).
 */
public class BaseCampaignEntity implements CampaignEntity {

	/**
	 * The base reach within which the entity is seen in full, before detectedRangeMod is added.
	 */
	public static final float SENSOR_RANGE = 3000f;

	private final String id;
	private String name;
	/**
	 * Final and changed in place by setLocation. Anyone holding the vector from getLocation sees
	 * every move, and writing to that vector moves the entity.
	 */
	private final Vector2f location = new Vector2f();
	private final Vector2f velocity = new Vector2f();
	private float facing = 0f;
	/**
	 * Set by BaseLocation when the entity is added or removed; it is null while the entity is in
	 * no location.
	 */
	private BaseLocation containingLocation;
	private Faction faction;
	private final Set<String> tags = new LinkedHashSet<String>();
	private final Memory memory = new Memory();
	private OrbitAPI orbit;
	protected CampaignEntity lightSource;
	private Color lightColor = Color.white;
	/**
	 * hasSensorProfile counts only positive values as having a profile, so the default of 0 means
	 * none.
	 */
	private float sensorProfile = 0f;
	private boolean discoverable = false;
	private float discoveryXP = 0f;
	/**
	 * A stat that starts at 0 and whose modified value is added to SENSOR_RANGE in the visibility
	 * checks.
	 */
	private final MutableStat detectedRangeMod = new MutableStat(0f);
	private final EntityIndicator indicator = new EntityIndicator();
	private String customDescriptionId;
	private InteractionDialogImageVisual customInteractionDialogImageVisual;
	/**
	 * advance steps both faders every frame, and their brightness is what the two brightness
	 * getters report.
	 */
	private final Fader sensorFader = new Fader(1f, 0.5f, 0.5f);
	private final Fader sensorContactFader = new Fader(1f, 0.5f, 0.5f);

	public BaseCampaignEntity(String id) {
		this.id = id;
	}

	/** Rebuilds what is not saved; subclasses extend it. */
	protected Object readResolve() {
		return this;
	}

	/** Packs what is saved; subclasses extend it. */
	protected Object writeReplace() {
		return this;
	}

	public void advance(float amount) {
		// When there is an orbit, it is advanced before the faders and the memory.
		if (orbit != null) orbit.advance(amount);
		sensorFader.advance(amount);
		sensorContactFader.advance(amount);
		// Memory expiries count in campaign days, so the frame time is converted by the engine's
		// clock; with no engine, the raw amount is used.
		memory.advance(CampaignEngine.getInstance() == null ? amount : CampaignEngine.getInstance().getClock().convertToDays(amount));
	}

	/** Drawn by its containing location, once for each of its active layers. */
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		// Returns a new empty set on each call, so a plain BaseCampaignEntity is never drawn by
		// BaseLocation.render.
		return EnumSet.noneOf(CampaignEngineLayers.class);
	}

	/** Whether the entity is within the range of the campaign's view. */
	public boolean isVisible(float range) {
		CampaignEngine engine = CampaignEngine.getInstance();
		// With no running engine or no viewport, every entity counts as visible.
		if (engine == null || engine.getViewport() == null) return true;
		// An entity outside the location being viewed is never visible.
		if (engine.getCurrentLocation() != containingLocation) return false;
		return engine.getViewport().isNearViewport(location, range);
	}

	/** How much the player's fleet sees of this entity: all of it within sensor range. */
	public VisibilityLevel getVisibilityLevelToPlayerFleet() {
		CampaignEngine engine = CampaignEngine.getInstance();
		// With no engine or no player fleet, full details are returned.
		if (engine == null || engine.getPlayerFleet() == null) return VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS;
		if (engine.getPlayerFleet().getContainingLocation() != containingLocation) return VisibilityLevel.NONE;
		float dist = Vector2f.sub(engine.getPlayerFleet().getLocation(), location, null).length();
		// Example: with detectedRangeMod at 500, the player fleet sees full details within 3500
		// units and only a sensor contact beyond that. This method never returns NONE for an
		// entity in the same location.
		return dist <= SENSOR_RANGE + detectedRangeMod.getModifiedValue() ? VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS : VisibilityLevel.SENSOR_CONTACT;
	}

	/**
	 * How much the fleet sees of this entity: all of it within the fleet's sensor range, nothing
	 * beyond it or in another location.
	 */
	public VisibilityLevel getVisibilityLevelTo(SectorEntityToken other) {
		if (other == null || other.getContainingLocation() != containingLocation) return VisibilityLevel.NONE;
		float range = SENSOR_RANGE + detectedRangeMod.getModifiedValue();
		// A fleet observer uses its own detection range against this entity instead of the base
		// range.
		if (other instanceof CampaignFleet) range = ((CampaignFleet) other).getMaxSensorRangeToDetect(this);
		float dist = Vector2f.sub(other.getLocation(), location, null).length();
		// Beyond range this returns NONE, unlike the player check, which returns SENSOR_CONTACT.
		return dist <= range ? VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS : VisibilityLevel.NONE;
	}

	public boolean isVisibleToPlayerFleet() {
		// The player check gives SENSOR_CONTACT at any distance, so this is true whenever the
		// player fleet is in the same location, or when there is no engine or no player fleet.
		return getVisibilityLevelToPlayerFleet() != VisibilityLevel.NONE;
	}

	public boolean isAlive() {
		return true;
	}

	public boolean isPlayerFleet() {
		return false;
	}

	public boolean isTransponderOn() {
		return true;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return name;
	}

	public Vector2f getLocation() {
		// The live vector, not a copy.
		return location;
	}

	public void setLocation(float x, float y) {
		location.set(x, y);
	}

	public Vector2f getVelocity() {
		// The live vector; nothing in this class writes to it, so it stays zero unless a caller or
		// subclass changes it.
		return velocity;
	}

	public float getFacing() {
		return facing;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public float getRadius() {
		return 0f;
	}

	public BaseLocation getContainingLocation() {
		return containingLocation;
	}

	public void setContainingLocation(BaseLocation containingLocation) {
		// BaseLocation.addEntity and removeEntity set this to match their entity list; setting it
		// directly leaves that list unchanged.
		this.containingLocation = containingLocation;
	}

	public Faction getFaction() {
		return faction;
	}

	public void setFaction(Faction faction) {
		this.faction = faction;
	}

	public void addTag(String tag) {
		// Tags are a set, so adding one twice has no effect, and insertion order is kept.
		tags.add(tag);
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		return memory;
	}

	public OrbitAPI getOrbit() {
		return orbit;
	}

	public void setOrbit(OrbitAPI orbit) {
		this.orbit = orbit;
	}

	public CampaignEntity getLightSource() {
		return lightSource;
	}

	public void setLightSource(CampaignEntity lightSource) {
		this.lightSource = lightSource;
	}

	public Color getLightColor() {
		return lightColor;
	}

	public void setLightColor(Color lightColor) {
		this.lightColor = lightColor;
	}

	public boolean hasSensorProfile() {
		return sensorProfile > 0;
	}

	public void setSensorProfile(float sensorProfile) {
		this.sensorProfile = sensorProfile;
	}

	public boolean isDiscoverable() {
		return discoverable;
	}

	public void setDiscoverable(boolean discoverable) {
		this.discoverable = discoverable;
	}

	public float getDiscoveryXP() {
		return discoveryXP;
	}

	public void setDiscoveryXP(float discoveryXP) {
		this.discoveryXP = discoveryXP;
	}

	public MutableStat getDetectedRangeMod() {
		return detectedRangeMod;
	}

	public EntityIndicator getIndicator() {
		return indicator;
	}

	public String getCustomDescriptionId() {
		return customDescriptionId;
	}

	public void setCustomDescriptionId(String customDescriptionId) {
		this.customDescriptionId = customDescriptionId;
	}

	public InteractionDialogImageVisual getCustomInteractionDialogImageVisual() {
		return customInteractionDialogImageVisual;
	}

	public void setCustomInteractionDialogImageVisual(InteractionDialogImageVisual visual) {
		this.customInteractionDialogImageVisual = visual;
	}

	public Fader getSensorFader() {
		return sensorFader;
	}

	public Fader getSensorContactFader() {
		return sensorContactFader;
	}

	public float getSensorFaderBrightness() {
		return sensorFader.getBrightness();
	}

	public float getSensorContactFaderBrightness() {
		return sensorContactFader.getBrightness();
	}

	public CargoData getCargo() {
		return null;
	}

	public boolean isRenderCircleIndicator() {
		return true;
	}

	public boolean isRenderCircleIndicatorSelectionFlash() {
		return false;
	}
}
