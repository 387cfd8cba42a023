package com.telvador.injection.components;

import com.badlogic.gdx.math.Affine2;

public class RotationComp extends Component {

	// 8 directions, rot mod 8 gives index
	public int rotation;
	
	// OR input 
	public Affine2 affine;
	public boolean arbitraryRot = false;
	
	/**
	 * The no-arg constructor is for cloning.
	 */
	public RotationComp() {
		// Do nothing
	}
	
	public RotationComp(int entity) {
		super(entity);
	}
	
}
