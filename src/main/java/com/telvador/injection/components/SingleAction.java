package com.telvador.injection.components;

/**
 * One queued step in ActionComp. It does not extend Component, so it has no entity field.
 */
public class SingleAction {

	public boolean active; // This is so I can make actionComps permanent.
	public ActionType actionType;
	public int destX, destY;
	public float moveTime;
	public float totalDist;

	public int targEntity; // who to fight

	public int energy; // How much energy to subtract from entity when used.

	public String animationName;

	public SingleAction() {

	}

	/**
	 * Copies field by field. All fields are primitives, an enum or a String, so the copy shares no
	 * mutable state.
	 */
	public SingleAction copy() {
		SingleAction copy = new SingleAction();
		copy.active = active;
		copy.actionType = actionType;
		copy.destX = destX;
		copy.destY = destY;
		copy.moveTime = moveTime;
		copy.totalDist = totalDist;
		copy.targEntity = targEntity;
		copy.energy = energy;
		copy.animationName = animationName;
		return copy;
	}
}
