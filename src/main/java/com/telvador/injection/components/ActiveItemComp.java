/*
 * State for an active item: whether it makes sound or is hacked, how its area of effect is drawn,
 * and how many turns it lasts.
 */
package com.telvador.injection.components;

import com.badlogic.gdx.graphics.Color;

public class ActiveItemComp extends Component {
	// Optional
	public boolean makesSound = true;
	public boolean hacked = false;
	
	// Item AOE Graphics
	public boolean showRadius;
	public float radius;
	public Color color;
	
	// Duration
	public int turnsLeft;

	public ActiveItemComp() {
		
	}
	
	public ActiveItemComp(int entity) {
		super(entity);
	}
	
	/**
	 * Copies the radius graphics and duration only; makesSound and hacked fall back to their
	 * defaults of true and false.
	 */
	public ActiveItemComp(int entity, ActiveItemComp parent) {
		super(entity);
		showRadius = parent.showRadius;
		radius = parent.radius;
		color = parent.color;
		turnsLeft = parent.turnsLeft;
	}
	
}
