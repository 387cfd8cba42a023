package com.telvador.injection.components;

public class SoundComp extends Component {

	// the sound, how sneaky light it is, and how much of a priority it is.
	public int volume;
	public int priority;
	/**
	 * Starts at 0, separate from the fixed volume.
	 */
	public float currVolume = 0f;

	public SoundComp() {
		
	}
	
	public SoundComp(int entity, int volume, int priority) {
		super(entity);
		this.volume = volume;
		this.priority = priority;
	}

}
