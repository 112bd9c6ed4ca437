/*
 * Draws selection brackets around entity icons on the combat map and tracks which icons are
 * selected. A selected icon has a marker in activeMarkers. Deselecting it, clearing all, or losing
 * its entity from the icon source moves the marker to fadingMarkers, where it keeps rendering
 * until its fader reaches zero brightness. advance must be called each frame to drive the faders
 * and prune both lists, and render draws both lists. The query methods read only active markers to
 * report the selected icons, the single selected icon, or the fleet members behind them.
 */
package com.fs.starfarer.combat.hud;

import com.fs.graphics.TextureLoader;
import com.fs.graphics.text.TextLabel;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.Colors;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.renderers.LineRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShipIconOverlay {
	/**
	 * Holds each target at most once, because addMarker compares targets by identity and returns
	 * early on a match.
	 */
	private List<IconMarker> activeMarkers = new LinkedList<IconMarker>();
	/**
	 * Not checked for duplicates, so a target that is removed and then re-added can have one
	 * active and one fading marker at the same time.
	 */
	private List<IconMarker> fadingMarkers = new LinkedList<IconMarker>();
	private com.fs.graphics.Texture bracketTexture;
	private IconSource iconSource;
	
	public ShipIconOverlay(IconSource iconSource) {
		this.iconSource = iconSource;
		bracketTexture = TextureLoader.getTexture("graphics/hud/line4x4.png");
	}
	
	public boolean containsTarget(EntityIcon target) {
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			IconMarker marker = iter.next();
			if (marker.target == target) return true;
		}
		return false;
	}
	
	public boolean containsEntity(Object entity) {
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			IconMarker marker = iter.next();
			if (marker.target.getEntity() == entity) return true;
		}
		return false;
	}
	
	/**
	 * When the task wraps a deployed member, the icon is looked up by its ship, or by the ship's
	 * wing for fighters, so the key matches how icons are stored. Otherwise the task object itself
	 * is the lookup key.
	 */
	public void showTaskIcon(CombatTask.AssignmentTarget task, boolean clear) {
		Object entity = task;
		
		if (task.getAsDFM() != null) {
			entity = task.getAsDFM().getShip();
			if (((Ship)entity).getWing() != null) entity = ((Ship)entity).getWing();
		}
		
		EntityIcon iconToShow = iconSource.getIconFor(entity);
		addMarker(iconToShow, clear);
	}

	// fighters are tracked by their wing rather than by the individual ship
	private Object resolveEntity(EntityIcon icon) {
		Object entity = icon.getEntity();
		if (entity instanceof Ship) {
			if (((Ship)entity).getWing() != null) entity = ((Ship)entity).getWing();
		}
		return entity;
	}
	
	public void showIcon(EntityIcon icon) {
		addMarker(icon, true);
	}

	public void removeMarker(EntityIcon target) {
		if (target == null) return;
		
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			IconMarker iconMarker = iter.next();
			if (iconMarker.target == target)
			{
				// Removing from the list inside the iterator loop only works because the method
				// returns right after. Continuing the loop would throw
				// ConcurrentModificationException.
				activeMarkers.remove(iconMarker);
				iconMarker.fader.fadeOut();
				fadingMarkers.add(iconMarker);	
				// Clears the icon's highlight and forces the icon's own fader fully in, so the
				// icon is left plainly visible once its bracket fades.
				target.setHighlighted(false);
				target.getFader().forceIn();
				return;
			}
		}		
	}
	
	public void addMarker(EntityIcon target, boolean clear) {
		// Clearing runs before the null check, so addMarker(null, true) just deselects everything.
		if (clear) {
			fadeOutAll();
		}
		if (target == null) return;
		
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			if (iter.next().target == target) return;
		}
		
		IconMarker marker = new IconMarker(target);
		marker.fader.fadeIn();
		activeMarkers.add(marker);
	}
	
	public void fadeOutAll() {
		// Unhighlights every icon the source knows, not only the marked ones.
		for (Iterator<EntityIcon> iter = iconSource.getIcons().values().iterator(); iter.hasNext();)
		{
			EntityIcon icon = iter.next();
			icon.setHighlighted(false);
		}
		
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			IconMarker iconMarker = iter.next();
			iconMarker.fader.fadeOut();
			fadingMarkers.add(iconMarker);
			
		}
		// The list is cleared after the loop rather than per element, which keeps the iterator
		// valid.
		activeMarkers.clear();
	}

	public EntityIcon getSoleTarget() {
		// Returns null for zero selections and for two or more.
		if (activeMarkers.size() != 1) return null;
		
		IconMarker marker = activeMarkers.get(0);
		return marker.target;
	}
	
	public List<EntityIcon> getTargets() {
		List<EntityIcon> result = new ArrayList();
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			IconMarker iconMarker = iter.next();
			result.add(iconMarker.target);
		}

		return result;
	}
	
	/**
	 * Skips targets with no fleet member and members whose owner is not the player. For example, a
	 * selection of two player ships and one enemy gives two members.
	 */
	public List<CombatFleetManager.DeployedMember> getPlayerFleetMembers() {
		List<EntityIcon> targets = getTargets();

		List<CombatFleetManager.DeployedMember> result = new ArrayList();
		for (Iterator<EntityIcon> iter = targets.iterator(); iter.hasNext();) {
			EntityIcon target = iter.next();
			CombatFleetManager.DeployedMember member =
				IconSource.getFleetMemberForIcon(target);
			
			if (member == null) continue;
			
			if (member.getOwner() != CombatEngine.getInstance().getPlayerId()) {
				continue;
			}
			
			result.add(member);
		}
		return result;
	}
	
	/**
	 * Picks the fleet manager by the ship's original owner, not its current one, and returns null
	 * for non-ship entities or a missing manager.
	 */
	public CombatFleetManager.DeployedMember getSoleFleetMember() {
		EntityIcon target = getSoleTarget();
		if (target == null) return null;

		Object entity = target.getEntity();
		if (entity instanceof Ship) {
			int owner = ((Ship)entity).getOriginalOwner();
			CombatFleetManager mgr =
				CombatEngine.getInstance().getFleetManager(owner);
			if (mgr != null) {
				return mgr.getDeployedFleetMember((Ship)entity);
			}
		}
		return null;
	}
	
	public CombatTask.AssignmentTarget getSoleTaskTarget() {
		EntityIcon target = getSoleTarget();
		if (target == null) return null;
		
		Object entity = target.getEntity();
		if (entity instanceof CombatTask.AssignmentTarget) {
			return (CombatTask.AssignmentTarget)entity;
		} else if (entity instanceof Ship) {
			// A selected ship is reported through its deployed fleet member, which serves as the
			// assignment target. Any other entity type gives null.
			return getSoleFleetMember();
		}
		
		return null;
	}

	/**
	 * Active markers are drawn before fading ones, and both use the full-size (non-small) style.
	 */
	public void render(float zoomMult, float alphaMult) {
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			iter.next().render(zoomMult, alphaMult, false);
		}
		
		for (Iterator<IconMarker> iter = fadingMarkers.iterator(); iter.hasNext();)
		{
			iter.next().render(zoomMult, alphaMult, false);
		}
	}

	public void advance(float amount) {
		// Removals are collected and applied after each loop so the lists are not modified during
		// iteration. The same list is cleared and reused for the second pass.
		List<IconMarker> toRemove = new LinkedList();
		for (Iterator<IconMarker> iter = activeMarkers.iterator(); iter.hasNext();)
		{
			IconMarker iconMarker = iter.next();
			iconMarker.advance(amount);

			// A marker starts fading once the icon source has no key for its resolved entity.
			// Fighters resolve to their wing, so a marker on one fighter survives while its wing
			// is still keyed.
			if (!iconSource.getIcons().containsKey(resolveEntity(iconMarker.target))) {
				iconMarker.fader.fadeOut();
				fadingMarkers.add(iconMarker);
				toRemove.add(iconMarker);
			}
		}
		activeMarkers.removeAll(toRemove);
		toRemove.clear();
		
		for (Iterator<IconMarker> iter = fadingMarkers.iterator(); iter.hasNext();)
		{
			IconMarker iconMarker = iter.next();
			iconMarker.advance(amount);

			// Markers are dropped only when brightness is exactly zero.
			if (iconMarker.fader.getBrightness() == 0) {
				toRemove.add(iconMarker);
			}
		}
		fadingMarkers.removeAll(toRemove);
	}


	private class IconMarker {
		private EntityIcon target;
		private Fader fader = new Fader(0, 0.1f, 0.1f);
		
		private TextLabel groupText;
		private TextLabel statusText;

		private CombatFleetManager.DeployedMember member = null;
		private float elapsed = 0;
		
		public IconMarker(EntityIcon target) {
			this.target = target;
			
			groupText = new TextLabel("", "graphics/fonts/victor14.fnt");
			groupText.setColor(Colors.TEXT_COLOR);
			
			statusText = new TextLabel("", "graphics/fonts/victor14.fnt");
			statusText.setColor(Colors.TEXT_COLOR);
			statusText.setText("free assign");
			
			// The fleet member is resolved once, at creation, and only for player-owned targets.
			// It drives the control-group label in render.
			if (target.getOwner() == CombatEngine.getInstance().getPlayerId()) {
				member = IconSource.getFleetMemberForIcon(target);
			}
		}
		
		public void advance(float amount) {
			fader.advance(amount);
			
			elapsed += amount * 100;
		}
		
		public void render(float zoomMult, float alphaMult, boolean small) {
			if (target == null) return;
			
			// Hidden when the target is under the player's fog of war, unless the icon is flagged
			// always visible.
			if (!target.isAlwaysVisible() && !CombatEngine.getInstance().getPlayerPOVFog().isVisible(target.getLocation())) {
				return;
			}
			
			float x = target.getLocation().x * zoomMult;
			float y = target.getLocation().y * zoomMult;
			
			// Rounding snaps the bracket to whole pixels so the thin lines stay crisp.
			x = Math.round(x);
			y = Math.round(y);
			
			// The bracket grows with the square root of fader brightness. For example, size 20 at
			// brightness 0.25 gives 15 + 20*0.5*2 = 35, and at full brightness it gives 55, so
			// brackets expand as they fade in and shrink as they fade out. border and borderW are
			// always equal, so the bracket is square.
			float border = 15.0f + Math.round(target.getSize(zoomMult)) * (float) Math.sqrt(fader.getBrightness()) * 2.0f;
			float borderW = 15.0f + Math.round(target.getSize(zoomMult)) * (float) Math.sqrt(fader.getBrightness()) * 2.0f;


			float brightness = fader.getBrightness() * alphaMult;
			
			float thickness = 2;
			// Corner arms are a quarter of the bracket width, for example 13.75 for a 55-wide
			// bracket.
			float size = border * 0.25f;
			
			// Six segments are drawn: top and bottom arms plus the vertical side on the left, then
			// the same on the right. The horizontal arms pass brightness, half of it and zero as
			// their last three values, while the verticals pass brightness three times.
			LineRenderer.draw(bracketTexture, x - border/2.0f, y + borderW/2, x - border/2.0f + size, y + borderW / 2, thickness, Colors.BRACKET_COLOR,
					brightness, brightness * 0.5f, 0, false);
			
			LineRenderer.draw(bracketTexture, x - border/2.0f, y - borderW/2, x - border/2.0f + size, y - borderW / 2, thickness, Colors.BRACKET_COLOR,
					brightness, brightness * 0.5f, 0, false);

			LineRenderer.draw(bracketTexture, x - border/2.0f, y - borderW/2, x - border/2.0f, y + borderW / 2, thickness, Colors.BRACKET_COLOR,
					brightness, brightness, brightness, false);
			
			LineRenderer.draw(bracketTexture, x + border/2.0f, y + borderW/2, x + border/2.0f - size, y + borderW / 2, thickness, Colors.BRACKET_COLOR,
					brightness, brightness * 0.5f, 0, false);
			
			LineRenderer.draw(bracketTexture, x + border/2.0f, y - borderW/2, x + border/2.0f - size, y - borderW / 2, thickness, Colors.BRACKET_COLOR,
					brightness, brightness * 0.5f, 0, false);

			LineRenderer.draw(bracketTexture, x + border/2.0f, y - borderW/2, x + border/2.0f, y + borderW / 2, thickness, Colors.BRACKET_COLOR,
					brightness, brightness, brightness, false);

            // A second pass redraws the same six segments in white, one pixel thick, at a quarter
            // of the brightness, with the final flag set to true.
            float fadeMod = 0.25f;
			brightness *= fadeMod;
			
			thickness = 1;
			LineRenderer.draw(bracketTexture, x - border/2.0f, y + borderW/2, x - border/2.0f + size, y + borderW / 2, thickness, Color.white,
					brightness, brightness * 0.5f, 0, true);
			
			LineRenderer.draw(bracketTexture, x - border/2.0f, y - borderW/2, x - border/2.0f + size, y - borderW / 2, thickness, Color.white,
					brightness, brightness * 0.5f, 0, true);

			LineRenderer.draw(bracketTexture, x - border/2.0f, y - borderW/2, x - border/2.0f, y + borderW / 2, thickness, Color.white,
					brightness, brightness, brightness, true);
			
			LineRenderer.draw(bracketTexture, x + border/2.0f, y + borderW/2, x + border/2.0f - size, y + borderW / 2, thickness, Color.white,
					brightness, brightness * 0.5f, 0, true);
			
			LineRenderer.draw(bracketTexture, x + border/2.0f, y - borderW/2, x + border/2.0f - size, y - borderW / 2, thickness, Color.white,
					brightness, brightness * 0.5f, 0, true);

			LineRenderer.draw(bracketTexture, x + border/2.0f, y - borderW/2, x + border/2.0f, y + borderW / 2, thickness, Color.white,
					brightness, brightness, brightness, true);



			// The control-group number is shown only for player members that belong to a group. A
			// negative index ends rendering here.
			if (member != null) {
				int groupIndex = CampaignEngine.getInstance().getUIData().getControlGroups().getGroupIndexForFleetMember(member.getMember());
				if (groupIndex < 0) return;

                // Label placement uses the unscaled icon size, so the number sits just above the
                // bracket's top-left corner at full fade. Group index 0 is displayed as "1".
                float groupW = 15.0f + (float) Math.round(target.getSize(zoomMult)) * 2;
                float groupH = 15.0f + (float) Math.round(target.getSize(zoomMult)) * 2;
				
				groupText.setAlpha(alphaMult * fader.getBrightness());
				groupText.setText((groupIndex+1) + "");
				groupText.setLocation(x - groupW/2, y + groupH/2 + (2));
				groupText.render();
			}
		}
		
		public EntityIcon getTarget() {
			return target;
		}
	}


}
