/*
 * Finds 8-connected paths over a LevelTile grid whose cells are flat indices y*width+x. Each
 * search first gathers hard-blocked cells from entities holding both BlockMoveComp and TileComp;
 * when liquidTurns is positive it also gathers penalised liquid and gas cells. dist prices each
 * step as Euclidean length plus those penalties and also serves as the estimate to the goal. The
 * maxLoops form can stop early, park its state in AIComp.astarState and return a partial path,
 * which getContinuedPath later resumes; getJPPath uses the same costs with pruned successor
 * directions. Returned paths exclude the start and end with the goal.
 */
package com.telvador.injection.pathfind;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.EntityManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.BlockMoveComp;
import com.telvador.injection.components.GasComp;
import com.telvador.injection.components.LiquidComp;
import com.telvador.injection.components.TileComp;

public class AStar {

  /**
   * Unbounded search without liquid or gas penalties, so only blocked cells and tile types shape
   * the path.
   */
  public static Array<Integer> getPath(
      LevelTile[][] grid, EntityManager entityManager, int goalEntity,
      int x1, int y1, int x2, int y2) {
    return getPath(grid, entityManager, goalEntity, x1, y1, x2, y2, 0);
  }

  /**
   * Passing -1 as maxLoops means the pause branch never runs, so a null aiComp is never
   * dereferenced here.
   */
  public static Array<Integer> getPath(
      LevelTile[][] grid, EntityManager entityManager, int goalEntity,
      int x1, int y1, int x2, int y2,
      int liquidTurns) {
    return getPath(grid, entityManager, goalEntity, x1, y1, x2, y2, liquidTurns, null, -1);
  }

  /**
   * A maxLoops of -1 runs to completion. Any other value stops after maxLoops+1 expansions,
   * because the check is loopCount > maxLoops, so maxLoops 0 expands only the start. aiComp must
   * be non-null whenever maxLoops > -1, since the pause writes to it.
   */
  public static Array<Integer> getPath(LevelTile[][] grid, EntityManager entityManager, int goalEntity,
                                       int x1, int y1, int x2, int y2,
                                       int liquidTurns,
                                       AIComp aiComp, int maxLoops) {
    // Tiles to avoid, store indexes
    Array<Integer> blockingEntities = entityManager.getEntitiesWithAllComponents(
        BlockMoveComp.class, TileComp.class);
    Array<Integer> blockedTiles = new Array<>();
    for(int ent : blockingEntities) {
      // Skipping goalEntity keeps its own cell enterable, so a target that blocks movement can
      // still end a path.
      if(ent == goalEntity) {
        continue; // don't block yourself
      }
      TileComp tc = entityManager.getComponent(ent, TileComp.class);
      blockedTiles.add(sub2ind(tc.x, tc.y, grid[0].length));
    }

    Array<LiquidComp> liquidComps = entityManager.getAllComponentsOfType(LiquidComp.class);
    Array<Integer> liquidTiles = new Array<>();
    if(liquidTurns > 0) { // Soft-block liquid tiles (expensive to pass over)
      for (LiquidComp liquidComp : liquidComps) {
        if(!liquidComp.color.equals("grey")) { // Not obstacles
          TileComp tc = entityManager.getComponent(liquidComp.entity, TileComp.class);
          // Liquids without a TileComp have no cell and add no penalty.
          if(tc != null) {
            liquidTiles.add(sub2ind(tc.x, tc.y, grid[0].length));
          }
        }
      }
    }

    Array<GasComp> gasComps = entityManager.getAllComponentsOfType(GasComp.class);
    Array<Integer> gasTiles = new Array<>();
    // Gas shares the liquidTurns switch, so both penalty lists stay empty when liquidTurns is 0 or
    // negative.
    if(liquidTurns > 0) {
      for(GasComp gasComp : gasComps) { // Soft-block gas tiles (expensive to pass over)
        TileComp tc = entityManager.getComponent(gasComp.entity, TileComp.class);
        if(tc != null) {
          gasTiles.add(sub2ind(tc.x, tc.y, grid[0].length));
        }
      }
    }


    ObjectMap<Integer, Integer> cameFrom = new ObjectMap<>();
    // index, distance
    ObjectMap<Integer, Float> scoreG = new ObjectMap<>();

    int startInd = sub2ind(x1, y1, grid[0].length);
    int endInd = sub2ind(x2, y2, grid[0].length);

    cameFrom.clear();
    scoreG.clear();

    PriorityQueue<Integer> openSet = new PriorityQueue<>();
    openSet.enqueue(startInd, 0);
    // A null parent marks the start. When start equals goal, cameFrom.get(endInd) is therefore
    // null and the final check returns an empty path.
    cameFrom.put(startInd, null);
    scoreG.put(startInd, 0f);

    int loopCount = 0;
    while(openSet.size() > 0) {
      Integer current = openSet.dequeue();

      if(current.equals(endInd)) {
        break;
      }

      Array<Integer> neighbors = getNeighbors(grid, blockedTiles, current);
      for(Integer neighbor : neighbors) {
        // Cost so far plus the step price. A neighbor is queued only when this beats its earlier
        // cost, and its parent switches to current at the same time.
        float tentativeScoreG = scoreG.get(current);
        tentativeScoreG += dist(current, neighbor, grid[0].length, liquidTiles, gasTiles, liquidTurns);
        if (!scoreG.containsKey(neighbor) || tentativeScoreG < scoreG.get(neighbor)) {
          scoreG.put(neighbor, tentativeScoreG);
          // The estimate includes any penalty on the goal cell itself: a goal on liquid with
          // liquidTurns 4 adds 4 to every priority alike.
          float priority = tentativeScoreG
              + dist(neighbor, endInd, grid[0].length, liquidTiles, gasTiles, liquidTurns); // TODO: need a real heuristic here
          openSet.enqueue(neighbor, priority);
          cameFrom.put(neighbor, current);
        }
      }

      loopCount++;
      // On a pause, current has already been expanded, so the saved queue resumes with the next
      // candidate, and the partial path runs from the start to current.
      if(maxLoops > -1 && loopCount > maxLoops) { // allow this search to continue later
        aiComp.astarState = new AStarState();
        aiComp.astarState.blockedTiles = blockedTiles;
        aiComp.astarState.liquidTiles = liquidTiles;
        aiComp.astarState.gasTiles = gasTiles;
        aiComp.astarState.cameFrom = cameFrom;
        aiComp.astarState.scoreG = scoreG;
        aiComp.astarState.openSet = openSet;
        aiComp.astarState.startInd = startInd;
        aiComp.astarState.endInd = endInd;
        aiComp.astarState.liquidTurns = liquidTurns;
        return getPathTo(startInd, current, cameFrom);
      }
    }

    // Reaching here means the goal was dequeued or the queue emptied, so any parked state is
    // dropped.
    if(aiComp != null) {
      aiComp.astarState = null;
    }
    // A goal that was never reached, or one equal to the start, yields an empty Array.
    return cameFrom.containsKey(endInd) && cameFrom.get(endInd) != null ? // Check for path existence
        getPathTo(startInd, endInd, cameFrom) : new Array<>();
  }

  /**
   * Resumes a search parked by getPath, mutating the saved maps and queue in place;
   * aiComp.astarState must be non-null. Blocked, liquid and gas cells are those captured when the
   * search began. A further pause leaves the same state object in place.
   */
  public static Array<Integer> getContinuedPath(LevelTile[][] grid, AIComp aiComp, int maxLoops) {
    Array<Integer> blockedTiles = aiComp.astarState.blockedTiles;
    Array<Integer> liquidTiles = aiComp.astarState.liquidTiles;
    Array<Integer> gasTiles = aiComp.astarState.gasTiles;
    ObjectMap<Integer, Integer> cameFrom = aiComp.astarState.cameFrom;
    ObjectMap<Integer, Float> scoreG = aiComp.astarState.scoreG;
    PriorityQueue<Integer> openSet = aiComp.astarState.openSet;
    int startInd = aiComp.astarState.startInd;
    int endInd = aiComp.astarState.endInd;
    int liquidTurns = aiComp.astarState.liquidTurns;

    int loopCount = 0;
    while(openSet.size() > 0) {
      Integer current = openSet.dequeue();

      if(current.equals(endInd)) {
        break;
      }

      Array<Integer> neighbors = getNeighbors(grid, blockedTiles, current);
      for(Integer neighbor : neighbors) {
        float tentativeScoreG = scoreG.get(current);
        tentativeScoreG += dist(current, neighbor, grid[0].length, liquidTiles, gasTiles, liquidTurns);
        if (!scoreG.containsKey(neighbor) || tentativeScoreG < scoreG.get(neighbor)) {
          scoreG.put(neighbor, tentativeScoreG);
          float priority = tentativeScoreG
              + dist(neighbor, endInd, grid[0].length, liquidTiles, gasTiles, liquidTurns); // TODO: need a real heuristic here
          openSet.enqueue(neighbor, priority);
          cameFrom.put(neighbor, current);
        }
      }

      loopCount++;
      if(maxLoops > -1 && loopCount > maxLoops) { // allow this search to continue later
        return getPathTo(startInd, current, cameFrom);
      }
    }

    // Once this completes, a new search has to start again through getPath.
    aiComp.astarState = null;
    return cameFrom.containsKey(endInd) && cameFrom.get(endInd) != null ? // Check for path existence
        getPathTo(startInd, endInd, cameFrom) : new Array<>();
  }

  /**
   * Follows parents back from endInd and stops before startInd, so the start is excluded and
   * endInd is last. endInd must be reachable from startInd through cameFrom; endInd equal to
   * startInd gives an empty path.
   */
  private static Array<Integer> getPathTo(int startInd, int endInd, ObjectMap<Integer, Integer> cameFrom) {
    Array<Integer> path = new Array<>();
    if(endInd == startInd) return path;
    path.add(endInd);
    Integer current = cameFrom.get(endInd);
    // current is unboxed for the comparison with the int startInd, so this compares values rather
    // than Integer identity.
    while(current != startInd) {
      // Inserting at 0 yields start-to-goal order: parents 18 -> 12 -> 7 with start 7 give [12,
      // 18].
      path.insert(0, current);
      current = cameFrom.get(current);
    }
    return path;
  }

  /**
   * Returns walkable cells among the eight around ind, scanning from the top-left offset: FLOOR,
   * either door state or stairs, minus blocked cells. Offsets are not bounds-checked, so ind must
   * not lie on the grid's outer ring. A diagonal is accepted even when both cells beside it are
   * walls.
   */
  public static Array<Integer> getNeighbors(LevelTile[][] grid, Array<Integer> blockedTiles, int ind) {
    int[] xlocs = {-1, 0, 1, -1, 1, -1, 0, 1};
    int[] ylocs = {-1, -1, -1, 0, 0, 1, 1, 1};
    int width = grid[0].length;
    Array<Integer> neighbors = new Array<>();
    int x0 = ind2x(ind, width);
    int y0 = ind2y(ind, width);
    for(int i = 0; i < xlocs.length; i++) {
      int xtest = x0 + xlocs[i];
      int ytest = y0 + ylocs[i];
      // contains(..., false) compares with equals(), so boxed indices match by value.
      if((grid[ytest][xtest] == LevelTile.FLOOR
          || grid[ytest][xtest] == LevelTile.DOOR_OPEN
              || grid[ytest][xtest] == LevelTile.DOOR_CLOSED
          || grid[ytest][xtest] == LevelTile.STAIRS_DOWN
          || grid[ytest][xtest] == LevelTile.STAIRS_UP)
          && !blockedTiles.contains(sub2ind(xtest, ytest, width), false)) {
        neighbors.add(sub2ind(xtest, ytest, width));
      }
    }
    return neighbors;
  }


  /**
   * Euclidean distance, plus liquidTurns for each liquid entry equal to ind2 and liquidTurns/2 for
   * each gas entry; only the destination cell is penalised. A diagonal step onto liquid with
   * liquidTurns 5 costs about 1.414 + 5 = 6.414, and onto gas 1.414 + 2.
   */
  public static float dist(int ind1, int ind2, int width, Array<Integer> liquidTiles,
                           Array<Integer> gasTiles, int liquidTurns) {
    int x1 = ind2x(ind1, width);
    int y1 = ind2y(ind1, width);
    int x2 = ind2x(ind2, width);
    int y2 = ind2y(ind2, width);
    float d = (float)Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1)); // Euclidean dist
    for(int ind : liquidTiles) { // high penalty for traveling over liquid
      int lx = ind2x(ind, width);
      int ly = ind2y(ind, width);
      if(x2 == lx && y2 == ly) {
        d += liquidTurns; // basically never want to move to a liquid tile, but could be worth it sometimes
      }
    }
    for(int ind : gasTiles) { // smaller penalty for traveling over gas
      int lx = ind2x(ind, width);
      int ly = ind2y(ind, width);
      if(x2 == lx && y2 == ly) {
        // Integer division: liquidTurns 1 adds nothing for gas, and 5 adds 2.
        d += liquidTurns/2;
      }
    }
    return d;
  }

  /**
   * Row-major flat index: with width 10, (3, 2) gives 23, and ind2x and ind2y recover 3 and 2.
   */
  public static int sub2ind(int x, int y, int width) {
    return y*width + x;
  }

  public static int ind2x(int ind, int width) {
    return ind % width;
  }

  public static int ind2y(int ind, int width) {
    return ind / width;
  }

  /**
   * Prints each cell as (x, y) joined by arrows and ends with X; an empty path prints only X.
   */
  public static void printPath(Array<Integer> path, int width) {
    for(int ind : path) {
      System.out.print("(" + AStar.ind2x(ind, width) + ", " + AStar.ind2y(ind, width) + ") -> ");
    }
    System.out.println("X");
  }

  //-----------------------------------------------------------------------------
  // Jump Point Search
  //-----------------------------------------------------------------------------
  public static Array<Integer> getJPPath(LevelTile[][] grid, EntityManager entityManager, int goalEntity,
                              int x1, int y1, int x2, int y2,
                              int liquidTurns) {
    // Tiles to avoid, store indexes
    Array<Integer> blockingEntities = entityManager.getEntitiesWithAllComponents(
        BlockMoveComp.class, TileComp.class);
    Array<Integer> blockedTiles = new Array<>();
    for(int ent : blockingEntities) {
      if(ent == goalEntity) {
        continue; // don't block yourself
      }
      TileComp tc = entityManager.getComponent(ent, TileComp.class);
      blockedTiles.add(sub2ind(tc.x, tc.y, grid[0].length));
    }

    Array<LiquidComp> liquidComps = entityManager.getAllComponentsOfType(LiquidComp.class);
    Array<Integer> liquidTiles = new Array<>();
    if(liquidTurns > 0) { // Soft-block liquid tiles (expensive to pass over)
      for (LiquidComp liquidComp : liquidComps) {
        if(!liquidComp.color.equals("grey")) { // Not obstacles
          TileComp tc = entityManager.getComponent(liquidComp.entity, TileComp.class);
          if(tc != null) {
            liquidTiles.add(sub2ind(tc.x, tc.y, grid[0].length));
          }
        }
      }
    }

    Array<GasComp> gasComps = entityManager.getAllComponentsOfType(GasComp.class);
    Array<Integer> gasTiles = new Array<>();
    if(liquidTurns > 0) {
      for(GasComp gasComp : gasComps) { // Soft-block gas tiles (expensive to pass over)
        TileComp tc = entityManager.getComponent(gasComp.entity, TileComp.class);
        if(tc != null) {
          gasTiles.add(sub2ind(tc.x, tc.y, grid[0].length));
        }
      }
    }

    ObjectMap<Integer, Integer> cameFrom = new ObjectMap<>();
    // index, distance
    ObjectMap<Integer, Float> scoreG = new ObjectMap<>();

    int width = grid[0].length;
    int startInd = sub2ind(x1, y1, width);
    int endInd = sub2ind(x2, y2, width);

    cameFrom.clear();
    scoreG.clear();

    PriorityQueue<Integer> openSet = new PriorityQueue<>();
    openSet.enqueue(startInd, 0);
    // Here -1 replaces null as the start's parent, because parents are read back as int. It also
    // tells the loop that the start has no incoming direction.
    cameFrom.put(startInd, -1);
    scoreG.put(startInd, 0f);

    // No step budget and no AIComp hand-off: the loop runs until the goal is dequeued or the queue
    // empties.
    while(openSet.size() > 0) {
      int current = openSet.dequeue();

      if(current == endInd) {
        break;
      }


      int currX = ind2x(current, width);
      int currY = ind2y(current, width);
      int parent = cameFrom.get(current);
      Array<Integer> neighbors;
      // The move from parent to current is reduced to unit components: (4,6) to (5,5) gives dx 1,
      // dy -1, and only successors consistent with that move are produced.
      if(parent != -1) {
        int parentX = ind2x(parent, width);
        int parentY = ind2y(parent, width);
        int dx = clamp(currX-parentX, -1, 1);
        int dy = clamp(currY-parentY, -1, 1);

        // Only the start's expansion consults blockedTiles; later successors come from
        // getJPNeighbors, which tests for WALL alone.
        neighbors = getJPNeighbors(grid, blockedTiles, currX, currY, dx, dy);
      } else {
        neighbors = getJPNeighbors(grid, blockedTiles, currX, currY, 0, 0);
      }

      for(int neighbor : neighbors) {
        float tentativeScoreG = scoreG.get(current);
        tentativeScoreG += dist(current, neighbor, width, liquidTiles, gasTiles, liquidTurns);
        if (!scoreG.containsKey(neighbor) || tentativeScoreG < scoreG.get(neighbor)) {
          scoreG.put(neighbor, tentativeScoreG);
          float priority = tentativeScoreG
              + dist(neighbor, endInd, width, liquidTiles, gasTiles, liquidTurns);
          openSet.enqueue(neighbor, priority);
          cameFrom.put(neighbor, current);
        }
      }
    }

    Array<Integer> path = new Array<>();
    // A parent of -1 means the goal is the start, so the path stays empty; a missing key means the
    // goal was never reached.
    if(cameFrom.containsKey(endInd) && cameFrom.get(endInd) != -1) {
      path.add(endInd);
      int current = cameFrom.get(endInd);
      // Same order as getPathTo: the start is excluded and the goal comes last.
      while (current != startInd) {
        path.insert(0, current);
        current = cameFrom.get(current);
      }
    }
    return path;
  }

  /**
   * Pruned single-step successors for a cell entered with direction (dx, dy); nothing jumps along
   * a line. (0,0) falls back to getNeighbors. A straight move keeps the cell ahead plus forced
   * diagonals past a side wall. A diagonal move keeps the three cells ahead plus forced ones
   * around a wall behind. Outside the (0,0) case only WALL is tested, and no bounds check is made.
   */
  public static Array<Integer> getJPNeighbors(LevelTile[][] grid, Array<Integer> blockedTiles,
                                           int x, int y, int dx, int dy) {
    int width = grid[0].length;
    Array<Integer> neighbors;
    if(dx == 0 && dy == 0) { // Initial node
      neighbors = getNeighbors(grid, blockedTiles, sub2ind(x, y, width));
    } else {
      neighbors = new Array<>();
      if(dx == 0) { // Only a vertical jump allowed
        // A wall beside the cell with the diagonal ahead open forces that diagonal: moving dy=1 at
        // (5,5) with (4,5) a wall and (4,6) open adds (4,6).
        if(grid[y][x-1] == LevelTile.WALL && grid[y+dy][x-1] != LevelTile.WALL) {
          neighbors.add(sub2ind(x-1, y+dy, width));
        }
        if(grid[y][x+1] == LevelTile.WALL && grid[y+dy][x+1] != LevelTile.WALL) {
          neighbors.add(sub2ind(x+1, y+dy, width));
        }
        if(grid[y+dy][x] != LevelTile.WALL) {
          neighbors.add(sub2ind(x, y+dy, width));
        }
      } else if(dy == 0) { // Only a horizontal jump allowed
        if(grid[y-1][x] == LevelTile.WALL && grid[y-1][x+dx] != LevelTile.WALL) {
          neighbors.add(sub2ind(x+dx, y-1, width));
        }
        if(grid[y+1][x] == LevelTile.WALL && grid[y+1][x+dx] != LevelTile.WALL) {
          neighbors.add(sub2ind(x+dx, y+1, width));
        }
        if(grid[y][x+dx] != LevelTile.WALL) {
          neighbors.add(sub2ind(x+dx, y, width));
        }
      } else { // Diagonal movement allowed
        // Forced neighbors
        if(grid[y-dy][x] == LevelTile.WALL && grid[y-dy][x+dx] != LevelTile.WALL) {
          neighbors.add(sub2ind(x+dx, y-dy, width));
        }
        // Mirror case: a wall at (x-dx, y) with (x-dx, y+dy) open forces that cell.
        if(grid[y][x-dx] == LevelTile.WALL && grid[y+dy][x-dx] != LevelTile.WALL) {
          neighbors.add(sub2ind(x-dx, y+dy, width));
        }

        // Natural neighbors
        if(!isObstacle(grid, x+dx, y)) {
          neighbors.add(sub2ind(x+dx, y, width));
        }
        if(!isObstacle(grid, x, y+dy)) {
          neighbors.add(sub2ind(x, y+dy, width));
        }


        // The diagonal is kept even when both orthogonal cells beside it are walls.
        if(!isObstacle(grid, x+dx, y+dy)) {
            neighbors.add(sub2ind(x+dx, y+dy, width));
        }
      }
    }

    return neighbors;
  }



  /**
   * Only WALL counts here, unlike FlowField.isBlocked.
   */
  public static boolean isObstacle(LevelTile[][] grid, int x, int y) {
    return grid[y][x] == LevelTile.WALL;
  }

  /**
   * Bounds val to [minVal, maxVal]: clamp(3, -1, 1) is 1 and clamp(-2, -1, 1) is -1.
   */
  public static int clamp(int val, int minVal, int maxVal) {
    return val < minVal ? minVal : (
        val > maxVal ? maxVal : val
    );
  }


}
