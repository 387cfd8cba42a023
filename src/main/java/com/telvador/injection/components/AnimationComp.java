/*
 * Animation playback state: which animation runs, whether it is active and looping, elapsed time,
 * and death-animation flags.
 */
package com.telvador.injection.components;

public class AnimationComp extends Component {

	public String animationName;
	public boolean isActive = false;
	public float animationTime = 0;
	public boolean looping; // must be set when animation started.
	public boolean animationDeath = false;
	public float deathTime = -1;
	
	public AnimationComp() {
		
	}
	
	public AnimationComp(int entity) {
		super(entity);
	}
	
	/**
	 * Copies every field, including the elapsed animationTime, so the copy resumes at the same
	 * point in the animation.
	 */
	public AnimationComp(int entity, AnimationComp parent) {
		super(entity);
		animationName = parent.animationName;
		isActive = parent.isActive;
		animationTime = parent.animationTime;
		looping = parent.looping;
		animationDeath = parent.animationDeath;
		deathTime = parent.deathTime;
	}
	
}
