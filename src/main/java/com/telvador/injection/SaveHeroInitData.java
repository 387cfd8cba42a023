/*
 * Captures the player's own components and the components of items held in the inventory, together
 * with the inventory grid, stat points, mind transfer device and game rank. write fills every
 * field from a GameScreen. read pushes the non-component state back onto a GameScreen, while
 * readEntityManager separately rebuilds a fresh EntityManager from the saved components, so both
 * are needed to restore the hero fully.
 */
package com.telvador.injection;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.Component;
import com.telvador.injection.components.PickupComp;

// Saves the hero and their starting inventory
public class SaveHeroInitData {
    /**
     * Only the player's components and those of entities whose PickupComp has onGround false;
     * filled by write.
     */
    public Array<Component> components;
    public int playerEntity;
    public int[][] inventoryEntities;
    public int playerStatPoints;
    public GameRank gameRank;

    public MindTransferDevice mindTransferDevice;

    public void write(GameScreen gameScreen) {
        components = new Array<Component>();
        EntityManager entityManager = gameScreen.getEntityManager();
        for(ObjectMap.Entry<Class<?>, ObjectMap<Integer,Component>> component_type : entityManager.getComponentMap()) {
            for(ObjectMap.Entry<Integer, Component> component : component_type.value) {
                // The PickupComp is looked up by the component's own entity, so every component of
                // a held item passes the filter, not just its PickupComp.
                PickupComp pickupComp = entityManager.getComponent(component.value.entity, PickupComp.class);
                boolean isInInventory = false;
                if(pickupComp != null) {
                    if(!pickupComp.onGround) {
                        isInInventory = true;
                    }
                }
                // A component is kept when its map key equals the player entity or its entity is
                // an item not lying on the ground; entities without a PickupComp that are not the
                // player are skipped.
                if(component.key != gameScreen.getPlayerEntity() && !isInInventory) {continue;}
                components.add(component.value);
            }
        }
        playerEntity = gameScreen.getPlayerEntity();
        Inventory inventory = gameScreen.getUserInterface().inventory;
        // The grid is fixed at 7 columns by 4 rows, and read uses the same bounds, so the
        // inventory's slots must be at least that size.
        inventoryEntities = new int[7][4];
        for(int x = 0; x < 7; x ++) {
            for(int y = 0; y < 4; y ++) {
                inventoryEntities[x][y] = inventory.slots[x][y].entity;
            }
        }
        playerStatPoints = gameScreen.getPlayerStatPoints();
        mindTransferDevice = gameScreen.getMindTransferDevice();
        gameRank = gameScreen.getGameRank();
    }

    public void read(GameScreen gameScreen) {
        gameScreen.setPlayerEntity(playerEntity);
        Inventory inventory = gameScreen.getUserInterface().inventory;
        for(int x = 0; x < 7; x ++) {
            for(int y = 0; y < 4; y ++) {
                inventory.slots[x][y].entity = inventoryEntities[x][y];
            }
        }
        gameScreen.setPlayerStatPoints(playerStatPoints);
        gameScreen.setMindTransferDevice(mindTransferDevice);
        gameScreen.setGameRank(gameRank);
    }

    /**
     * Requires components to be non-null; each saved component is registered under its entity in a
     * new EntityManager.
     */
    public EntityManager readEntityManager() {
        EntityManager entityManager = new EntityManager();
        for(Component c : components) {
            // Passing false makes contains compare the boxed entity ids with equals rather than
            // identity, so each id is listed once even when several components share it.
            if (!entityManager.getEntities().contains(c.entity, false)) {
                entityManager.getEntities().add(c.entity);
            }
            if(c instanceof BuffComp) {
                BuffComp buffComp = SaveMetaData.fixBuffComp((BuffComp)c);
                entityManager.addComponent(c.entity, buffComp);
                continue;
            }
            entityManager.addComponent(c.entity, c);
        }
        return entityManager;
    }
}
