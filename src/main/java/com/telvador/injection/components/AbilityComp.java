/*
 * An ability with a name and a cooldown. currCool starts at 0, and totalCool defaults from
 * Constants.
 */
package com.telvador.injection.components;

import com.telvador.injection.Constants;

public class AbilityComp extends Component {

	// required
	public String name;

	// Optional
	public int totalCool = Constants.DEFAULT_COOL_LENGTH;
	public int currCool = 0; // Can attack immediately

	public AbilityComp() {

	}

	// Copies another ability
	public AbilityComp(int entity, AbilityComp parent) {
		// Copies currCool as well, so a copy of an ability on cooldown is on cooldown too.
		super(entity);
		this.totalCool = parent.totalCool;
		this.currCool = parent.currCool;
		this.name = parent.name;
	}

	// Prototype:
	public AbilityComp(int entity, String name) {
		super(entity);
		this.name = name;
	}

}
