package com.fs.starfarer.api.ui;

/** The map an intel item is shown on, for its location and tags. */
public interface SectorMapAPI {
}
