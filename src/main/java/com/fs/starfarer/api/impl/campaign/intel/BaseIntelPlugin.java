package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;

/** The base of intel items; each item writes its own members. */
public abstract class BaseIntelPlugin implements IntelInfoPlugin {
}
