/*
 * Pairs an action result with a flag telling whether the emitter became aware.
 */
package com.telvador.injection.systems;

public class EmitterResult {
			
	public ActionResult actionResult;
	public boolean emitterAwareness;
	
	
	public EmitterResult(ActionResult actionResult, boolean emitterAwareness){
		this.actionResult = actionResult;
		this.emitterAwareness = emitterAwareness;
	}

}
