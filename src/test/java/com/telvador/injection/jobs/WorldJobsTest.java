/*
 * End-to-end JUnit tests for in-world mechanics. Each test calls begin, which starts a Civilian
 * game with the tutorial skipped and keeps its GameScreen in gs. The test then builds the
 * situation it needs (items in the bag, changed tiles, quests, liquids, stairs) inside onRender
 * callbacks and drives it with clicks, tile taps and key presses. Checks on components, inventory
 * slots and the level grid also run inside onRender, while waitUntil polls for effects that take
 * turns or frames. The helpers at the bottom give short access to the entity manager, resources
 * and inventory, and count entities by name or by turn type.
 */
package com.telvador.injection.jobs;

import static com.telvador.injection.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameScreen;
import com.telvador.injection.Inventory;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.MindTransferDevice;
import com.telvador.injection.QuestManager;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AbilityComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.Component;
import com.telvador.injection.components.GasComp;
import com.telvador.injection.components.HasLiquidComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.LiquidComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.levelgeneration.LevelAnalyzer;
import com.telvador.injection.systems.LevelSetupSystem;
import org.junit.Test;

public class WorldJobsTest {

    /**
     * Set by begin. Every helper that reads the entity manager, inventory or player goes through
     * it, so begin must run first.
     */
    private GameScreen gs;

    /** G13: on the bench two batons (not one twice) combine into a +1, which deconstructs to steel; steel and spare parts charge the MTD. */
    @Test
    public void workbenchCombinesDeconstructsAndCharges() throws Exception {
        begin();
        onRender(() -> {
            // Builds the bench and fills the bag with two distinct batons and spare parts. A new
            // MindTransferDevice is installed so the charge can be read off a fresh device.
            LevelSetupSystem.createWorkbench(em(), gs.getLevelManager(), rm());
            for (int i = 0; i < 2; i++)
                give(EntityTemplates.createWeapon(em(), 0, 0, "cracked_baton", 0, true, false, rm()));
            give(EntityTemplates.createBuildMaterial(em(), 0, 0, "spare_parts", 1, rm()));
            gs.setMindTransferDevice(new MindTransferDevice());
            // Standing on the bench coordinates lets tapSelf open the bench inventory.
            place(gs.getLevelManager().getWorkbenchCoords());
        });
        tapSelf();
        waitUntil("the bench inventory", () -> inv().isShowing(), 5);
        // Slot actors are named inventory_R_C, and the given items fill row 2 in order: batons at
        // 2,0 and 2,1, spare parts at 2,2. Selecting 2,0 as both parts must leave the baton at
        // upgrade 0.
        click("inventory_2_0");
        click("select");
        click("inventory_2_0");
        click("construct");
        onRender(() -> assertTrue("a baton is no pair with itself", inv().slots[2][0].entity >= 0
                && comp(inv().slots[2][0].entity, InventoryComp.class).upgrade == 0));
        // Pairing 2,0 with 2,1 uses up the first baton and leaves a +1 baton at 2,1.
        click("inventory_2_0");
        click("select");
        click("inventory_2_1");
        click("construct");
        onRender(() -> {
            assertEquals("one baton used up", -1, inv().slots[2][0].entity);
            assertEquals(1, comp(inv().slots[2][1].entity, InventoryComp.class).upgrade);
        });
        // Deconstructing the +1 baton empties 2,1, and steel_sheets lands in the emptied slot 2,0.
        click("inventory_2_1");
        click("deconstruct");
        onRender(() -> {
            assertEquals(-1, inv().slots[2][1].entity);
            assertEquals("steel_sheets", comp(inv().slots[2][0].entity, NameComp.class).name);
        });
        // Steel plus spare parts must add one charge to tier 0 and empty both slots.
        click("inventory_2_0");
        click("select");
        click("inventory_2_2");
        click("charge");
        onRender(() -> {
            assertEquals(1, gs.getMindTransferDevice().tierCharges[0]);
            assertEquals("materials used up", -1, inv().slots[2][0].entity);
            assertEquals(-1, inv().slots[2][2].entity);
        });
    }

    /** G14: an equipped chip's ability button applies its buff and starts the cooldown, which blocks reuse and ticks per turn. */
    @Test
    public void abilityButtonAppliesBuffAndCoolsDown() throws Exception {
        begin();
        int chip = onRender(() -> {
            // The chip goes into the bag first, then is equipped from the slot that
            // findSlotForEntity returns.
            int c = give(EntityTemplates.createAbility(em(), 0, 0, "adaptive_skin", rm()));
            inv().equipAbility(inv().findSlotForEntity(c));
            return c;
        });
        // adaptive_skin should give a 10-turn buff and a 30-turn cooldown.
        click("ability_0");
        onRender(() -> {
            assertEquals(10, (int) buffs().buffTimes.get(Buff.ADAPTIVE_SKIN, 0));
            assertEquals(30, comp(chip, AbilityComp.class).currCool);
        });
        // W takes one turn, ticking the cooldown to 29. The second button press must leave the
        // buff at 9, the ticked value rather than a fresh 10, and the label must read 29.
        key(Input.Keys.W);
        waitUntil("a turn", () -> comp(chip, AbilityComp.class).currCool == 29, 5);
        click("ability_0");
        onRender(() -> {
            assertEquals("no reuse while cooling", 9, (int) buffs().buffTimes.get(Buff.ADAPTIVE_SKIN, 0));
            assertEquals("29", gs.getUserInterface().lblAbilityCool[0].getText().toString());
        });
    }

    /** G15: tapping an adjacent locked door with this floor's keycard unlocks it; an eyeball opens an adjacent iris scanner. */
    @Test
    public void keycardUnlocksDoorAndEyeballOpensScanner() throws Exception {
        begin();
        // Combat entities on both neighbours are removed so the taps hit the tiles themselves. The
        // right neighbour becomes a locked door, and the left one a wall registered as the iris
        // scanner. The keycard then lands in slot 2,0 and the eyeball in 2,1.
        int[] at = onRender(() -> {
            TileComp p = comp(gs.getPlayerEntity(), TileComp.class);
            clearTile(p.x + 1, p.y);
            clearTile(p.x - 1, p.y);
            LevelTile[][] grid = gs.getLevelManager().getGrid();
            grid[p.y][p.x + 1] = LevelTile.DOOR_LOCKED;
            grid[p.y][p.x - 1] = LevelTile.WALL;
            gs.getLevelManager().setIrisScanner(new int[] {p.x - 1, p.y});
            give(EntityTemplates.createKeyCard(em(), 0, 0, 0, rm()));
            give(EntityTemplates.createEyeball(em(), 0, 0, rm()));
            return new int[] {p.x, p.y};
        });
        tapTile(gs, at[0] + 1, at[1]);
        // The locked door must become a closed door, and the keycard slot must empty.
        waitUntil("the door unlocked", () -> gs.getLevelManager().getGrid()[at[1]][at[0] + 1] == LevelTile.DOOR_CLOSED, 5);
        onRender(() -> assertEquals("keycard used", -1, inv().slots[2][0].entity));
        tapTile(gs, at[0] - 1, at[1]);
        // The scanner wall turns to floor, and the eyeball stays in its slot renamed to
        // eyeball_used.
        waitUntil("the scanner opened", () -> gs.getLevelManager().getGrid()[at[1]][at[0] - 1] == LevelTile.FLOOR, 5);
        onRender(() -> assertEquals("eyeball_used", comp(inv().slots[2][1].entity, NameComp.class).name));
    }

    /** G16: with the password, the quest safe gives its boot, and the mainframe's respec refunds spent stat points. */
    @Test
    public void safeGivesItsItemAndMainframeRespecs() throws Exception {
        begin();
        onRender(() -> {
            TileComp p = comp(gs.getPlayerEntity(), TileComp.class);
            // A boot quest with its password is placed in quest slot 0, and a safe is put on the
            // player's tile so tapSelf opens it.
            gs.getQuestComps()[0] = QuestManager.createBootQuest(gs.getPlayerEntity(), 0);
            gs.getQuestComps()[0].hasPassword = true;
            EntityTemplates.createSafe(em(), p.x, p.y, rm());
            gs.getLevelManager().setSafeCoords(new int[] {p.x, p.y});
        });
        tapSelf();
        waitUntil("the boot in the safe", () -> named("hazard_boot") > 0, 5);
        // The respec quest replaces the finished boot quest, 2 points are spent on force, and the
        // stat points are captured beforehand. Respec must return force to 0 and add those 2
        // points: for example, 0 points becomes 2.
        int points = onRender(() -> {
            assertFalse(gs.getQuestComps()[0].active);
            gs.getQuestComps()[0] = QuestManager.createRespecQuest(gs.getPlayerEntity(), 0);
            gs.getQuestComps()[0].hasPassword = true;
            comp(gs.getPlayerEntity(), CombatComp.class).stat_force = 2;
            LevelSetupSystem.createMainframe(em(), gs.getLevelManager(), rm());
            place(gs.getLevelManager().getMainframeCoords());
            return gs.getPlayerStatPoints();
        });
        tapSelf();
        waitUntil("the respec terminal", () -> gs.getUserInterface().respecShowing, 5);
        click("btnRespec");
        onRender(() -> {
            assertEquals(0, comp(gs.getPlayerEntity(), CombatComp.class).stat_force);
            assertEquals(points + 2, gs.getPlayerStatPoints());
            assertFalse(gs.getQuestComps()[0].active);
        });
    }

    /** G17: on a quest floor an enemy carries the quest notes, and the quest's objective is built on its primary floor. */
    @Test
    public void questNotesAndObjectiveOnTheirFloors() throws Exception {
        begin();
        onRender(() -> {
            // Marks floor 1 as the floor of quest 0, and moves the player onto the up stairs for
            // climb(1).
            gs.getQuestLevels()[0] = 1;
            place(gs.getLevelManager().getStairsUpCoords());
        });
        climb(1);
        QuestComp quest = onRender(() -> {
            QuestComp q = gs.getQuestComps()[0];
            assertNotNull("the quest of floor 1", q);
            // Some CombatComp must hold the quest's notes entity. The info text must be non-empty
            // and contain neither **** nor ####.
            boolean held = false;
            for (Object c : em().getAllComponentsOfType(CombatComp.class))
                held |= ((CombatComp) c).heldEntities.contains(q.entity, false);
            assertTrue("an enemy holds the notes", held);
            assertFalse(q.info, q.info.isEmpty() || q.info.contains("****") || q.info.contains("####"));
            // Objective floors are set to 2 and 3 so that climbing to floor 2 builds the primary
            // objective.
            q.primaryObjectiveLevel = 2;
            q.secondaryObjectiveLevel = 3;
            place(gs.getLevelManager().getStairsUpCoords());
            return q;
        });
        climb(2);
        onRender(() -> {
            String n = quest.name;
            // Maps the quest name to the entity its objective builds: mainframe for
            // ability_chip_mod, respec and mtd_charger; safe for boot, glove and free_item;
            // special_syringe for special_syringes; otherwise the quest name itself. orb_cube and
            // shatterproof_vial instead need teleport coordinates set.
            String built = n.matches("ability_chip_mod|respec|mtd_charger") ? "mainframe"
                    : n.matches("boot|glove|free_item") ? "safe" : n.equals("special_syringes") ? "special_syringe" : n;
            if (n.matches("orb_cube|shatterproof_vial"))
                assertTrue(n, gs.getLevelManager().getTeleportCoords()[0] >= 0);
            else
                assertTrue(n + " objective", named(built) > 0);
        });
    }

    /** G19: a red splash on yellow ground explodes into toxic gas; red liquid underfoot sets the player burning each turn. */
    @Test
    public void liquidsMixAndBurn() throws Exception {
        begin();
        int[] at = onRender(() -> {
            TileComp p = comp(gs.getPlayerEntity(), TileComp.class);
            // The right neighbour gets a barrel holding red liquid on top of grounded yellow
            // liquid. Tapping it must leave toxic_gas on that exact tile.
            clearTile(p.x + 1, p.y);
            int barrel = EntityTemplates.createBarrel(em(), p.x + 1, p.y, 0, rm());
            comp(barrel, HasLiquidComp.class).color = "red";
            comp(EntityTemplates.createLiquid(em(), p.x + 1, p.y, "yellow", 4, false, 0, rm()), LiquidComp.class).onGround = true;
            return new int[] {p.x, p.y};
        });
        tapTile(gs, at[0] + 1, at[1]);
        waitUntil("toxic gas where the barrel broke", () -> {
            for (Object g : em().getAllComponentsOfType(GasComp.class)) {
                TileComp t = comp(((GasComp) g).entity, TileComp.class);
                if (((GasComp) g).name.equals("toxic_gas") && t.x == at[0] + 1 && t.y == at[1])
                    return true;
            }
            return false;
        }, 5);
        // Red liquid is put on the ground under the player, and health is recorded before the
        // turns.
        int hp = onRender(() -> {
            comp(EntityTemplates.createLiquid(em(), at[0], at[1], "red", 4, false, 0, rm()), LiquidComp.class).onGround = true;
            return comp(gs.getPlayerEntity(), CombatComp.class).health;
        });
        // The first turn must set BURNING; a second turn must bring health below the recorded
        // value.
        key(Input.Keys.W);
        waitUntil("burning", () -> buffs().buffTimes.get(Buff.BURNING, 0) > 0, 5);
        key(Input.Keys.W);
        waitUntil("burn damage", () -> comp(gs.getPlayerEntity(), CombatComp.class).health < hp, 5);
    }

    /** G21: the stairs lead to a generated floor: stairs joined (keycard doors with their cards), enemies, orbs, barrels, the pending event; every generator valid. */
    @Test
    public void levelGenerationBuildsAValidFloor() throws Exception {
        begin();
        onRender(() -> {
            // Pending event 3 must be used up on the new floor (back to -1) and leave exactly two
            // TURRET turners.
            gs.setPendingEvent(3);
            place(gs.getLevelManager().getStairsUpCoords());
        });
        climb(1);
        onRender(() -> {
            LevelManager lm = gs.getLevelManager();
            int[] down = lm.getStairsDownCoords(), up = lm.getStairsUpCoords();
            assertEquals(LevelTile.STAIRS_DOWN, lm.getGrid()[down[1]][down[0]]);
            assertEquals(LevelTile.STAIRS_UP, lm.getGrid()[up[1]][up[0]]);
            // Keycards open the locked doors, so the stairs must be joined once those are open.
            LevelTile[][] opened = new LevelTile[lm.getGrid().length][];
            for (int r = 0; r < opened.length; r++) {
                opened[r] = lm.getGrid()[r].clone();
                for (int c = 0; c < opened[r].length; c++)
                    if (opened[r][c] == LevelTile.DOOR_LOCKED)
                        opened[r][c] = LevelTile.DOOR_CLOSED;
            }
            assertTrue("stairs joined", LevelAnalyzer.floodFill(opened, down[0], down[1])[up[1]][up[0]]);
            // Counts combat entities carrying a keycard; the count must equal the number of locked
            // doors.
            int cards = 0;
            for (Object c : em().getAllComponentsOfType(CombatComp.class))
                cards += ((CombatComp) c).hasKeyCard ? 1 : 0;
            assertEquals("a keycard for each locked door", lm.getLockedDoorCoords().length, cards);
            TileComp p = comp(gs.getPlayerEntity(), TileComp.class);
            assertTrue("player on the stairs down", p.x == down[0] && p.y == down[1]);
            // The exact counts of 6 AI enemies, 12 orbs and 10 barrels are what floor 1 generation
            // is expected to produce.
            assertEquals("enemies", 6, turners(TurnComp.ActionCreationType.AI));
            assertEquals("event turrets", 2, turners(TurnComp.ActionCreationType.TURRET));
            assertEquals(-1, gs.getPendingEvent());
            assertEquals(12, named("health_orb") + named("cognition_orb"));
            assertEquals(10, named("barrel"));
            // Builds further LevelManagers directly for floors 15, 25 and 45, whose stairs must
            // connect without opening any doors. For -1, only a grid of 9 rows is checked.
            for (int n : new int[] {15, 25, 45, -1}) {
                LevelManager other = new LevelManager(n, false);
                int[] d = other.getStairsDownCoords(), u = other.getStairsUpCoords();
                if (n < 0)
                    assertEquals(9, other.getGrid().length);
                else
                    assertTrue("floor " + n, LevelAnalyzer.floodFill(other.getGrid(), d[0], d[1])[u[1]][u[0]]);
            }
        });
    }

    /** G21: enemies spawned out of sight keep off the no-spawn tiles that quests and events mark. */
    @Test
    public void outOfSightSpawnsKeepOffNoSpawnTiles() throws Exception {
        begin();
        onRender(() -> {
            LevelManager lm = gs.getLevelManager();
            LevelTile[][] grid = lm.getGrid();
            Array<String> allowed = new Array<>();
            // Every tile gets visibility -1. The first three FLOOR tiles in row-major order stay
            // allowed, and every other tile is marked no-spawn. Each of the five random enemies
            // must then land on one of those three tiles, matched by the x,y string.
            for (int y = 0; y < grid.length; y++)
                for (int x = 0; x < grid[0].length; x++) {
                    lm.setVisibility(x, y, -1);
                    if (allowed.size < 3 && grid[y][x] == LevelTile.FLOOR)
                        allowed.add(x + "," + y);
                    else
                        lm.addNoSpawnCoords(new int[] {x, y});
                }
            for (int i = 0; i < 5; i++) {
                TileComp t = comp(LevelSetupSystem.createRandomEnemy(em(), lm, rm(), true, 0, gs.getPlayerEntity(), false), TileComp.class);
                assertTrue(t.x + "," + t.y, allowed.contains(t.x + "," + t.y, false));
            }
        });
    }

    // ---- helpers (render thread unless stated) ----

    private void begin() throws Exception {
        start();
        skipTutorial();
        gs = newGame("Civilian");
        frames(2);
    }

    private EntityManager em() {
        return gs.getEntityManager();
    }

    private ResourceManager rm() {
        return gs.game.resourceManager;
    }

    private Inventory inv() {
        return gs.getUserInterface().inventory;
    }

    /**
     * Shortcut for a typed component lookup on the current screen's entity manager.
     */
    private <T extends Component> T comp(int entity, Class<T> type) {
        return em().getComponent(entity, type);
    }

    private BuffComp buffs() {
        return comp(gs.getPlayerEntity(), BuffComp.class);
    }

    /** Puts an item into the bag the way a pickup does. */
    private int give(int item) {
        // A full bag fails the assertion at once instead of leaving the item unplaced.
        assertTrue(inv().addItem(item, comp(item, InventoryComp.class)));
        return item;
    }

    /**
     * After the move, the camera is recentred and visibility is recomputed, keeping both in step
     * with the new position.
     */
    private void place(int[] xy) {
        moveEntity(gs, gs.getPlayerEntity(), xy[0], xy[1]);
        gs.setCameraPositionToPlayer();
        gs.refreshVisibility();
    }

    /** Removes whatever a tap on the tile would hit instead (a barrel of the floor, say). */
    private void clearTile(int x, int y) {
        // Only entities with a CombatComp on that tile are killed.
        for (Object c : em().getAllComponentsOfType(CombatComp.class)) {
            TileComp t = comp(((CombatComp) c).entity, TileComp.class);
            if (t != null && t.x == x && t.y == y)
                em().killEntity(t.entity);
        }
    }

    /**
     * Counts the entities whose NameComp name equals the given one.
     */
    private int named(String name) {
        int n = 0;
        for (Object c : em().getAllComponentsOfType(NameComp.class))
            if (((NameComp) c).name.equals(name))
                n++;
        return n;
    }

    /**
     * Counts the turn-taking entities of the given action creation type.
     */
    private int turners(TurnComp.ActionCreationType type) {
        int n = 0;
        for (Object c : em().getAllComponentsOfType(TurnComp.class))
            if (((TurnComp) c).actionCreationType == type)
                n++;
        return n;
    }

    /** Test thread: taps the player's own tile. */
    private void tapSelf() throws Exception {
        int[] xy = onRender(() -> {
            TileComp t = comp(gs.getPlayerEntity(), TileComp.class);
            return new int[] {t.x, t.y};
        });
        tapTile(gs, xy[0], xy[1]);
    }

    /** Test thread: taps the stairs the player stands on and waits for the floor. */
    private void climb(int floor) throws Exception {
        tapSelf();
        // Also requires that the current screen is still gs, so the new floor loads into the same
        // GameScreen. This wait allows 60, longer than the others.
        waitUntil("floor " + floor, () -> game().currScreen == gs && gs.getLevelManager().getLevelNum() == floor, 60);
        frames(2);
    }
}
