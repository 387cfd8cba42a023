/*
 * Fades each flash entity in and then out. Alpha rises by alphaRate per second until it reaches 1,
 * then ascended flips and alpha falls until it reaches 0.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.GameScreen;
import com.telvador.injection.components.FlashComp;
import com.telvador.injection.components.RenderComp;

public class FlashSystem extends SubSystem {
	
	public FlashSystem(GameScreen gameScreen){
		super(gameScreen);
	}

	@Override
	public void process(float deltaTime) {
		levelManager.getGrid();
		
		Array<FlashComp> flashComps = entityManager.getAllComponentsOfType(FlashComp.class);
		for (FlashComp flashComp : flashComps){
			RenderComp renderComp = entityManager.getComponent(flashComp.entity, RenderComp.class);
			//DIRECTION
			if (flashComp.ascended){
				renderComp.alpha -= flashComp.alphaRate * deltaTime;
				
			}else{
				renderComp.alpha += flashComp.alphaRate * deltaTime;
			}
			
			//LOGIC
			if (!flashComp.ascended && renderComp.alpha >= 1f){
				flashComp.ascended = true;
			}
			
			// The entity is killed in the frame its alpha drops to 0 or below. With an alphaRate
			// of 2, a full flash lasts about one second.
			if (flashComp.ascended && renderComp.alpha <= 0f){
				entityManager.killEntity(flashComp.entity);
			}
		}
	}

}
