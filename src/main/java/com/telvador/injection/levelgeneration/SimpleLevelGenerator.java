/*
 * Carves FLOOR into the inherited grid by a random walk that starts at the centre cell. It stops
 * once width*height/3 cells (integer division) have turned from EMPTY to FLOOR; stepping back onto
 * cells that are already floor does not count toward that target.
 */
package com.telvador.injection.levelgeneration;

import com.badlogic.gdx.math.MathUtils;
import com.telvador.injection.LevelTile;

/**
 * Random walk level generator
 */
public class SimpleLevelGenerator extends LevelGenerator {

  private float rotationChance = 0.4f;

  public SimpleLevelGenerator(int width, int height) {
    super(width, height);
  }

  @Override
  public void generateFloor() {
    int totalTiles = (width*height)/3;
    int builtTiles = 0;
    int row = height/2;
    int col = width/2;
    int[] rowColDir = {1, 0};

    while(builtTiles < totalTiles) {
      // Before each step, turn until the next cell lies on the grid, so the walk never leaves the
      // array.
      while (rowColDir[0] + row < 0 || rowColDir[0] + row >= height ||
          rowColDir[1] + col < 0 || rowColDir[1] + col >= width) { // Invalid new vector, gotta turn
        rowColDir = rotate(rowColDir);
      }

      // Shift row/col
      row += rowColDir[0];
      col += rowColDir[1];

      // Update tile
      if(grid[row][col] == LevelTile.EMPTY) {
        grid[row][col] = LevelTile.FLOOR;
        builtTiles++;
      }

      // Randomly turn
      if(MathUtils.random() < rotationChance) {
        rowColDir = rotate(rowColDir);
      }
    }
  }

  /**
   * Quarter turn through the fixed cycle {1,0} -> {0,1} -> {-1,0} -> {0,-1} -> {1,0}.
   */
  private int[] rotate(int[] rowColDir) {
    return rowColDir[0] == 0 ?
        new int[]{-rowColDir[1], 0} :
        new int[]{0, rowColDir[0]};
  }
}
