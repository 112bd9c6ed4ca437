package com.fs.starfarer.api.fleet;

/** The crew sent on a boarding action. */
public interface CrewCompositionAPI {
}
