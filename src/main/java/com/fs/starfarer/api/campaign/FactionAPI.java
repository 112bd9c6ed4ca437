package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface FactionAPI {
	String getId();
	String getDisplayName();
	Color getColor();
	boolean isHostileTo(FactionAPI other);
}
