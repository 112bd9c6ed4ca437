/*
 * String constants for autofit weapon tags. The role words, such as kinetic or energy, take a
 * numeric score suffix, and sr and lr are the range tags.
 */
package com.fs.starfarer.api.plugins.impl;

/**
 * Autofit tags: a role prefix followed by a priority score ("kinetic7"), and the range tags.
 */
public class CoreAutofitPlugin {
	public static final String PD = "pd";
	public static final String STRIKE = "strike";
	public static final String BEAM = "beam";
	public static final String MISSILE = "missile";
	public static final String KINETIC = "kinetic";
	public static final String HE = "he";
	public static final String ENERGY = "energy";
	public static final String SR = "sr";
	public static final String LR = "lr";
}
