package com.telvador.injection.AIControllers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.FloatingText;
import com.telvador.injection.LevelManager;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.ActionComp;
import com.telvador.injection.components.ActionType;
import com.telvador.injection.components.AnimationComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.MapInteractionComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.ProjectileComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.SingleAction;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.pathfind.LineOfSight;
import com.telvador.injection.systems.ActionResult;
import com.telvador.injection.systems.ActionSystem;
import com.telvador.injection.systems.RenderSystem;
import com.telvador.injection.systems.TurnSystem;

/**
 * Builds queued SingleActions for moves, melee, ranged, rewire and thrown projectiles, and applies
 * glove and timed buffs while doing so. Each generator turns the acting entity toward its target
 * at once, before any action plays.
 */
public class ActionCreator {
    /**
     * Helper to reprogram an entity's action component with a movement action
     */
    public static ActionResult generateMoveAction(int entity, EntityManager entityManager, LevelManager levelManager, int x, int y, int energy){
        return generateMoveAction(entity, entityManager, levelManager, x, y, energy, true);
    }
    /**
     * Helper to reprogram an entity's action component with a movement action
     */
    public static ActionResult generateMoveAction(int entity, EntityManager entityManager, LevelManager levelManager, int x, int y, int energy, boolean walkAnim){
        ActionResult res;
        ActionComp actionComp = entityManager.getComponent(entity, ActionComp.class);
        TileComp tileComp = entityManager.getComponent(entity, TileComp.class);
        // A blocking entity on the target costs the full energy and drops the rest of the path
        // instead of moving.
        if (isAnotherEntityAt(entityManager, entity, x, y)){
            PathComp pathComp = entityManager.getComponent(entity, PathComp.class);
            if (pathComp != null) pathComp.path.clear();
            res = new ActionResult(energy, true);
        }
        else{
            float moveTime = Constants.MOVE_TIME;
            TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
            // Animation time scales with move cost: moveEnergy 50 gives 0.05 s, 200 gives 0.2 s.
            if (turnComp != null) moveTime *= turnComp.moveEnergy / 100f;
            SingleAction action = new SingleAction();
            action.actionType = ActionType.MOVE;
            action.active = false;
            action.destX = x;
            action.destY = y;
            action.moveTime = moveTime;

            // Measured from the old tile, so this must run before tileComp is moved to the
            // destination below.
            action.totalDist = new Vector2(action.destX, action.destY).sub(new Vector2(tileComp.x, tileComp.y)).len();
            action.animationName = walkAnim ? "walk" : "";
            actionComp.actionQueue.add(action);
            //AI instantly turns themselves to face the desired direction
            tileComp.dir = ActionSystem.getVisionDirection(new Vector2(action.destX, action.destY).sub(tileComp.x, tileComp.y));
            //Give the destination location to the tile component
            tileComp.x = action.destX;
            // The tile moves now, before the animation plays, so isAnotherEntityAt already sees
            // the destination as taken by this entity and the visibility refresh below works from
            // the new tile.
            tileComp.y = action.destY;



            //After getting tile location, check for quickness
            boolean doQuick = false;
            BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);

            // Quickness gives a 20% chance per step that the move costs no energy.
            if (buffComp != null && buffComp.gloveBuff == Buff.QUICKNESS && MathUtils.random() < Constants.GLOVE_PROC) doQuick = true;

            if (doQuick){
                //If the camera is following this entity, refresh the map for scavenge visibility
                if (entityManager.getComponent(entity, CameraFollowComp.class) != null) {
                    CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
                    // The refresh runs from the destination tile, since tileComp was already
                    // moved. A true result kills the entity's queued actions and returns
                    // ActionResult(false) instead of the free move.
                    if (levelManager.refreshVisibility(tileComp.x, tileComp.y, combatComp, TurnSystem.turn, entityManager)) {
                        //Cancel quickness if enemies spotted
                        ActionSystem.killActions(entity, entityManager);
                        return new ActionResult(false);
                    }
                }

                //Zero energy change for quickness
                res = new ActionResult(0, true);
            }
            else res = new ActionResult(energy, true);
        }
        return res;
    }

    /**
     * Helper to reprogram an entity's action component with a move action for melee combat (no vision fixing)
     */
    public static ActionResult generateMeleeAction(int entity, EntityManager entityManager, int targetEntity, int energy){
        return generateMeleeAction(entity, entityManager, targetEntity, energy, false);
    }

    /**
     * Helper to reprogram an entity's action component with a move action for melee combat (no vision fixing)
     */
    public static ActionResult generateMeleeAction(int entity, EntityManager entityManager, int targetEntity, int energy, boolean isExtra){
        ActionComp actionComp = entityManager.getComponent(entity, ActionComp.class);
        TileComp destTile = entityManager.getComponent(targetEntity, TileComp.class);
        SingleAction action = new SingleAction();
        action.actionType = ActionType.MELEE;
        action.active = false;
        action.destX = destTile.x;
        action.destY = destTile.y;
        action.targEntity = targetEntity;
        action.moveTime = 0.1f;
        action.animationName = "walk";
        actionComp.actionQueue.add(action);

        //AI instantly turns themselves to face the desired direction
        TileComp tileComp = entityManager.getComponent(entity, TileComp.class);
        tileComp.dir = ActionSystem.getVisionDirection(new Vector2(action.destX, action.destY).sub(tileComp.x, tileComp.y));

        BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);

        //If pipeline enabled and less than 20 damage taken, do zero energy attack
        if (buffComp != null &&
                buffComp.buffTimes.get(Buff.PIPELINE, 0) > 0 &&
                buffComp.buffValues.get(Buff.FRAGILE, 0) < 20){
            // With pipeline active and FRAGILE under 20 the attack is free, and this return comes
            // before the double strike and superposition checks, so neither can fire on this
            // attack.
            return new ActionResult(0, true);
        }

        //Check for double strike buff
        boolean doDouble = false;
        // Double strike has a 20% chance to queue a copy of the same melee action, and energy is
        // still charged once.
        if (buffComp != null && buffComp.gloveBuff == Buff.DOUBLE_STRIKE && MathUtils.random() < Constants.GLOVE_PROC) doDouble = true;

        //Check for superposition buff
        boolean doSuperpos = false;
        if (buffComp != null && buffComp.buffTimes.get(Buff.SUPERPOSITION, 0) > 0) doSuperpos = true;

        //If doing double strike, queue a second attack
        if (doDouble) {
            PositionComp positionComp = entityManager.getComponent(entity, PositionComp.class);
            RenderSystem.floatingTexts.add(new FloatingText("DOUBLE STRIKE", Color.BLUE, positionComp.x, positionComp.y));
            actionComp.actionQueue.add(action.copy());
        }

        // isExtra stops the extra strikes from spreading superposition again; they still roll
        // double strike themselves.
        if (doSuperpos && !isExtra){
            //Only cast superpos on high priority entity
            Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
            int target2 = -1;
            int target3 = -1;
            // Picks the first two other high-priority entities within one tile in both x and y,
            // diagonals included, in component order. The attacker and the main target are
            // skipped.
            for (CombatComp combatComp : combatComps){
                if (combatComp.entity == entity) continue;
                if (combatComp.entity == targetEntity) continue;

                if (!combatComp.highPriority) continue;

                TileComp srcTile = entityManager.getComponent(entity, TileComp.class);
                TileComp dstTile = entityManager.getComponent(combatComp.entity, TileComp.class);
                if (dstTile == null) continue;

                if (Math.abs(srcTile.x - dstTile.x) > 1 || Math.abs(srcTile.y - dstTile.y) > 1) continue;

                if (target2 >= 0){
                    target3 = combatComp.entity;
                    break;
                }
                target2 = combatComp.entity;
            }
            if (target2 > -1) {
                // Extra strikes cost no energy and their results are dropped. Each call also turns
                // the attacker again, so it ends up facing the last extra target.
                ActionCreator.generateMeleeAction(entity, entityManager, target2, 0, true);
                if (target3 > -1){
                    ActionCreator.generateMeleeAction(entity, entityManager, target3, 0, true);
                }
            }
        }

        //Otherwise, return default energy
        return new ActionResult(energy, true);
    }

    /**
     * Helper to reprogram an entity's action component with a ranged action
     * AI remains locked in place while doing a ranged attack
     */
    public static ActionResult generateRangedAction(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, int targX, int targY, int targetEntity, int attackEnergy, ResourceManager resourceManager, String projTex){
        return generateRangedAction(entity, entityManager, levelManager, tileComp, targX, targY, targetEntity, attackEnergy, resourceManager, false, projTex);
    }
    public static ActionResult generateRangedAction(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, int targX, int targY, int targetEntity, int attackEnergy, ResourceManager resourceManager, boolean isExtra, String projTex){
        ActionResult res;
        // Targeting one's own tile creates no bullet and returns ActionResult(false).
        if (tileComp.x == targX && tileComp.y == targY){
            System.err.println("Cannot target yourself.");
            res = new ActionResult(false);
        }
        else{
            Vector2 dir = new Vector2(targX, targY).sub(tileComp.x, tileComp.y).nor();
            // Bullet rotation in whole degrees from +x; a target straight along +y gives 90.
            int rotation = MathUtils.round(dir.angle());

            //Shoot a bullet
            int projectile = EntityTemplates.createBullet(entityManager, tileComp.x, tileComp.y, projTex, rotation, resourceManager);
            boolean doDouble = false;

            //If double strike buff active, shoot again
            BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);
            if (buffComp!=null && buffComp.gloveBuff == Buff.DOUBLE_STRIKE && MathUtils.random() < Constants.GLOVE_PROC) doDouble = true;

            //Check for superposition buff
            boolean doSuperpos = false;
            if (buffComp != null && buffComp.buffTimes.get(Buff.SUPERPOSITION, 0) > 0) doSuperpos = true;

            //If doing double strike, fire an extra shot
            if (doDouble) {
                PositionComp positionComp = entityManager.getComponent(entity, PositionComp.class);
                RenderSystem.floatingTexts.add(new FloatingText("DOUBLE STRIKE", Color.BLUE, positionComp.x, positionComp.y));
                // The extra shot goes through the shorter overload, so isExtra is false and it
                // rolls double strike and superposition again on its own; its projectile carries
                // zero energy.
                generateRangedAction(entity, entityManager, levelManager, tileComp, targX, targY, targetEntity, 0, resourceManager, projTex);
            }

            //Refund energy to AI for a broken bullet
            ProjectileComp projectileComp = new ProjectileComp(projectile, entity);
            // The attack cost rides on the projectile, not on the returned result.
            projectileComp.energy = attackEnergy;
            projectileComp.dies = true;
            projectileComp.isRangedCombat = true;
            entityManager.addComponent(projectile, projectileComp);

            ActionComp actionComp = new ActionComp(projectile);
            SingleAction action = new SingleAction();
            action.actionType = ActionType.MOVE;
            action.active = false;
            action.destX = targX;
            action.destY = targY;
            // totalDist and moveTime use the real target distance, taken before
            // extendActionDistance pushes destX and destY further out.
            action.totalDist = new Vector2(action.destX, action.destY).sub(new Vector2(tileComp.x, tileComp.y)).len();
            // Flight time is 0.04 s per tile, capped at 0.3 s from 7.5 tiles on; 5 tiles gives 0.2
            // s.
            action.moveTime =  Math.min(Constants.PROJECTILE_MAX_MOVE_TIME, Constants.PROJECTILE_MOVE_TIME_MULT * action.totalDist);
            action.animationName = "";
            actionComp.actionQueue.add(action);
            entityManager.addComponent(projectile, actionComp);

            //Instantly turn AI to face direction of shot
            tileComp.dir = ActionSystem.getVisionDirection(new Vector2(action.destX, action.destY).sub(tileComp.x, tileComp.y));
            //Custom animation setter for animated ranged attacks
            setAnimationForRanged(entity, entityManager, tileComp, targX, targY, "walk");

            //Add a little extra distance in the move action so the bullet is sure to pass the tile edge and hit the entity
            extendActionDistance(tileComp.x, tileComp.y, action, 10f);

            //Add secondary projectiles for superposition
            if (doSuperpos && !isExtra){
                //Only cast superpos on high priority entities
                Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
                TileComp dstTile2 = null;
                TileComp dstTile3 = null;
                int target2 = -1;
                int target3 = -1;
                // Unlike melee, extra targets need line of sight from the shooter rather than
                // adjacency; the first two found in component order are used.
                for (CombatComp combatComp : combatComps){
                    if (combatComp.entity == entity) continue;
                    if (combatComp.entity == targetEntity) continue;

                    if (!combatComp.highPriority) continue;

                    TileComp dstTileTmp = entityManager.getComponent(combatComp.entity, TileComp.class);
                    if (!LineOfSight.canSeeFromTo(entityManager, levelManager.getGrid(), tileComp.x, tileComp.y, dstTileTmp.x, dstTileTmp.y)) continue;

                    if (target2 >= 0){
                        target3 = combatComp.entity;
                        dstTile3 = dstTileTmp;
                        break;
                    }
                    target2 = combatComp.entity;
                    dstTile2 = dstTileTmp;
                }

                if (target2 > -1) {
                    ActionCreator.generateRangedAction(entity, entityManager, levelManager, tileComp, dstTile2.x, dstTile2.y, target2, 0, resourceManager, true, projTex);
                    if (target3 > -1){
                        ActionCreator.generateRangedAction(entity, entityManager, levelManager, tileComp, dstTile3.x, dstTile3.y, target3, 0, resourceManager, true, projTex);
                    }
                }
            }

            TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
            // The shooter must have a TurnComp, or this throws.
            turnComp.blocking = true;
            res = new ActionResult(false);
        }

        return res;
    }

    /**
     * Helper to reprogram an entity's action component with a rewire projectile action
     * AI remains locked in place while doing a ranged attack
     */
    public static ActionResult generateRewireAction(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, int targX, int targY, int targetEntity, int attackEnergy, ResourceManager resourceManager){
        ActionResult res;
        if (tileComp.x == targX && tileComp.y == targY){
            System.err.println("Cannot target yourself.");
            res = new ActionResult(false);
        }
        else{
            //Shoot a bullet
            int projectile = EntityTemplates.createBullet(entityManager, tileComp.x, tileComp.y, "bullet_old", 0, resourceManager);

            ProjectileComp projectileComp = new ProjectileComp(projectile, entity);
            projectileComp.dies = true;
            projectileComp.isRewire = true;
            entityManager.addComponent(projectile, projectileComp);

            ActionComp actionComp = new ActionComp(projectile);
            SingleAction action = new SingleAction();
            action.actionType = ActionType.MOVE;
            action.active = false;
            action.destX = targX;
            action.destY = targY;
            action.totalDist = new Vector2(action.destX, action.destY).sub(new Vector2(tileComp.x, tileComp.y)).len();
            // 0.03 s per tile, capped at 0.3 s from 10 tiles on.
            action.moveTime =  Math.min(Constants.PROJECTILE_MAX_MOVE_TIME, 0.03f * action.totalDist);
            action.animationName = "";
            actionComp.actionQueue.add(action);
            entityManager.addComponent(projectile, actionComp);

            //Instantly turn AI to face direction of shot
            tileComp.dir = ActionSystem.getVisionDirection(new Vector2(action.destX, action.destY).sub(tileComp.x, tileComp.y));
            //Custom animation setter for animated ranged attacks
            setAnimationForRanged(entity, entityManager, tileComp, targX, targY, "walk");
            //Add a little extra distance in the move action so the bullet is sure to pass the tile edge and hit the entity
            extendActionDistance(tileComp.x, tileComp.y, action, 10f);
            entityManager.getComponent(entity, TurnComp.class).blocking = true;
            res = new ActionResult(false);
        }

        return res;
    }

    /**
     * Helper to extend the move action of a projectile so it passes the edge of a tile
     */
    public static void extendActionDistance(int initX, int initY, SingleAction action, float scale){
        // Scales the offset from the start rather than adding to it: from (2, 3) toward (5, 3)
        // with scale 10 the destination becomes (32, 3). Rounding happens after scaling, so the
        // heading stays close to the original.
        Vector2 diffVector = new Vector2(action.destX, action.destY).sub(initX, initY).scl(scale);
        action.destX = MathUtils.round(initX + diffVector.x);
        action.destY = MathUtils.round(initY + diffVector.y);
    }

    /**
     * Helper to generate an action component with a throwing action
     * AI remains locked in place while doing a throw
     */
    public static ActionResult generateThrowAction(int entity, EntityManager entityManager, TileComp tileComp, int targX, int targY, int moveEnergy, int item, UserInterface userInterface, ResourceManager resourceManager){
        ActionResult res;
        if (tileComp.x == targX && tileComp.y == targY){
            System.err.println("Cannot target yourself.");
            res = new ActionResult(false);
        }
        else{
            //Throw item
            InventoryComp inventoryComp = entityManager.getComponent(item, InventoryComp.class);
            if (inventoryComp == null) {
                res = new ActionResult(false);
            }
            else {
                // A stack above one throws a fresh copy and leaves the original in the inventory
                // with one fewer; a single item leaves the inventory itself.
                int throwItem = item;

                //If the item is a stack, duplicate entity and decrement stack
                if (inventoryComp.isStackable && inventoryComp.numStack > 1){
                    throwItem = duplicateStackedItem(item, entityManager, tileComp.x, tileComp.y, resourceManager);
                    // Returns before the stack count or the inventory slot is touched.
                    if (throwItem == -1) return new ActionResult(false); //If error, do not do action

                    inventoryComp.numStack--;
                    // findSlotForEntity must find the item's slot, or this throws.
                    userInterface.inventory.findSlotForEntity(item).lblQuantity.setText(inventoryComp.numStack + "");
                }
                else{
                    //Remove from player's inventory
                    userInterface.inventory.removeItem(item);
                }

                //Ensure we can see thrown entity
                RenderComp renderComp = entityManager.getComponent(throwItem, RenderComp.class);
                renderComp.active = true;

                ProjectileComp projectileComp = new ProjectileComp(throwItem, entity);
                projectileComp.energy = moveEnergy;
                projectileComp.dies = inventoryComp != null ? inventoryComp.projectileDies : false;
                entityManager.addComponent(throwItem, projectileComp);

                // The thrown entity starts from the thrower's tile, whatever tile and position it
                // held before.
                TileComp itemTile = entityManager.getComponent(throwItem, TileComp.class);
                itemTile.x = tileComp.x;
                itemTile.y = tileComp.y;

                PositionComp itemPosition = entityManager.getComponent(throwItem, PositionComp.class);
                itemPosition.x = tileComp.x;
                itemPosition.y = tileComp.y;

                ActionComp actionComp = new ActionComp(throwItem);
                SingleAction action = new SingleAction();
                action.actionType = ActionType.MOVE;
                action.active = false;
                action.destX = targX;
                action.destY = targY;
                action.totalDist = new Vector2(action.destX, action.destY).sub(new Vector2(tileComp.x, tileComp.y)).len();
                // Neither capped nor extended, so the item stops on the target tile; 10 tiles take
                // 0.5 s.
                action.moveTime =  0.05f * action.totalDist;
                action.animationName = "";
                actionComp.actionQueue.add(action);
                entityManager.addComponent(throwItem, actionComp);

                //Instantly turn AI to face direction of shot
                tileComp.dir = ActionSystem.getVisionDirection(new Vector2(action.destX, action.destY).sub(tileComp.x, tileComp.y));
                //Custom animation setter for animated ranged attacks
                setAnimationForRanged(entity, entityManager, tileComp, targX, targY, "walk");
                entityManager.getComponent(entity, TurnComp.class).blocking = true;
                res = new ActionResult(false);
            }
        }
        return res;
    }

    /**
     * Helper to check if another entity exists at a location
     */
    public static boolean isAnotherEntityAt(EntityManager entityManager, int entity, int x, int y){
        // Linear scan of every TileComp. Only entities with a MapInteractionComp block a tile, and
        // the given entity itself never counts.
        Array<TileComp> tileComps = entityManager.getAllComponentsOfType(TileComp.class);

        for (TileComp tileComp : tileComps){
            if (tileComp.entity == entity) continue;
            if (tileComp.x == x && tileComp.y == y){
                //Only care about this entity if it blocks movement
                MapInteractionComp mapInteractionComp = entityManager.getComponent(tileComp.entity, MapInteractionComp.class);
                if (mapInteractionComp != null) return true;
            }
        }
        return false;
    }

    /**
     * Helper to duplicate a stack of entities and return the new pointer
     */
    public static int duplicateStackedItem(int item, EntityManager entityManager, int x, int y, ResourceManager resourceManager){
        //Duplicate displaced entity and adjust quantities
        NameComp nameComp = entityManager.getComponent(item, NameComp.class);
        int dupe;

        // Order of checks matters: any name ending in vial is handled first, and special_syringe
        // needs its own equals test because it does not start with syringe.
        if (nameComp.name.endsWith("vial")) {
            //Vials follow pattern <color>_vial
            String color = nameComp.name.split("_")[0];
            // The part before the first underscore is passed as the color; red_vial gives red.
            dupe = EntityTemplates.createVial(entityManager, x, y, color, resourceManager);
        }
        else if (nameComp.name.startsWith("syringe")) {
            //Syringes follow pattern syringe_<type>
            String type = nameComp.name.split("_")[1];
            // A name of plain syringe with no underscore throws ArrayIndexOutOfBoundsException
            // here.
            dupe = EntityTemplates.createSyringe(entityManager, x, y, type, resourceManager);
        }
        else if (nameComp.name.equals("special_syringe")){
            dupe = EntityTemplates.createSpecialSyringe(entityManager, x, y, resourceManager);
        }
        else if (nameComp.name.equals("smoke_grenade")){
            dupe = EntityTemplates.createSmokeGrenade(entityManager, x, y, resourceManager);
        }
        else if (nameComp.name.equals("flash_grenade")){
            dupe = EntityTemplates.createFlashGrenade(entityManager, x, y, resourceManager);
        }
        else {
            //Otherwise we have a build mat
            System.out.println("[ActionCreator] Assuming build material...");
            // Any unmatched name falls through to a build material of quantity 1 under the same
            // name.
            dupe = EntityTemplates.createBuildMaterial(entityManager, x, y, nameComp.name, 1, resourceManager);
        }
        return dupe;
    }

    /**
     * Helper to get move energy of an entity, reduced if entity has perpetual motion
     */
    public static int getMoveEnergy(int entity, EntityManager entityManager, TurnComp turnComp){
        int moveEnergy = turnComp.moveEnergy;

        //Perpetual Motion
        BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);
        // A flat 75 comes off with no floor: base 100 gives 25, base 50 gives -25.
        if (buffComp != null && buffComp.buffTimes.get(Buff.PERPETUAL_MOTION, 0) > 0) moveEnergy -= Constants.PERPETUAL_MOTION_ENERGY;

        return moveEnergy;
    }

    /**
     * Helper to get attack energy of an entity, reduced if entity has overclock
     */
    public static int getAttackEnergy(int entity, EntityManager entityManager, TurnComp turnComp){
        int attackEnergy = turnComp.attackEnergy;

        //Overclock
        BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);
        // A flat 75 comes off with no floor: base 100 gives 25, base 50 gives -25.
        if (buffComp != null && buffComp.buffTimes.get(Buff.OVERCLOCK, 0) > 0) attackEnergy -= Constants.OVERCLOCK_ENERGY;

        return attackEnergy;
    }

    /**
     * Helper to set the animation of an entity while it is shooting a projectile
     */
    public static void setAnimationForRanged(int entity, EntityManager entityManager, TileComp srcTile, int targX, int targY, String animName){
        NameComp nameComp = entityManager.getComponent(entity, NameComp.class);
        AnimationComp animationComp = entityManager.getComponent(entity, AnimationComp.class);
        if (nameComp != null && animationComp != null){
            String moveDir = ActionSystem.getMoveDirection(new Vector2(targX, targY).sub(srcTile.x, srcTile.y).nor());
            // The name is built as entity name, animName and direction joined by underscores. It
            // is non-looping, so it plays once per shot; nothing happens when the entity lacks a
            // NameComp or AnimationComp.
            animationComp.animationName = nameComp.name + "_" + animName + "_" + moveDir;
            animationComp.isActive = true;
            animationComp.looping = false;
        }
    }

    /**
     * Steps one tile away from (x0, y0), preferring the straight-away direction and turning back
     * toward the source only when blocked. Returns ActionResult(true) when no neighbour is free.
     */
    public static ActionResult getMoveAwayAction(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, int x0, int y0, int moveEnergy){
        ActionResult res;
        int x = tileComp.x;
        int y = tileComp.y;

        int xDir = x - x0;
        int yDir = y - y0;

        //Normalize x direction
        if (xDir < 0) xDir = -1;
        if (xDir > 0) xDir = 1;

        //Normalize y direction
        if (yDir < 0) yDir = -1;
        if (yDir > 0) yDir = 1;

        // xDir and yDir are the signs of the offset away from (x0, y0); at (5, 3) fleeing (2, 7)
        // they are (1, -1). Both are zero only when standing on the source tile.
        if (xDir == 0 && yDir == 0){
            //Move to the first free neighbouring tile if src and dest are the same
            int[] dxs = new int[] {-1,  0,  1, -1,  1, -1,  0,  1};
            int[] dys = new int[] {-1, -1, -1,  0,  0,  1,  1,  1};
            for (int i = 0; i < dxs.length; i++){
                int xf = x + dxs[i];
                int yf = y + dys[i];
                if (levelManager.canMove(xf, yf)){
                    res = generateMoveAction(entity, entityManager, levelManager,xf, yf, moveEnergy);
                    return res;
                }
            }

            //No moves available, return negative action result
            res = new ActionResult(true);
            return res;
        }

        //Make a list of the directions we want to try moving in
        Array<int[]> possibleMoves = new Array<>();

        // Listed in circular order, each step 45 degrees from the previous one; the rotation and
        // the priority list below depend on this order.
        possibleMoves.add(new int[]{1, 0});
        possibleMoves.add(new int[]{1, 1});
        possibleMoves.add(new int[]{0, 1});
        possibleMoves.add(new int[]{-1, 1});
        possibleMoves.add(new int[]{-1, 0});
        possibleMoves.add(new int[]{-1, -1});
        possibleMoves.add(new int[]{0, -1});
        possibleMoves.add(new int[]{1, -1});

        //Rotate the array to make the desired dir move first
        //Normally this in the 0th index of the array
        rotateArrayToDir(possibleMoves, xDir, yDir);

        //Order in which moves should be tried
        int[] movePriorities = new int[] {0, 1, 7, 2, 6, 3, 5, 4};

        // Tries the straight-away step first, then alternates sides at 45, 90 and 135 degrees off,
        // and only last the step straight back toward the source.
        for (int moveInd: movePriorities){
            int[] move = possibleMoves.get(moveInd);
            // Unlike the drone variant, this also skips tiles held by blocking entities.
            if (levelManager.canMove(move[0] + x, move[1] + y) && !ActionCreator.isAnotherEntityAt(entityManager, entity, move[0] + x, move[1] + y)){
                res = generateMoveAction(entity, entityManager, levelManager,x + move[0], y + move[1], moveEnergy);
                return res;
            }
        }

        //No moves available, return negative action result
        res = new ActionResult(true);
        return res;
    }

    /**
     * Same flee logic as getMoveAwayAction around centerTile, but moves are queued without the
     * walk animation and the main loop does not check for occupied tiles.
     */
    public static ActionResult getMoveAwayActionDrone(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, TileComp centerTile, int moveEnergy){
        ActionResult res;
        int x = tileComp.x;
        int y = tileComp.y;


        int x0 = centerTile.x;
        int y0 = centerTile.y;
        int xDir = x - x0;
        int yDir = y - y0;

        //Normalize x direction
        if (xDir < 0) xDir = -1;
        if (xDir > 0) xDir = 1;

        //Normalize y direction
        if (yDir < 0) yDir = -1;
        if (yDir > 0) yDir = 1;

        if (xDir == 0 && yDir == 0){
            //Move to the first free neighbouring tile if src and dest are the same
            int[] dxs = new int[] {-1,  0,  1, -1,  1, -1,  0,  1};
            int[] dys = new int[] {-1, -1, -1,  0,  0,  1,  1,  1};
            for (int i = 0; i < dxs.length; i++){
                int xf = x + dxs[i];
                int yf = y + dys[i];
                if (levelManager.canMove(xf, yf)){
                    res = generateMoveAction(entity, entityManager, levelManager,xf, yf, moveEnergy, false);
                    return res;
                }
            }

            //No moves available, return negative action result
            res = new ActionResult(true);
            return res;
        }

        //Make a list of the directions we want to try moving in
        Array<int[]> possibleMoves = new Array<>();

        possibleMoves.add(new int[]{1, 0});
        possibleMoves.add(new int[]{1, 1});
        possibleMoves.add(new int[]{0, 1});
        possibleMoves.add(new int[]{-1, 1});
        possibleMoves.add(new int[]{-1, 0});
        possibleMoves.add(new int[]{-1, -1});
        possibleMoves.add(new int[]{0, -1});
        possibleMoves.add(new int[]{1, -1});

        //Rotate the array to make the desired dir move first
        //Normally this in the 0th index of the array
        rotateArrayToDir(possibleMoves, xDir, yDir);

        //Order in which moves should be tried
        int[] movePriorities = new int[] {0, 1, 7, 2, 6, 3, 5, 4};

        for (int moveInd: movePriorities){
            int[] move = possibleMoves.get(moveInd);
            // Only canMove is checked. A tile held by a blocking entity is caught later in
            // generateMoveAction, which clears the path and charges the energy without moving.
            if (levelManager.canMove(move[0] + x, move[1] + y)){
                res = ActionCreator.generateMoveAction(entity, entityManager, levelManager,x + move[0], y + move[1], moveEnergy, false);
                return res;
            }
        }

        //No moves available, return negative action result
        res = new ActionResult(true);
        return res;
    }



    /**
     * The search starts at index 1 because a match at index 0 needs no rotation. The list keeps
     * its circular order, so afterwards indices 1 and 7 are 45 degrees either side of the wanted
     * direction, 2 and 6 are 90 degrees off, and 4 points straight back.
     */
    private static void rotateArrayToDir(Array<int[]> arr, int xDir, int yDir){
        for (int i = 1; i < arr.size; i++){
            int[] p = arr.get(i);
            if (p[0] == xDir && p[1] == yDir){
                rotateArray(arr, i);
                break;
            }
        }
    }

    /**
     * Rotates left by n in place: the first n elements are appended to the end, then removeRange,
     * whose end index is inclusive, drops the original n from the front. For n = 2,
     * [a,b,c,d,e,f,g,h] becomes [c,d,e,f,g,h,a,b].
     */
    private static void rotateArray(Array arr, int n){
        arr.addAll(arr, 0, n);
        arr.removeRange(0, n - 1);
    }
}
