package com.telvador.injection.components;

// This enables an entity to create a pickup action to move it to the player's inventory.
public class PickupComp extends Component {

	/**
	 * All fields stay false or 0 until set after construction.
	 */
	public boolean onGround;
	public float healthPctInc, congitionPctInc;
	public boolean consume, pickupable;

	public PickupComp(int entity) {
		super(entity);
	}
	
	public PickupComp() {
		
	}
}
