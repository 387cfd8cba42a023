/*
 * Ties an entity to a long sound ID held in ID.
 */
package com.telvador.injection.components;

public class AudioComp extends Component {

	public long ID;

	public AudioComp(int entity, long id) {
		super(entity);
		ID = id;
	}

	public AudioComp() {

	}
}
