/*
 * Loads and holds the game's shared assets: fonts, sounds and music queued on an AssetManager, the
 * main texture atlas, and animations cut from atlas regions into a map keyed by string. loadAll
 * must run first. It blocks until the queued assets finish loading, takes the atlas, and only then
 * builds animations, because every region lookup goes through the atlas field. loadLevelTextures
 * later overwrites the per-level tile and stair fields. The getters fetch loaded fonts, sounds and
 * music by rebuilding the paths that loadAll queued. Sheets are sliced on a grid where the row
 * selects y and the column selects x.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;

public class ResourceManager
{

    /**
     * Owns every font, sound, music track and the atlas queued in loadAll.
     */
    private AssetManager assetManager;
    /**
     * Null until loadAll runs, so findRegion, loadParticle and createSkin all depend on loadAll
     * having been called.
     */
    public TextureAtlas atlas;
    //textures
    public TextureRegion floorTexture;
    public TextureRegion wallTexture;
    public TextureRegion doorClosedTexture;
    public TextureRegion doorOpenTexture;
    public TextureRegion lockTexture;
    public TextureRegion stairsDownTexture;
    public TextureRegion stairsUpTexture;
    
    //animations
    public ObjectMap<String, Animation<TextureRegion>> animationMap;
    
    //particle stuff
    public TextureAtlas particleAtlas;



    /**
     * Only creates the empty manager and map; nothing is loaded until loadAll.
     */
    public ResourceManager()
    {
        assetManager = new AssetManager();
        animationMap = new ObjectMap<String, Animation<TextureRegion>>();
    }
    
    public void loadAll()
    {
        //fonts
        assetManager.load("fonts/georgia_100.fnt", BitmapFont.class);
        assetManager.load("fonts/gothic_100.fnt", BitmapFont.class);
        assetManager.load("fonts/gothic_64.fnt", BitmapFont.class);
        assetManager.load("fonts/consolas_40.fnt", BitmapFont.class);
        assetManager.load("fonts/impact_32.fnt", BitmapFont.class);

        assetManager.load("gameatlas.atlas", TextureAtlas.class);
        
        assetManager.load("sounds/pickup.wav", Sound.class);
        assetManager.load("sounds/explosion.wav", Sound.class);
        assetManager.load("sounds/emitter.wav", Sound.class);
        assetManager.load("sounds/gunshot1.wav", Sound.class);
        assetManager.load("sounds/gunshot2.wav", Sound.class);
        assetManager.load("sounds/gunshot3.wav", Sound.class);
        assetManager.load("sounds/force_strike1.wav", Sound.class);
        assetManager.load("sounds/force_strike2.wav", Sound.class);
        assetManager.load("sounds/force_strike3.wav", Sound.class);
        assetManager.load("sounds/precision_strike1.wav", Sound.class);
        assetManager.load("sounds/precision_strike2.wav", Sound.class);
        assetManager.load("sounds/precision_strike3.wav", Sound.class);
        assetManager.load("sounds/ability_chip.wav", Sound.class);
        assetManager.load("sounds/unlock.wav", Sound.class);
        assetManager.load("sounds/death_human.wav", Sound.class);
        assetManager.load("sounds/death_machine.wav", Sound.class);
        assetManager.load("sounds/shatter.wav", Sound.class);
        // The theme is queued as Music rather than Sound; getMusic looks it up under the same path
        // with the Music type.
        assetManager.load("sounds/theme1.wav", Music.class);
        // Blocks until every asset queued above is loaded, so the atlas can be fetched on the next
        // line.
        assetManager.finishLoading();

        atlas = assetManager.get("gameatlas.atlas", TextureAtlas.class);

        // Each suit gets four walk animations keyed by its name, for example
        // "player_none_walk_down".
        loadCharacterAnimations("player_none");
        loadCharacterAnimations("player_rigid_vest");
        loadCharacterAnimations("player_combat_suit");
        loadCharacterAnimations("player_reinforced_combat_suit");
        loadCharacterAnimations("player_force_field_suit");
        loadCharacterAnimations("player_quark_suit");
        // Takes the first 5 entries of each enemy name array, so each array needs at least 5. The
        // atlas must also contain an "armored_" region for each tough enemy.
        for (int i = 0; i < 5; i++)
        {
            loadCharacterAnimations(Constants.enemyMeleeStrings[i]);
            loadCharacterAnimations(Constants.enemyRangedStrings[i]);
            loadCharacterAnimations(Constants.enemyToughStrings[i]);
            loadCharacterAnimations(Constants.enemyBossStrings[i]);
            loadCharacterAnimations("armored_"+Constants.enemyToughStrings[i]);
        }
        
        //load the experiment
        loadCharacterAnimations("player_none", "experiment");
        
        //orb animations
        animationMap.put("health_orb", new Animation(0.1f, findSubRegions(findRegion("health_orb"), 2,2,64,64)));
        // Orb sheets are a 2x2 grid of 64-pixel frames: 4 frames at 0.1 s each, or 0.4 s per loop.
        animationMap.put("cognition_orb", new Animation(0.1f, findSubRegions(findRegion("cognition_orb"), 2,2,64,64)));
        animationMap.put("rejuvination_orb", new Animation(0.1f, findSubRegions(findRegion("rejuvination_orb"), 2,2,64,64)));
        
        //load explosion animation
        animationMap.put("explosion", new Animation(1/80f, findSubRegions(findRegion("explosion"), 4,4,64,64)));
    
        //load mine textures
        float LEDFrame = 0.5f;
        // Proximity mines use 4 frames at LEDFrame 0.5 s, so a full cycle takes 2 s.
        animationMap.put("mine_proximity1", new Animation(LEDFrame, findSubRegions(findRegion("mine_proximity1"), 2,2,64,64)));
        animationMap.put("mine_proximity2", new Animation(LEDFrame, findSubRegions(findRegion("mine_proximity2"), 2,2,64,64)));
        animationMap.put("mine_proximity3", new Animation(LEDFrame, findSubRegions(findRegion("mine_proximity3"), 2,2,64,64)));
        animationMap.put("mine_proximity4", new Animation(LEDFrame, findSubRegions(findRegion("mine_proximity4"), 2,2,64,64)));
        animationMap.put("mine_proximity5", new Animation(LEDFrame, findSubRegions(findRegion("mine_proximity5"), 2,2,64,64)));
        // Remote mines use only 3 cells of the 2x2 sheet, given as rows {0,0,1} and cols {0,1,0}:
        // (row 0, col 0), (row 0, col 1), (row 1, col 0).
        animationMap.put("mine_remote1", new Animation(LEDFrame, findSubRegions(findRegion("mine_remote1"), new int[] {0,0,1}, new int[] {0,1,0},64,64)));
        animationMap.put("mine_remote2", new Animation(LEDFrame, findSubRegions(findRegion("mine_remote2"), new int[] {0,0,1}, new int[] {0,1,0},64,64)));
        animationMap.put("mine_remote3", new Animation(LEDFrame, findSubRegions(findRegion("mine_remote3"), new int[] {0,0,1}, new int[] {0,1,0},64,64)));
        animationMap.put("mine_remote4", new Animation(LEDFrame, findSubRegions(findRegion("mine_remote4"), new int[] {0,0,1}, new int[] {0,1,0},64,64)));
        animationMap.put("mine_remote5", new Animation(LEDFrame, findSubRegions(findRegion("mine_remote5"), new int[] {0,0,1}, new int[] {0,1,0},64,64)));
        // Timed mines have 2 rows and 1 column, so their two frames are stacked vertically.
        animationMap.put("mine_timed1", new Animation(LEDFrame, findSubRegions(findRegion("mine_timed1"), 2,1,64,64)));
        animationMap.put("mine_timed2", new Animation(LEDFrame, findSubRegions(findRegion("mine_timed2"), 2,1,64,64)));
        animationMap.put("mine_timed3", new Animation(LEDFrame, findSubRegions(findRegion("mine_timed3"), 2,1,64,64)));
        animationMap.put("mine_timed4", new Animation(LEDFrame, findSubRegions(findRegion("mine_timed4"), 2,1,64,64)));
        animationMap.put("mine_timed5", new Animation(LEDFrame, findSubRegions(findRegion("mine_timed5"), 2,1,64,64)));
    
        //emitter textures
        animationMap.put("attracting_emitter", new Animation(LEDFrame, findSubRegions(findRegion("attracting_emitter"), 1,3,64,64)));
        // Emitters have 1 row and 3 columns, so their three frames sit side by side.
        animationMap.put("repelling_emitter", new Animation(LEDFrame, findSubRegions(findRegion("repelling_emitter"), 1,3,64,64)));
        animationMap.put("confusing_emitter", new Animation(LEDFrame, findSubRegions(findRegion("confusing_emitter"), 1,3,64,64)));
        animationMap.put("stunning_emitter", new Animation(LEDFrame, findSubRegions(findRegion("stunning_emitter"), 1,3,64,64)));
        animationMap.put("painful_emitter", new Animation(LEDFrame, findSubRegions(findRegion("painful_emitter"), 1,3,64,64)));
    
        //detector textures
        animationMap.put("motion_detector", new Animation(0.2f, findSubRegions(findRegion("motion_detector"), 3,2,64,64)));
        
        //drone
        animationMap.put("drone", new Animation(0.1f, findSubRegions(findRegion("drone"), 2,2,64,64)));
    
        //mind transfer device
        animationMap.put("mind_transfer_device", new Animation(0.5f, findSubRegions(findRegion("mind_transfer_device"), 2,2,64,64)));
    
        
    }
    
    
    /**
     * Uses the region name as the map key as well.
     */
    public void loadCharacterAnimations(String name)
    {
        loadCharacterAnimations(name, name);
    }
    
    /**
     * Builds four walk animations keyed altKey + "_walk_down", "_walk_up", "_walk_right" and
     * "_walk_left" from the atlas region called name. A separate altKey lets one sheet be stored
     * under another key, as loadAll does to store "player_none" frames as "experiment".
     */
    public void loadCharacterAnimations(String name, String altKey)
    {
        //animations
        TextureRegion characterTexture = findRegion(name);
    
        float frameTime = 0.1f;
    
        TextureRegion[] regions;
        // This sheet has 3 frames of 32 pixels per direction: row 0 down, row 1 up, row 2 right.
        // Left reuses row 2 mirrored.
        if (name.equals("megabot"))
        {
            regions = findSubRegions(characterTexture, new int[] {0,0,0},new int[] {0,1,2},32,32);
            animationMap.put(altKey+"_walk_down", new Animation(frameTime, regions));


            regions = findSubRegions(characterTexture, new int[] {1,1,1},new int[] {0,1,2},32,32);
            animationMap.put(altKey+"_walk_up", new Animation(frameTime, regions));


            regions = findSubRegions(characterTexture, new int[] {2,2,2},new int[] {0,1,2},32,32);
            animationMap.put(altKey+"_walk_right", new Animation(frameTime, regions));


            // Row 2 is cut again instead of flipping the right-facing array. Flipping those
            // TextureRegion objects would also mirror the frames already stored for walk_right.
            regions = findSubRegions(characterTexture, new int[] {2,2,2},new int[] {0,1,2},32,32);
            for (TextureRegion r : regions)
            {
                r.flip(true, false);
            }
            animationMap.put(altKey+"_walk_left", new Animation(frameTime, regions));
            
        }
        else if (name.equals("chief_executive_officer"))
        {
            // This sheet uses 64-pixel frames, 2 per direction, with its own row 3 for left, so no
            // flipping is needed.
            regions = findSubRegions(characterTexture, new int[] {0,0},new int[] {0,1},64,64);
            animationMap.put(altKey+"_walk_down", new Animation(frameTime, regions));

            regions = findSubRegions(characterTexture, new int[] {1,1},new int[] {0,1},64,64);
            animationMap.put(altKey+"_walk_up", new Animation(frameTime, regions));

            regions = findSubRegions(characterTexture, new int[] {2,2},new int[] {0,1},64,64);
            animationMap.put(altKey+"_walk_right", new Animation(frameTime, regions));

            regions = findSubRegions(characterTexture, new int[] {3,3},new int[] {0,1},64,64);
            animationMap.put(altKey+"_walk_left", new Animation(frameTime, regions));
        }
        else
        {
            // The default sheet has 4 frames of 32 pixels per direction: row 0 down, row 1 up, row
            // 2 right. Left is row 2 cut again and mirrored.
            regions = findSubRegions(characterTexture, new int[] {0,0,0,0},new int[] {0,1,2,3},32,32);
            animationMap.put(altKey+"_walk_down", new Animation(frameTime, regions));

            regions = findSubRegions(characterTexture, new int[] {1,1,1,1},new int[] {0,1,2,3},32,32);
            animationMap.put(altKey+"_walk_up", new Animation(frameTime, regions));

            regions = findSubRegions(characterTexture, new int[] {2,2,2,2},new int[] {0,1,2,3},32,32);
            animationMap.put(altKey+"_walk_right", new Animation(frameTime, regions));

            //get the flipped version too
            regions = findSubRegions(characterTexture, new int[] {2,2,2,2},new int[] {0,1,2,3},32,32);
            for (TextureRegion r : regions)
            {
                // Mirrors horizontally only; the vertical orientation is left alone.
                r.flip(true, false);
            }
            animationMap.put(altKey+"_walk_left", new Animation(frameTime, regions));
        }
    }
    
    /**
     * Builds region names from Constants.getLevelFilename(levelNum) plus "_tiles" and "_stairs".
     * Call after loadAll and again on each level change, because it overwrites the shared texture
     * fields.
     */
    public void loadLevelTextures(int levelNum)
    {
        TextureRegion region;

        String areaName = Constants.getLevelFilename(levelNum);

        //get tiles
        region = findRegion(areaName+"_tiles");
        // The tiles sheet is a 2x2 grid of 32-pixel tiles: floor and closed door on row 0, wall
        // and open door on row 1.
        this.floorTexture = findSubRegion(region, 0,0,32,32);
        this.wallTexture = findSubRegion(region, 1,0,32,32);
        this.doorClosedTexture = findSubRegion(region, 0,1,32,32);
        this.doorOpenTexture = findSubRegion(region, 1,1,32,32);
        // The lock uses a single region "x" that is the same for every level.
        this.lockTexture = findRegion("x");

        region = findRegion(areaName+"_stairs");
        // Both stair tiles lie on row 0 of the stairs sheet: up at x = 0 and down at x = 32.
        this.stairsDownTexture = findSubRegion(region, 0,1,32,32);
        this.stairsUpTexture = findSubRegion(region, 0,0,32,32);
    }

    
    /**
     * Each call returns a new effect loaded from sprites/<name>.p, with its images taken from the
     * main atlas.
     */
    public ParticleEffect loadParticle(String name)
    {
        ParticleEffect particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("sprites/"+name+".p"), atlas);
        return particleEffect;
    }
    
    
    /**
     * TextureAtlas.findRegion returns null for a name that is not in the atlas.
     */
    public TextureRegion findRegion(String name)
    {
        return atlas.findRegion(name);
    }
    
    /**
     * Arguments come in row, then column order, but TextureRegion takes x, then y. So with
     * 32-pixel tiles, row 1, col 0 gives x = 0, y = 32.
     */
    public TextureRegion findSubRegion(String regionName, int row, int col, int imWidth, int imHeight)
    {
        return new TextureRegion(findRegion(regionName), col*imWidth, row*imHeight, imWidth, imHeight);
    }

    public TextureRegion findSubRegion(TextureRegion region, int row, int col, int imWidth, int imHeight)
    {
        return new TextureRegion(region, col*imWidth, row*imHeight, imWidth, imHeight);
    }

    
    /**
     * Frames are ordered row by row. For 2 rows and 2 columns of 64 pixels, the (x, y) origins are
     * (0,0), (64,0), (0,64), (64,64), giving nRows * nCols frames.
     */
    public TextureRegion[] findSubRegions(TextureRegion region, int nRows, int nCols, int imWidth, int imHeight)
    {
        int numFrames = nRows * nCols;
        TextureRegion [] regions = new TextureRegion [numFrames];
        int ind = 0;
        for (int r = 0; r < nRows; r++)
        {
            for (int c = 0; c < nCols; c++)
            {
                regions[ind] = new TextureRegion(region, c*imWidth, r*imHeight, imWidth, imHeight);
                ind++;
            }
        }
        return regions;
    }
    
    /**
     * The frame count comes from cols.length, so rows must be at least that long. Frame i starts
     * at x = cols[i] * imWidth, y = rows[i] * imHeight.
     */
    public TextureRegion[] findSubRegions(TextureRegion region, int[] rows, int[] cols, int imWidth, int imHeight)
    {
        int numFrames = cols.length;
        TextureRegion [] regions = new TextureRegion [numFrames];

        for (int i = 0; i < numFrames; i++)
        {
            regions[i] = new TextureRegion(region, cols[i]*imWidth, rows[i]*imHeight, imWidth, imHeight);
        }
        return regions;
    }
    
    public TextureAtlas getAtlas()
    {
        return atlas;
    }

    /**
     * A skin from uiskin.json on the shared atlas. It only borrows the atlas's regions, so
     * disposing the skin leaves the atlas to this manager.
     */
    public Skin createSkin()
    {
        Skin skin = new Skin();
        skin.addRegions(atlas);
        skin.load(Gdx.files.internal("uiskin.json"));
        return skin;
    }
    
    /**
     * Rebuilds the path used in loadAll, so "gothic_64" maps to fonts/gothic_64.fnt.
     * AssetManager.get throws for an asset that was never loaded.
     */
    public BitmapFont getFont(String name)
    {
        return assetManager.get("fonts/"+name+".fnt", BitmapFont.class);
    }

    public Sound getSound(String name)
    {
        return assetManager.get("sounds/"+name+ ".wav", Sound.class);
    }

    public Music getMusic(String name)
    {
        // Music shares the sounds folder and .wav extension with Sound, but it must have been
        // queued with the Music type.
        return assetManager.get("sounds/"+name+ ".wav", Music.class);
    }
    
    /**
     * Releases everything loaded through the AssetManager, then the atlas.
     */
    public void dispose()
    {
        assetManager.dispose();
        atlas.dispose();

    }
}
