/*
 * Base for per-frame game systems: the constructor caches the screen's entity and level managers
 * for subclasses, and each subclass implements process with the elapsed frame time.
 */
package com.telvador.injection.systems;

import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;

public abstract class SubSystem {

    protected GameScreen gameScreen;
    protected EntityManager entityManager;
    protected LevelManager levelManager;

    public SubSystem(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        this.entityManager = gameScreen.getEntityManager();
        this.levelManager = gameScreen.getLevelManager();
    }

    public abstract void process(float deltaTime);

}
