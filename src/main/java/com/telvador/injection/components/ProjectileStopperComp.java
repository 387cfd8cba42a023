package com.telvador.injection.components;

// Marks an entity that stops projectiles.
public class ProjectileStopperComp extends Component {

	// Optional settings
	public boolean allowsPenetration;
	
	/**
	 * With the no-arg constructor, allowsPenetration stays false.
	 */
	public ProjectileStopperComp(int entity, boolean allowsPenetration) {
		super(entity);
		this.allowsPenetration = allowsPenetration;
	}
	
	public ProjectileStopperComp() {
		// Cloning
	}
}
