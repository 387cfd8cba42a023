/*
 * Builds randomized side-quest components for a level. createQuest picks one of eleven quest kinds
 * not already chosen in an earlier ten-level tier, records the choice in the GameScreen's
 * used-quests array, and calls the matching create method. Each create method draws objective
 * levels from the rest of the level's tier and reads a text template from an internal asset file.
 * It substitutes some of the area name, primary level and secondary level into that template, and
 * some methods also set lockedOnPrimary or attach prize lists. When debugLevels is set, fixed
 * debug values replace the random objective levels.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.systems.LevelSetupSystem;

public class QuestManager {
    
    // tier 0: levels 0-9
    // 10-19
    // 20-29
    // 30-39
    // 40-49
    // etc.
    
    private static boolean debugLevels = false;
    /**
     * Objective levels used by every create method when debugLevels is true, in place of random
     * draws; single-objective quests use only debugPrimary.
     */
    private static int debugPrimary = 2;
    private static int debugSecondary = 3;
    
    public static QuestComp createQuest(
            GameScreen gameScreen, int entity, int levelNum) {
        
        int questNum = 0;
        
        // Tier groups levels in tens as listed above, e.g. level 23 gives tier 2; it also indexes
        // the used-quests array.
        int tier = levelNum / 10;
        boolean done = false;
        while(!done) {
            // MathUtils.random(int,int) includes both ends, so this draws from eleven quest
            // numbers, 0 to 10, matching the switch cases below.
            questNum = MathUtils.random(0, 10);
            done = true;
            // use this quest num only if it hasn't been used yet
            for(int i = 0; i < tier; i++) {
                if(gameScreen.getUsedQuests()[i] == questNum) {
                    done = false;
                }
            }
        }
        // set number to used for this tier
        gameScreen.getUsedQuests()[tier] = questNum;
        
        QuestComp comp = null;
        
        // Every case passes the same entity and level; the drawn number alone decides which
        // template, objectives and prizes the quest gets.
        switch(questNum) {
            case 0: comp = createAbilityChipModQuest(entity, levelNum); break;
            case 1: comp = createAtomicMineQuest(entity, levelNum); break;
            case 2: comp = createBootQuest(entity, levelNum); break;
            case 3: comp = createGloveQuest(entity, levelNum); break;
            case 4: comp = createFreeItemQuest(entity, levelNum); break;
            case 5: comp = createHighPowerEmitterQuest(entity, levelNum); break;
            case 6: comp = createOrbCubeQuest(entity, levelNum); break;
            case 7: comp = createShatterproofVialQuest(entity, levelNum); break;
            case 8: comp = createSpecialSyringesQuest(entity, levelNum); break;
            case 9: comp = createRespecQuest(entity, levelNum); break;
            case 10: comp = createMTDChargerQuest(entity, levelNum); break;
            default:
                System.err.println("[QuestManager] Error - unimplemented "
                        +"quest num "+questNum);
                break;
        }
        return comp;
    }
    
    /**
     * Two distinct objective levels, a template with area, primary and secondary placeholders
     * filled, and three ability names as prizes.
     */
    public static QuestComp createAbilityChipModQuest(int entity, int level) {
        QuestComp comp = new QuestComp(entity, level, "ability_chip_mod");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            // Last level of the current tier: level 23 gives 20+9 = 29, so the primary objective
            // is drawn from 24 to 29 inclusive, always later in the same tier.
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
            
            // Redraws until the secondary differs from the primary; at level 23 both come from
            // 24..29, so each draw clashes one time in six and retries.
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                if(comp.secondaryObjectiveLevel != comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_ability_chip_mod.txt");
        
        // The template is read from the internal asset on each call, and each fill step returns a
        // new string with its placeholder replaced.
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        questInfo = fillSecondaryLevelString(questInfo, 
                                           comp.secondaryObjectiveLevel);
        comp.info = questInfo;
        
        // prizes
        
        comp.abilityChipMod = new String[3];
        // Each of the three prize slots gets its own call to the ability picker.
        comp.abilityChipMod[0] = LevelSetupSystem.getRandomAbilityName();
        comp.abilityChipMod[1] = LevelSetupSystem.getRandomAbilityName();
        comp.abilityChipMod[2] = LevelSetupSystem.getRandomAbilityName();
        
        return comp;
    }
    
    /**
     * Single primary objective; secondaryObjectiveLevel is not touched here.
     */
    public static QuestComp createAtomicMineQuest (int entity, int level) {
        QuestComp comp = new QuestComp(entity, level, "atomic_mine");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
        }
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_atomic_mine.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Picks two distinct objective levels like the ability chip quest but substitutes only area
     * and primary into its text, and marks lockedOnPrimary.
     */
    public static QuestComp createBootQuest (int entity, int level) {
        QuestComp comp = new QuestComp(entity, level, "boot");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
            
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                if(comp.secondaryObjectiveLevel != comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        // Set on the boot, glove, free item, orb cube and shatterproof vial quests; the other
        // create methods leave it as constructed.
        comp.lockedOnPrimary = true;
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_boot.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Same objective rules, lockedOnPrimary flag and text filling as createBootQuest, with its own
     * template.
     */
    public static QuestComp createGloveQuest (int entity, int level) {
        QuestComp comp = new QuestComp(entity, level, "glove");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
            
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                if(comp.secondaryObjectiveLevel != comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        comp.lockedOnPrimary = true;
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_glove.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Two distinct objective levels, both substituted into the text, plus three FreeItemDescrip
     * prizes, each rolled separately by getRandomFreeItem.
     */
    public static QuestComp createFreeItemQuest (int entity, int level) {
        QuestComp comp = new QuestComp(entity, level, "free_item");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
            
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                if(comp.secondaryObjectiveLevel != comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        comp.lockedOnPrimary = true;
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_free_item.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        questInfo = fillSecondaryLevelString(questInfo, 
                                           comp.secondaryObjectiveLevel);
        comp.info = questInfo;
        
        comp.freeItems = new FreeItemDescrip[3];
        comp.freeItems[0] = getRandomFreeItem(level);
        comp.freeItems[1] = getRandomFreeItem(level);
        comp.freeItems[2] = getRandomFreeItem(level);
        
        return comp;
    }
    
    /**
     * Single-objective quest with the same primary range as the others; area and primary are
     * filled into its text.
     */
    public static QuestComp createHighPowerEmitterQuest (
            int entity, int level) {
        
        QuestComp comp = new QuestComp(entity, level, "high_power_emitter");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
        }
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_high_power_emitter.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Orders the objectives: the secondary must come strictly after the primary. Only the area and
     * the secondary level appear in the text.
     */
    public static QuestComp createOrbCubeQuest (int entity, int level) {
        QuestComp comp = new QuestComp(entity, level, "orb_cube");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            // Capping the primary one below the tier's end leaves room for a later secondary: at
            // level 23 the primary is 24..28, so some secondary in 25..29 is always above it.
            comp.primaryObjectiveLevel = 
                    MathUtils.random(level+1, maxObjLevel-1);
            
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                // Requires secondary > primary, not just a different value; e.g. primary 27
                // accepts only 28 or 29 and retries on every other draw.
                if(comp.secondaryObjectiveLevel > comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        comp.lockedOnPrimary = true;
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_orb_cube.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillSecondaryLevelString(questInfo, 
                                           comp.secondaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Same ordered objectives, lockedOnPrimary flag and secondary-only text filling as
     * createOrbCubeQuest, with its own template.
     */
    public static QuestComp createShatterproofVialQuest (
            int entity, int level) {
        
        QuestComp comp = new QuestComp(entity, level, "shatterproof_vial");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = 
                    MathUtils.random(level+1, maxObjLevel-1);
            
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                if(comp.secondaryObjectiveLevel > comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        comp.lockedOnPrimary = true;
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_shatterproof_vial.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillSecondaryLevelString(questInfo, 
                                           comp.secondaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Single primary objective; the text gets the area and the primary level.
     */
    public static QuestComp createSpecialSyringesQuest (
            int entity, int level) {
        
        QuestComp comp = new QuestComp(entity, level, "special_syringes");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
        }
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_special_syringes.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Draws two distinct objective levels like the chip quest but does not set lockedOnPrimary,
     * and substitutes only area and primary into its text.
     */
    public static QuestComp createRespecQuest (
            int entity, int level) {
        
        QuestComp comp = new QuestComp(entity, level, "respec");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
            
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                if(comp.secondaryObjectiveLevel != comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_respec.txt");
        
        String questInfo = file.readString();
        questInfo = fillAreaString(questInfo, level);
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Draws two distinct objective levels; its template receives only the primary level, with no
     * area substitution.
     */
    public static QuestComp createMTDChargerQuest (
            int entity, int level) {
        
        QuestComp comp = new QuestComp(entity, level, "mtd_charger");
        
        if(debugLevels) {
            comp.primaryObjectiveLevel = debugPrimary;
            comp.secondaryObjectiveLevel = debugSecondary;
        } else {
            int maxObjLevel = ((level / 10) * 10) + 9;
            comp.primaryObjectiveLevel = MathUtils.random(level+1, maxObjLevel);
            
            while(true) {
                comp.secondaryObjectiveLevel = 
                        MathUtils.random(level+1, maxObjLevel);
                if(comp.secondaryObjectiveLevel != comp.primaryObjectiveLevel) {
                    break;
                }
            }
        }
        
        // quest info
        
        FileHandle file;
        file = Gdx.files.internal("quest_mtd_charger.txt");
        
        String questInfo = file.readString();
        questInfo = fillPrimaryLevelString(questInfo, 
                                           comp.primaryObjectiveLevel);
        comp.info = questInfo;
        
        return comp;
    }
    
    /**
     * Replaces every literal "****" with the area name, element 0 of Constants.getLevelName for
     * the quest's own level; String.replace matches plain text, not a regex, so the asterisks need
     * no escaping.
     */
    public static String fillAreaString(String questInfo, int level) {
        String areaString = Constants.getLevelName(level)[0];
        return questInfo.replace("****", areaString);
    }
    
    /**
     * Replaces every "####" with the decimal level, e.g. 26 becomes "26".
     */
    public static String fillPrimaryLevelString(String questInfo, int level) {
        return questInfo.replace("####", ""+level);
    }
    
    /**
     * Same as the primary fill but for the "$$$$" placeholder, used by the quests whose text
     * states a secondary objective.
     */
    public static String fillSecondaryLevelString(String questInfo, int level) {
        return questInfo.replace("$$$$", ""+level);
    }
    
    /**
     * Rolls an item level near the quest level, then picks a weapon or armor name for it and tags
     * the result with a matching type string.
     */
    public static FreeItemDescrip getRandomFreeItem(int level) {
        // Item level spans level-5 to level+15 inclusive: at level 12, ilvl is 7..27.
        int ilvl = level + MathUtils.random(-5,15);
        FreeItemDescrip out = new FreeItemDescrip();
        
        // MathUtils.random() returns a float in [0,1), so GEAR_PERCENT_WEAPON acts as the chance
        // of a weapon; the remainder gives armor.
        if(MathUtils.random() < Constants.GEAR_PERCENT_WEAPON) {
            // Each of the three weapon families is equally likely, one third each.
            int num = MathUtils.random(0, 2);
            if(num == 0) {
                // Weapon tier rises every five item levels: ilvl 17 gives 17/5+1 = 4, and a
                // negative ilvl such as -3 still gives 1 because integer division truncates toward
                // zero.
                out.name = Weapons.getMeleeForceString(ilvl/5 + 1);
                out.type = "melee_force";
            } else if(num == 1) {
                out.name = Weapons.getMeleePrecisionString(ilvl/5 + 1);
                out.type = "melee_precision";
            } else {
                out.name = Weapons.getRangedString(ilvl/5 + 1);
                out.type = "ranged";
            }
        } else {
            // Armor tier steps every ten item levels instead: ilvl 17 gives 17/10+1 = 2.
            out.name = Armors.getArmorString(ilvl/10 + 1);
            out.type = "armor";
        }
        
        return out;
    }
    
}
