/*
 * Per-entity AI state: vision limits, awareness, the current goal and the bookkeeping for losing
 * and searching for it. It also holds A* pathfinding state and values used by AI action functions.
 * Only the three-argument constructor sets liquidTurns and minePercent.
 */
package com.telvador.injection.components;

import com.telvador.injection.Constants;
import com.telvador.injection.pathfind.AStarState;

public class AIComp extends Component {

	public int visionDistance = Constants.ENEMY_VISION_DIST;
	public int visionAngle = Constants.ENEMY_VISION_ANG;
	public boolean vision360 = false;
	
	public int awareness = 0;
	
	// Goal tracking
	public int goalPriority = 0;
	/**
	 * A value of -1 in goalEntity, goalX or goalY means no goal has been set.
	 */
	public int goalEntity = -1;
	public int goalX = -1;
	public int goalY = -1;
	public boolean isGoalSound = false;
	public boolean lostSight = false;
	public int looksLeft = 4;

	public AStarState astarState = null;
	
	// AIaction functions
	public int tempLiquidTurns = -1;
	public int fleeTileX = 0;
	public int fleeTileY = 0;
	public int currAlertVolume = 2;
	
	public int liquidTurns;
	public float minePercent;
	
	// Constructors
	
	public AIComp() {
		// Do nothing
	}
	
	public AIComp(int entity, int liquidTurns, float minePercent) {
		super(entity);
		this.liquidTurns = liquidTurns;
		this.minePercent = minePercent;
	}

	
}
