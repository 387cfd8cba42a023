package com.telvador.injection.components;

/**
 * A projectile in flight; every flag starts false, so each behaviour must be switched on.
 */
public class ProjectileComp extends Component {

	// Required
	public int owner; // The projectile is not allowed to collide with the owner. It is the
						// entity that created it.

	// Optional
	public int energy;
	public boolean isRangedCombat = false;
	public boolean isRewire = false; // If you hit someone with this they lose their AI programming. Modifies turrets.
	public boolean dies = false; // Does this die if it hits an entity
	public boolean alerted = false; // This will be set to true when audioSys knows about it
	public boolean destReached = false; // If it reaches destination, it is stopped.
	
	
	
	public ProjectileComp() {
		
	}
	
	public ProjectileComp(int entity, int owner) {
		super(entity);
		this.owner = owner;
	}
}
