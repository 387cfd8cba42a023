/*
 * On each processing step, extends the saved A* search of every AI entity that has one. It writes
 * AStar.getContinuedPath's result, computed on the level grid, into that entity's path component.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.GameScreen;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.pathfind.AStar;

public class PathContinueSystem extends SubSystem{
	
	public PathContinueSystem(GameScreen gameScreen) {
		super(gameScreen);
	}
	
	@Override
	public void process(float deltaTime) {
		Array<AIComp> aiComps = entityManager.getAllComponentsOfType(AIComp.class);
		
		for(AIComp aiComp : aiComps) {
			PathComp pathComp = entityManager.getComponent(aiComp.entity, PathComp.class);
			// Entities with no stored search state keep whatever path they already have.
			if(aiComp.astarState != null) {
				pathComp.path = AStar.getContinuedPath(levelManager.getGrid(), aiComp, 10);
			}
		}
	}

}
