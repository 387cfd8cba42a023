/*
 * State of a paused A* search, stored on AIComp by AStar.getPath and read back by getContinuedPath
 * to resume it.
 */
package com.telvador.injection.pathfind;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class AStarState {

  public Array<Integer> blockedTiles;
  public Array<Integer> liquidTiles;
  public Array<Integer> gasTiles;

  public ObjectMap<Integer, Integer> cameFrom;
  public ObjectMap<Integer, Float> scoreG;
  public PriorityQueue<Integer> openSet;
  int startInd;
  int endInd;
  int liquidTurns;

}
