/*
 * Resolves one attack between two combatants and applies the resulting changes to health,
 * cognition, buffs and movement. processCombat rolls base damage and absorption through
 * CombatCalcs and scales them by the defender's cognition ratio. It then adjusts damage,
 * absorption and dodge chance through a fixed sequence of position checks and attacker and
 * defender buffs, and a single dodge roll decides the outcome. A hit goes through the applyDamage
 * overloads, which all end in the eight-argument version that lowers health, marks death and
 * spawns floating text and blood. Floating texts are queued into the shared
 * RenderSystem.floatingTexts list, and counterattacks compare against the shared TurnSystem.turn
 * counter.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.AIControllers.ActionCreator;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.FloatingText;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.ActionComp;
import com.telvador.injection.components.ActionType;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.SingleAction;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;

/**
 * Holds no state of its own; every effect is written into the passed components, the entity
 * manager or the shared render list.
 */
public class CombatProcessor {


	/**
	 * Modifiers are applied in source order, so a later assignment to dodgeChance or absorp
	 * overrides an earlier one, while later multiplications of damage compound on earlier ones.
	 */
	public static void processCombat(GameScreen gameScreen, CombatComp attacker, CombatComp defender) {
		EntityManager entityManager = gameScreen.getEntityManager();
		if (attacker == null || defender == null ||
				entityManager.getComponent(attacker.entity, DeathComp.class).dead) {
			return; // combatants don't exist or attacker is dead
		}
		int damage;
		// The base roll depends on the attack type: ranged, melee force or melee precision, each
		// derived from the attacker's fullDamage.
		if (!attacker.ranged) {
			if (attacker.meleeForce) {
				damage = CombatCalcs.getRandomMeleeForceDamage(attacker.fullDamage);
			} else {
				damage = CombatCalcs.getRandomMeleePrecisionDamage(attacker.fullDamage);
			}
		} else {
			damage = CombatCalcs.getRandomRangedDamage(attacker.fullDamage);
		}
		int absorp = CombatCalcs.getRandomAbsorption(defender.fullAbsorption);
		float dodgeChance = defender.dodgeChance;
		// The cast to float comes before the division, because integer division would give 0 for
		// any cognition below the maximum. Example: cognition 30 of 60 gives 0.5, so absorption 8
		// becomes 4 and dodge 0.2 becomes 0.1.
		float cogPct = ((float)defender.cognition) / defender.maxCognition;
		// The compound assignment casts back to int and truncates, so an absorption of 7 at ratio
		// 0.5 becomes 3.
		absorp *= cogPct;
		dodgeChance *= cogPct;
		BuffComp attackerBuffComp = entityManager.getComponent(attacker.entity, BuffComp.class);
		BuffComp defenderBuffComp = entityManager.getComponent(defender.entity, BuffComp.class);
		// machine learning has 100% chance to dodge next attack
		if (defenderBuffComp != null && defenderBuffComp.buffValues.get(Buff.MACHINE_LEARNING, 0) > 0) {
			dodgeChance = 1f;
		}
		// Checked after machine learning, so when both buffs are active this value replaces the
		// guaranteed dodge. It scales the raw dodgeChance field, which means the cognition ratio
		// is not applied.
		if (defenderBuffComp != null && defenderBuffComp.buffTimes.get(Buff.ENHANCED_DODGE, 0) > 0) {
			dodgeChance = Constants.ENHANCED_DODGE_INC * defender.dodgeChance;
		}
		// Read later by the surprise and counterattack branches, each of which then restores 10%
		// of the attacker's maximum health and cognition.
		boolean errorCorrection = false;
		if (attackerBuffComp != null && attackerBuffComp.buffTimes.get(Buff.ERROR_CORRECTION, 0) > 0) {
			errorCorrection = true;
		}
		if (attacker.ranged) {
			TileComp attackerTile = entityManager.getComponent(attacker.entity, TileComp.class);
			TileComp defenderTile = entityManager.getComponent(defender.entity, TileComp.class);
			// check for adjacency, half damage here
			if (Math.abs(attackerTile.x - defenderTile.x) <= 1 && Math.abs(attackerTile.y - defenderTile.y) <= 1) {
				// Integer halving rounds down, so 7 becomes 3.
				damage /= 2;
			}
		} else if (entityManager.getComponent(attacker.entity, CameraFollowComp.class) != null) {
			TileComp attackerTile = entityManager.getComponent(attacker.entity, TileComp.class);
			gameScreen.createSound(attackerTile.x, attackerTile.y, attacker.meleeForce ? Constants.MELEE_FORCE_VOLUME : Constants.MELEE_PRECISION_VOLUME, Constants.COMBAT_PRIORITY);
			AIComp aiComp = entityManager.getComponent(defender.entity, AIComp.class);
			// An AI defender with awareness below 2 is treated as unaware. Damage is doubled for
			// force attacks or tripled for precision attacks. Dodge is set to 0, which cancels the
			// machine-learning and enhanced-dodge values set earlier.
			if (aiComp != null && aiComp.awareness < 2) {
				// surprise hit
				if (attacker.meleeForce) {
					damage *= 2;
				} else {
					damage *= 3;
				}
				dodgeChance = 0;
				PositionComp positionComp = entityManager.getComponent(attacker.entity, PositionComp.class);
				RenderSystem.floatingTexts.add(new FloatingText("SURPRISE ATTACK", Color.ORANGE, Constants.FT_STD_DELAY, positionComp.x, positionComp.y));
				if (errorCorrection) {
					applyHealth(attacker, .1f, MathUtils.round(positionComp.x), MathUtils.round(positionComp.y));
					applyCognition(attacker, .1f, MathUtils.round(positionComp.x), MathUtils.round(positionComp.y), Constants.FT_STD_DELAY);
				}
			}
		}
		String name;
		if (attacker.meleeForce) {
			name = "force_strike";
		} else {
			name = "precision_strike";
		}
		// Any tier other than 2 or 3 falls back to suffix 1, so a force attack at tier 3 plays
		// "force_strike3" and one at tier 0 plays "force_strike1".
		if (attacker.meleeTier == 2) {
			name += "2";
		} else if (attacker.meleeTier == 3) {
			name += "3";
		} else {
			name += "1";
		}
		gameScreen.playSound(name);
		if (attackerBuffComp != null) {
			// Overheat multiplies damage and charges the attacker a fraction of its maximum
			// health, passed to applyHealth as a negative percentage.
			if (attackerBuffComp.buffTimes.get(Buff.OVERHEAT, 0) > 0) {
				damage *= Constants.OVERHEAT_MULT;
				TileComp attackerTile = entityManager.getComponent(attacker.entity, TileComp.class);
				applyHealth(attacker, -Constants.OVERHEAT_PENALTY, attackerTile.x, attackerTile.y);
			}
			if (attackerBuffComp.buffTimes.get(Buff.SUPERSONIC, 0) > 0) {
				TurnComp defTurnComp = entityManager.getComponent(defender.entity, TurnComp.class);
				ActionComp defActionComp = entityManager.getComponent(defender.entity, ActionComp.class);
				// The push is only created when the defender can take turns and queue actions.
				if (defTurnComp != null && defActionComp != null) {
					createSupersonicAction(entityManager, gameScreen.getLevelManager(), attacker.entity, defender.entity,
							defTurnComp, defActionComp);
				}
			}
			// Each hit under pipeline adds 2 turns of FRAGILE to the attacker. Pipeline is renewed
			// to its full duration while that total stays below MAX_FRAGILE, and it ends once the
			// total reaches the cap. For example, fragile at 3 becomes 5. FRAGILE on a defender
			// zeroes absorption and dodge further down.
			if (attackerBuffComp.buffTimes.get(Buff.PIPELINE, 0) > 0) {
				int newFragileDuration = attackerBuffComp.buffTimes.get(Buff.FRAGILE, 0) + 2;
				attackerBuffComp.buffValues.put(Buff.FRAGILE, 0);
				attackerBuffComp.buffTimes.put(Buff.FRAGILE, newFragileDuration);
				attackerBuffComp.maxTimes.put(Buff.FRAGILE, Constants.MAX_FRAGILE);
				if (newFragileDuration < Constants.MAX_FRAGILE) {
					attackerBuffComp.maxTimes.put(Buff.PIPELINE, Constants.PIPELINE_DURATION);
					attackerBuffComp.buffTimes.put(Buff.PIPELINE, Constants.PIPELINE_DURATION);
					attackerBuffComp.buffValues.put(Buff.PIPELINE, 0);
				} else {
					attackerBuffComp.buffTimes.put(Buff.PIPELINE, 0);
					attackerBuffComp.buffValues.put(Buff.PIPELINE, 0);
				}
			}
			if (attackerBuffComp.buffTimes.get(Buff.CONFUSED, 0) > 0) {
				// The tier is the level number divided by 10 and capped at 4, and it indexes
				// CONFUSION_MULTIPLIER. Level 27 gives tier 2, and levels 40 and above all give
				// tier 4.
				int tier = gameScreen.getLevelManager().getLevelNum()/10;
				if (tier > 4) {
					tier = 4;
				}
				damage *= Constants.CONFUSION_MULTIPLIER[tier];
			}
			boolean leech = false;
			// Each glove effect rolls independently with GLOVE_PROC chance. The heal is maxHealth
			// / LEECH_FRAC using integer division, then clamped to the maximum.
			if (attackerBuffComp.gloveBuff == Buff.LEECH && MathUtils.random() < Constants.GLOVE_PROC) {
				leech = true;
			}
			if (leech) {
				attacker.health += attacker.maxHealth/Constants.LEECH_FRAC;
				if (attacker.health > attacker.maxHealth) {
					attacker.health = attacker.maxHealth;
				}
				PositionComp positionComp = entityManager.getComponent(attacker.entity, PositionComp.class);
				RenderSystem.floatingTexts.add(new FloatingText("LEECH", Color.BLUE, positionComp.x, positionComp.y));
			}
			boolean mindRead = false;
			if (attackerBuffComp.gloveBuff == Buff.MIND_READING && MathUtils.random() < Constants.GLOVE_PROC) {
				mindRead = true;
			}
			if (mindRead) {
				attacker.cognition += attacker.maxCognition/Constants.MIND_READING_FRAC;
				if (attacker.cognition > attacker.maxCognition) {
					attacker.cognition = attacker.maxCognition;
				}
				PositionComp positionComp = entityManager.getComponent(attacker.entity, PositionComp.class);
				RenderSystem.floatingTexts.add(new FloatingText("MIND READ", Color.BLUE, positionComp.x, positionComp.y));
			}
			if (attackerBuffComp.buffTimes.get(Buff.ENHANCED_DAMAGE, 0) > 0) {
				damage *= Constants.ENHANCED_DAMAGE_INC;
			}
			// prevDodgeTurn is set in the dodge branch below when this combatant defends. A hit on
			// the same turn as a dodge, or the turn after it, therefore doubles damage. This check
			// only runs for attackers that have a BuffComp.
			if (attacker.prevDodgeTurn == TurnSystem.turn-1 || attacker.prevDodgeTurn == TurnSystem.turn) {
				// counter attack!
				attacker.prevDodgeTurn -= 5; // so we can't double counter
				damage *= 2;
				PositionComp positionComp = entityManager.getComponent(attacker.entity, PositionComp.class);
				RenderSystem.floatingTexts.add(new FloatingText("COUNTERATTACK", Color.GREEN, Constants.FT_STD_DELAY, positionComp.x, positionComp.y));
				gameScreen.getUserInterface().handleTutorial(Constants.tutCounter);
				if (errorCorrection) {
					applyHealth(attacker, .1f, MathUtils.round(positionComp.x), MathUtils.round(positionComp.y));
					applyCognition(attacker, .1f, MathUtils.round(positionComp.x), MathUtils.round(positionComp.y), Constants.FT_STD_DELAY);
				}
			}
		}
		boolean rebound = false;
		if (defenderBuffComp != null) {
			// Defender buffs run in order. Fragile zeroes absorption and dodge, but enhanced
			// absorption afterwards restores the full unscaled absorption. Adaptive skin then
			// multiplies absorption by one plus the number of neighbours, so 4 absorption with 2
			// neighbours becomes 12.
			if (defenderBuffComp.buffTimes.get(Buff.NAUSEOUS, 0) > 0) {
				damage *= 2;
			}
			if (defenderBuffComp.buffTimes.get(Buff.FRAGILE, 0) > 0) {
				absorp = 0;
				dodgeChance = 0f;
			}
			if (defenderBuffComp.gloveBuff == Buff.REBOUND && MathUtils.random() < Constants.GLOVE_PROC) {
				rebound = true;
			}
			if (rebound) {
				PositionComp positionComp = entityManager.getComponent(defender.entity, PositionComp.class);
				RenderSystem.floatingTexts.add(new FloatingText("REBOUND", Color.BLUE, positionComp.x, positionComp.y));
			}
			if (defenderBuffComp.buffTimes.get(Buff.ENHANCED_ABSORPTION, 0) > 0) {
				absorp = defender.fullAbsorption;
			}
			if (defenderBuffComp.buffTimes.get(Buff.ADAPTIVE_SKIN, 0) > 0) {
				int numEnemies = getAdjacentEnemies(entityManager, defender.entity);
				absorp = (int)(absorp * (1f+numEnemies));
			}
		}
		// A single roll decides the outcome. A dodge chance of 1 always dodges, and a chance of 0
		// never does.
		if (MathUtils.random() < dodgeChance) { // dodge!
			CameraFollowComp cameraFollowComp = entityManager.getComponent(defender.entity, CameraFollowComp.class);
			boolean isPlayer = cameraFollowComp != null;
			Color color = isPlayer ? Color.MAGENTA : Color.FIREBRICK;
			PositionComp positionComp = entityManager.getComponent(defender.entity, PositionComp.class);
			RenderSystem.floatingTexts.add(new FloatingText("dodged", color, positionComp.x, positionComp.y));
			// Setting the value to 1 arms the check near the top, so this defender's next attack
			// received is dodged while the buff lasts.
			if (defenderBuffComp != null && defenderBuffComp.buffTimes.get(Buff.MACHINE_LEARNING, 0) > 0) {
				defenderBuffComp.buffValues.put(Buff.MACHINE_LEARNING, 1);
			}
			// Recorded so that this defender's own attack on this turn or the next counts as a
			// counterattack.
			defender.prevDodgeTurn = TurnSystem.turn;
		} else { // successful attack
			// The result is clamped so that absorption larger than the damage gives 0 rather than
			// healing. For example, damage 10 against absorption 12 applies 0.
			int appliedDamage = damage - absorp;
			if (appliedDamage < 0) {
				appliedDamage = 0;
			}
			boolean didTutHealth = false;
			if (entityManager.getComponent(defender.entity, CameraFollowComp.class) != null) {
				didTutHealth = gameScreen.getUserInterface().handleTutorial(Constants.tutHealth);
			}
			int levelNum = gameScreen.getLevelManager().getLevelNum();
			// On rebound the attacker takes the raw, unabsorbed damage times REBOUND_MULT, and the
			// defender is named as the killer. The defender takes no damage, and the killed result
			// is not checked.
			if (rebound) {
				applyDamage(entityManager, defender.entity, attacker, damage * Constants.REBOUND_MULT, levelNum, gameScreen.game.resourceManager);
			} else {
				boolean killed = applyDamage(entityManager, attacker.entity, defender, appliedDamage, levelNum, gameScreen.game.resourceManager);
				// A kill returns early, so the cognition loss below is skipped. The barrel
				// tutorial is shown when the camera-followed attacker kills something whose name
				// contains "barrel".
				if (killed) {
					if (entityManager.getComponent(attacker.entity, CameraFollowComp.class) != null) {
						NameComp nameComp = entityManager.getComponent(defender.entity, NameComp.class);
						if (nameComp.name.contains("barrel")) {
							gameScreen.getUserInterface().handleTutorial(Constants.tutBarrel);
						}
					}
					return;
				}
			}
			// Only a camera-followed defender that took non-zero damage can lose cognition, and
			// only with COGNITION_LOSS_CHANCE.
			if (entityManager.getComponent(defender.entity, CameraFollowComp.class) != null &&
					appliedDamage > 0 && MathUtils.random() < Constants.COGNITION_LOSS_CHANCE) {
				// The loss grows every 10 levels and is scaled by the share of damage that got
				// through. At level 15 the base is 2 × COGNITION_LOSS, and 5 of 10 damage applied
				// removes half of that base.
				int baseCognition = (levelNum/10 + 1) * Constants.COGNITION_LOSS;
				defender.cognition = (int)(defender.cognition - ((float)appliedDamage/damage) * baseCognition);
				if (defender.cognition < 0) {
					defender.cognition = 0;
				}
				if (!didTutHealth) {
					// show the cognition tutorial unless the health one was just shown
					gameScreen.getUserInterface().handleTutorial(Constants.tutCognition);
				}
			}

		}
	}

	/**
	 * The no-blood overloads pass ftDelay -1, doBlood false and levelNum 0. They pass a null
	 * resource manager, which is only read when doBlood is true.
	 */
	public static boolean applyDamageNoBlood(EntityManager entityManager, int attackerEntity, CombatComp target, int damage) {
		NameComp attackerName = entityManager.getComponent(attackerEntity, NameComp.class);
		return applyDamage(entityManager, attackerName.displayName, target, damage, -1f, false, 0, null);
	}
	public static boolean applyDamageNoBlood(EntityManager entityManager, String attackerName, CombatComp target, int damage) {
		return applyDamage(entityManager, attackerName, target, damage, -1f, false, 0, null);
	}

	/**
	 * The attacker's NameComp displayName becomes the recorded killer if the target dies.
	 */
	public static boolean applyDamage(EntityManager entityManager, int attackerEntity, CombatComp target, int damage,
	                                  int levelNum, ResourceManager resourceManager) {
		NameComp attackerName = entityManager.getComponent(attackerEntity, NameComp.class);
		return applyDamage(entityManager, attackerName.displayName, target, damage, -1f, true, levelNum, resourceManager);
	}

	public static boolean applyDamage(EntityManager entityManager, String attackerName, CombatComp target, int damage,
	                                  int levelNum, ResourceManager resourceManager) {
		return applyDamage(entityManager, attackerName, target, damage, -1f, true, levelNum, resourceManager);
	}

	/**
	 * Health is reduced with no lower bound. Death is only marked when the target has a DeathComp.
	 * Floating text and blood are only produced for highPriority targets, and a non-positive
	 * ftDelay selects the FloatingText constructor without a delay.
	 */
	public static boolean applyDamage(EntityManager entityManager, String attackerName, CombatComp target, int damage,
	                                  float ftDelay, boolean doBlood, int levelNum, ResourceManager resourceManager) {
		boolean killed = false;
		target.health -= damage;
		DeathComp deathComp = entityManager.getComponent(target.entity, DeathComp.class);
		if (target.health <= 0 && deathComp != null) {
			deathComp.dead = true;
			deathComp.killer = attackerName;
			killed = true;
		}
		CameraFollowComp cameraFollowComp = entityManager.getComponent(target.entity, CameraFollowComp.class);
		boolean isPlayer = cameraFollowComp != null;
		Color damageTextColor;
		if (isPlayer) {
			damageTextColor = Color.MAGENTA;
		} else {
			damageTextColor = Color.FIREBRICK;
		}
		if (target.highPriority) {
			PositionComp positionComp = entityManager.getComponent(target.entity, PositionComp.class);
			if (ftDelay > 0) {
				RenderSystem.floatingTexts.add(new FloatingText("" + damage, damageTextColor, ftDelay, positionComp.x, positionComp.y));
			} else {
				RenderSystem.floatingTexts.add(new FloatingText("" + damage, damageTextColor, positionComp.x, positionComp.y));
			}
			if (doBlood) {
				// Blood count is 3 on a kill and 1 when the hit is at least half of max health;
				// otherwise there is a 10% chance of 1. With max health 40, a hit of 20 always
				// gives 1.
				int numBlood = 0;
				if (killed) {
					numBlood = 3;
				} else if (damage >= target.maxHealth / 2) {
					numBlood = 1;
				} else if (MathUtils.random() < .1f) {
					numBlood = 1;
				}
				if (numBlood > 0) {
					for (int i = 0; i < numBlood; i++) {
						// A machine-only target bleeds metal and a biological-only target does
						// not. A target that is both flips a coin for each drop.
						boolean isMetal = deathComp.isMachine;
						if (isMetal && deathComp.isBiological) {
							isMetal = MathUtils.randomBoolean();
						}
						EntityTemplates.createBlood(entityManager, positionComp.x, positionComp.y, isMetal, resourceManager);
					}
				}
			}
		}
		return killed;
	}

	public static void applyHealth(CombatComp target, float healthPct, int tileX, int tileY) {
		// The increment truncates, so 10% of 55 is 5. A negative percentage lowers health, and
		// only the upper clamp is applied. The text shows the computed increment even when
		// clamping reduces the actual gain.
		int healthInc = (int)(target.maxHealth * healthPct);
		target.health += healthInc;
		if (target.health > target.maxHealth) {
			target.health = target.maxHealth;
		}
		RenderSystem.floatingTexts.add(new FloatingText("" + healthInc, Color.GREEN, tileX, tileY));
	}
	/**
	 * Identical to the overload above, except that the floating text waits ftDelay before showing.
	 */
	public static void applyHealth(CombatComp target, float healthPct, int tileX, int tileY, float ftDelay) {
		int healthInc = (int)(target.maxHealth * healthPct);
		target.health += healthInc;
		if (target.health > target.maxHealth) {
			target.health = target.maxHealth;
		}
		RenderSystem.floatingTexts.add(new FloatingText("" + healthInc, Color.GREEN, ftDelay, tileX, tileY));
	}

	public static void applyCognition(CombatComp target, float cognitionPct, int tileX, int tileY) {
		// Works the same way as applyHealth on the cognition pair, with purple text. 10% of 25 max
		// cognition adds 2.
		int cognitionInc = (int)(target.maxCognition * cognitionPct);
		target.cognition += cognitionInc;
		if (target.cognition > target.maxCognition) {
			target.cognition = target.maxCognition;
		}
		RenderSystem.floatingTexts.add(new FloatingText("" + cognitionInc, Color.PURPLE, tileX, tileY));
	}
	/**
	 * Delayed-text variant of the cognition restore.
	 */
	public static void applyCognition(CombatComp target, float cognitionPct, int tileX, int tileY, float ftDelay) {
		int cognitionInc = (int)(target.maxCognition * cognitionPct);
		target.cognition += cognitionInc;
		if (target.cognition > target.maxCognition) {
			target.cognition = target.maxCognition;
		}
		RenderSystem.floatingTexts.add(new FloatingText("" + cognitionInc, Color.PURPLE, ftDelay, tileX, tileY));
	}

	public static void createSupersonicAction(EntityManager entityManager, LevelManager levelManager, int atkEnt, int defEnt,
	                                          TurnComp defTurnComp, ActionComp defActionComp) {
		// add an action for the defender to move up to 4 squares away
		TileComp atkTile = entityManager.getComponent(atkEnt, TileComp.class);
		TileComp defTile = entityManager.getComponent(defEnt, TileComp.class);
		if (atkTile == null || defTile == null) {
			return;
		}
		// Direction points from attacker to defender. It is normalized only when either axis
		// exceeds 1, so an adjacent diagonal stays (1,1) and moves one full tile per step.
		// Example: attacker (2,2), defender (5,3) gives about (0.95,0.32), and the steps round to
		// (6,3) and then (7,4).
		Vector2 dir = new Vector2(defTile.x - atkTile.x, defTile.y - atkTile.y);
		if (Math.abs(dir.x) > 1 || Math.abs(dir.y) > 1) {
			dir = dir.nor();
		}
		int destX = 0;
		int destY = 0;
		boolean success = false;
		// The loop stops at the first occupied or unwalkable tile, so the destination is the last
		// free tile up to 4 steps out. If the first step is blocked, nothing happens.
		for (int i = 1; i < 5; i++) { // up to 4
			// go as far as they can to a max of 4
			int stepX = MathUtils.round(defTile.x + (dir.x * i));
			int stepY = MathUtils.round(defTile.y + (dir.y * i));
			if (ActionCreator.isAnotherEntityAt(entityManager, defEnt, stepX, stepY) ||
					!levelManager.canMove(stepX, stepY)) {
				break;
			}
			success = true;
			destX = stepX;
			destY = stepY;
		}
		if (!success) {
			return;
		}

		// the space is good, clear path and move
		PathComp defPath = entityManager.getComponent(defEnt, PathComp.class);
		// Clearing the path drops any previously planned route, so the queued push is not followed
		// by stale moves.
		if (defPath != null) {
			defPath.path.clear();
		}

		// The action is queued inactive with the standard move time and walk animation, to be run
		// by whatever processes the action queue.
		SingleAction action = new SingleAction();
		action.actionType = ActionType.MOVE;
		action.active = false;
		action.destX = destX;
		action.destY = destY;
		// The Euclidean distance uses the old tile, so it must be computed before the tile is
		// overwritten below.
		action.totalDist = new Vector2(action.destX, action.destY).sub(new Vector2(defTile.x, defTile.y)).len();
		action.moveTime = Constants.MOVE_TIME;
		action.animationName = "walk";
		defActionComp.actionQueue.add(action);
		entityManager.addComponent(defEnt, defActionComp);
		// The tile moves to the destination immediately, while the animation is still queued. The
		// move's energy cost is charged to the defender's turn.
		defTile.x = action.destX;
		defTile.y = action.destY;
		defTurnComp.energy -= defTurnComp.moveEnergy;
	}

	/**
	 * Counts every other highPriority combatant within one tile in any of the eight directions or
	 * on the same tile, regardless of side. A defender without a TileComp gets 0.
	 */
	public static int getAdjacentEnemies(EntityManager entityManager, int defenderEntity) {
		TileComp defenderTile = entityManager.getComponent(defenderEntity, TileComp.class);
		if (defenderTile == null) {
			return 0;
		}
		Array<CombatComp> combatComps  = entityManager.getAllComponentsOfType(CombatComp.class);
		int numEnemies = 0;
		for (CombatComp combatComp : combatComps) {
			if (combatComp.entity != defenderEntity && combatComp.highPriority) {
				TileComp tileComp = entityManager.getComponent(combatComp.entity, TileComp.class);
				if (tileComp != null && Math.abs(tileComp.x - defenderTile.x) <= 1 && Math.abs(tileComp.y - defenderTile.y) <= 1) {
					numEnemies++;
				}
			}
		}
		return numEnemies;
	}

}
