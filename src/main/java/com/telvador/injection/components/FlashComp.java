package com.telvador.injection.components;

public class FlashComp extends Component {

	// Optional settings
	public float alphaRate = 2f; // Complete flash in 0.5 seconds.
	
	public boolean ascended = false;

	// Don't forget the No-args constructor for cloning
	public FlashComp() {
		
	}
	
	public FlashComp(int entity) {
		super(entity);
	}
}
