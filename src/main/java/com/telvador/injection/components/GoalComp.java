package com.telvador.injection.components;

public class GoalComp extends Component {

	// Entity specific
	public int goalEntity;
	
	public GoalComp(int entity) {
		super(entity);
	}
	
	// When you know what to attach it to:
	public GoalComp(int entity, int goalEntity) {
		// Chains to the one-argument constructor so entity is set first.
		this(entity);
		this.goalEntity = goalEntity;
	}
	
	public GoalComp() {
		
	}
	
}
