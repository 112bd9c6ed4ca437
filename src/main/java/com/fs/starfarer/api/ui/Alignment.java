/*
 * The two alignment choices a label offers, LMID and MID.
 */
package com.fs.starfarer.api.ui;

/** How a label's text lines up in its box. */
public enum Alignment {
	LMID,
	MID,
}
