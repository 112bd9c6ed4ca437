/*
 * Turns a turret mounted on a moving pivot, keeping it within an arc around its base facing.
 * relativeFacing stores the facing relative to the pivot. Each advance converts it to world facing
 * and picks a target: the aim point, or after a long enough idle spell the base facing. It then
 * turns toward that target either at a capped rate or with acceleration and deceleration. Finally
 * it clamps the result into the arc and stores it back as relative. setAimFacing skips the turning
 * step for one advance, setAimLocked skips it until cleared, and a pending aim replaces the aim of
 * the next advance once.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Controls the turning of a turret mounted on a pivot, keeping it within an arc
 * centred on its base facing.
 */
public class PivotTracker {

	/**
	 * Anything that can offer a position and facing for the centre of a turret
	 */
	public interface PivotSource {
		public Vector2f getPivotLocation();
		public Vector2f getRelativePivotLocation();
		public float getPivotFacing();
		public float getPivotTurnRate();
	}
		
	private float baseFacing; // the facing of the turret when not turned
	private float arc; // arc the turret may turn within, around its base facing
	private float maxTurnRate; // turn speed, degrees per second
	private float aimDelayThreshold = 15; // seconds without a target before returning to the base facing

	private PivotSource pivot;  // for position and rotation, basically

	private float relativeFacing; // the turret's own facing
	/**
	 * Seconds since advance last received an aim point.
	 */
	private float idleTime;
	
	private float desiredFacing;

	protected boolean aimOverridden = false;
	
	private boolean turnClamped = false; 

	private boolean smoothTurn = false;
	private float turnAcceleration = 0;
	private float turnVelocity = 0;
	private float turnDeceleration = 0;

	private Float fixedTurnRate = null;

	
	protected boolean aimLocked = false;
	
	public PivotTracker(float baseFacing, float arc, float maxTurnRate, PivotSource pivot) {
		this.baseFacing = baseFacing;
		this.arc = arc;
		this.maxTurnRate = maxTurnRate;
		this.pivot = pivot;
		
		// Puts idleTime past the threshold, so a null aim sends the turret straight back to its
		// base facing.
		resetTurnTimer();
		
		turnAcceleration = maxTurnRate;
		// Smooth turning slows at one third of the rate it speeds up.
		turnDeceleration = maxTurnRate / 3f;
	}
	
	public float getMaxTurnRate() {
		if (fixedTurnRate != null) return fixedTurnRate;
		return maxTurnRate;
	}
	
	public void setFixedTurnRate(Float fixedTurnRate) {
		this.fixedTurnRate = fixedTurnRate;
	}
	
	public void resetTurnTimer() {
		// The extra 0.1 matters because advance tests idleTime with a strict >.
		idleTime = aimDelayThreshold + 0.1f;
		relativeFacing = baseFacing;
	}
	
	public boolean isTurnClamped() {
		return turnClamped;
	}
	
	public void setTurnLimit(float limit) {
		this.maxTurnRate = limit;
		turnAcceleration = limit;
		turnDeceleration = limit / 3f;
	}
	
    public float getAimFacing() {
        return Utils.normalizeAngle(relativeFacing + pivot.getPivotFacing());
    }
    
    public Vector2f getWorldOffset(Vector2f localOffset) {
        Vector2f pivotLoc = pivot.getPivotLocation();
        float aimFacing = getAimFacing();
        float cos = (float) Math.cos(Math.toRadians(aimFacing));
        float sin = (float) Math.sin(Math.toRadians(aimFacing));
        Vector2f worldOffset = new Vector2f(pivotLoc);
        // Rotates localOffset by the aim facing in degrees and adds it to the pivot. Example:
        // facing 90 turns (10, 0) into (0, 10).
        worldOffset.x += localOffset.x * cos - localOffset.y * sin;
        worldOffset.y += localOffset.x * sin + localOffset.y * cos;
        return worldOffset;
    }

    public Vector2f getLocalOffset(Vector2f localOffset) {
        // Same rotation, but starting from the pivot's relative location.
        Vector2f pivotLoc = pivot.getRelativePivotLocation();
        float aimFacing = getAimFacing();
        float cos = (float) Math.cos(Math.toRadians(aimFacing));
        float sin = (float) Math.sin(Math.toRadians(aimFacing));
        Vector2f worldOffset = new Vector2f(pivotLoc);
        worldOffset.x += localOffset.x * cos - localOffset.y * sin;
        worldOffset.y += localOffset.x * sin + localOffset.y * cos;
        return worldOffset;
    }

	
    public PivotSource getPivot() {
    	return pivot;
    }
    
    
	private Vector2f pendingAim = null;
	
	public void setPendingAim(Vector2f pendingAim) {
		this.pendingAim = pendingAim;
	}
	
	public void advance(Vector2f aim, float amount) {
		// A pending aim is used once and then cleared.
		if (pendingAim != null) {
			aim = pendingAim;
			pendingAim = null;
		}
		
		Vector2f pivotLoc = pivot.getPivotLocation();
		float pivotFacing = pivot.getPivotFacing();
		float baseAim = baseFacing + pivotFacing;
		
		if (aim == null) {
			idleTime += amount;
			if (idleTime > aimDelayThreshold) {
				desiredFacing = baseAim;
			} else {
				// While still under the threshold with no aim, the target is the current world
				// facing, so the turret holds still.
				desiredFacing = relativeFacing + pivotFacing;
			}
		} else {
			idleTime = 0;
			// World angle from the pivot to the aim point.
			desiredFacing = Utils.getAngle(Vector2f.sub(aim, pivotLoc, new Vector2f()));
		}
		
		float weaponWorldFacing = relativeFacing + pivotFacing; 
		
		if (!aimOverridden && !aimLocked) {
			if (!smoothTurn) {
				float dir = Utils.getTurnDirection(weaponWorldFacing, desiredFacing, baseAim, arc);
				float inherited = pivot.getPivotTurnRate();
				// If the pivot turns opposite to the needed direction, the turret may turn at up
				// to that rate minus 5 to keep up. Example: rate 30 with the pivot turning 50
				// gives 45 deg/s. A pivot turning the same way, or a turret rate that is not
				// positive, gets no boost.
				if (dir == Math.signum(inherited) || maxTurnRate <= 0) {
					inherited = 0;
				}
						
					float currTurnSpeed = Math.max(maxTurnRate, Math.abs(inherited) - 5f);
					if (fixedTurnRate != null) {
						currTurnSpeed = fixedTurnRate; 
					}
					
					float turn = currTurnSpeed * amount;
					
					float distance = Utils.getAngleDiff(desiredFacing, weaponWorldFacing);
					// Caps the step at the remaining angle so the turret lands on its target.
					if (distance < turn) {
						turn = distance;
					}
					
					weaponWorldFacing += turn * dir;
			} else {
				
	    		// Velocity speeds up toward the turn direction and is capped at maxTurnRate. A
	    		// drag opposite to the velocity then applies, limited to the velocity's size.
	    		float dAccel = turnAcceleration * amount * Utils.getTurnDirection(weaponWorldFacing, desiredFacing, baseAim, arc);
	    		turnVelocity += dAccel;
	    		if (Math.abs(turnVelocity) > maxTurnRate) {
	    			turnVelocity = maxTurnRate * Math.signum(turnVelocity);
	    		}

	    		float deceleration = turnDeceleration;
	    		if (deceleration > Math.abs(turnVelocity)) {
	    			deceleration = Math.abs(turnVelocity);
	    		}
	    		turnVelocity += deceleration * amount * -1f * Math.signum(turnVelocity);
	    		
	    		weaponWorldFacing += turnVelocity * amount;
			}
		}
		// An override from setAimFacing lasts for this single advance.
		aimOverridden = false;
		
		updateRelativeFacing(clampTurn(baseAim, weaponWorldFacing), pivotFacing);
	}
	
	private void updateRelativeFacing(float newFacing, float pivotFacing) {
		relativeFacing = Utils.normalizeAngle(newFacing - pivotFacing);
	}
	
	
	private float clampTurn(float baseAim, float newFacing) {
		if (!Utils.isInArc(baseAim, arc, newFacing)) {
			newFacing = Utils.clampToArc(baseAim, arc, newFacing);
			// Hitting the arc edge zeroes velocity, so smooth turning does not keep pushing
			// against the limit.
			turnVelocity = 0;
			turnClamped = true;
		} else {
			turnClamped = false;
		}
		return newFacing;
	}
	
	
	public static void main(String[] args) {
		Vector2f v = new Vector2f(-10, -10);
		Utils.normalize(v);
		
		// acos gives an angle in 0..180, and the y < 0 branch mirrors it into 180..360. For (-10,
		// -10) as a unit vector that is 135, printed as 225.
		float angle = (float) Math.toDegrees((float) Math.acos(v.x));
		if (v.y < 0) angle = 360 - angle;
		
		System.out.println(angle);
	}
	

	public void setArc(float arc) {
		this.arc = arc;
	}

	public void setAimFacing(float facing) {
		// The new facing is still clamped into the arc on the next advance, which skips the
		// turning step.
		relativeFacing = Utils.normalizeAngle(facing - pivot.getPivotFacing());
		aimOverridden = true;
	}

	public boolean isAimLocked() {
		return aimLocked;
	}

	public void setAimLocked(boolean aimLocked) {
		this.aimLocked = aimLocked;
	}
}
