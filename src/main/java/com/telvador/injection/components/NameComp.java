/*
 * An entity's internal name paired with a display form of it.
 */
package com.telvador.injection.components;

import com.telvador.injection.systems.NameSystem;

public class NameComp extends Component {

	public String name;
	public String displayName;
	
	public NameComp(int entity) {
		super(entity);
	}
	
	/**
	 * displayName is derived from name through NameSystem; the one-argument constructor leaves
	 * both null, so toString then returns null.
	 */
	public NameComp(int entity, String name) {
		this(entity);
		this.name = name;
		this.displayName = NameSystem.convertToDisplayName(name);
	}
	
	public NameComp() {
		
	}
	
	@Override
	public String toString() {
		return displayName;
	}
}
