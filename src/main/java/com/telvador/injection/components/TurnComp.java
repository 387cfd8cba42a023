/*
 * Turn data for an entity: energy costs for moving and attacking, current energy, place in turn
 * order, and which kind of creator makes its actions. All energy values start at 100.
 */
package com.telvador.injection.components;

public class TurnComp extends Component {

	public int moveEnergy = 100;

	public int attackEnergy = 100;

	public int energy = 100;

	/**
	 * -1 until a turn order is assigned.
	 */
	public int turnOrder = -1;
	
	// Applied when player is blocking. Reset when any action is performed.
	public boolean blocking = false;
	
	public boolean airborne = false;
	
	public enum ActionCreationType {
		HUMAN, AI, TURRET, DRONE_FOLLOW
	}

	public ActionCreationType actionCreationType;
	
	
	public TurnComp() {

	}

	/**
	 * The creation type chooses among human, AI, turret and drone-follow action creation.
	 */
	public TurnComp(int entity, ActionCreationType actionCreationType) {
		super(entity);
		this.actionCreationType = actionCreationType;
	}

}
