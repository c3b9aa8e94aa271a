/*
 * Feeds a tile pool one terrain tile per tile width the player travels, choosing each tile from
 * row patterns and obstacle lists that grow as the player's speed level rises. update compares the
 * travelled distance with rowIndex, reacts to a level change by adding patterns and prop lists,
 * and picks a new random pattern when the current one is used up. It then turns the next cell into
 * a terrain type, an obstacle, a reward and the pattern's shade. reset restores a single EMPTY
 * pattern at level ZERO, and render only draws the pool.
 */
package com.prirevik.bob.app;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.GameCallback;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.scenery.SpeedLevel;
import com.prirevik.bob.tiles.Obstacle;
import com.prirevik.bob.tiles.ObstacleType;
import com.prirevik.bob.tiles.Reward;
import com.prirevik.bob.tiles.RewardType;
import com.prirevik.bob.tiles.Terrain;
import com.prirevik.bob.tiles.TerrainType;
import com.prirevik.bob.tiles.TilePool;
import com.prirevik.bob.screen.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TerrainGenerator extends Scene {
    private final TilePool tilePool;
    private final PlayerCharacter player;
    /**
     * Obstacle choices for each cell type; cell types without an entry, such as EMPTY, never get
     * an obstacle.
     */
    private final Map propsByType;
    /**
     * Patterns a new row is drawn from at random; entries may repeat, which raises their odds.
     */
    private final List rows;
    /**
     * Tiles placed so far; also the distance in tile widths needed for the next tile and the
     * parity that alternates grass and cliff tiles.
     */
    private int rowIndex;
    /**
     * Tiles still to go before a reward may be placed again, set after a tree obstacle.
     */
    private int cooldown;
    private SpeedLevel currentZone;
    private RowPattern currentRow;
    private int rowOffset;
    private boolean hasLifeRing;
    private boolean hasMarshmallow;
    /**
     * Chosen per pattern once the level is above 3, then kept until the next pattern.
     */
    private boolean cliffMode;

    public TerrainGenerator(PlayerCharacter player) {
        this.tilePool = new TilePool(player);
        this.player = player;
        this.rowIndex = 0;
        this.rows = new ArrayList<RowPattern>(32);
        this.propsByType = new HashMap<CellType, List<ObstacleType>>();
        this.currentRow = RowPattern.EMPTY;
        this.rowOffset = 0;
    }

    /**
     * Leaves rows holding one EMPTY pattern and the level at ZERO, so the first level change in
     * update rebuilds patterns and prop lists from scratch.
     */
    public final void reset() {
        this.rowIndex = 0;
        this.cooldown = 0;
        this.rows.clear();
        this.rows.add(RowPattern.EMPTY);
        this.propsByType.clear();
        this.tilePool.reset();
        this.currentRow = RowPattern.EMPTY;
        this.rowOffset = 0;
        Reward.reset();
        this.currentZone = SpeedLevel.ZERO;
        this.hasLifeRing = false;
        this.hasMarshmallow = false;
        this.cliffMode = false;
    }

    public static void loadAssets(AssetManager manager, AssetCache cache, GameCallback callback) {
        Terrain.load(manager);
        Reward.load(manager, cache, callback);
        Obstacle.load(manager);
    }

    @Override
    public final void update(float delta) {
        // One new row each time the player has covered another tile width
        if (MathUtils.floor(this.player.getDistance() / Terrain.tileWidth) >= this.rowIndex) {
            this.rowIndex++;
            SpeedLevel zone = this.player.getSpeedLevel();

            if (zone != this.currentZone) {
                // Entering any level above ZERO starts a fresh EMPTY_LONG pattern, a gap of 6 * 4
                // = 24 empty cells before the new patterns appear.
                if (zone != SpeedLevel.ZERO) {
                    this.currentRow = RowPattern.EMPTY_LONG;
                    this.rowOffset = 0;
                }

                List coolerProps;
                List treeProps;
                List birdProps;
                List bigProps;
                switch(zone) {
                    case ZERO:
                        // Returning to ZERO adds another EMPTY entry rather than replacing the
                        // list.
                        this.rows.add(RowPattern.EMPTY);
                        break;
                    case ONE:
                        // ONE clears the list, dropping the EMPTY entries, and creates the
                        // GROUND_SMALL and OVERHEAD prop lists.
                        this.rows.clear();
                        this.rows.add(RowPattern.A_ONE_GROUND);
                        this.rows.add(RowPattern.B_ONE_OVERHEAD);

                        coolerProps = new LinkedList<ObstacleType>();
                        coolerProps.add(ObstacleType.COOLER_CLOSED);
                        coolerProps.add(ObstacleType.COOLER_OPEN);
                        coolerProps.add(ObstacleType.GRILL_1);
                        coolerProps.add(ObstacleType.GRILL_2);
                        coolerProps.add(ObstacleType.GRILL_3);
                        this.propsByType.put(CellType.GROUND_SMALL, coolerProps);

                        treeProps = new LinkedList<ObstacleType>();
                        treeProps.add(ObstacleType.TREE_1);
                        treeProps.add(ObstacleType.TREE_2);
                        treeProps.add(ObstacleType.TREE_3);
                        treeProps.add(ObstacleType.TREE_4);
                        this.propsByType.put(CellType.OVERHEAD, treeProps);

                        // hasLifeRing is cleared after every tile, so a life ring rolled here is
                        // offered only to the tile placed later in this same call.
                        if (MathUtils.random() < 0.25f) {
                            this.hasLifeRing = true;
                        }
                        break;
                    case TWO:
                        this.rows.add(RowPattern.E_TWO_GROUND_CLOSE);
                        this.rows.add(RowPattern.D_TWO_GROUND);
                        break;
                    case THREE:
                        // THREE adds to the lists ONE created, so it relies on level ONE having
                        // been reached since the last reset.
                        this.rows.add(RowPattern.C_THREE_GROUND);
                        this.rows.add(RowPattern.F_FOUR_GROUND);
                        this.rows.add(RowPattern.G_TWO_OVERHEAD);

                        ((List)this.propsByType.get(CellType.GROUND_SMALL)).add(ObstacleType.FIREPIT_UNLIT);
                        ((List)this.propsByType.get(CellType.GROUND_SMALL)).add(ObstacleType.BEAR_TRAP);

                        ((List)this.propsByType.get(CellType.OVERHEAD)).add(ObstacleType.BEEHIVE);
                        break;
                    case FOUR:
                        this.rows.add(RowPattern.H_ONE_AIR_RIGHT);
                        this.rows.add(RowPattern.I_TWO_AIR_RIGHT);

                        birdProps = new LinkedList<ObstacleType>();
                        birdProps.add(ObstacleType.BIRD);
                        this.propsByType.put(CellType.AIR, birdProps);
                        break;
                    case FIVE:
                        this.rows.add(RowPattern.J_ONE_GROUND_BIG_RIGHT);
                        this.rows.add(RowPattern.K_TWO_GROUND_BIG);
                        this.rows.add(RowPattern.L_TWO_GROUND_SMALL_BIG);

                        bigProps = new LinkedList<ObstacleType>();
                        bigProps.add(ObstacleType.RACCOON);
                        bigProps.add(ObstacleType.PORCUPINE);
                        bigProps.add(ObstacleType.SKUNK);
                        bigProps.add(ObstacleType.TENT_1);
                        bigProps.add(ObstacleType.TENT_2);
                        bigProps.add(ObstacleType.STUMP_1);
                        bigProps.add(ObstacleType.STUMP_2);
                        bigProps.add(ObstacleType.FIREPIT_LIT);
                        this.propsByType.put(CellType.GROUND_BIG, bigProps);

                        if (MathUtils.random() < 0.25f) {
                            this.hasLifeRing = true;
                        }
                        break;
                    default:
                }

                // Recorded only after the switch so the same level does not rebuild its patterns
                // on the next tile.
                this.currentZone = zone;
            }

            // The pattern is used up once rowOffset passes its last index; MathUtils.random(n) is
            // inclusive, so size() - 1 can pick any entry.
            if (this.rowOffset > this.currentRow.getCellCount() - 1) {
                this.currentRow = (RowPattern) this.rows.get(MathUtils.random(this.rows.size() - 1));
                this.rowOffset = 0;

                // Rolled once per pattern, so a hit makes every tile of that pattern eligible for
                // a marshmallow.
                if (MathUtils.random() < 0.25f) {
                    this.hasMarshmallow = true;
                } else {
                    this.hasMarshmallow = false;
                }

                if (this.currentZone.getLevel() > 3) {
                    // Chance is (level - 3) * 0.2: level 4 gives 0.2, level 5 gives 0.4.
                    if (MathUtils.random() < ((float)this.currentZone.getLevel() - 3) * 0.2f) {
                        this.cliffMode = true;
                    } else {
                        this.cliffMode = false;
                    }
                }
            }

            CellType cellType = this.currentRow.getCell(this.rowOffset);

            // Before the tutorial is done, tiles are plain alternating grass with no obstacle,
            // reward or shade, though the pattern still advances.
            if (GameActivity.tutorialCompleted) {
                TerrainType terrainType = null;
                if (this.cliffMode) {
                    // Cliff edges go on the first and last cell of the pattern, with the two
                    // middle cliff tiles alternating by rowIndex parity.
                    if (this.rowOffset == 0) {
                        terrainType = TerrainType.CLIFF_LEFT;
                    } else if (this.rowOffset == this.currentRow.getCellCount() - 1) {
                        terrainType = TerrainType.CLIFF_RIGHT;
                    } else if (this.rowIndex % 2 == 0) {
                        terrainType = TerrainType.CLIFF_1;
                    } else {
                        terrainType = TerrainType.CLIFF_2;
                    }
                } else {
                    terrainType = this.rowIndex % 2 == 0 ? TerrainType.GRASS_1 : TerrainType.GRASS_2;
                }

                ObstacleType prop = ObstacleType.NONE;
                if (this.propsByType.containsKey(cellType)) {
                    // MathUtils.random(size - 1) picks any list entry with equal chance.
                    prop = (ObstacleType) ((List)this.propsByType.get(cellType)).get(MathUtils.random(((List)this.propsByType.get(cellType)).size() - 1));
                    if (prop.isTree()) {
                        // With 5, the decrement below blocks rewards on this tile and the next
                        // four.
                        this.cooldown = 5;
                    }
                }

                RewardType reward = RewardType.NONE;
                // Cooldown takes priority, and a life ring beats a marshmallow when both are set.
                if (this.cooldown > 0) {
                    this.cooldown--;
                } else if (this.hasLifeRing) {
                    reward = RewardType.LIFE_RING;
                } else if (this.hasMarshmallow) {
                    reward = RewardType.MARSHMALLOW;
                }

                this.tilePool.addTile(terrainType, prop, reward, this.currentRow.getShade(this.rowOffset));
            } else {
                this.tilePool.addTile(this.rowIndex % 2 == 0 ? TerrainType.GRASS_1 : TerrainType.GRASS_2, ObstacleType.NONE, RewardType.NONE, 0);
            }

            this.rowOffset++;
            this.hasLifeRing = false;
        }

        // After death, tiles are still added but only finished ones are recycled; combo timing and
        // tile updates stop.
        if (this.player.isDead()) {
            this.tilePool.recycleFinished();
        } else {
            Reward.updateCombo(delta);
            this.tilePool.update(delta);
        }
    }

    @Override
    public final void render(SpriteBatch batch) {
        this.tilePool.draw(batch);
    }
}
