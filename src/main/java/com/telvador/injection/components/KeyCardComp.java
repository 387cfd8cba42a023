package com.telvador.injection.components;

// The keycard or password Comps govern whether or not entities can control certain doors
public class KeyCardComp extends Component {

	/**
	 * Access level carried by the card.
	 */
	public int level;

	public KeyCardComp(int entity, int level) {
		super(entity);
		this.level = level;
	}
	
	public KeyCardComp() {
		
	}

}
