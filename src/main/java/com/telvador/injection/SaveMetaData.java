/*
 * Captures progress kept across floors from a GameScreen: player entity, level number, the 7 by 4
 * inventory grid, stat points, ability, workbench and quest levels, quest components, used
 * abilities and quests, and the mind transfer device with its level. write reads each value
 * through GameScreen getters and read hands them back through the matching setters. The static
 * helpers rebuild BuffComp objects whose map keys arrive as strings, and both save classes for
 * heroes and levels call them while rebuilding their entity managers.
 */
package com.telvador.injection;

import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.QuestComp;

// Saves data that does not depend on the floor, like player stats, upgraded abilities
public class SaveMetaData {
    public int playerEntity;
    public int currLevel;
    public int[][] inventoryEntities;
    public int playerStatPoints;
    public int[] abilityLevels;
    public int[] workbenchLevels;
    public int[] questLevels;
    public int mindTransferDeviceLevel;

    public MindTransferDevice mindTransferDevice;
    public QuestComp[] questComps;

    public String[] usedAbilities;
    public int[] usedQuests;
    public GameRank gameRank;

    public void write(GameScreen gameScreen, int levelNum) {
        playerEntity = gameScreen.getPlayerEntity();
        // read never pushes currLevel back onto the GameScreen; it stays only in this field.
        currLevel = levelNum;
        Inventory inventory = gameScreen.getUserInterface().inventory;
        // A new array is built and filled slot by slot, holding the entity id each inventory slot
        // refers to.
        inventoryEntities = new int[7][4];
        for(int x = 0; x < 7; x ++) {
            for(int y = 0; y < 4; y ++) {
                inventoryEntities[x][y] = inventory.slots[x][y].entity;
            }
        }
        playerStatPoints = gameScreen.getPlayerStatPoints();
        abilityLevels = gameScreen.getAbilityLevels();
        workbenchLevels = gameScreen.getWorkbenchLevels();
        questLevels = gameScreen.getQuestLevels();
        mindTransferDeviceLevel = gameScreen.getMindTransferDeviceLevel();
        mindTransferDevice = gameScreen.getMindTransferDevice();
        questComps = gameScreen.getQuestComps();
        usedAbilities = gameScreen.getUsedAbilities();
        usedQuests = gameScreen.getUsedQuests();
        gameRank = gameScreen.getGameRank();
    }

    /**
     * Inventory slots are overwritten in place, so inventoryEntities must be at least 7 by 4 or
     * the loop throws ArrayIndexOutOfBoundsException.
     */
    public void read(GameScreen gameScreen) {
        gameScreen.setPlayerEntity(playerEntity);
        Inventory inventory = gameScreen.getUserInterface().inventory;
        for(int x = 0; x < 7; x ++) {
            for(int y = 0; y < 4; y ++) {
                inventory.slots[x][y].entity = inventoryEntities[x][y];
            }
        }
        gameScreen.setPlayerStatPoints(playerStatPoints);
        gameScreen.setAbilityLevels(abilityLevels);
        gameScreen.setWorkbenchLevels(workbenchLevels);
        gameScreen.setQuestLevels(questLevels);
        gameScreen.setMindTransferDeviceLevel(mindTransferDeviceLevel);
        gameScreen.setMindTransferDevice(mindTransferDevice);
        gameScreen.setQuestComps(questComps);
        gameScreen.setUsedAbilities(usedAbilities);
        gameScreen.setUsedQuests(usedQuests);
        gameScreen.setGameRank(gameRank);
    }

    // Buff keys come back from a save as strings, so they are turned back into Buff values here
    public static BuffComp fixBuffComp(BuffComp buffComp) {
        // Builds a new BuffComp for the same entity instead of editing the loaded one, then fills
        // its maxTimes, buffTimes and buffValues maps with converted keys and the same integer
        // values.
        BuffComp newBuffComp = new BuffComp(buffComp.entity);
        for (ObjectMap.Entry<Buff, Integer> maxTime : buffComp.maxTimes) {
            // Generic type erasure lets the map hold String keys under a Buff type; the cast
            // through Object compiles, and at runtime it succeeds only when the key really is a
            // String, otherwise ClassCastException is thrown.
            String buffName = (String) (Object) maxTime.key;
            // The (int) cast unboxes the Integer, so a null value would throw
            // NullPointerException.
            int value = (int) maxTime.value;
            newBuffComp.maxTimes.put(fixBuffString(buffName), value);
        }
        for (ObjectMap.Entry<Buff, Integer> buffTimes : buffComp.buffTimes) {
            String buffName = (String) (Object) buffTimes.key;
            int value = (int) buffTimes.value;
            newBuffComp.buffTimes.put(fixBuffString(buffName), value);
        }
        for (ObjectMap.Entry<Buff, Integer> buffValues : buffComp.buffValues) {
            String buffName = (String) (Object) buffValues.key;
            int value = (int) buffValues.value;
            newBuffComp.buffValues.put(fixBuffString(buffName), value);
        }
        // gloveBuff and bootBuff are carried over by reference; when either is null, the new
        // component keeps whatever its constructor set.
        if (buffComp.gloveBuff != null) {newBuffComp.gloveBuff = buffComp.gloveBuff;}
        if (buffComp.bootBuff != null) {newBuffComp.bootBuff = buffComp.bootBuff;}

        return newBuffComp;
    }

    /**
     * Matches the name by exact, case-sensitive comparison, e.g. "CHILLED" yields Buff.CHILLED. A
     * name matching none, such as "chilled", reaches the else branch, prints an error and returns
     * the BURNING default set here; a null argument throws NullPointerException at the first
     * equals.
     */
    public static Buff fixBuffString(String buffStr) {
        Buff buff = Buff.BURNING;
        if(buffStr.equals("BURNING")) {buff = Buff.BURNING;}
        else if(buffStr.equals("CHILLED")) {buff = Buff.CHILLED;}
        else if(buffStr.equals("NAUSEOUS")) {buff = Buff.NAUSEOUS;}
        else if(buffStr.equals("DOUBLE_STRIKE")) {buff = Buff.DOUBLE_STRIKE;}
        else if(buffStr.equals("REBOUND")) {buff = Buff.REBOUND;}
        else if(buffStr.equals("QUICKNESS")) {buff = Buff.QUICKNESS;}
        else if(buffStr.equals("LEECH")) {buff = Buff.LEECH;}
        else if(buffStr.equals("MIND_READING")) {buff = Buff.MIND_READING;}
        else if(buffStr.equals("ADAPTIVE_SKIN")) {buff = Buff.ADAPTIVE_SKIN;}
        else if(buffStr.equals("BEND_LIGHT")) {buff = Buff.BEND_LIGHT;}
        else if(buffStr.equals("CHEMICAL_IMMUNITY")) {buff = Buff.CHEMICAL_IMMUNITY;}
        else if(buffStr.equals("ERROR_CORRECTION")) {buff = Buff.ERROR_CORRECTION;}
        else if(buffStr.equals("HACK")) {buff = Buff.HACK;}
        else if(buffStr.equals("HEAT_SHIELD")) {buff = Buff.HEAT_SHIELD;}
        else if(buffStr.equals("LIGHT_FEET")) {buff = Buff.LIGHT_FEET;}
        else if(buffStr.equals("LIGHT_SPEED")) {buff = Buff.LIGHT_SPEED;}
        else if(buffStr.equals("MOMENTUM")) {buff = Buff.MOMENTUM;}
        else if(buffStr.equals("MACHINE_LEARNING")) {buff = Buff.MACHINE_LEARNING;}
        else if(buffStr.equals("NOISE_CANCELLATION")) {buff = Buff.NOISE_CANCELLATION;}
        else if(buffStr.equals("OVERCLOCK")) {buff = Buff.OVERCLOCK;}
        else if(buffStr.equals("OVERHEAT")) {buff = Buff.OVERHEAT;}
        else if(buffStr.equals("PERPETUAL_MOTION")) {buff = Buff.PERPETUAL_MOTION;}
        else if(buffStr.equals("PIPELINE")) {buff = Buff.PIPELINE;}
        else if(buffStr.equals("RADAR")) {buff = Buff.RADAR;}
        else if(buffStr.equals("SUPERPOSITION")) {buff = Buff.SUPERPOSITION;}
        else if(buffStr.equals("SUPERSONIC")) {buff = Buff.SUPERSONIC;}
        else if(buffStr.equals("WORMHOLE")) {buff = Buff.WORMHOLE;}
        else if(buffStr.equals("UNAWARE")) {buff = Buff.UNAWARE;}
        else if(buffStr.equals("SEARCHING")) {buff = Buff.SEARCHING;}
        else if(buffStr.equals("ATTACKING")) {buff = Buff.ATTACKING;}
        else if(buffStr.equals("FLEEING")) {buff = Buff.FLEEING;}
        else if(buffStr.equals("BLINDED")) {buff = Buff.BLINDED;}
        else if(buffStr.equals("HEARS_PLAYER")) {buff = Buff.HEARS_PLAYER;}
        else if(buffStr.equals("STUNNED")) {buff = Buff.STUNNED;}
        else if(buffStr.equals("FRAGILE")) {buff = Buff.FRAGILE;}
        else if(buffStr.equals("CONFUSED")) {buff = Buff.CONFUSED;}
        else if(buffStr.equals("ENHANCED_SPEED")) {buff = Buff.ENHANCED_SPEED;}
        else if(buffStr.equals("ENHANCED_DAMAGE")) {buff = Buff.ENHANCED_DAMAGE;}
        else if(buffStr.equals("ENHANCED_ABSORPTION")) {buff = Buff.ENHANCED_ABSORPTION;}
        else if(buffStr.equals("ENHANCED_DODGE")) {buff = Buff.ENHANCED_DODGE;}
        else if(buffStr.equals("RESIST_RED")) {buff = Buff.RESIST_RED;}
        else if(buffStr.equals("RESIST_GREEN")) {buff = Buff.RESIST_GREEN;}
        else if(buffStr.equals("RESIST_BLUE")) {buff = Buff.RESIST_BLUE;}
        else if(buffStr.equals("RESIST_YELLOW")) {buff = Buff.RESIST_YELLOW;}
        else {
            // Standard error is the only signal of an unknown name; the caller still receives
            // BURNING.
            System.err.println("Error! Unrecognized saved buff: " + buffStr);
        }
        return buff;
    }
}
