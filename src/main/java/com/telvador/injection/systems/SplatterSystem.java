/*
 * Moves each active splatter particle along its direction every frame and switches it off when it
 * lands on a wall, a closed or locked door, or has used up its travel distance. Inactive particles
 * are skipped, so they are never moved again.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelTile;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.SplatterComp;

public class SplatterSystem extends SubSystem {

    private final float tol;

    public SplatterSystem(GameScreen gameScreen) {
        super(gameScreen);
        tol = 0.1f;
    }


    @Override
    public void process(float deltaTime) {
        LevelTile[][] tileGrid = levelManager.getGrid();
        Array<SplatterComp> splatterComps = entityManager.getAllComponentsOfType(SplatterComp.class);
        for (SplatterComp splatterComp : splatterComps) {
            if (!splatterComp.active) {
                continue;
            }
            PositionComp positionComp = entityManager.getComponent(splatterComp.entity, PositionComp.class);
            // The step scales with frame time, so a particle covers the same distance per second
            // at any frame rate.
            float currDist = splatterComp.speed * deltaTime;
            positionComp.x += splatterComp.dir.x * currDist; positionComp.y += splatterComp.dir.y * currDist;
            // check if it gets stuck in a wall or closed door by rounding to the nearest grid point. if so,
            // then deactivate the particle.
            int r = MathUtils.round(positionComp.y); int c = MathUtils.round(positionComp.x);
            // Positions outside the level give null instead of indexing past the grid, so such a
            // particle is stopped only by its remaining distance.
            LevelTile tile = (r >= 0 && r < tileGrid.length && c >= 0 && c < tileGrid[0].length) ?
                    tileGrid[r][c] : null;
            if ((tile == LevelTile.WALL) || (tile == LevelTile.DOOR_CLOSED || tile == LevelTile.DOOR_LOCKED)) {
                splatterComp.active = false;
            }
            // deactivate once the particle has travelled its full distance
            splatterComp.distLeft -= currDist;
            // With distLeft 1.0, speed 4 and deltaTime 0.1, each frame removes 0.4, so the third
            // frame reaches -0.2 and stops it; the last step can carry the particle past its
            // nominal distance.
            if (splatterComp.distLeft <= 0) {
                splatterComp.active = false;
            }
        }
    }
}
