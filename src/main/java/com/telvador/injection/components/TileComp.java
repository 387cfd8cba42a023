package com.telvador.injection.components;

import com.badlogic.gdx.math.MathUtils;

public class TileComp extends Component {
	
	// Required
	public int x, y;	
	
	// Not attached. Signals that the player has turned it. How far to turn.
	public float dir;
	
	public TileComp(int entity, int x, int y) {
		super(entity);
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Float positions round to the nearest tile: (2.6, 1.4) gives (3, 1).
	 */
	public TileComp(int entity, float x, float y) {
		super(entity);
		this.x = MathUtils.round(x);
		this.y = MathUtils.round(y);
	}
	
	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
	
	public TileComp() {
		
	}
	
}
