package com.telvador.injection.components;

/**
 * Smooth position of an entity, in tile units (a tile is 64 px). TileComp is its whole-tile twin.
 */
public class PositionComp extends Component {
	
	public float x, y;
	
	public PositionComp(int entity, float x, float y) {
		super(entity);
		this.x = x;
		this.y = y;
	}
	
	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
	
	public PositionComp() {
		
	}
	
}
