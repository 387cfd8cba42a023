/*
 * A liquid with a color name; onGround starts false.
 */
package com.telvador.injection.components;

public class LiquidComp extends Component {

	public boolean onGround = false;
	public String color;

	public LiquidComp() {

	}

	public LiquidComp(int entity, String color) {
		super(entity);
		this.color = color;
	}

}
