/*
 * Plain holder for one parsed dialog option: its sort order, id and shown text.
 */
package com.fs.starfarer.api.campaign.rules;

/** A dialog option a rule offers: "id:text" or "order:id:text" in rules.csv. */
public class Option {
	public float order;
	public String id;
	public String text;
}
