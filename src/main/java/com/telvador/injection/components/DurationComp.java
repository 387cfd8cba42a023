/*
 * Holds a count of turns left, set when the component is built.
 */
package com.telvador.injection.components;

public class DurationComp extends Component {

	// Required
	public int turnsLeft;

	public DurationComp(int entity, int turns) {
		super(entity);
		turnsLeft = turns;
	}
	
	public DurationComp() {
		
	}
}
