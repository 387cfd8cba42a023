/*
 * Maps armor names to numeric tiers 0 to 5 and back: a fixed array gives tier-to-name, an
 * ObjectMap gives name-to-tier, and the static initializer fills both once.
 */
package com.telvador.injection;

import com.badlogic.gdx.utils.ObjectMap;

public class Armors
{
	private static final String armors[] = new String[6];
	private static final ObjectMap<String, Integer> armorTiers;
	static
	{
		armors[0] = "none";
		armors[1] = "rigid_vest";
		armors[2] = "combat_suit";
		armors[3] = "reinforced_combat_suit";
		armors[4] = "force_field_suit";
		armors[5] = "quark_suit";

		armorTiers = new ObjectMap<String, Integer>();
		armorTiers.put("none", 0);
		armorTiers.put("rigid_vest", 1);
		armorTiers.put("combat_suit", 2);
		armorTiers.put("reinforced_combat_suit", 3);
		armorTiers.put("force_field_suit", 4);
		armorTiers.put("quark_suit", 5);
	}
	
	public static String getArmorString(int tier)
	{
		// Clamps the tier into 1..5, so 0 and -3 both give rigid_vest and 9 gives quark_suit.
		return tier < 1 ? armors[1] : tier > 5 ? armors[5] : armors[tier];
	}
	
	public static int getArmorTier(String armor)
	{
		// Names not in the map give the default tier 0.
		return armorTiers.get(armor, 0);
	}
}
