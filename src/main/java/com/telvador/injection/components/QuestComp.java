package com.telvador.injection.components;

import com.telvador.injection.FreeItemDescrip;
import com.telvador.injection.TeleportInfo;

/**
 * Quest data for one entity; active starts true.
 */
public class QuestComp extends Component {

	// Required
	public int level;
	public int tier;
	public String name;

	// Optional Settings
	public boolean active = true;
	public boolean hasPassword = false;
	public String[] abilityChipMod; // If modded with a hopper after it's defeated, this will change what kind of
									// ability chip is dropped
	public FreeItemDescrip[] freeItems; // If killed with a hopper/computer, you get free items
	public boolean lockedOnPrimary = false; // If this is primary and active, you can't leave the level.
	public int primaryObjectiveLevel; // If this is active and primary, it won't let you leave. If this is
										// inactive, but higher than your level, it won't let you leave

	public TeleportInfo teleportInfo; // This is for going to vaults and other levels.
	public int secondaryObjectiveLevel;

	public String info; // Info for what to do or what this is. Used for bosses.

	public QuestComp() {

	}

	public QuestComp(int entity, int level, String name) {
		super(entity);
		this.level = level;
		// Integer division: level 25 gives tier 2, and levels 0 to 9 give tier 0.
		this.tier = level / 10;
		this.name = name;
	}
}
