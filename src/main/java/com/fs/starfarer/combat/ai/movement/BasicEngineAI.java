/*
 * Turns a desired heading, speed fraction and optional facing into per-frame ship commands for
 * thrust, strafe and turning. Callers set targets through the setters, and advance then issues
 * commands each frame. When a facing is set, steering and facing are delegated to AIUtils.
 * Otherwise establishHeading chooses thrust and strafe from the angles between the ship's
 * velocity, its nose and the heading, and finishes with turnTowards. That method predicts where
 * the current spin will coast to and counter-turns to avoid overshooting.
 */
package com.fs.starfarer.combat.ai.movement;

import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

public class BasicEngineAI implements EngineAI
{
    private static final float STOPPED_VELOCITY_THRESHOLD = 0f;
    private static final float ACCEPTABLE_HEADING_DIFF = 1f;        // how much is acceptable when turning towards desired heading
    private static final float ACCEPTABLE_FACING_DIFF = 1f;
    private static final float ACCEPTABLE_SPEED_DIFF = 0.01f;
    
    private static final float ACCEPTABLE_DISTANCE = 200f;
    
    /**
     * Float.MAX_VALUE means unset for both facing and heading, and advance checks each against it
     * before acting.
     */
    private float desiredFacing = Float.MAX_VALUE;
    private float desiredHeading = Float.MAX_VALUE;
    private float desiredSpeedFraction = 1f;
    /**
     * When true, establishHeading always accelerates forward and cancels any strafe or
     * reverse-thrust choice.
     */
    private boolean alwaysAccelerate = false;
    /**
     * Only consulted in establishHeading, where it enables the strafe and reverse-thrust choices.
     */
    private boolean isAvoidingCollision = false;
    
    private float delay;
    private float sinceHeadingChange = 0;
    
    private Ship ship;
    
    public BasicEngineAI(Ship ship)
    {
    	delay = (1.0f + ((float) Math.random()) * 2.0f);
    	
        this.ship = ship;
    }
    
    public void setAlwaysAccelerate(boolean alwaysAccelerate)
    {
        this.alwaysAccelerate = alwaysAccelerate;
    }
    
    public boolean isAlwaysAccelerate()
    {
        return alwaysAccelerate;
    }
    
    public void setDesiredFacing(float desiredFacing)
    {
        this.desiredFacing = desiredFacing;
    }
    
    public boolean isAvoidingCollision()
    {
        return isAvoidingCollision;
    }
    
    public void setAvoidingCollision(boolean isAvoidingCollision)
    {
        this.isAvoidingCollision = isAvoidingCollision;
    }
    
    /**
     * Also resets sinceHeadingChange to zero, so every new heading restarts that timer.
     */
    public void setDesiredHeading(float desiredHeading, float desiredSpeedFraction)
    {
    	this.desiredSpeedFraction = desiredSpeedFraction;
    	delay = 0.5f + ((float) Math.random()) * 0.5f;
    	sinceHeadingChange = 0;
    	this.desiredHeading = desiredHeading;
    }
    
    public void advance(float elapsed)
    {
    	sinceHeadingChange += elapsed;
    	
        // A heading is still steered toward even when a facing is set; the speed fraction is
        // passed as that share of the ship's top speed, so 0.5 at a top speed of 200 becomes 100.
        if (this.desiredFacing != Float.MAX_VALUE)                                  // desired facing overrides any desired heading
        {
        	// A facing can be set with no heading; in that case only the facing is applied.
        	if (desiredHeading != Float.MAX_VALUE)
        	{
        		AIUtils.steerToHeading(ship, desiredHeading, desiredSpeedFraction * ship.getMaxSpeed());
        	}
        	
            AIUtils.applyFacing(ship, 0, this.desiredFacing);
        } else if (this.desiredHeading != Float.MAX_VALUE) {                // there is a desired heading...
            // The strafe flag is always true from here, so reverse thrust is possible whenever
            // collision avoidance is on.
            establishHeading(desiredHeading, desiredSpeedFraction, elapsed, true);
    	}
    }
    
    /**
     * Compares two angles: headingDiff is the velocity direction against the heading, and
     * facingDiff is the nose against the heading. From these it picks the engine commands and the
     * angle to turn to. The return value comes from turnTowards, so true means a turn command was
     * issued.
     */
    private boolean establishHeading(float desiredHeading, float desiredSpeedFraction, float elapsed, boolean useStrafe)
    {
        float velocityAngle = Utils.angleOf(ship.getVelocity());
        float headingDiff = Utils.angleDiff(velocityAngle, desiredHeading);
        // With a threshold of 0, the ship counts as stopped only when its velocity has zero
        // length.
        boolean isStopped = ship.getVelocity().length() <= STOPPED_VELOCITY_THRESHOLD;
        float facingDiff = Utils.angleDiff(ship.getFacing(), desiredHeading);
        float speedChangeDir = getSpeedChangeDir(desiredSpeedFraction);
        
        // already moving along the desired heading at the desired speed, only turning is needed
        if (!isStopped && !(headingDiff > ACCEPTABLE_HEADING_DIFF) && speedChangeDir == 0)
        {
            return turnTowards(this.desiredHeading, elapsed);
        }
        
        boolean useReverseThrust = false;
        boolean shouldStrafe = false;
        
        // Avoidance with the heading 45 to 135 degrees off the nose means sliding sideways rather
        // than turning the hull.
        if (this.isAvoidingCollision && facingDiff > 45 && facingDiff < 135) 
        {
            shouldStrafe = true;
        }
        
        // Avoidance with the heading more than 135 degrees off means backing along it while the
        // stern leads.
        if (!shouldStrafe && useStrafe && this.isAvoidingCollision && facingDiff > 135)
        {
            useReverseThrust = true;
        }
        
        if (this.alwaysAccelerate) 
        {
            ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.ACCELERATE, null, false));
            
            useReverseThrust = false;
            shouldStrafe = false;
        } 
        
        // Thrust is skipped when the ship is stopped and wants zero speed, under alwaysAccelerate,
        // which already thrust, and while strafing.
        if ((!isStopped || this.desiredSpeedFraction != 0) && !this.alwaysAccelerate && !shouldStrafe)
        {
            // This covers starting from rest, drifting off the heading, or going too fast. The
            // nose within 30 degrees gives forward thrust, and 125 degrees or more gives backward
            // thrust. Between those, no thrust command is given and the ship only turns.
            if (isStopped || headingDiff > ACCEPTABLE_HEADING_DIFF || speedChangeDir < 0)
            {
                if (facingDiff <= 30)
                {
                    if (speedChangeDir < 0) ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.DECELERATE, null, false));
                    else ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.ACCELERATE, null, false));
                } 
                else if (facingDiff >= 125)
                {
                    if (speedChangeDir < 0) ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.DECELERATE, null, false));
                    else ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.ACCELERATE_BACKWARDS, null, false));
                }
            }
            else if (speedChangeDir > 0)
            {
                if (facingDiff <= 30)
                {
                    ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.ACCELERATE, null, false));
                } 
                else if (facingDiff >= 135)
                {
                    ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.ACCELERATE_BACKWARDS, null, false));
                }
            }
        }            
        
        float actualDesiredHeading = this.desiredHeading;
        
        if (useReverseThrust)
        {
            // Pointing the stern along the heading, so that ACCELERATE_BACKWARDS-style motion
            // follows it.
            actualDesiredHeading += 180;
        }
        
        // A side strafe is commanded whenever the heading lies within 55 degrees of either beam,
        // even when shouldStrafe is false.
        if (Utils.angleDiff(desiredHeading, ship.getFacing() + 90) <= 55)
        {
            ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.STRAFE_LEFT, null, false));
            
            if (shouldStrafe)
            {
                // Example: facing 0 and heading 90 gives a turn target of 0. The nose holds its
                // bearing while the strafe carries the ship sideways.
                actualDesiredHeading -= 90;
            }
        }
        else if (Utils.angleDiff(desiredHeading, ship.getFacing() - 90) <= 55)
        {
            ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.STRAFE_RIGHT, null, false));
            
            if (shouldStrafe)
            {
                actualDesiredHeading += 90;
            }
        }

        return turnTowards(actualDesiredHeading, elapsed);
    }
    
    /**
     * Returns -1, 0 or 1 from the current speed as a fraction of max speed, with a dead band of
     * 0.01. Example: at max speed 200 and velocity 150 the fraction is 0.75. A desired 0.5 gives
     * -1 because 0.74 > 0.5, and a desired 0.8 gives 1 because 0.76 < 0.8.
     */
    private float getSpeedChangeDir(float desiredSpeedFraction)
    {
        float velocitySpeedFraction = ship.getVelocity().length() / ship.getMaxSpeed();
        
        if (velocitySpeedFraction - ACCEPTABLE_SPEED_DIFF > desiredSpeedFraction)
        {
            return -1;
        }
        else if (velocitySpeedFraction + ACCEPTABLE_SPEED_DIFF < this.desiredSpeedFraction)
        {
            return 1;
        }
        
        return 0;
    }
    
    /**
     * The coasting distance is w²/(2d). Example: w = 60 and d = 30 give a stop time of 2 and a
     * coast of 120 - 60 = 60 degrees. If the current facing is 40 degrees short of the target and
     * the ship spins toward it, the coast overshoots, so the command is inverted to brake.
     */
    private boolean turnTowards(float desiredHeading, float elapsed)
    {
        float angularVelocity = ship.getAngularVelocity();
        float turnVelocity = Math.abs(angularVelocity);
        float turnDeceleration = ship.getEngineController().getTurnDeceleration();
        float endTurnTime = turnVelocity / turnDeceleration;
        float endTurnDistance = turnVelocity * endTurnTime - 0.5f * turnDeceleration * endTurnTime * endTurnTime;
        float stopHeading = Utils.angleDiff(ship.getFacing() + Math.signum(angularVelocity) * endTurnDistance, desiredHeading);
        float facingDiff = Utils.angleDiff(ship.getFacing(), desiredHeading);
        
        // Within 1 degree of the predicted stopping angle, no turn command is given and false is
        // returned.
        if (stopHeading > ACCEPTABLE_HEADING_DIFF)
        {
            float turnIncrement = Utils.signedAngleDiff(ship.getFacing(), desiredHeading);
            
            if (Math.signum(angularVelocity) == Math.signum(turnIncrement))
            {
                if (endTurnDistance > facingDiff)
                {
                    turnIncrement = -turnIncrement;
                }
            }
            
            // The sign of turnIncrement picks the direction. A zero increment issues nothing and
            // returns false.
            if (turnIncrement < 0) ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.TURN_RIGHT, null, false));
            else if (turnIncrement > 0) ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.TURN_LEFT, null, false));
            else return false;

            return true;
        }        
        
        return false;
    }
    
    public void render()
    {
        
    }
}
