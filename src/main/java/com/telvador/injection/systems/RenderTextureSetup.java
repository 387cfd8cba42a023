/*
 * Resolves each render component's texture from its stored names, swaps in an animation frame when
 * one is active, and mirrors the result onto matching inventory buttons; a second static method
 * loads, places and starts each particle effect. Both are stateless static passes over the entity
 * manager's components and write their results back into those components.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.AnimationComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.ParticleComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.RenderComp;

public class RenderTextureSetup {

    /**
     * Later steps overwrite the texture, so the order sets precedence: an active animation frame
     * wins over a sub-region, which wins over the whole named region.
     */
    public static void setRenderTextures(EntityManager entityManager, ResourceManager resourceManager, UserInterface userInterface) {
        Array<RenderComp> renderComps = entityManager.getAllComponentsOfType(RenderComp.class);
        for (RenderComp renderComp : renderComps) {
            renderComp.texture = resourceManager.findRegion(renderComp.textureName);
            // A textureSubRow of -1 means use the whole region; otherwise a square cell of
            // textureSubSize is cut from it.
            if (renderComp.textureSubRow != -1) {
                renderComp.texture = resourceManager.findSubRegion(
                        renderComp.texture,
                        renderComp.textureSubRow, renderComp.textureSubCol,
                        renderComp.textureSubSize, renderComp.textureSubSize
                );
            }
            AnimationComp animationComp = entityManager.getComponent(renderComp.entity, AnimationComp.class);
            if (animationComp != null && animationComp.isActive) {
                renderComp.texture = resourceManager.animationMap.get(animationComp.animationName).getKeyFrame(
                        animationComp.animationTime,
                        animationComp.looping);
            }
            // if entity is an item pick-able and is detected in the inventory, change its image there
            if (userInterface.inventory.containsEntity(renderComp.entity)) {
                // Runs after every texture choice above, so the inventory button shows the same
                // image the entity renders with.
                userInterface.inventory.setButtonImageForEntity(renderComp.entity, renderComp.texture);
                // also, if the entity is a stackable, set the quantity to the numStack stored in its component
                InventoryComp inventoryComp = entityManager.getComponent(renderComp.entity, InventoryComp.class);
                if (inventoryComp != null && inventoryComp.isStackable) {
                    // The quantity label shows numStack as text, so a stack of 3 reads "3".
                    userInterface.inventory.findSlotForEntity(renderComp.entity).lblQuantity.setText("" + inventoryComp.numStack);
                }
            }
        }
    }


    /**
     * Every particle entity needs a PositionComp here, since its x and y are read without a null
     * check; a tile position of (3, 4) becomes (3 * TILE_SIZE, 4 * TILE_SIZE) in pixels.
     */
    public static void setParticleEffects(EntityManager entityManager, ResourceManager resourceManager) {
        Array<ParticleComp> particleComps = entityManager.getAllComponentsOfType(ParticleComp.class);
        for (ParticleComp particleComp : particleComps) {
            PositionComp positionComp = entityManager.getComponent(particleComp.entity, PositionComp.class);
            particleComp.particleEffect = resourceManager.loadParticle(particleComp.name);
            particleComp.particleEffect.setPosition(
                    positionComp.x * Constants.TILE_SIZE, positionComp.y * Constants.TILE_SIZE
            );
            particleComp.particleEffect.start();
        }
    }
}
