/*
 * A jump point on the map. It lists its destinations, each an entity paired with the label the
 * interaction dialog shows, and it can be opened or closed.
 */
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface JumpPointAPI extends SectorEntityToken {

	/** Where a jump point leads: an entity, by whose location the fleet arrives. */
	public static class JumpDestination {
		/**
		 * Both fields are final, so a destination never changes after construction.
		 */
		private final SectorEntityToken destination;
		private final String labelInInteractionDialog;

		public JumpDestination(SectorEntityToken destination, String labelInInteractionDialog) {
			this.destination = destination;
			this.labelInInteractionDialog = labelInInteractionDialog;
		}

		public SectorEntityToken getDestination() {
			return destination;
		}

		public String getLabelInInteractionDialog() {
			return labelInInteractionDialog;
		}
	}

	List<JumpDestination> getDestinations();
	void open();
	void close();
}
