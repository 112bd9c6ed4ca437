/*
 * Describes one ship or fighter wing affected by an accident, holding a short title and a phrase
 * that fits into a report sentence. The constructor picks both texts from the loss type, and
 * setCrLost later replaces them with a percentage form.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

public class ShipLoss implements ShipLossSource {
	public enum ShipLossType implements DoNotObfuscate {
		CR_LOST,
		DAMAGED,
		DESTROYED,
	}

	private String description;
	private String title;
	private FleetMember member;
	private float crLost = 0f;
	private final ShipLossType type;
	
	/**
	 * CR_LOST lands in the last branch; fighter wings take "a" and ships take "the" before the
	 * short name. A null member fails at isFighterWing before any field but type is set.
	 */
	public ShipLoss(ShipLossType type, FleetMember member) {
		this.type = type;
		if (type == ShipLossType.DAMAGED) {
			if (member.isFighterWing()) {
				title = "damaged fighter wing";
				description = "damage to a " + member.getShortName();
			} else {
				title = "damaged ship";
				description = "damage to the " + member.getShortName();
			}
		} else if (type == ShipLossType.DESTROYED) {
			if (member.isFighterWing()) {
				title = "lost fighter wing";
				description = "a loss of a " + member.getShortName();
			} else {
				title = "lost ship";
				description = "a loss of the " + member.getShortName();
			}
		} else {
			if (member.isFighterWing()) {
				title = "reduced CR";
				description = "reduced CR for " + member.getShortName();
			} else {
				title = "reduced CR";
				description = "reduced CR for the " + member.getShortName();
			}
		}
		this.member = member;
	}
	
	public float getCrLost() {
		return crLost;
	}

	/**
	 * Rewrites both texts whatever the type; 0.125 gives Math.round(12.5) = 13, so "lost 13% CR".
	 * crLost stays 0 until this is called.
	 */
	public void setCrLost(float crLost) {
		this.crLost = crLost;
		
		String percent = "" + Math.round(crLost * 100f) + "%";
		
		if (member.isFighterWing()) {
			title = "lost " + percent + " CR";
			description = "a " + member.getShortName() + " losing " + percent + " CR";
		} else {
			title = "lost " + percent + " CR";
			description = "the " + member.getShortName() + " losing " + percent + " CR";
		}
	}

	public ShipLossType getType() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}
	public String getTitle() {
		return title;
	}

	public FleetMember getMember() {
		return member;
	}
	
	
}
