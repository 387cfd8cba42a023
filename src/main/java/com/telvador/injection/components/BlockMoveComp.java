package com.telvador.injection.components;

// Holds doors, desks, fences, etc.
public class BlockMoveComp extends Component {

	/**
	 * Tag component with no data; its presence alone marks the entity.
	 */
	public BlockMoveComp(int entity) {
		super(entity);
	}

	public BlockMoveComp() {

	}
}
