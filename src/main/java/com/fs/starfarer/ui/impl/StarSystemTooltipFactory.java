/*
 * Builds a tooltip for a star system. The format's two placeholders take the system's name, then
 * its star's name. The system's name is highlighted, and the tooltip has no background drawing and
 * no shortcut.
 */
package com.fs.starfarer.ui.impl;

import com.fs.starfarer.Colors;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.title.input.ShortcutHolder;
import com.fs.starfarer.ui.TooltipPanel;

/** The tooltip of a star system on a map: its name and its star's, the system's name highlighted. */
public class StarSystemTooltipFactory {

	public static StandardTooltipV2 createTooltip(final StarSystemAPI system) {
		return new StandardTooltipV2("%s\nStar: %s", new StandardTooltipV2.TooltipContent() {
			public String getTooltipText(String format) {
				// The names are read each time the panel is built, so a renamed system shows its
				// new name.
				return String.format(format, system.getName(), system.getStar().getName());
			}

			public void renderTooltip(TooltipPanel panel) {
				panel.getRenderer().setHighlightColor(Colors.HIGHLIGHT);
				panel.getRenderer().setHighlight(system.getName());
			}

			public void renderBackground(TooltipPanel panel) {
			}

			public ShortcutHolder.ShortcutKey getShortcut() {
				return null;
			}
		});
	}
}
