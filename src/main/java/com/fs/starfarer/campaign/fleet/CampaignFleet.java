package com.fs.starfarer.campaign.fleet;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.combat.CombatViewport;

/**
 * A fleet on the campaign map: its ships and cargo, moving to a destination or to an entity it
 * is sent to, at the speed of its slowest ship. Reaching a jump point takes it through.
 */
public class CampaignFleet extends BaseCampaignEntity implements CampaignFleetAPI {

	/** Map units per second for each unit of a hull's combat speed. */
	public static final float SPEED_MULT = 1.5f;
	public static final float ACCELERATION = 200f;

	private final FleetData fleetData = new FleetData();
	private final CargoData cargo = new CargoData(false);
	private final CampaignFleetView fleetView;
	private final LogisticsModule logistics = new LogisticsModule(this);
	private Vector2f moveDestination = null;
	private SectorEntityToken interactionTarget = null;
	private boolean playerFleet = false;
	private boolean hidden = false;
	private boolean alwaysUseSensorFaderBrightness = false;

	public CampaignFleet(String id, String name) {
		super(id);
		setName(name);
		fleetView = new CampaignFleetView(this);
		fleetData.setFleet(this);
		cargo.setFleetData(fleetData);
	}

	public FleetData getFleetData() {
		return fleetData;
	}

	@Override
	public CargoData getCargo() {
		return cargo;
	}

	public LogisticsModule getLogistics() {
		return logistics;
	}

	/** Every fleet but the player's is run by its AI. */
	public boolean isAIMode() {
		return !playerFleet;
	}

	public CampaignFleetView getFleetView() {
		return fleetView;
	}

	public boolean isPlayerFleet() {
		return playerFleet;
	}

	public void setPlayerFleet(boolean playerFleet) {
		this.playerFleet = playerFleet;
	}

	public boolean isAlive() {
		return fleetData.getNumMembers() > 0;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void forceSensorFaderBrightness(float brightness) {
		getSensorFader().setBrightness(brightness);
	}

	public void forceSensorContactFaderBrightness(float brightness) {
		getSensorContactFader().setBrightness(brightness);
	}

	public void setAlwaysUseSensorFaderBrightness(boolean always) {
		alwaysUseSensorFaderBrightness = always;
	}

	public Vector2f getMoveDestination() {
		return moveDestination;
	}

	/** Sends the fleet to a point, dropping any entity it was sent to. */
	public void setMoveDestination(float x, float y) {
		moveDestination = new Vector2f(x, y);
		interactionTarget = null;
	}

	public SectorEntityToken getInteractionTarget() {
		return interactionTarget;
	}

	/** Sends the fleet to an entity. */
	public void setInteractionTarget(SectorEntityToken target) {
		interactionTarget = target;
		moveDestination = target == null ? null : new Vector2f(target.getLocation());
	}

	/** The speed of the slowest ship, in map units per second. */
	public float getTravelSpeed() {
		float slowest = Float.MAX_VALUE;
		for (FleetMember member : fleetData.getMembers()) {
			slowest = Math.min(slowest, member.getHullSpec().getMaxSpeed());
		}
		return slowest == Float.MAX_VALUE ? 0f : slowest * SPEED_MULT;
	}

	public HullSize getLargestShipSize() {
		HullSize largest = null;
		for (FleetMember member : fleetData.getMembers()) {
			HullSize size = member.getHullSpec().getHullSize();
			if (largest == null || size.ordinal() > largest.ordinal()) largest = size;
		}
		return largest;
	}

	/** Grows with the number and size of its ships. */
	@Override
	public float getRadius() {
		float radius = 10f;
		for (FleetMember member : fleetData.getMembers()) {
			radius += 2f * member.getHullSpec().getHullSize().ordinal();
		}
		return radius;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		if (interactionTarget != null) {
			if (interactionTarget.getContainingLocation() != getContainingLocation()) {
				interactionTarget = null;
				moveDestination = null;
			} else {
				moveDestination = new Vector2f(interactionTarget.getLocation());
			}
		}
		Vector2f velocity = getVelocity();
		Vector2f desired = new Vector2f();
		if (moveDestination != null) {
			Vector2f toDest = Vector2f.sub(moveDestination, getLocation(), null);
			float dist = toDest.length();
			if (dist > 1f) {
				// slow down to arrive without overshooting
				float speed = Math.min(getTravelSpeed(), (float) Math.sqrt(2f * ACCELERATION * dist));
				toDest.scale(speed / dist);
				desired.set(toDest);
			} else if (interactionTarget == null) {
				moveDestination = null;
			}
		}
		Vector2f dv = Vector2f.sub(desired, velocity, null);
		float maxDv = ACCELERATION * amount;
		if (dv.length() > maxDv) dv.scale(maxDv / dv.length());
		Vector2f.add(velocity, dv, velocity);
		getLocation().x += velocity.x * amount;
		getLocation().y += velocity.y * amount;
		if (velocity.length() > 5f) {
			setFacing((float) Math.toDegrees(Math.atan2(velocity.y, velocity.x)));
		}
		fleetView.advance(amount);
		// the player's fleet jumps through the interaction dialog
		if (interactionTarget instanceof JumpPoint && !playerFleet) {
			JumpPoint point = (JumpPoint) interactionTarget;
			float dist = Vector2f.sub(point.getLocation(), getLocation(), null).length();
			if (dist < point.getRadius() && !point.getDestinations().isEmpty()) {
				CampaignEngine.getInstance().doHyperspaceTransition(this, point, point.getDestinations().get(0));
			}
		}
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.of(CampaignEngineLayers.FLEETS);
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (hidden) return;
		float alpha = viewport.getAlphaMult() * getSensorFaderBrightness() * getSensorContactFaderBrightness();
		if (alpha <= 0 || !isVisible(getRadius() + 200f)) return;
		fleetView.render(alpha);
	}
}
