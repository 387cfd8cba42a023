/*
 * Marks an entity that holds liquid, with a radius range and a color name. The one-argument
 * constructor picks the color at random, and the longer constructors chain through it.
 */
package com.telvador.injection.components;

import com.badlogic.gdx.math.MathUtils;

public class HasLiquidComp extends Component {

	public int minRadius = 1;
	public int maxRadius = 1;
	public String color;

	public HasLiquidComp() {

	}

	public HasLiquidComp(int entity) {
		super(entity);

		// Select a random color
		int num = MathUtils.random(0, 3);
		switch (num) {
		case 0:
			color = "red";
			break;
		case 1:
			color = "green";
			break;
		case 2:
			color = "blue";
			break;
		case 3:
			color = "yellow";
			break;
		default:
			color = "yellow";
			System.err.println("Unimplemented color for num " + num);
			break;
		}

	}

	public HasLiquidComp(int entity, int minRadius, int maxRadius) {
		this(entity);
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
	}

	/**
	 * Chaining runs the random pick first; the given color then overwrites it.
	 */
	public HasLiquidComp(int entity, int minRadius, int maxRadius, String color) {
		this(entity, minRadius, maxRadius);
		this.color = color;
	}

}
