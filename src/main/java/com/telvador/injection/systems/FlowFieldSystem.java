/*
 * Caches one flow field per destination tile, so all movers heading to the same tile share one
 * field. The key is the destination's flat index from AStar.sub2ind, using the grid's row length.
 * createFieldTo must run before getMove for a destination, or getMove returns null.
 * recalculateAllFields rebuilds every cached field against the current grid.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.pathfind.AStar;
import com.telvador.injection.pathfind.FlowField;

public class FlowFieldSystem {
		
	private ObjectMap<Integer, FlowField> currentFields;
	
	protected GameScreen gameScreen;
	
	protected EntityManager entityManager;
	protected LevelManager levelManager;
	
	public FlowFieldSystem(GameScreen gameScreen){
		currentFields = new ObjectMap<>();
		this.gameScreen = gameScreen;
		entityManager = gameScreen.getEntityManager();
		levelManager = gameScreen.getLevelManager();
	}
	
	public void createFieldTo(int destX, int destY){
		int key = AStar.sub2ind(destX, destY, levelManager.getGrid()[0].length);
		// A destination that is already cached is not rebuilt; only recalculateAllFields refreshes
		// existing fields.
		if (!currentFields.containsKey(key)){
			currentFields.put(key, new FlowField(levelManager.getGrid(), destX, destY));
		}
	}
	
	public Integer getMove(int startX, int startY, int destX, int destY){
		int key = AStar.sub2ind(destX, destY, levelManager.getGrid()[0].length);
		if (!currentFields.containsKey(key)){
			return null;
		}
		return currentFields.get(key).getMove(startX, startY);
	}
	
	public void recalculateAllFields(){
		for (FlowField flowField : currentFields.values()){
			flowField.recalculate(levelManager.getGrid());
		}
	}

}
