/*
 * Grows each sound entity's on-screen ring outward at a fixed speed every frame and flags the
 * entity dead once its radius passes its target volume. Each sound entity needs a RenderComp and a
 * DeathComp, since both are read without null checks.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Constants;
import com.telvador.injection.GameScreen;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.SoundComp;

public class SoundSystem extends SubSystem {

    public SoundSystem(GameScreen gameScreen) {
        super(gameScreen);
    }

    @Override
    public void process(float deltaTime) {
        Array<SoundComp> soundComps = entityManager.getAllComponentsOfType(SoundComp.class);
        for (SoundComp soundComp : soundComps) {
            RenderComp renderComp = entityManager.getComponent(soundComp.entity, RenderComp.class);
            // increase current volume and recompute actual tile size of radius using that current volume
            soundComp.currVolume += Constants.SOUND_WAVE_VELOCITY * deltaTime;
            // The size covers the radius on both sides plus the centre tile: a currVolume of 1.5
            // gives (1.5 * 2 + 1) = 4 tiles, then scaled by TILE_SIZE and rounded to whole pixels.
            int currSize = MathUtils.round((soundComp.currVolume * 2 + 1) * Constants.TILE_SIZE);
            renderComp.width = currSize; renderComp.height = currSize;
            // if we exceed the desired volume, mark the entity as dead
            if (soundComp.currVolume > soundComp.volume) {
                DeathComp deathComp = entityManager.getComponent(soundComp.entity, DeathComp.class);
                deathComp.dead = true;
            }
        }
    }
}
