/*
 * Keeps one view per fleet member in step with the fleet's member list, and each frame gives every
 * view the fleet's position, facing and light. advance must run before render: it adds and retires
 * views, takes the star of the containing system as light source and ages the contrails. render
 * then draws the contrails beneath the ships. A view whose member has left stays in the list until
 * it reports that it has expired.
 */
package com.fs.starfarer.campaign.fleet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;

import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEntity;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.prototype.Utils;

/**
 * Draws a fleet on the campaign map: one CampaignFleetMemberView per member, drifting and turning
 * about the fleet's location, with the contrails they leave and the light of the system's star.
 * A member that leaves the fleet gets its explosion flash; its view fades out and is dropped
 * when it has expired.
 */
public class CampaignFleetView {

	/**
	 * Handed to the member views, which multiply it by 100: the dark side of a ship, away from
	 * its light source, keeps 40% of its light.
	 */
	public static final float SHADOW_ALPHA_MULT = 0.006f;

	private final CampaignFleet fleet;
	private CampaignEntity lightSource;
	private Color lightColor = Color.white;
	/**
	 * Views of members still in the fleet, in the order they first appeared. A view leaves this
	 * map as soon as its member leaves the fleet, but it stays in views until it expires.
	 */
	private final Map<FleetMember, CampaignFleetMemberView> memberViews = new LinkedHashMap<FleetMember, CampaignFleetMemberView>();
	private final List<CampaignFleetMemberView> views = new ArrayList<CampaignFleetMemberView>();
	private final ContrailEngineV2 contrails = new ContrailEngineV2();

	public CampaignFleetView(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public CampaignFleet getFleet() {
		return fleet;
	}

	public CampaignEntity getLightSource() {
		return lightSource;
	}

	public void setLightSource(CampaignEntity lightSource, Color lightColor) {
		this.lightSource = lightSource;
		this.lightColor = lightColor;
	}

	public ContrailEngineV2 getContrails() {
		return contrails;
	}

	/** Every member view, those of members that have left and not yet expired included. */
	public List<CampaignFleetMemberView> getViews() {
		return views;
	}

	/** The view of a member still in the fleet, or null. */
	public CampaignFleetMemberView getViewFor(FleetMember member) {
		return memberViews.get(member);
	}

	/** Makes a view for each new member, and flashes and fades out those of members that left. */
	private void syncMembers() {
		List<FleetMember> members = fleet.getFleetData().getMembers();
		// Iterates over a copy of the keys because entries are removed inside the loop. A member
		// that leaves and later returns gets a new view, while its old one may still be fading.
		for (FleetMember member : new ArrayList<FleetMember>(memberViews.keySet())) {
			if (members.contains(member)) continue;
			CampaignFleetMemberView view = memberViews.remove(member);
			view.showExplosionFlash();
			view.notifyOrphaned();
		}
		for (FleetMember member : members) {
			if (memberViews.containsKey(member)) continue;
			CampaignFleetMemberView view = new CampaignFleetMemberView(fleet, member);
			memberViews.put(member, view);
			views.add(view);
		}
	}

	/** In a star system, its star lights the ships; elsewhere nothing does. */
	private void updateLightSource() {
		BaseLocation location = fleet.getContainingLocation();
		// Only a system whose centre is a campaign entity gives light, and an unset light colour
		// falls back to white.
		if (location instanceof StarSystem && ((StarSystem) location).getCenter() instanceof CampaignEntity) {
			CampaignEntity star = (CampaignEntity) ((StarSystem) location).getCenter();
			setLightSource(star, star.getLightColor() == null ? Color.white : star.getLightColor());
		} else {
			setLightSource(null, Color.white);
		}
	}

	public void advance(float amount) {
		syncMembers();
		updateLightSource();
		// Loops over a copy because expired views are removed from views inside the loop. Origin
		// and light are set before each view advances, so it works from this frame's fleet
		// position and facing.
		for (CampaignFleetMemberView view : new ArrayList<CampaignFleetMemberView>(views)) {
			view.setOrigin(fleet.getLocation().x, fleet.getLocation().y, fleet.getFacing());
			view.setUseLight(lightSource != null);
			view.advance(amount, this);
			if (view.isExpired()) views.remove(view);
		}
		contrails.advance(amount);
	}

	/**
	 * Draws the contrails, then the ships, the largest first. The member views leave alpha
	 * writes off after their shadow pass; they are turned back on.
	 */
	public void render(float alphaMult) {
		contrails.render(alphaMult);
		// With no light source the light angle is the fleet's facing. With one, it is the angle
		// from the star to the fleet, so every ship is lit from the same side.
		float lightAngle = fleet.getFacing();
		if (lightSource != null) {
			lightAngle = Utils.getAngleBetween(lightSource.getLocation(), fleet.getLocation());
		}
		List<CampaignFleetMemberView> sorted = new ArrayList<CampaignFleetMemberView>(views);
		// Ascending render order: a view with a lower getRenderOrder is drawn first and ends up
		// beneath the others.
		Collections.sort(sorted, new Comparator<CampaignFleetMemberView>() {
			public int compare(CampaignFleetMemberView a, CampaignFleetMemberView b) {
				return a.getRenderOrder() - b.getRenderOrder();
			}
		});
		for (CampaignFleetMemberView view : sorted) {
			// The origin is set again so that each view draws at the fleet's position at render
			// time, even if the fleet moved after advance.
			view.setOrigin(fleet.getLocation().x, fleet.getLocation().y, fleet.getFacing());
			view.render(lightAngle, lightColor, alphaMult, SHADOW_ALPHA_MULT);
		}
		GL11.glColorMask(true, true, true, true);
	}
}
