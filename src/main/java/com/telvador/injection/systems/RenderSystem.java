package com.telvador.injection.systems;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.AIControllers.HumanActionCreator;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.FloatingText;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelTile;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.ParticleComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.RotationComp;
import com.telvador.injection.components.TileComp;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Draws one frame in painter's order: tiles, entities, particles, the target marker, then floating
 * text, so each layer lands on top of the one before. Positions are in tiles at 64 pixels per
 * tile, with tile x centred on pixel x * 64.
 */
public class RenderSystem extends SubSystem {

    /**
     * Static, so every instance shares it. A text is queued here with active false, and its timer
     * holds the delay before it appears.
     */
    public static Array<FloatingText> floatingTexts = new Array<>();
    /**
     * Static switch that tints otherwise hidden tiles and entities with RADAR_COLOR instead of
     * skipping them.
     */
    public static boolean radarOn = false;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private ResourceManager resourceManager;
    private TextureRegion healthBarTexture, targetTexture, enemyVisionWedgeTexture, enemyVisionCircleTexture;
    private BitmapFont floatingTextFont;

    /**
     * Texture regions and the font are looked up once here and reused every frame.
     */
    public RenderSystem(SpriteBatch batch, GameScreen gameScreen) {
        super(gameScreen);
        this.camera = gameScreen.getCamera();
        this.batch = batch;
        this.resourceManager = gameScreen.game.resourceManager;
        healthBarTexture = resourceManager.findRegion("health_bar");
        targetTexture = resourceManager.findRegion("target");
        enemyVisionWedgeTexture = resourceManager.findRegion("enemy_vision_wedge");
        enemyVisionCircleTexture = resourceManager.findRegion("enemy_vision_circle");
        floatingTextFont = resourceManager.getFont("impact_32");
    }

    @Override
    public void process(float deltaTime) {
        // The grid is indexed [y][x] and must have at least one row, because the width is read
        // from row 0.
        LevelTile[][] grid = levelManager.getGrid();
        int width = grid[0].length;
        int height = grid.length;
        // Zoom scales the visible world area. Example: position.x 640, viewportWidth 1280 and zoom
        // 1 give x1 = 0 / 64 - 1 = -1, clamped to 0, and x2 = 1280 / 64 + 1 = 21. The int cast
        // truncates, so the extra tile on each side covers partly visible edge tiles.
        float effViewportWidth = camera.viewportWidth * camera.zoom;
        float effViewportHeight = camera.viewportHeight * camera.zoom;
        // compute visible tile bounds (padded by one tile on each side, then clamped to level bounds)
        int x1 = (int) ((camera.position.x - effViewportWidth / 2) / Constants.TILE_SIZE) - 1;
        int x2 = (int) ((camera.position.x + effViewportWidth / 2) / Constants.TILE_SIZE) + 1;
        int y1 = (int) ((camera.position.y - effViewportHeight / 2) / Constants.TILE_SIZE) - 1;
        int y2 = (int) ((camera.position.y + effViewportHeight / 2) / Constants.TILE_SIZE) + 1;
        // When the camera is entirely off the level, x2 can end up below x1 after clamping, and
        // the loops then draw nothing.
        x1 = Math.max(x1, 0); x2 = Math.min(x2, width - 1);
        y1 = Math.max(y1, 0); y2 = Math.min(y2, height - 1);

        // render floor and walls and doors and stairs up and down
        renderGrid(x1, x2, y1, y2);

        // render entities
        renderEntities(x1, x2, y1, y2);

        // render particles
        renderParticles(deltaTime);

        // render target
        renderTarget();

        // render floating text
        renderFloatingText(deltaTime);
    }

    public void renderGrid(int x1, int x2, int y1, int y2) {
        LevelTile[][] grid = levelManager.getGrid();
        // The tint is chosen in priority order: visible this turn, then radar, then remembered.
        // While radar is on, a remembered tile gets the radar tint rather than the gray.
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                // tile is visible this turn: draw at full opacity
                if (levelManager.isCurrVisible(x, y, TurnSystem.turn)) {
                    batch.setColor(1f, 1f, 1f, 1f);
                }
                // overriding case: radar is on, reaching here implies tile is not visible this turn, so override it
                else if (radarOn) {
                    batch.setColor(Constants.RADAR_COLOR);
                }
                // overriding case: tile was visible at some point, so set to lightly gray out
                else if (levelManager.isEverVisible(x, y)) {
                    batch.setColor(1f, 1f, 1f, 0.5f);
                }
                // if its none of the 3 cases above, then we shouldn't draw an unseen tile, so skip the tile
                else { continue; }
                // The tint set above stays on the batch, so the lock and iris scanner overlays get
                // the same opacity as the tile.
                TextureRegion drawTexture;
                switch (grid[y][x]) {
                    case FLOOR:
                        drawTexture = resourceManager.floorTexture;
                        break;
                    case WALL:
                        drawTexture = resourceManager.wallTexture;
                        break;
                    case DOOR_CLOSED:
                    // A locked door uses the closed door image and gets the lock overlay below.
                    case DOOR_LOCKED:
                        drawTexture = resourceManager.doorClosedTexture;
                        break;
                    case DOOR_OPEN:
                        drawTexture = resourceManager.doorOpenTexture;
                        break;
                    case STAIRS_DOWN:
                        drawTexture = resourceManager.stairsDownTexture;
                        break;
                    case STAIRS_UP:
                        drawTexture = resourceManager.stairsUpTexture;
                        break;
                    // Any other tile type has no image and is skipped, overlays included.
                    default:
                        continue;
                }
                drawInTileSpace(
                        drawTexture,
                        x, y,
                        Constants.TILE_SIZE, Constants.TILE_SIZE
                );
                // draw lock on door if needed
                if (grid[y][x] == LevelTile.DOOR_LOCKED) {
                    drawInTileSpace(
                            resourceManager.lockTexture,
                            x, y,
                            Constants.TILE_SIZE, Constants.TILE_SIZE
                    );
                }
                // draw iris scanner if needed
                if (x == levelManager.getIrisScanner()[0] && y == levelManager.getIrisScanner()[1]) {
                    // getIrisScanner gives the scanner's tile as [x, y]; it is drawn over whatever
                    // tile sits there.
                    drawInTileSpace(
                            resourceManager.findRegion("iris_scanner"),
                            x, y,
                            Constants.TILE_SIZE, Constants.TILE_SIZE
                    );
                }

            }
        }
    }

    public void renderEntities(int x1, int x2, int y1, int y2) {
        Array<RenderComp> renderComps = entityManager.getAllComponentsOfType(RenderComp.class);
        // first sort all render comps by their draw orders
        renderComps.sort(new Comparator<RenderComp>() {
            @Override
            public int compare(RenderComp o1, RenderComp o2) {
                // Sorts by ascending drawOrder, so lower values are drawn first and end up
                // underneath higher ones.
                return (o1.drawOrder < o2.drawOrder) ? -1 :
                        (o1.drawOrder > o2.drawOrder) ? 1 : 0;
            }
        });
        for (RenderComp renderComp : renderComps) {
            if (!renderComp.active) continue;
            PositionComp positionComp = entityManager.getComponent(renderComp.entity, PositionComp.class);
            if (positionComp == null) continue;
            ActiveItemComp activeItemComp = entityManager.getComponent(renderComp.entity, ActiveItemComp.class);
            // The radius is in tiles and the circle is centred on the entity, so radius 3 gives 2
            // * 3 * 64 = 384 pixels across. It is drawn before the culling below, so it shows even
            // when the entity itself is culled.
            if (activeItemComp != null && activeItemComp.showRadius) {
                float width = 2 * activeItemComp.radius * Constants.TILE_SIZE;
                batch.setColor(activeItemComp.color);
                drawInTileSpace(
                        resourceManager.findRegion("active_circle"),
                        positionComp.x, positionComp.y,
                        width, width
                );
            }
            // The rounded tile is used only for visibility lookups; the bounding box test uses the
            // unrounded position. alwaysDraw bypasses both the box test and the visibility test.
            int x = MathUtils.round(positionComp.x);
            int y = MathUtils.round(positionComp.y);
            // first cull by bounding box, with early case for draw something outside of the bounding box
            if (!renderComp.alwaysDraw && (positionComp.x < x1 || positionComp.x > x2 || positionComp.y < y1 || positionComp.y > y2)) {
                // if entity is out of the bounding box of visible items, its field of view can still reach the visible area
                if (renderComp.doHealthImg && levelManager.isCurrVisible(x, y, TurnSystem.turn)) {
                    // doHealthImg also marks entities whose vision is drawn. A vision cone can
                    // reach into view from an entity outside the box.
                    drawVision(positionComp);
                }
                continue;
            }
            // cull by visible tiles
            if (!levelManager.isCurrVisible(x, y, TurnSystem.turn) && !renderComp.alwaysDraw) {
                // out of visible tiles for this turn, but was visible at some point, and is a persistent draw, so render grayed out
                if (levelManager.isEverVisible(x, y) && renderComp.persistentVisibility) {
                    // Remembered persistent entities get the gray, which takes priority over
                    // radar. Without either, the entity is hidden.
                    batch.setColor(1f, 1f, 1f, 0.5f); //lightly gray out
                }
                // out of visible tiles for this turn, and we have radar on, so draw with radar color
                else if (radarOn) {
                    batch.setColor(Constants.RADAR_COLOR);
                }
                // in all other cases, we should not be drawing entities outside of visible tiles, so skip draw
                else {
                    continue;
                }
            }
            // if item has transparency, use it!
            else if (renderComp.hasTransparency) {
                // Transparency applies only on tiles visible this turn or with alwaysDraw; the
                // gray and radar tints above replace it.
                batch.setColor(1f, 1f, 1f, renderComp.alpha);
            }
            // otherwise it's an entity that shouldn't have transparency, so reset it just in case
            else {
                batch.setColor(1f, 1f, 1f, 1f);
            }
            // render field of view before drawing (it's relevant only to AI entities)
            if (renderComp.doHealthImg) {
                // Vision is drawn before the sprite so the sprite sits on top of it.
                drawVision(positionComp);
            }
            // finally, render everything
            RotationComp rotationComp = entityManager.getComponent(renderComp.entity, RotationComp.class);
            // Entities with a RotationComp reuse its cached Affine2, so no transform is allocated
            // per frame for them.
            if (rotationComp != null) {
                drawInTileSpaceAffine(
                        renderComp.texture,
                        positionComp.x, positionComp.y,
                        renderComp.width, renderComp.height,
                        rotationComp
                );
            } else {
                drawInTileSpace(
                        renderComp.texture,
                        positionComp.x, positionComp.y,
                        renderComp.width, renderComp.height
                );
            }
            // Any entity with doHealthImg must also have a CombatComp.
            if (renderComp.doHealthImg) {
                CombatComp combatComp = entityManager.getComponent(renderComp.entity, CombatComp.class);
                // Half the sprite height converted to tiles, which puts the bar on the sprite's
                // top edge. The bar stays centred on x and shrinks from both ends: health 30 of 60
                // on a 64 wide sprite gives 32 pixels.
                float hbY = positionComp.y + (0.5f * renderComp.height / Constants.TILE_SIZE);
                // first render the health bar
                drawInTileSpace(
                        healthBarTexture,
                        positionComp.x, hbY,
                        renderComp.width * combatComp.health / combatComp.maxHealth, renderComp.height / 10
                );
                // then render icons for all active buffs above it
                BuffComp buffComp = entityManager.getComponent(renderComp.entity, BuffComp.class);
                if (buffComp != null) {
                    // Icons are 0.5 tiles apart and centred on the entity: three buffs give x0 = x
                    // - 0.5 and icons at x - 0.5, x and x + 0.5. The row sits 0.7 sprite heights
                    // above the centre, above the health bar.
                    int numBuffs = buffComp.buffTimes.size;
                    float dx = 0.5f;
                    float x0 = positionComp.x - dx * (numBuffs - 1) / 2f;
                    float y0 = positionComp.y + (0.7f * renderComp.height / Constants.TILE_SIZE);
                    float bSize = 32;
                    int ind = 0;
                    ObjectMap<Buff, TextureRegion> buffImageDB = gameScreen.getUserInterface().getBuffImageDB();
                    for (ObjectMap.Entry<Buff, Integer> buffEntry : buffComp.buffTimes) {
                        TextureRegion buffTex = buffImageDB.get(buffEntry.key);
                        // don't draw if no image found
                        if (buffTex == null) { continue; }
                        drawInTileSpace(
                                buffTex,
                                x0 + ind * dx, y0, bSize, bSize
                        );
                        // ind advances only for drawn icons, so a buff without an image leaves no
                        // gap in the row.
                        ind++;
                    }
                }
            }
        }
    }

    /**
     * Draws nothing for entities without an AIComp. A 360 degree view uses the circle; otherwise
     * the wedge is rotated by the TileComp's dir, so such entities need a TileComp.
     */
    public void drawVision(PositionComp positionComp) {
        AIComp aiComp = entityManager.getComponent(positionComp.entity, AIComp.class);
        if (aiComp != null) {
            // store the previous color as its packed value (getColor returns the batch's own
            // object, which setColor changes) and draw with low opacity
            float visionSize = (aiComp.visionDistance*2 + 1) * Constants.TILE_SIZE;
            float prevColor = batch.getPackedColor();
            batch.setColor(1f, 1f, 1f, .05f);
            TileComp tileComp = entityManager.getComponent(positionComp.entity, TileComp.class);
            if (aiComp.vision360) {
                drawInTileSpace(
                        enemyVisionCircleTexture,
                        positionComp.x, positionComp.y,
                        visionSize, visionSize
                );
            } else {
                drawInTileSpaceRotate(
                        enemyVisionWedgeTexture,
                        positionComp.x, positionComp.y,
                        visionSize, visionSize,
                        tileComp.dir
                );
            }
            // reset to previous color
            batch.setPackedColor(prevColor);
        }
    }

    /**
     * Particles without a PositionComp are neither drawn nor killed.
     */
    public void renderParticles(float deltaTime) {
        Array<ParticleComp> particleComps = entityManager.getAllComponentsOfType(ParticleComp.class);
        for (ParticleComp particleComp : particleComps) {
            PositionComp positionComp = entityManager.getComponent(particleComp.entity, PositionComp.class);
            if (positionComp == null) continue;
            // ParticleEffect.draw with a delta also advances the effect, so this is its only
            // update each frame.
            particleComp.particleEffect.draw(batch, deltaTime);
            // mark particle as dead once its completed
            if (particleComp.particleEffect.isComplete()) {
                entityManager.killEntity(particleComp.entity);
            }
        }
    }

    public void renderTarget() {
        // A targetX of -1 means no target is set.
        if (HumanActionCreator.targetX != -1) {
            batch.setColor(1f, 1f, 1f, 1f);
            drawInTileSpace(
                targetTexture,
                HumanActionCreator.targetX, HumanActionCreator.targetY,
                Constants.TILE_SIZE, Constants.TILE_SIZE
            );
        }
    }

    /**
     * Each text first waits out its initial timer while inactive, then shows for 2 seconds, then
     * is removed. Timers are updated in a first pass, where removal goes through the iterator;
     * only active texts are drawn afterwards.
     */
    public void renderFloatingText(float deltaTime) {
        Iterator<FloatingText> it = floatingTexts.iterator();
        while (it.hasNext()) {
            FloatingText ft = it.next();
            ft.timer -= deltaTime;
            if (ft.timer <= 0) { // inactive texts become active when their timer runs out, active ones are removed
                if (ft.active) {
                    it.remove();
                    continue;
                }
                ft.active = true;
                ft.timer = 2f;
            }
        }
        for (FloatingText ft : floatingTexts) {
            if (!ft.active) continue;
            // change color of font and draw
            floatingTextFont.setColor(ft.color);
            float xpos = (ft.x + .5f) * Constants.TILE_SIZE;
            // The text rises 2 tiles per second over its 2 seconds. Timer 2 gives y + 0.5 tiles
            // and timer 0 gives y + 4.5 tiles, 256 pixels higher.
            float ypos = (ft.y + .5f + 2f * (2f - ft.timer) ) * Constants.TILE_SIZE;
            floatingTextFont.draw(batch, ft.text, xpos, ypos);
        }
    }

    /**
     * x and y are the centre in tiles. For example, x 3 with width 64 puts the left edge at 192 -
     * 32 = 160 pixels.
     */
    private void drawInTileSpace(TextureRegion texture, float x, float y, float width, float height) {
        float rawX = x * Constants.TILE_SIZE - width / 2; // convert to pixel, and draw at bottom left corner
        float rawY = y * Constants.TILE_SIZE - height / 2;
        batch.draw(texture, rawX, rawY, width, height);
    }

    private void drawInTileSpaceAffine(TextureRegion texture, float x, float y, float width, float height,
                                       RotationComp rotationComp) {
        float rawX = x * Constants.TILE_SIZE - width / 2;
        float rawY = y * Constants.TILE_SIZE - height / 2;
        // The affine rotates about the sprite's bottom left corner. For a square sprite, 90
        // degrees swings the image left of that corner, so it is shifted right by width; -90
        // swings it below, so it is shifted up by height.
        int rotation = rotationComp.rotation;
        // rotating around the bottom left corner moves the image, so translate it back into place
        float xtrans = (rotation == -90 || rotation == 0) ? 0 : width;
        float ytrans = (rotation == 90 || rotation == 0) ? 0 : height;
        // if arbitrary rotation is needed the translating is more complex
        if (rotationComp.arbitraryRot) {
            // half width * sqrt(2) = distance from center to corner
            float radius = (float) (width / 2 * Math.sqrt(2));
            // find the location of the lower left point before rotation, which should be set to (0, 0)
            float x0 = radius * MathUtils.cosDeg(45);
            // find the location of the lower left point after rotation,
            float xf = radius * MathUtils.cosDeg(rotation + 45);
            // do the same thing for y coordinates
            float y0 = radius * MathUtils.sinDeg(45);
            float yf = radius * MathUtils.sinDeg(rotation + 45);
            // translation should be at the difference of them
            xtrans = x0 - xf;
            // This keeps the centre in place. Only width is used for the corner radius, so the
            // sprite is treated as square. Example at rotation 90: x0 = y0 = width / 2, xf =
            // -width / 2 and yf = width / 2, giving xtrans = width and ytrans = 0, the same as the
            // fixed 90 degree offsets.
            ytrans = y0 - yf;
        }
        // pass in cached affine
        rotationComp.affine.setToTrnRotScl(
                rawX + xtrans, rawY + ytrans,
                rotation, 1, 1
        );
        // The cached affine is overwritten for each draw, and its value is needed only for this
        // call.
        batch.draw(texture, width, height, rotationComp.affine);
    }

    /**
     * Uses the same centre-preserving rotation as the arbitrary case, treating the sprite as
     * square, with rotation in degrees. A new Affine2 is allocated on every call.
     */
    private void drawInTileSpaceRotate(TextureRegion texture, float x, float y, float width, float height, float rotation) {
        float rawX = x * Constants.TILE_SIZE - width / 2; // convert to pixel, and draw at bottom left corner
        float rawY = y * Constants.TILE_SIZE - height / 2;
        float radius = (float) (width / 2 * Math.sqrt(2));
        // find the location of the lower left point before rotation, which should be set to (0, 0)
        float x0 = radius * MathUtils.cosDeg(45); // = radius * cos(45)
        // find the location of the lower left point after rotation,
        float xf = radius * MathUtils.cosDeg(45 + rotation);
        // do the same thing for y coordinates
        float y0 = radius * MathUtils.sinDeg(45);
        float yf = radius * MathUtils.sinDeg(45 + rotation);
        // translation should be at the difference of them
        float xtrans = x0 - xf;
        float ytrans = y0 - yf;
        Affine2 affine = new Affine2();
        affine.setToTrnRotScl(
                rawX + xtrans, rawY + ytrans,
                rotation, 1, 1
        );
        batch.draw(texture, width, height, affine);
    }

}
