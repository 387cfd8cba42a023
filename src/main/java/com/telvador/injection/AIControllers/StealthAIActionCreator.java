/*
 * Decides one turn's action for a stealth-style AI entity on a tile grid. createAction gathers the
 * entity's components and energy costs and lets EmitterActionCreator act first. If the emitter
 * does not act, it may flee from a visible mine, then updates awareness with setAwareness, picks
 * an action for that awareness in getActionResult, and refreshes awareness once more after the
 * action. Awareness (0 unaware, 1 searching, 2 attacking) and the goal fields live in AIComp and
 * persist between turns. Awareness is also shown as a two-turn buff, and PathComp.path caches an
 * A* path that is consumed one tile per move.
 */
package com.telvador.injection.AIControllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.ActionComp;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.pathfind.AStar;
import com.telvador.injection.pathfind.LineOfSight;
import com.telvador.injection.systems.ActionResult;
import com.telvador.injection.systems.EmitterResult;
import com.telvador.injection.systems.TurnSystem;

/**
 * Holds only static helpers; all state they read or change lives in the components passed in or
 * fetched from the EntityManager.
 */
public class StealthAIActionCreator {

    /**
     * Returns the action for this entity's turn, or a failed ActionResult when one of the four
     * required components is absent. Order matters: emitter actions win over fleeing, fleeing wins
     * over awareness-driven actions, and awareness is refreshed both before and after the action
     * is chosen.
     */
    public static ActionResult createAction(GameScreen gameScreen, int entity) {
        EntityManager entityManager = gameScreen.getEntityManager();
        LevelManager levelManager = gameScreen.getLevelManager();
        ResourceManager resourceManager = gameScreen.game.resourceManager;

        ActionResult result;
        TileComp tileComp = entityManager.getComponent(entity, TileComp.class);
        PathComp pathComp = entityManager.getComponent(entity, PathComp.class);
        AIComp aiComp = entityManager.getComponent(entity, AIComp.class);
        BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);

        // Make sure essential components are present
        if (tileComp == null || pathComp == null || aiComp == null || buffComp == null) {
            System.err.println("[StealthAIActionCreator] Error - AI Action Creation requires TileComp, GoalComp, PathComp and AIComp");
            result = new ActionResult(false);
            return result;
        }

        // Get move and attack energy
        int moveEnergy = 100;
        // Both costs default to 100 when the entity has no TurnComp.
        int attackEnergy = 100;
        TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
        if (turnComp != null) {
            moveEnergy = ActionCreator.getMoveEnergy(entity, entityManager, turnComp);
            attackEnergy = ActionCreator.getAttackEnergy(entity, entityManager, turnComp);
        }

        // Cleared to -1 before the emitter call, so a value of 0 or more afterwards can only have
        // been written during that call and then overrides the entity's normal liquidTurns.
        aiComp.tempLiquidTurns = -1;
        EmitterResult emitterResult = EmitterActionCreator.createAction(gameScreen, entity, moveEnergy, attackEnergy);
        if (emitterResult.actionResult.success) {
            // The cached path is dropped so the next path-following turn replans from wherever the
            // emitter action leaves the entity.
            pathComp.path.clear();
            return emitterResult.actionResult;
        }

        // Set liquid turns for emitters
        int liquidTurns;
        if (aiComp.tempLiquidTurns >= 0) {
            liquidTurns = aiComp.tempLiquidTurns;
        } else {
            liquidTurns = aiComp.liquidTurns;
        }


        // Handle fleeing
        if (!emitterResult.emitterAwareness && buffComp.buffTimes.get(Buff.CONFUSED, 0) <= 0 && buffComp.buffTimes.get(Buff.BLINDED, 0) <= 0) {
            // Fleeing is only considered when no emitter awareness is present and the entity is
            // neither confused nor blinded. While FLEEING time stays above zero, the entity keeps
            // moving away from the mine tile stored by getFleeAction.
            if (buffComp.buffTimes.get(Buff.FLEEING, 0) > 0) {
                // Already flee-ing. Continue
                result = ActionCreator.getMoveAwayAction(entity, entityManager, levelManager, tileComp, aiComp.fleeTileX, aiComp.fleeTileY, moveEnergy);
                return result;
            } else {
                // Check if anything can be fled from
                result = getFleeAction(entity, entityManager, levelManager, tileComp, aiComp, moveEnergy);
                if (result.success) {
                    // Flee!
                    buffComp.buffTimes.put(Buff.FLEEING, 3);
                    buffComp.maxTimes.put(Buff.FLEEING, 3);
                    buffComp.buffValues.put(Buff.FLEEING, 0);
                    pathComp.path.clear();
                    return result;
                }
            }
        }

        if (Constants.DEBUG) System.out.println("[StealthAIActionCreator] Debugging...");

        // Check and update AI awareness
        if (!setAwareness(gameScreen, entityManager, levelManager, entity, emitterResult, buffComp, aiComp, tileComp, true)) {
            // setAwareness returns false for a confused entity with no target or an unknown
            // awareness value; the turn is spent waiting at move cost.
            return new ActionResult(moveEnergy, true);
        }

        // Get Action
        result = getActionResult(gameScreen, entityManager, levelManager, resourceManager, entity, emitterResult, buffComp, aiComp, tileComp, pathComp, moveEnergy, attackEnergy, liquidTurns);

        // Re-check/set awareness unless the player waited
        if (!TurnSystem.playerWaited) {
            // The second pass uses isFirst false, so it can update goal and awareness after the
            // move without rotating the entity again or consuming another look-around.
            setAwareness(gameScreen, entityManager, levelManager, entity, emitterResult, buffComp, aiComp, tileComp, false);
        }

        ActionComp component = entityManager.getComponent(entity, ActionComp.class);
        return result;
    }

    /**
     * Updates aiComp's goal and awareness from the current buffs and senses, then sets the
     * matching awareness buff. Confusion picks the nearest other high-priority combatant.
     * Blindness forces awareness 0. Emitter awareness leaves awareness untouched. Otherwise, a
     * player sighting, remembered goals and heard sounds decide. Returns false only when confusion
     * finds no target or awareness is outside 0 to 2.
     */
    public static boolean setAwareness(GameScreen gameScreen, EntityManager entityManager, LevelManager levelManager, int entity, EmitterResult emitterResult, BuffComp buffComp, AIComp aiComp, TileComp tileComp, boolean isFirst) {
        // Get player's bend light buff
        BuffComp playerBuffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
        boolean playerBendLight = false;
        // The player's BEND_LIGHT buff hides them from the sighting check below; the sound pickup
        // still applies.
        if (playerBuffComp != null && playerBuffComp.buffTimes.get(Buff.BEND_LIGHT, 0) > 0) {
            playerBendLight = true;
        }

        if (buffComp.buffTimes.get(Buff.CONFUSED, 0) > 0) {
            // If confused, find a new entity to go after
            int confusionGoalEntity = getConfusedGoalEntity(entity, entityManager, tileComp);
            if (confusionGoalEntity == -1) {
                // No goal found
                return false;
            }

            // Goal found! Set goal
            TileComp goalTile = entityManager.getComponent(confusionGoalEntity, TileComp.class);
            // Confused targets get priority 0, so once confusion ends the entity falls to
            // awareness 0 unless it sees the player or hears a sound.
            aiComp.goalPriority = 0;
            aiComp.goalEntity = confusionGoalEntity;
            aiComp.goalX = goalTile.x;
            aiComp.goalY = goalTile.y;
            aiComp.awareness = 2;
        } else if (buffComp.buffTimes.get(Buff.BLINDED, 0) > 0) {
            // Blindness forces UNAWARE; getActionResult then moves the blinded entity randomly
            // whatever its awareness.
            aiComp.awareness = 0;
        } else if (emitterResult.emitterAwareness) {
        } else {
            // Find a visible target (if any) and highest priority goal (if any)
            // Decide awareness based on visible target (if any) otherwise highest priority goal (if any)
            TileComp playerTile = entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);
            // Seeing the player sets the highest goal priority and ATTACKING, replacing any goal
            // the entity had before.
            if (canSeeTile(entityManager, levelManager.getGrid(), tileComp, playerTile.x, playerTile.y, aiComp) && !playerBendLight) {
                // Global vision for player
                aiComp.goalPriority = 100;
                aiComp.goalEntity = gameScreen.getPlayerEntity();
                aiComp.goalX = playerTile.x;
                aiComp.goalY = playerTile.y;
                aiComp.awareness = 2;
            } else if (aiComp.goalPriority > 0) {
                // Not low - Remember high or medium priority targets
                aiComp.awareness = 1;

                // Check self-goal reached
                if (aiComp.goalPriority == 100) {
                    // Priority 100 is the value a sighting sets, so this goal is followed by A*
                    // path in getActionResult rather than by flow field.
                    aiComp.isGoalSound = false;
                    // Look around for the player for a couple turns
                    if (tileComp.x == aiComp.goalX && tileComp.y == aiComp.goalY) {
                        // On reaching the last seen tile, the first turn only starts the search
                        // with four looks. Each later first-pass turn turns 90 degrees and wraps
                        // into (-180, 180]; for example, 135 becomes 225, then -135. After four
                        // looks (a full circle) the goal is forgotten on the sixth turn at the
                        // tile.
                        if (!aiComp.lostSight) {
                            aiComp.lostSight = true;
                            aiComp.looksLeft = 4;
                        } else {
                            if (aiComp.looksLeft > 0) {
                                if (isFirst) {
                                    aiComp.looksLeft--;
                                    tileComp.dir += 90f;
                                    if (tileComp.dir > 180) {
                                        tileComp.dir -= 360;
                                    }
                                }
                            } else {
                                aiComp.lostSight = false;
                                aiComp.goalPriority = 0;
                                aiComp.awareness = 0;
                            }
                        }
                    }
                } else {
                    // Goal tile is visible, so nothing is left to search for
                    if (canSeeTile(entityManager, levelManager.getGrid(), tileComp, aiComp.goalX, aiComp.goalY, aiComp)) {
                        aiComp.goalPriority = 0;
                        aiComp.awareness = 0;
                    }
                }
            } else {
                // If low or none, remember low priority target or find new target
                aiComp.awareness = 0;
            }

            // If they're not already following a path, pick up a louder sound in range
            PathComp pathComp = entityManager.getComponent(entity, PathComp.class);
            // Sounds are only picked up when no path is being followed. A sound counts if its
            // priority beats the current goal and the entity lies within its volume as a
            // straight-line distance. Because goalPriority is raised as the loop runs, later
            // sounds must beat earlier ones. For example, a sound at (10.4, 3.6) with volume 5
            // heard from (7, 3) is about 3.45 away and becomes goal tile (10, 4).
            if (pathComp.path.size == 0) {
                for (GameScreen.SoundInfo soundInfo : gameScreen.soundInfos) {
                    if (soundInfo.priority > aiComp.goalPriority) {
                        if (new Vector2(soundInfo.x, soundInfo.y).dst(tileComp.x, tileComp.y) <= soundInfo.volume) {
                            aiComp.goalPriority = soundInfo.priority;
                            aiComp.goalEntity = soundInfo.owner;
                            aiComp.goalX = MathUtils.round(soundInfo.x);
                            aiComp.goalY = MathUtils.round(soundInfo.y);
                            aiComp.isGoalSound = true;
                            aiComp.awareness = 1;
                            aiComp.lostSight = false;
                        }
                    }
                }
            }
        }


        // Update buffs
        switch (aiComp.awareness) {
            // Each branch replaces any older awareness buff with a fresh two-turn one.
            case 0: resetAwarenessBuff(buffComp, Buff.UNAWARE); break;
            case 1: resetAwarenessBuff(buffComp, Buff.SEARCHING); break;
            case 2: resetAwarenessBuff(buffComp, Buff.ATTACKING); break;
            default:
                System.err.println("[StealthAIActionCreator] - Unimplemented awareness state (" + aiComp.awareness + ")");
                return false;
        }
        return true;
    }

    /**
     * Turns the awareness level into an action. Blinded entities move randomly. Unaware entities
     * patrol. Searching entities head to the goal by flow field for sounds or by A* otherwise.
     * Attacking entities shoot, strike when adjacent, or chase.
     */
    public static ActionResult getActionResult(GameScreen gameScreen, EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int entity, EmitterResult emitterResult, BuffComp buffComp, AIComp aiComp, TileComp tileComp, PathComp pathComp, int moveEnergy, int attackEnergy, int liquidTurns) {
        ActionResult result;
        if (buffComp.buffTimes.get(Buff.BLINDED, 0) > 0) {
            result = randomMovement(entity, entityManager, levelManager, tileComp, moveEnergy);
            return result;
        }

        switch (aiComp.awareness) {
            case 0:
                // UNAWARE - not seeing anything, wander around
                result = patrolMovement(entity, entityManager, levelManager, tileComp, moveEnergy);
                break;
            case 1:
                // SEARCHING - heard a sound or remembers a goal
                // Head there
                if (aiComp.isGoalSound) {
                    // Sound goals use the flow field, which can fall back to A* when it has no
                    // move.
                    result = moveTowardsGoalExplore(entity, gameScreen, tileComp, aiComp, pathComp, moveEnergy, liquidTurns);
                } else {
                    result = moveTowardsGoalVision(entity, gameScreen, tileComp, aiComp, pathComp, moveEnergy, liquidTurns, false);
                }   break;
            case 2:
                // ATTACKING - seeing target
                // Attack if nearby, else move to target
                CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
                // Ranged attackers hand every attacking turn to generateRangedAction, whatever the
                // distance to the goal.
                if (combatComp.ranged) {
                    result = ActionCreator.generateRangedAction(entity, entityManager, levelManager, tileComp, aiComp.goalX, aiComp.goalY, aiComp.goalEntity, attackEnergy, resourceManager, combatComp.projectileTexture);
                } else if (Math.abs(aiComp.goalX - tileComp.x) <= 1 && Math.abs(aiComp.goalY - tileComp.y) <= 1) {
                    if (entityManager.getComponent(aiComp.goalEntity, CombatComp.class) != null) {
                        result = ActionCreator.generateMeleeAction(entity, entityManager, aiComp.goalEntity, attackEnergy);
                    } else {
                        // Nothing to attack, just wait
                        result = new ActionResult(moveEnergy, true);
                    }
                } else {
                    // Move towards them, and make sure you're following them
                    result = moveTowardsGoalVision(entity, gameScreen, tileComp, aiComp, pathComp, moveEnergy, liquidTurns, true);
                }   break;
            default:
                System.err.println("[StealthAIActionCreator] - Unimplemented awareness state (" + aiComp.awareness + ")");
                result = new ActionResult(moveEnergy, true);
                break;
        }
        return result;
    }

    /**
     * Steps to a random passable neighbour among the eight surrounding tiles, or waits if none can
     * be entered. Shuffling the indices gives each order of neighbours a chance, and the first
     * passable one is taken.
     */
    public static ActionResult randomMovement(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, int moveEnergy) {
        ActionResult result;
        int[] xlocs = {-1, 0, 1, -1, 1, -1, 0, 1};
        int[] ylocs = {-1, -1, -1, 0, 0, 1, 1, 1};
        Array<Integer> inds = new Array<Integer>();
        inds.add(0);
        inds.add(1);
        inds.add(2);
        inds.add(3);
        inds.add(4);
        inds.add(5);
        inds.add(6);
        inds.add(7);
        inds.shuffle();
        for (int i : inds) {
            int xtest = tileComp.x + xlocs[i];
            int ytest = tileComp.y + ylocs[i];
            if (levelManager.canMove(xtest, ytest)) {
                result = ActionCreator.generateMoveAction(entity, entityManager, levelManager, xtest, ytest, moveEnergy);
                return result;
            }
        }
        // Couldn't move, just wait
        result = new ActionResult(moveEnergy, true);
        return result;
    }

    /**
     * Maps a direction counted in 45-degree steps to the neighbouring tile. 0 is +x, 2 is +y and
     * ±4 is -x. The loops wrap any count into -4 to 4; for example, 6 becomes -2, giving (x0, y0 -
     * 1).
     */
    private static int[] getNextCoords(int x0, int y0, int dir) {
        while (dir > 4) {
            dir -= 8;
        }
        while (dir < -4) {
            dir += 8;
        }
        int dx, dy;
        switch (dir) {
            case -4:
            case 4:
                dx = -1; dy = 0;
                break;
            case -3:
                dx = -1; dy = -1;
                break;
            case -2:
                dx = 0; dy = -1;
                break;
            case -1:
                dx = 1; dy = -1;
                break;
            case 0:
                dx = 1; dy = 0;
                break;
            case 1:
                dx = 1; dy = 1;
                break;
            case 2:
                dx = 0; dy = 1;
                break;
            case 3:
                dx = -1; dy = 1;
                break;
            default:
                dx = 0; dy = 0;
                break;
        }

        return new int[] {x0 + dx, y0 + dy};
    }
    /**
     * Wanders along the current facing. It waits on 10% of calls. Otherwise it keeps heading on
     * 85% of rolls, turns 45 degrees on 12% and 90 degrees on 3%, with the turn side chosen at
     * random. For example, a facing of 100 degrees rounds to step 2 (+y).
     */
    public static ActionResult patrolMovement(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, int moveEnergy) {
        float waitChance = 0.1f;
        if (MathUtils.random() < waitChance) {
            return new ActionResult(moveEnergy, true);
        }
        int dirInt = MathUtils.round(tileComp.dir / 45f);
        int rotationDir;
        if (MathUtils.random(0,1) == 0) {
            rotationDir = 1;
        } else {
            rotationDir = -1;
        }

        float rnd = MathUtils.random();
        int nextDir;
        if (rnd < 0.85f) {
            nextDir = dirInt;
        } else if (rnd < 0.97f) {
            nextDir = dirInt + rotationDir * 1;
        } else {
            nextDir = dirInt + rotationDir * 2;
        }

        // Tries up to five directions, turning further the same way after each blocked one, so a
        // dead end still sweeps 180 degrees before the entity gives up and waits.
        for (int i = 0; i <  5; i++) {
            int[] nextCoords = getNextCoords(tileComp.x, tileComp.y, nextDir);
            if (levelManager.canMove(nextCoords[0], nextCoords[1])) {
                return ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextCoords[0], nextCoords[1], moveEnergy);
            }
            nextDir += rotationDir;
        }

        // Blocked, just wait
        return new ActionResult(moveEnergy, true);
    }

    /**
     * Returns whether the target tile lies within visionDistance plus half a tile, has line of
     * sight, and falls inside the facing cone. The cone test widens the cone by 20%, and adjacent
     * tiles use a half-plane test instead.
     */
    public static boolean canSeeTile(EntityManager entityManager, LevelTile[][] grid, TileComp tileComp, int targetX, int targetY, AIComp aiComp) {
        if (new Vector2(tileComp.x, tileComp.y).dst(new Vector2(targetX, targetY)) > aiComp.visionDistance + 0.5f) {
            return false;
        }

        if (!LineOfSight.canSeeFromTo(entityManager, grid, tileComp.x, tileComp.y, targetX, targetY)) {
            return false;
        }

        // Extend 1/2 step into visible cone
        boolean canSee;
        // Neighbouring tiles use a coarse test: the facing is snapped to one of eight unit steps,
        // and a non-negative dot product means the tile is ahead or beside. For example, facing 90
        // degrees gives (0, 1), so (x+1, y) scores 0 and is seen, while (x, y-1) scores -1 and is
        // not. The entity's own tile scores 0 and is always seen.
        if (Math.abs(tileComp.x - targetX) <= 1 && Math.abs(tileComp.y - targetY) <= 1) {
            float dir = tileComp.dir;
            // Only one wrap is applied, which brings a facing in (180, 540) into range.
            if (tileComp.dir > 180) {
                dir -= 360;
            }
            if (tileComp.dir < -180) {
                dir += 360;
            }
            int xDirTile = 0;
            int yDirTile = 0;
            if (dir >= -67.5 && dir <= 67.5) {
                xDirTile = 1;
            } else if (dir >= 112.5 || dir <= -112.5) {
                xDirTile = -1;
            }
            if (dir >= 22.5 && dir <= 157.5) {
                yDirTile = 1;
            } else if (dir <= -22.5 && dir >= -157.5) {
                yDirTile = -1;
            }

            int xDirPlayer = targetX - tileComp.x;
            int yDirPlayer = targetY - tileComp.y;
            int dotProd = xDirTile * xDirPlayer + yDirTile * yDirPlayer;
            canSee = (dotProd >= 0);
        } else {
            // The angle from the facing is wrapped into [-180, 180] before comparison. With
            // visionAngle 90, the cone reaches 54 degrees either side.
            float angle = MathUtils.atan2(targetY - tileComp.y, targetX - tileComp.x) * MathUtils.radiansToDegrees;
            float angleError = angle - tileComp.dir;
            if (angleError > 180) {
                angleError -= 360;
            } else if (angleError < -180) {
                angleError += 360;
            }
            angleError = Math.abs(angleError);

            canSee = (angleError <= (aiComp.visionAngle * 1.2f)/2);
        }
        return canSee;
    }

    /**
     * Returns the nearest other entity whose CombatComp is high priority and that has a TileComp,
     * skipping any entity with a CameraFollowComp. Only entities closer than 100 tiles count, and
     * the result is -1 when none qualifies.
     */
    public static int getConfusedGoalEntity(int entity, EntityManager entityManager, TileComp entityTile) {
        int goalEntity = -1;
        Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);

        int x = entityTile.x;
        int y = entityTile.y;
        float closestDistance = 100;
        for (CombatComp combatComp : combatComps) {
            if (combatComp.highPriority && combatComp.entity != entity) {
                if (entityManager.getComponent(combatComp.entity, CameraFollowComp.class) != null) {
                    continue;  // Can't target the player
                }
                TileComp testTile = entityManager.getComponent(combatComp.entity, TileComp.class);
                if (testTile != null) {
                    float currDist = (new Vector2(testTile.x, testTile.y)).dst(x, y);
                    if (currDist < closestDistance) {
                        closestDistance = currDist;
                        goalEntity = combatComp.entity;
                    }
                }
            }
        }

        return goalEntity;
    }

    private static void removeAwarenessBuffs(BuffComp buffComp) {
        if (buffComp.buffTimes.containsKey(Buff.UNAWARE)) {
            buffComp.buffTimes.remove(Buff.UNAWARE);
            buffComp.maxTimes.remove(Buff.UNAWARE);
            buffComp.buffValues.remove(Buff.UNAWARE);
        }
        if (buffComp.buffTimes.containsKey(Buff.SEARCHING)) {
            buffComp.buffTimes.remove(Buff.SEARCHING);
            buffComp.maxTimes.remove(Buff.SEARCHING);
            buffComp.buffValues.remove(Buff.SEARCHING);
        }
        if (buffComp.buffTimes.containsKey(Buff.ATTACKING)) {
            buffComp.buffTimes.remove(Buff.ATTACKING);
            buffComp.maxTimes.remove(Buff.ATTACKING);
            buffComp.buffValues.remove(Buff.ATTACKING);
        }
    }
    /**
     * Removing all three awareness buffs first keeps at most one of UNAWARE, SEARCHING and
     * ATTACKING on the entity, each lasting two turns.
     */
    private static void resetAwarenessBuff(BuffComp buffComp, Buff buff) {
        removeAwarenessBuffs(buffComp);
        buffComp.buffTimes.put(buff, 2);
        buffComp.maxTimes.put(buff, 2);
        buffComp.buffValues.put(buff, 0);
    }

    /**
     * Moves toward a sound goal with the flow field system. getMove yields null, which falls back
     * to A* pathing; -1, which waits; or a tile index decoded with the level width.
     */
    private static ActionResult moveTowardsGoalExplore(int entity, GameScreen gameScreen, TileComp tileComp, AIComp aiComp, PathComp pathComp, int moveEnergy, int liquidTurns) {
        EntityManager entityManager = gameScreen.getEntityManager();
        LevelManager levelManager = gameScreen.getLevelManager();

        // Look towards goal if close
        if (Math.abs(tileComp.x - aiComp.goalX) <= 1 && Math.abs(tileComp.y - aiComp.goalY) <= 1) {
            if (!canSeeTile(entityManager, levelManager.getGrid(), tileComp, aiComp.goalX, aiComp.goalY, aiComp)) {
                tileComp.dir = MathUtils.atan2(aiComp.goalY - tileComp.y, aiComp.goalX - tileComp.x) * MathUtils.radiansToDegrees;
            }
        }

        // Get flow field move
        Integer nextMoveInd = gameScreen.getFlowFieldSystem().getMove(tileComp.x, tileComp.y, aiComp.goalX, aiComp.goalY);

        // If no flow field move, fall back to pathfinding
        ActionResult result;
        if (nextMoveInd == null) {
            result = moveTowardsGoalVision(entity, gameScreen, tileComp, aiComp, pathComp, moveEnergy, liquidTurns, false);
        } else if (nextMoveInd == -1) {
            // Do nothing
            result = new ActionResult(moveEnergy, true);
        } else {
            int width = gameScreen.getLevelManager().getWidth();
            int nextTileX = AStar.ind2x(nextMoveInd, width);
            int nextTileY = AStar.ind2y(nextMoveInd, width);
            result = ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
        }
        return result;
    }

    /**
     * Takes the next step along the cached A* path, replanning when the path is empty or a new one
     * is forced. The first index is removed as it is used, so the path shrinks one tile per move.
     * An empty path after planning means waiting.
     */
    private static ActionResult moveTowardsGoalVision(int entity, GameScreen gameScreen, TileComp tileComp, AIComp aiComp, PathComp pathComp, int moveEnergy, int liquidTurns, boolean forceNewPath) {
        EntityManager entityManager = gameScreen.getEntityManager();
        LevelManager levelManager = gameScreen.getLevelManager();

        // If no path yet, get a new one
        if (pathComp.path.size == 0 || forceNewPath) {
            pathComp.path = (AStar.getPath(levelManager.getGrid(), entityManager, aiComp.goalEntity, tileComp.x, tileComp.y, aiComp.goalX, aiComp.goalY, liquidTurns, aiComp, 10));
        }

        // Generate result
        ActionResult result;
        if (pathComp.path.size > 0) {
            Integer nextInd = pathComp.path.get(0);
            pathComp.path.removeIndex(0);

            int nextTileX = AStar.ind2x(nextInd, levelManager.getWidth());
            int nextTileY = AStar.ind2y(nextInd, levelManager.getWidth());

            result = ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
        } else {
            // Do nothing
            result = new ActionResult(moveEnergy, true);
        }
        return result;
    }

    /**
     * Looks for an active item whose name contains "mine", lies within its radius plus one tile,
     * and can be seen. The first such mine found is stored as the flee origin and moved away from.
     * A failed result means nothing to flee, and the caller then skips fleeing this turn.
     */
    private static ActionResult getFleeAction(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, AIComp aiComp, int moveEnergy) {
        int x = tileComp.x;
        int y = tileComp.y;

        Array<ActiveItemComp> activeItemComps = entityManager.getAllComponentsOfType(ActiveItemComp.class);
        for (ActiveItemComp activeItemComp : activeItemComps) {
            NameComp nameComp = entityManager.getComponent(activeItemComp.entity, NameComp.class);
            if (!nameComp.name.contains("mine")) {
                continue;
            }
            TileComp mineTile = entityManager.getComponent(activeItemComp.entity, TileComp.class);

            // Check if close enough to flee and if the mine can be seen
            if (new Vector2(mineTile.x, mineTile.y).dst(x, y) <= activeItemComp.radius + 1.0f) {
                if (canSeeTile(entityManager, levelManager.getGrid(), tileComp, mineTile.x, mineTile.y, aiComp)) {
                    aiComp.fleeTileX = mineTile.x;
                    aiComp.fleeTileY = mineTile.y;

                    return ActionCreator.getMoveAwayAction(entity, entityManager, levelManager, tileComp, mineTile.x, mineTile.y, moveEnergy);

                }
            }
        }

        // No mine in sight, can't flee
        return new ActionResult(false);
    }

}
