/*
 * A tag component with no fields; its presence is the signal.
 */
package com.telvador.injection.components;

public class MapInteractionComp extends Component {

	public MapInteractionComp(int entity) {
		super(entity);
	}
	
	public MapInteractionComp() {
		
	}
}
