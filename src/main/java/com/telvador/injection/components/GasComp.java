/*
 * Names the gas an entity represents.
 */
package com.telvador.injection.components;

public class GasComp extends Component {

	public String name;

	public GasComp(int entity, String name) {
		super(entity);
		this.name = name;
	}

	public GasComp() {

	}
}
