/*
 * Tooltip builder: each addPara returns that paragraph's LabelAPI for further highlighting. A
 * bullet prefix set with setBulletedListMode applies to the paragraphs added after it, until it is
 * reset with null.
 */
package com.fs.starfarer.api.ui;

import java.awt.Color;

/** Builds text top down: paragraphs (pad is the space above each) and buttons. */
public interface TooltipMakerAPI {
	void setParaFontDefault();
	void setParaSmallInsignia();
	void setParaInsigniaLarge();
	/** A prefix for the paragraphs that follow; null ends the list. */
	void setBulletedListMode(String prefix);
	LabelAPI addPara(String text, float pad);
	LabelAPI addPara(String text, Color color, float pad);
	/** Each %s is replaced by the next value, drawn in the highlight colour. */
	LabelAPI addPara(String format, float pad, Color color, Color highlight, String ... values);
	ButtonAPI addButton(String text, Object data, Color base, Color dark, float width, float height, float pad);
}
