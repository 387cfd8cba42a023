/*
 * Tests the item actions offered by the bag's item menu, plus the G key and Grab pick-up. Each
 * test calls begin, which sets the shared gs field; the short helpers em, rm, inv, player, px and
 * py all read through it, so begin must run first. Items are created with EntityTemplates on the
 * player's tile and placed in the backpack by bag. menu then clicks the item's slot and a menu
 * button, and the tests assert on the item and player components. Component reads go through
 * onRender lambdas, and waitUntil polls for effects that take several frames, such as a thrown
 * item landing.
 */
package com.telvador.injection.jobs;

import static com.telvador.injection.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.telvador.injection.Buff;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameScreen;
import com.telvador.injection.Inventory;
import com.telvador.injection.LevelTile;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.HasLiquidComp;
import com.telvador.injection.components.InfoComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.LiquidComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.systems.LevelSetupSystem;
import org.junit.Test;

public class ItemJobsTest {

    /**
     * This field is null until begin assigns the new game's screen.
     */
    private GameScreen gs;

    /** G7: G key and Grab button pick up the top item: an orb is consumed, the MTD installed, an item bagged. */
    @Test
    public void pickUp() throws Exception {
        begin("Fighter");
        int[] ids = onRender(() -> {
            CombatComp combat = em().getComponent(player(), CombatComp.class);
            // Half health leaves room for the orb's heal to show as a higher value.
            combat.health = combat.maxHealth / 2;
            int orb = EntityTemplates.createHealthOrb(em(), px(), py(), rm());
            int mtd = EntityTemplates.createMindTransferDevice(em(), px(), py(), rm());
            // The higher drawOrder puts the orb on top, so G takes the orb first, and the Grab
            // button then takes the device.
            em().getComponent(orb, RenderComp.class).drawOrder = 101;
            em().getComponent(mtd, RenderComp.class).drawOrder = 100;
            // The orb id and the health before healing come back packed in one array, because the
            // lambda returns a single value.
            return new int[] {orb, combat.health};
        });
        key(Input.Keys.G);
        assertNull("orb consumed", onRender(() -> em().getComponent(ids[0], PickupComp.class)));
        assertTrue("healed", onRender(() -> em().getComponent(player(), CombatComp.class).health) > ids[1]);
        click("grab");
        assertNotNull("device installed", onRender(() -> gs.getMindTransferDevice()));
        key(Input.Keys.G);
        // Slot [2][0] is the first backpack slot; rows 0 and 1 hold the worn items, as the equip
        // test shows.
        int bagged = onRender(() -> inv().slots[2][0].entity);
        // An empty slot holds -1, so a non-negative id means an item was bagged.
        assertTrue("an item in the bag", bagged >= 0);
        assertFalse(onRender(() -> em().getComponent(bagged, PickupComp.class).onGround));
    }

    /** G8: Bag, a slot, Equip puts weapon, armour (player sprite), glove, boot and chip on; Unequip takes armour off. */
    @Test
    public void equipAndUnequip() throws Exception {
        begin("Civilian");
        int[] items = onRender(() -> new int[] {
                bag(EntityTemplates.createWeapon(em(), px(), py(), "rusty_pistol", 0, false, true, rm())),
                bag(EntityTemplates.createArmor(em(), px(), py(), "rigid_vest", 0, rm())),
                bag(EntityTemplates.createGlove(em(), px(), py(), "glove_of_leech", rm())),
                bag(EntityTemplates.createBoot(em(), px(), py(), rm())),
                bag(EntityTemplates.createAbility(em(), px(), py(), LevelSetupSystem.getRandomAbilityName(), rm()))});
        click("bag");
        for (int item : items)
            menu(item, "Equip");
        onRender(() -> {
            // The expected slots are: weapon, armour, glove and boot in row 0, columns 0 to 3,
            // then the ability chip at row 1, column 0.
            int[][] at = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {1, 0}};
            for (int i = 0; i < items.length; i++)
                assertEquals("slot of item " + i, items[i], inv().slots[at[i][0]][at[i][1]].entity);
            assertTrue(em().getComponent(player(), CombatComp.class).ranged);
            assertEquals("player_rigid_vest", em().getComponent(player(), RenderComp.class).textureName);
            BuffComp buffs = em().getComponent(player(), BuffComp.class);
            assertEquals(Buff.LEECH, buffs.gloveBuff);
            // The boot buff has no fixed value here, so it is compared with the buff stored on the
            // boot's own InventoryComp.
            assertEquals(em().getComponent(items[3], InventoryComp.class).buff, buffs.bootBuff);
            // The bag button's image cell must use the same fill as the weapon button's, with zero
            // tolerance.
            assertEquals("bag icon filled like the weapon's", gs.getUserInterface().btnWeapon.getImageCell().getFillX(),
                    gs.getUserInterface().btnBag.getImageCell().getFillX(), 0f);
        });
        menu(items[1], "Unequip");
        onRender(() -> {
            assertEquals("player_none", em().getComponent(player(), RenderComp.class).textureName);
            assertEquals(-1, inv().slots[0][1].entity);
            // Unequipping returns the vest to a backpack row, which is row 2 or below.
            assertTrue(inv().findSlotForEntity(items[1]).row >= 2);
        });
    }

    /** G9: Drop puts worn boots on the floor (boot buff cleared, glove kept); a thrown vial flies and spills. */
    @Test
    public void dropAndThrow() throws Exception {
        begin("Civilian");
        // A run of five free tiles puts the player at its left end, so the throw target at x + 3
        // lies inside the run and is free.
        int[] run = floorRun(5);
        int[] items = onRender(() -> {
            int glove = bag(EntityTemplates.createGlove(em(), px(), py(), "glove_of_leech", rm()));
            int boot = bag(EntityTemplates.createBoot(em(), px(), py(), rm()));
            // Glove and boot are put on through Inventory directly, without the menus, so that
            // Drop starts from a worn boot.
            inv().equipGlove(inv().findSlotForEntity(glove));
            inv().equipBoot(inv().findSlotForEntity(boot));
            return new int[] {boot, bag(EntityTemplates.createVial(em(), px(), py(), "red", rm()))};
        });
        click("bag");
        menu(items[0], "Drop");
        onRender(() -> {
            BuffComp buffs = em().getComponent(player(), BuffComp.class);
            assertNull("boot buff cleared", buffs.bootBuff);
            assertEquals("glove buff kept", Buff.LEECH, buffs.gloveBuff);
            assertEquals(-1, inv().slots[0][3].entity);
            assertTrue(em().getComponent(items[0], PickupComp.class).onGround);
            TileComp tile = em().getComponent(items[0], TileComp.class);
            assertTrue(tile.x == px() && tile.y == py());
        });
        menu(items[1], "Throw");
        tapTile(gs, run[0] + 3, run[1]);
        // The vial counts as flying once its PositionComp has moved half a tile right of the
        // player, or once that component is already gone.
        waitUntil("the vial flies", () -> em().getComponent(items[1], PositionComp.class) == null
                || em().getComponent(items[1], PositionComp.class).x > run[0] + 0.5f, 10);
        waitUntil("red liquid where it landed", () -> liquidAt(run[0] + 3, run[1], "red"), 10);
        assertFalse(onRender(() -> inv().containsEntity(items[1])));
    }

    /** G10: a thrown remote mine arms and shows Detonate; Detonate blows it up and hurts the enemy by it. */
    @Test
    public void mineArmsAndDetonates() throws Exception {
        begin("Civilian");
        int[] run = floorRun(5);
        int[] ids = onRender(() -> {
            // HEAT_SHIELD is given 100 turns, so the blast near the player does not harm it.
            BuffComp buffs = em().getComponent(player(), BuffComp.class); // the room is small: shield the player
            buffs.buffTimes.put(Buff.HEAT_SHIELD, 100);
            buffs.maxTimes.put(Buff.HEAT_SHIELD, 100);
            buffs.buffValues.put(Buff.HEAT_SHIELD, 0);
            int enemy = LevelSetupSystem.createRandomEnemy(em(), gs.getLevelManager(), rm(), false);
            // The enemy stands at x + 4, right next to the tile at x + 3 where the mine lands.
            moveEntity(gs, enemy, run[0] + 4, run[1]);
            return new int[] {bag(EntityTemplates.createMine(em(), px(), py(), "remote", 1, rm())), enemy,
                    em().getComponent(enemy, CombatComp.class).health};
        });
        click("bag");
        menu(ids[0], "Throw");
        tapTile(gs, run[0] + 3, run[1]);
        // An ActiveItemComp on the mine marks it as armed.
        waitUntil("the mine armed", () -> em().getComponent(ids[0], ActiveItemComp.class) != null, 10);
        assertTrue("Detonate shown", onRender(() -> gs.getUserInterface().btnDetonate.isVisible()));
        click("detonate");
        // The enemy counts as hurt when its health dropped or when its CombatComp is gone.
        waitUntil("the enemy hurt", () -> em().getComponent(ids[1], CombatComp.class) == null
                || em().getComponent(ids[1], CombatComp.class).health < ids[2], 10);
        assertFalse("Detonate hidden", onRender(() -> gs.getUserInterface().btnDetonate.isVisible()));
        waitUntil("the mine gone", () -> em().getComponent(ids[0], ActiveItemComp.class) == null, 10);
    }

    /** G10: a thrown painful emitter arms, hurts an AI that takes its turn in range, and runs out. */
    @Test
    public void emitterActsOnAI() throws Exception {
        begin("Civilian");
        int[] run = floorRun(5);
        int emitter = onRender(() -> {
            // Sound is off while the emitter is armed; the comment further down relies on this.
            gs.doSound = false;
            return bag(EntityTemplates.createEmitter(em(), px(), py(), "painful", rm()));
        });
        click("bag");
        menu(emitter, "Throw");
        tapTile(gs, run[0] + 3, run[1]);
        waitUntil("the emitter armed", () -> em().getComponent(emitter, ActiveItemComp.class) != null, 10);
        int[] enemy = onRender(() -> {
            gs.spawnNewEnemy();
            // The enemy is taken as the entity of the first AIComp in the manager.
            int id = em().<AIComp>getAllComponentsOfType(AIComp.class).first().entity;
            moveEntity(gs, id, run[0] + 4, run[1]);
            return new int[] {id, em().getComponent(id, CombatComp.class).health};
        });
        // The test waits up to three turns, 20 frames each, and stops as soon as the AI's health
        // falls below its starting value.
        for (int i = 0; i < 3 && onRender(() -> em().getComponent(enemy[0], CombatComp.class).health) >= enemy[1]; i++) {
            click("wait");
            frames(20);
        }
        assertTrue("AI hurt by the emitter", onRender(() -> em().getComponent(enemy[0], CombatComp.class).health) < enemy[1]);
        // Armed while sound was off (no loop started), it runs out after sound is turned back on.
        onRender(() -> {
            gs.doSound = true;
            // With one turn left, the next wait should use up the emitter and remove its
            // ActiveItemComp.
            em().getComponent(emitter, ActiveItemComp.class).turnsLeft = 1;
        });
        click("wait");
        waitUntil("the emitter spent", () -> em().getComponent(emitter, ActiveItemComp.class) == null, 10);
    }

    /** G11: Use a syringe (buff), Collect an orb into the orb cube and Use it (heal), Collect liquid in the shatterproof vial. */
    @Test
    public void syringeOrbCubeAndVial() throws Exception {
        begin("Civilian");
        // The syringe, orb cube and vial are bagged. The health orb stays on the floor at the
        // player's tile, so the cube's Collect can take it.
        int[] ids = onRender(() -> new int[] {
                bag(EntityTemplates.createSyringe(em(), px(), py(), "damage", rm())),
                bag(EntityTemplates.createOrbCube(em(), px(), py(), rm())),
                bag(EntityTemplates.createShatterproofVial(em(), px(), py(), rm())),
                EntityTemplates.createHealthOrb(em(), px(), py(), rm())});
        click("bag");
        menu(ids[0], "Use");
        onRender(() -> {
            // get with default 0 makes a missing ENHANCED_DAMAGE entry fail the check instead of
            // throwing.
            assertTrue("damage buff", em().getComponent(player(), BuffComp.class).buffTimes.get(Buff.ENHANCED_DAMAGE, 0) > 0);
            assertFalse("syringe used up", inv().containsEntity(ids[0]));
        });
        // The bag is clicked again before the next menu action.
        click("bag");
        menu(ids[1], "Collect");
        assertEquals("orb_cube_health", onRender(() -> em().getComponent(ids[1], RenderComp.class).textureName));
        assertNull("orb taken", onRender(() -> em().getComponent(ids[3], NameComp.class)));
        int hp = onRender(() -> {
            CombatComp combat = em().getComponent(player(), CombatComp.class);
            // The assignment expression both halves the health and returns the new value for the
            // comparison.
            return combat.health = combat.maxHealth / 2;
        });
        menu(ids[1], "Use");
        assertTrue("healed", onRender(() -> em().getComponent(player(), CombatComp.class).health) > hp);
        assertEquals("orb_cube_empty", onRender(() -> em().getComponent(ids[1], RenderComp.class).textureName));
        // Blue liquid is placed on the player's tile, so the shatterproof vial's Collect has
        // something to take.
        onRender(() -> EntityTemplates.createLiquid(em(), px(), py(), "blue", 1, false, 0, rm()));
        click("bag");
        menu(ids[2], "Collect");
        assertEquals("blue", onRender(() -> em().getComponent(ids[2], HasLiquidComp.class).color));
        assertEquals("shatterproof_vial_blue", onRender(() -> em().getComponent(ids[2], RenderComp.class).textureName));
    }

    /** G12: Read shows the notes' quest text from its quest_*.txt and records the quest; Info shows the item description. */
    @Test
    public void readNotesAndInfo() throws Exception {
        begin("Civilian");
        int[] ids = onRender(() -> new int[] {
                bag(EntityTemplates.createNotes(gs, em(), px(), py(), 0, rm())),
                bag(EntityTemplates.createWeapon(em(), px(), py(), "rusty_pistol", 0, false, true, rm()))});
        click("bag");
        menu(ids[0], "Read");
        QuestComp quest = onRender(() -> em().getComponent(ids[0], QuestComp.class));
        assertTrue("quest recorded", onRender(() -> gs.getQuestComps()[0]) == quest);
        String file = onRender(() -> Gdx.files.internal("quest_" + quest.name + ".txt").readString());
        // The file is split at the literal separators "****", "####" and "$$$$", and each trimmed
        // piece must appear in the quest's info.
        for (String part : file.split("\\*\\*\\*\\*|####|\\$\\$\\$\\$"))
            assertTrue("quest text: " + part, quest.info.contains(part.trim()));
        assertTrue("quest text shown", onRender(() -> visibleText().contains(quest.info)));
        click(slotName(ids[0])); // closes the menu
        menu(ids[1], "Info");
        String info = onRender(() -> em().getComponent(ids[1], InfoComp.class).info);
        assertTrue("item description shown", onRender(() -> visibleText().contains(info)));
    }

    // ---- helpers ----

    private void begin(String loadout) throws Exception {
        start();
        skipTutorial();
        // Unlike in the floor tests, the seed is set here directly, outside onRender.
        MathUtils.random.setSeed(7);
        gs = newGame(loadout);
        // Three frames are rendered before the test starts acting on the new game.
        frames(3);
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

    private int player() {
        return gs.getPlayerEntity();
    }

    private int px() {
        return em().getComponent(player(), TileComp.class).x;
    }

    private int py() {
        return em().getComponent(player(), TileComp.class).y;
    }

    /** Puts the item in the backpack as a pick-up would (render thread). */
    private int bag(int item) {
        // Stackable items go through addStackedItem and all others through addItem. The assertion
        // fails the test if neither finds room.
        InventoryComp invComp = em().getComponent(item, InventoryComp.class);
        assertTrue(invComp.isStackable ? inv().addStackedItem(item, invComp) : inv().addItem(item, invComp));
        return item;
    }


    private String slotName(int item) throws Exception {
        // The slot name is "inventory_" + row + "_" + col, so row 2, column 0 gives
        // "inventory_2_0".
        return onRender(() -> "inventory_" + inv().findSlotForEntity(item).row + "_" + inv().findSlotForEntity(item).col);
    }

    /** Clicks the item's slot in the open bag, then the named item-menu button. */
    private void menu(int item, String button) throws Exception {
        click(slotName(item));
        click(button);
    }

    /** Finds a row of free floor tiles, moves the player to its left end and centres the camera. */
    private int[] floorRun(int length) throws Exception {
        return onRender(() -> {
            LevelTile[][] grid = gs.getLevelManager().getGrid();
            // Border rows and columns are skipped. Because x + length must stay below the row
            // width, a run of 5 in a row 20 wide starts at x = 14 at most, covering tiles 14 to
            // 18.
            for (int y = 1; y < grid.length - 1; y++)
                for (int x = 1; x + length < grid[y].length; x++) {
                    boolean free = true;
                    for (int i = 0; i < length && free; i++)
                        free = grid[y][x + i] == LevelTile.FLOOR && (i == 0 || !occupied(x + i, y));
                    if (free) {
                        moveEntity(gs, player(), x, y);
                        gs.setCameraPositionToPlayer();
                        return new int[] {x, y};
                    }
                }
            // The test fails if no row on the level has a long enough free run.
            throw new AssertionError("no free floor run of " + length);
        });
    }

    private boolean occupied(int x, int y) {
        // Any entity with a TileComp counts as occupying its tile, including items and liquids.
        for (Object o : em().getAllComponentsOfType(TileComp.class)) {
            TileComp t = (TileComp) o;
            if (t.x == x && t.y == y)
                return true;
        }
        return false;
    }

    private boolean liquidAt(int x, int y, String color) {
        for (Object o : em().getAllComponentsOfType(LiquidComp.class)) {
            LiquidComp liquid = (LiquidComp) o;
            TileComp t = em().getComponent(liquid.entity, TileComp.class);
            // A match needs both the same tile and the same colour string.
            if (t.x == x && t.y == y && color.equals(liquid.color))
                return true;
        }
        return false;
    }

}
