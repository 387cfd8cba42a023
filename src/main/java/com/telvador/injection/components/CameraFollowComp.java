/*
 * A tag component with no data; only its presence on an entity matters.
 */
package com.telvador.injection.components;

public class CameraFollowComp extends Component {

	// Tag component
	public CameraFollowComp(int entity) {
		super(entity);
	}
	
	public CameraFollowComp() {
		
	}
}
