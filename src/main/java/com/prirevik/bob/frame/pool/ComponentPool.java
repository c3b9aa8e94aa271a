package com.prirevik.bob.frame.pool;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.bob.frame.FrameHandler;

import java.util.ArrayList;

/**
 * Frame handler that owns a fixed list of PoolItem objects and updates and renders only the busy
 * ones.
 */
public abstract class ComponentPool extends FrameHandler {
    private int index;

    protected final ArrayList items;

    protected ComponentPool(ArrayList itemList) {
        items = itemList;
    }

    // Round-robin search for an item that is not busy; null when all are busy.
    protected final PoolItem acquire() {
        // An empty list returns null without touching the cursor.
        int itemsSize = items.size();
        for (int i = 0; i < itemsSize; i++) {
            PoolItem item = (PoolItem) items.get(index);
            // The cursor advances before the busy check, so the next search starts after the item
            // just returned instead of returning it again.
            index = ++index % itemsSize;
            if (!item.isBusy())
                return item;
        }
        return null;
    }

    /**
     * Marks every item idle; busy items stop updating and rendering from the next frame.
     */
    protected void resetAll() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ((PoolItem) items.get(i)).release();
        }
    }

    @Override
    public final void update(float delta) {
        for (PoolItem current : (ArrayList<PoolItem>) items)
            if (current.isBusy())
                current.update(delta);
    }

    @Override
    public final void render(SpriteBatch batch) {
        for (PoolItem current : (ArrayList<PoolItem>) items)
            if (current.isBusy())
                current.render(batch);
    }
}
