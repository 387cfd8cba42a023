/*
 * Checks that A* routes around entities that block movement but may still end on the goal entity's
 * tile, although that tile also blocks. It also checks that the component query matches only
 * entities with every requested component.
 */
package com.telvador.injection.pathfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.EntityManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.components.BlockMoveComp;
import com.telvador.injection.components.TileComp;
import org.junit.Test;

public class AStarTest {

    @Test
    public void pathGoesAroundBlockingEntitiesButNotItsOwnGoal() {
        // Floor inside a ring of walls, since walkable tiles may not touch the grid's edge.
        LevelTile[][] grid = new LevelTile[5][7];
        // The grid is indexed [y][x], giving 5 rows of 7 columns.
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++)
                grid[y][x] = x == 0 || y == 0 || x == 6 || y == 4 ? LevelTile.WALL : LevelTile.FLOOR;
        EntityManager entityManager = new EntityManager();
        int blocker = entityManager.createEntity();
        entityManager.addComponent(blocker, new BlockMoveComp(blocker));
        // The blocker sits at x 3 on row 2, between the start at (1,2) and the goal at (5,2).
        entityManager.addComponent(blocker, new TileComp(blocker, 3, 2));
        int goal = entityManager.createEntity();
        entityManager.addComponent(goal, new BlockMoveComp(goal));
        entityManager.addComponent(goal, new TileComp(goal, 5, 2));
        // Only entities with every asked component match.
        int tileOnly = entityManager.createEntity();
        entityManager.addComponent(tileOnly, new TileComp(tileOnly, 4, 3));

        // The tile-only entity lacks BlockMoveComp, so only the blocker and the goal match.
        assertEquals(2, entityManager.getEntitiesWithAllComponents(BlockMoveComp.class, TileComp.class).size);

        // The goal entity's id is passed so that its own blocking tile can still be entered.
        Array<Integer> path = AStar.getPath(grid, entityManager, goal, 1, 2, 5, 2);

        // peek returns the last element, so the path must end on the goal tile; sub2ind uses the
        // grid width of 7.
        assertEquals(AStar.sub2ind(5, 2, 7), (int) path.peek());
        assertFalse(path.contains(AStar.sub2ind(3, 2, 7), false));
        assertTrue(path.size >= 4);
    }
}
