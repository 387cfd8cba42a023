package com.telvador.injection.components;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

public class ParticleComp extends Component {

	// Required
	public transient ParticleEffect particleEffect; // the particleEffect itself
	public int width, height; // offset  from x and y in terms of tiles
	
	public String name;

	// Optional
	public boolean active = true;

	public ParticleComp() {

	}

	public ParticleComp(int entity) {
		super(entity);
	}
}
