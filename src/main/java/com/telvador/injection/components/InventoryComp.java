package com.telvador.injection.components;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;

// This specifies if an item can be put into a specific inventory slot.
// Also, whether or not the item can be dropped or has an action associated with it
public class InventoryComp extends Component {
	// required:
	public Array<String> buttonNames;

	// Optional
	public boolean isWeapon = false, isArmor = false, isGlove = false, isBoot = false, isAbiliy = false,
			isRanged = false, isMeleeForce = true, isStackable = false;
	/**
	 * Starts at 1, a single item.
	 */
	public int numStack = 1;
	public boolean upgradable = false;
	/**
	 * Upgrade level, starting at 0.
	 */
	public int upgrade = 0;
	public boolean projectileDies = false;
	public Buff buff = null;

	/**
	 * buttonNames starts as an empty list in both constructors.
	 */
	public InventoryComp() {
		buttonNames = new Array<String>();
	}

	public InventoryComp(int entity) {
		super(entity);
		buttonNames = new Array<String>();
	}
}
