/*
 * Snapshots a whole level: every component of every type in an EntityManager, the LevelManager
 * reference and an endless-level texture number. Unlike the hero save, write applies no filter,
 * and readEntityManager rebuilds a fresh EntityManager from that flat list.
 */
package com.telvador.injection;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.Component;

// Saves a certain level's data
public class SaveLevelData {
    public Array<Component> components;
    public LevelManager levelManager;
    public int endlessLevelTextureNum;

    public void write(EntityManager entityManager, LevelManager levelManager) {
        // Levels saved through this overload record a texture number of 0.
        this.write(entityManager, levelManager, 0);
    }

    public void write(EntityManager entityManager, LevelManager levelManager, int endlessLevelTextureNum_) {
        components = new Array<Component>();
        for(ObjectMap.Entry<Class<?>, ObjectMap<Integer,Component>> component_type : entityManager.getComponentMap()) {
            for(ObjectMap.Entry<Integer, Component> component : component_type.value) {
                components.add(component.value);
            }
        }
        this.levelManager = levelManager;
        this.endlessLevelTextureNum = endlessLevelTextureNum_;
    }

    public EntityManager readEntityManager() {
        EntityManager entityManager = new EntityManager();
        for(Component c : components) {
            // Each entity id is registered once, compared with equals.
            if (!entityManager.getEntities().contains(c.entity, false)) {
                entityManager.getEntities().add(c.entity);
            }
            // Loaded BuffComps are replaced by copies whose keys are converted back to Buff values
            // before being registered.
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
