package com.prirevik.bob.scenery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.frame.FrameHandler;
import com.prirevik.bob.scene.DifficultyTier;
import com.prirevik.bob.scene.PlayerCharacter;
import com.prirevik.bob.track.Elevation;
import com.prirevik.bob.track.ElevationType;
import com.prirevik.bob.track.Obstacle;
import com.prirevik.bob.track.ObstacleType;
import com.prirevik.bob.track.Reward;
import com.prirevik.bob.track.RewardType;
import com.prirevik.bob.track.SceneryRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Generates columns of scenery as the player advances */
public final class SceneryGenerator extends FrameHandler
{

    public SceneryGenerator(PlayerCharacter state)
    {
        this.renderer = new SceneryRenderer(state);
        this.state = state;
        this.step = 0;

        this.patterns = new ArrayList<TilePattern>(32);
        this.decorationsByType = new HashMap<TileType, List<ObstacleType>>();
        this.currentPattern = TilePattern.EMPTY;
        this.patternIndex = 0;
    }

    public final void reset()
    {
        this.step = 0;

        this.patterns.clear();
        this.patterns.add(TilePattern.EMPTY);

        this.decorationsByType.clear();

        this.renderer.reset();

        this.currentPattern = TilePattern.EMPTY;
        this.patternIndex = 0;
    }

    public static void loadAssets(AssetManager assets, SceneryConfig config)
    {
        Elevation.load(assets);
        Reward.loadAssets(assets, config);
        Obstacle.load(assets);
    }

    @Override
    public final void update(float delta)
    {
        // One column is generated per tile width of distance, at most one per frame, so a large
        // jump in distance is caught up over several following frames.
        if (MathUtils.floor(this.state.getDistance() / Elevation.tileWidth) >= this.step)
        {
            ++this.step;

            DifficultyTier currentTier = this.state.getTier();

            // The phase starts as null, so the first update always runs this block, even for tier
            // ZERO.
            if (currentTier != this.phase)
            {
                // Entering tier ZERO keeps the current pattern; any later tier change cuts it
                // short with EMPTY_LONG, 24 empty cells, before new obstacles can appear.
                if (currentTier != DifficultyTier.ZERO)
                {
                    // if we're not starting out, set the pattern to
                    // a long gap of empty cells after transition
                    this.currentPattern = TilePattern.EMPTY_LONG;
                    this.patternIndex = 0;
                }

                // Tiers are assumed to arrive in order: TWO and later add to the lists built by
                // ONE, and THREE calls get on entries ONE created, which would throw on a missing
                // key if ONE were skipped.
                switch (currentTier)
                {
                    case ZERO:
                        // Adds EMPTY again after reset already added it, so the pool holds EMPTY
                        // twice; both picks give the same empty pattern.
                        this.patterns.add(TilePattern.EMPTY);
                        break;

                    case ONE:

                        // Drops the empty starter pattern, so from here on every pick contains an
                        // obstacle.
                        this.patterns.clear();

                        this.patterns.add(TilePattern.A_ONE_GROUND);
                        this.patterns.add(TilePattern.B_ONE_OVERHEAD);

                        // The lists are mutable because tier THREE appends to them in place.
                        List<ObstacleType> obstacles = new LinkedList<ObstacleType>();
                        obstacles.add(ObstacleType.COOLER_CLOSED);
                        obstacles.add(ObstacleType.COOLER_OPEN);
                        obstacles.add(ObstacleType.GRILL_1);
                        obstacles.add(ObstacleType.GRILL_2);
                        obstacles.add(ObstacleType.GRILL_3);

                        this.decorationsByType.put(TileType.GROUND_SMALL, obstacles);

                        List<ObstacleType> decorations = new LinkedList<ObstacleType>();
                        decorations.add(ObstacleType.TREE_1);
                        decorations.add(ObstacleType.TREE_2);
                        decorations.add(ObstacleType.TREE_3);
                        decorations.add(ObstacleType.TREE_4);
                        this.decorationsByType.put(TileType.OVERHEAD, decorations);

                        // chance to spawn life ring once per tier
                        if (MathUtils.random() < 0.25f )
                            this.spawnLifeRing = true;
                        break;

                    case TWO:
                        this.patterns.add(TilePattern.E_TWO_GROUND_CLOSE);
                        this.patterns.add(TilePattern.D_TWO_GROUND);
                        break;

                    case THREE:
                        this.patterns.add(TilePattern.C_THREE_GROUND);
                        this.patterns.add(TilePattern.F_FOUR_GROUND);
                        this.patterns.add(TilePattern.G_TWO_OVERHEAD);
                        this.decorationsByType.get(TileType.GROUND_SMALL).add(ObstacleType.FIREPIT_UNLIT);
                        this.decorationsByType.get(TileType.GROUND_SMALL).add(ObstacleType.BEAR_TRAP);
                        this.decorationsByType.get(TileType.OVERHEAD).add(ObstacleType.BEEHIVE);
                        break;

                    case FOUR:
                        this.patterns.add(TilePattern.H_ONE_AIR_RIGHT);
                        this.patterns.add(TilePattern.I_TWO_AIR_RIGHT);
                        List<ObstacleType> enemy = new LinkedList<ObstacleType>();
                        enemy.add(ObstacleType.BIRD);
                        this.decorationsByType.put(TileType.AIR, enemy);
                        break;

                    case FIVE:
                        this.patterns.add(TilePattern.J_ONE_GROUND_BIG_RIGHT);
                        this.patterns.add(TilePattern.K_TWO_GROUND_BIG);
                        this.patterns.add(TilePattern.L_TWO_GROUND_SMALL_BIG);

                        List<ObstacleType> littleObstacles = new LinkedList<ObstacleType>();
                        littleObstacles.add(ObstacleType.RACCOON);
                        littleObstacles.add(ObstacleType.PORCUPINE);
                        littleObstacles.add(ObstacleType.SKUNK);
                        littleObstacles.add(ObstacleType.TENT_1);
                        littleObstacles.add(ObstacleType.TENT_2);
                        littleObstacles.add(ObstacleType.STUMP_1);
                        littleObstacles.add(ObstacleType.STUMP_2);
                        littleObstacles.add(ObstacleType.FIREPIT_LIT);

                        this.decorationsByType.put(TileType.GROUND_BIG, littleObstacles);

                        // chance to spawn a life ring once per tier
                        if (MathUtils.random() < 0.25f )
                            this.spawnLifeRing = true;
                        break;
                }

                this.phase = currentTier;
            }

            // The pattern is exhausted once the index passes its last cell; a new one is picked
            // uniformly from the pool, including the one just finished.
            if (this.patternIndex > this.currentPattern.size() - 1)
            {
                this.currentPattern = this.patterns.get(MathUtils.random(this.patterns.size() - 1));
                this.patternIndex = 0;

                // chance to spawn a marshmallow every time we change pattern
                if (MathUtils.random() < 0.25f )
                    this.spawnMarshmallow = true;
                else
                    this.spawnMarshmallow = false;
            }

            TileType type = this.currentPattern.tileAt(this.patternIndex);


            if ( GameActivity.obstaclesEnabled )
            {
                ObstacleType decorationType;
                // Tile types with no list, such as EMPTY, or AIR and GROUND_BIG before tiers FOUR
                // and FIVE, get no obstacle.
                if (this.decorationsByType.containsKey(type))
                    decorationType = this.decorationsByType.get(type).get(MathUtils.random(this.decorationsByType.get(type).size() - 1));
                else
                    decorationType = ObstacleType.NONE;

                // spawn a reward if we randomly did
                RewardType rewardType;
                // A life ring takes priority over a marshmallow in the same column.
                if (this.spawnLifeRing)
                    rewardType = RewardType.LIFE_RING;
                else if (this.spawnMarshmallow)
                    rewardType = RewardType.MARSHMALLOW;
                else
                    rewardType = RewardType.NONE;
                // Grass alternates by step parity; step is incremented first, so the first column
                // uses GRASS_2.
                this.renderer.addColumn(this.step % 2 == 0 ? ElevationType.GRASS_1 : ElevationType.GRASS_2,
                        decorationType,
                        rewardType,
                        this.currentPattern.shadeAt(this.patternIndex));
            }
            else   // still add a plain grass column, without obstacles or rewards
            {
                // Shade 0 here, while the pattern index still advances, so patterns keep their
                // timing when obstacles are turned off.
                this.renderer.addColumn(this.step % 2 == 0 ? ElevationType.GRASS_1 : ElevationType.GRASS_2,
                        ObstacleType.NONE,
                        RewardType.NONE,
                        0);
            }

            ++this.patternIndex;

            // reset the life ring
            this.spawnLifeRing = false;
        }

        // Once the player is dead, columns are still generated but rewards and the renderer stop
        // animating.
        if (!this.state.isDead())
        {
            Reward.recycle(delta);
            this.renderer.update(delta);
        }
    }

    @Override
    public final void render(SpriteBatch batch)
    {
        this.renderer.render(batch);
    }

    /** The scenery renderer which actually renders and animates everything */
    private final SceneryRenderer renderer;
    /** The player's state, which is used to gather info for scenery generation */
    private final PlayerCharacter state;
    /** The current step of the scenery generation, used for alternating grass and determining what should next spawn */
    private int step;

    /** The current tier of difficulty this class is currently generating scenery for, monitored for changes */
    private DifficultyTier phase;

    /** The patterns of scenery tiles currently available to pick from */
    private final List<TilePattern> patterns;
    /**
     * Per-tile-type, the generator has a list of scenery decorations which can randomly spawn at that type
     */
    private final Map<TileType, List<ObstacleType>> decorationsByType;

    /** The current pattern of scenery generation that's going on */
    private TilePattern currentPattern;
    /** The index we're at in the current pattern */
    private int patternIndex;

    /** if true, the next spawned column gets a life ring */
    private boolean spawnLifeRing;
    /** if true, the next spawned column gets a marshmallow */
    private boolean spawnMarshmallow;
}
