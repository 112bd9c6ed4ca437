/*
 * Sits between a ship's higher-level AI and its EngineAI, with a CollisionAnalysisModule choosing
 * headings around threats and obstacles. The expected frame order is resetSpeed, which sets speed
 * to the effective max and updates the module, then an optional setSpeed by the caller, then
 * applySteering. applySteering turns the speed into a clamped fraction, prefers the avoidance
 * heading over the target heading, and passes heading and facing to the EngineAI. It then restores
 * speed to the max, so a setSpeed lasts for a single applySteering call.
 */
package com.fs.starfarer.combat.ai.movement;

import com.fs.starfarer.combat.ai.collisions.CollisionAnalysisModule;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.combat.entity.CombatEntity;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Calculates immediate course changes for a ship.
 */
public class ShipNavigator 
{
    private Ship ship;
    private EngineAI engineAI;
    /**
     * Upper cap on the speed fraction sent to the engine, applied before the 0..1 clamp.
     */
    private float speedLimit = 1f;                                  // ranges from 0 to 1
    
    private CollisionAnalysisModule collisionModule;
    
    /**
     * Kept here only so the getter can return the value last passed to the module.
     */
    private float collisionRange = Float.MAX_VALUE;
    /**
     * Float.MAX_VALUE means no facing override; the value is forwarded to the EngineAI on every
     * applySteering.
     */
    private float desiredFacing = Float.MAX_VALUE;
    private float speed;
    
    private Vector2f target = null;
    
    public void addThreat(CombatEntity e)
    {
        if (e == null) return;
        
        collisionModule.addThreat(e);
    }
    
    public void removeThreat(CombatEntity e)
    {
        if (e == null) return;
        
        collisionModule.removeThreat(e);
    }
    
    public void setSpeedLimit(float speedLimit)
    {
    	this.speedLimit = speedLimit;
    }
    
    public ShipNavigator(Ship ship, EngineAI engineAI, Maneuver.ManeuverAI maneuverAI)
    {
        this.ship = ship;
        this.engineAI = engineAI;
        this.collisionModule = new CollisionAnalysisModule(ship, maneuverAI);
    }
    
    /**
     * Routes each entity to the module by type. Only stars that are not background planets count
     * as obstacles, and any other type is ignored.
     */
    public void registerEntity(CombatEntity e)
    {
        if (e instanceof Ship) collisionModule.addShip((Ship) e);
        else if (e instanceof Asteroid) collisionModule.addAsteroid((Asteroid) e);
        else if (e instanceof Missile) collisionModule.addMissile((Missile) e);
        else if (e instanceof Planet && ((Planet)e).isStar() && !((Planet) e).isBackgroundPlanet()) collisionModule.addStar((Planet) e);
    }
    
    public void addEntity(CombatEntity e)
    {
        registerEntity(e);        
    }
    
    public void addAvoidancePoint(Vector2f point)
    {
        // The module receives the point as an offset from the ship's current location, not as a
        // world position.
        collisionModule.addAvoidanceOffset(Utils.vectorBetween(ship.getLocation(), point));
    }
    
    public void setCollisionRange(float range)
    {        
        this.collisionRange = range;
        this.collisionModule.setCollisionRange(range);
    }
    
    public float getCollisionRange()
    {
        return this.collisionRange;
    }
    
    public void setDesiredFacing(float desiredFacing)
    {
        this.desiredFacing = desiredFacing;
    }
    
    public void resetSpeed(float elapsed)
    {
        speed = ship.getEngineController().getEffectiveMaxSpeed();
        collisionModule.update(elapsed);
    }
    
    public boolean isCollisionPending()
    {
        return collisionModule.isCollisionPending();
    }
    
    public float getSpeed()
    {
        return this.speed;
    }
    
    public void setSpeed(float speed)
    {
        this.speed = speed;
    }
    
    public void applySteering(float elapsed)
    {
        // Example: speed 150 at an effective max of 300 gives 0.5, and a speedLimit of 0.4 lowers
        // it to 0.4. A negative speed ends as 0.
        float desiredSpeedFraction = speed / ship.getEngineController().getEffectiveMaxSpeed();
        
        if (desiredSpeedFraction > speedLimit)
        {
            desiredSpeedFraction = speedLimit;
        }
        
        if (desiredSpeedFraction > 1) desiredSpeedFraction = 1;
        
        if (desiredSpeedFraction < 0) desiredSpeedFraction = 0;
        
        float desiredHeading = 0;
        boolean hasHeading = false;
        
        // Avoidance is recomputed only while a collision is pending.
        if (collisionModule.isCollisionPending())
        {
            collisionModule.computeAvoidance();
        }
        
        if (collisionModule.hasAvoidanceHeading())
        {
            desiredHeading = collisionModule.getAvoidanceHeading();
            hasHeading = true;
        }
        else if (collisionModule.hasTargetHeading())
        {
            desiredHeading = collisionModule.getTargetHeading();
            hasHeading = true;
        }
        
        if (hasHeading) 
        {
            engineAI.setDesiredHeading(desiredHeading, desiredSpeedFraction);
        }
        else 
        {
            // With no heading, the target is the ship's own facing at fraction 0. The engine then
            // decelerates if moving, because the nose is exactly on that heading, and issues no
            // thrust if already stopped.
            engineAI.setDesiredHeading(ship.getFacing(), 0);                              // set to face the same direction
        }
        
        engineAI.setDesiredFacing(this.desiredFacing);
    
        // Restoring the max keeps a reduced setSpeed from carrying into the next frame.
        this.speed = ship.getEngineController().getEffectiveMaxSpeed();
    }
    
    public EngineAI getEngineAI()
    {
        return engineAI;
    }
    
    public Vector2f getSteeringVector()
    {
        return collisionModule.getSteeringVector();
    }
    
    public Vector2f getAvoidanceVector()
    {
        return collisionModule.getAvoidanceVector();
    }
    
    public CombatEntity getNearestThreat()
    {
        return collisionModule.getNearestThreat();
    }
    
    public CollisionAnalysisModule getCollisionModule()
    {
        return collisionModule;
    }
    
    public float getDesiredFacing()
    {
        return desiredFacing;
    }
    
}
