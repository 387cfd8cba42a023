/*
 * Motion state for a splatter: speed, distance still to travel and direction. dir stays null until
 * it is assigned.
 */
package com.telvador.injection.components;

import com.badlogic.gdx.math.Vector2;

public class SplatterComp extends Component {

	public boolean active;
	public float speed;
	public float distLeft;
	public Vector2 dir;

	public SplatterComp(int entity) {
		super(entity);
	}

	public SplatterComp() {

	}
}
