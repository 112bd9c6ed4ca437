package com.fs.starfarer.combat.damage;

/** The circumstances of a hit, as entities that take no damage are handed it. */
public class DamageContext {
}
