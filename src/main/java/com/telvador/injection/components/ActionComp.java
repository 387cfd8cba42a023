/*
 * Holds an entity's queue of pending SingleActions; both constructors create an empty queue, so
 * actionQueue starts non-null.
 */
package com.telvador.injection.components;

import com.badlogic.gdx.utils.Array;

public class ActionComp extends Component {
	public Array<SingleAction> actionQueue;
	
	public ActionComp() {
		this.actionQueue = new Array<SingleAction>(); 
	}
	
	public ActionComp(int entity) {
		super(entity);
		this.actionQueue = new Array<SingleAction>();
	}
}
