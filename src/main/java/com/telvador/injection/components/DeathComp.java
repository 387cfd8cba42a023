package com.telvador.injection.components;

public class DeathComp extends Component {

	public boolean dead = false;
	public boolean processed = false;
	public String killer = "";
	
	// Used for determining how to decompose a death
	public boolean isBiological = true;
	/**
	 * These are separate flags. By default an entity is biological only.
	 */
	public boolean isMachine = false;
	
	public DeathComp() {
		
	}
	
	public DeathComp(int entity) {
		super(entity);
	}
}
