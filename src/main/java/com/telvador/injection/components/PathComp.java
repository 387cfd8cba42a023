/*
 * A path stored as integers, with currIndex starting at 0 as the position in it.
 */
package com.telvador.injection.components;

import com.badlogic.gdx.utils.Array;

public class PathComp extends Component {

	// Optional
	public Array<Integer> path;
	public int currIndex = 0;
	
	public PathComp() {
		this.path = new Array<Integer>();
	}
	
	public PathComp(int entity) {
		super(entity);
		this.path = new Array<Integer>();
	}
	
}
