/*
 * Attaches a free-text info string to an entity.
 */
package com.telvador.injection.components;

public class InfoComp extends Component {

	public String info;
	
	public InfoComp(int entity, String info) {
		super(entity);
		this.info = info;
	}
	
	public InfoComp() {
		
	}
	
}
