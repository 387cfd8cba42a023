package com.telvador.injection.components;

/**
 * Base class for all components. entity holds the id of the owning entity.
 */
public abstract class Component {
		
	// The entity this component is attached to.
	public int entity;
	
	public Component(int entity) {
		this.entity = entity;
	}
	
	/**
	 * parent is not read here; each subclass copies its own fields.
	 */
	public Component(int entity, Component parent) {
		this.entity = entity;
	}
	
	// Used for cloning into json
	public Component() {
		
	}
		
}
