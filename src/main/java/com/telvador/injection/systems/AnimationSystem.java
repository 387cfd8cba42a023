/*
 * Advances the animation clock of every entity that has both a RenderComp and an active
 * AnimationComp and copies the current key frame into the render texture. It also watches death
 * animations, marking the entity's DeathComp dead once the animation time reaches its death time.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.GameScreen;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AnimationComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.RenderComp;

public class AnimationSystem extends SubSystem {
	// TODO need to adjust depth when you swap animations but not moving? OR make this not true?
	
	private ResourceManager resourceManager;
	
	public AnimationSystem(GameScreen gameScreen) {
		super(gameScreen);
		resourceManager = gameScreen.game.resourceManager; // TODO level resource manager
	}
	
	@Override
	public void process(float deltaTime) {
		Array<Integer> entities = entityManager.getEntitiesWithAllComponents(new Class[]{RenderComp.class, AnimationComp.class});
		for (int entity : entities) {
			RenderComp renderComp = entityManager.getComponent(entity, RenderComp.class);
			AnimationComp animationComp = entityManager.getComponent(entity, AnimationComp.class);
			if (animationComp.isActive) {
				// Time accumulates only while active, so pausing freezes the frame and also delays
				// a death animation's deadline.
				animationComp.animationTime += deltaTime;
				// The animation name must exist in the map; the frame wraps when looping and holds
				// on the last frame otherwise.
				renderComp.texture = resourceManager.animationMap.get(animationComp.animationName).getKeyFrame(animationComp.animationTime, animationComp.looping);
			}
			
			if (animationComp.animationDeath) {
				if (animationComp.animationTime >= animationComp.deathTime) {
					DeathComp deathComp = entityManager.getComponent(entity, DeathComp.class);
					if (deathComp == null) {
						System.err.println("Error! Dying animation requires DeathComp");
					} else {
						deathComp.dead = true;
					}
				}
			}
			
		}
	}



}
