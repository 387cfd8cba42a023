/*
 * A password with a tier and flags for memorized and partial, both false at first.
 */
package com.telvador.injection.components;

public class PasswordComp extends Component {

	public int tier;
	public boolean memorized = false;
	public boolean isPartial = false;

	public PasswordComp() {

	}

	public PasswordComp(int entity, int tier) {
		super(entity);
		this.tier = tier;
	}

}
