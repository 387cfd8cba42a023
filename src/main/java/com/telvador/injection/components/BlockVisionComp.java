package com.telvador.injection.components;

// Holds doors, desks, fences, etc.
public class BlockVisionComp extends Component {

	/**
	 * Tag component with no data; its presence alone marks the entity.
	 */
	public BlockVisionComp(int entity) {
		super(entity);
	}

	public BlockVisionComp() {

	}
}
