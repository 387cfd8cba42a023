/*
 * The three kinds of action a SingleAction can carry.
 */
package com.telvador.injection.components;

public enum ActionType {
	MOVE,
	MELEE,
	RANGED
}
