package com.prirevik.bob.screen.pool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

/**
 * Owns a fixed list of Entity objects and updates and draws only the active ones.
 */
public abstract class ObjectPool {
    private int index;

    protected final ArrayList items, objects;

    protected ObjectPool(ArrayList itemList) {
        items = objects = itemList;
    }

    // Round-robin search for an item that is not active; null when all are active.
    protected final Entity obtain() {
        // An empty list returns null without touching the cursor.
        int itemsSize = items.size();
        for (int i = 0; i < itemsSize; i++) {
            Entity item = (Entity) items.get(index);
            // The cursor advances before the active check, so the next search starts after the item
            // just returned instead of returning it again.
            index = ++index % itemsSize;
            if (!item.isActive())
                return item;
        }
        return null;
    }

    protected final Entity obtainFree() {
        return obtain();
    }

    /**
     * Marks every item idle; active items stop updating and drawing from the next frame.
     */
    public void reset() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ((Entity) items.get(i)).recycle();
        }
    }

    public final void update(float delta) {
        for (Entity current : (ArrayList<Entity>) items)
            if (current.isActive())
                current.update(delta);
    }

    public final void draw(SpriteBatch batch) {
        for (Entity current : (ArrayList<Entity>) items)
            if (current.isActive())
                current.draw(batch);
    }

    public static float getVisibleWidth() {
        return Gdx.graphics.getWidth();
    }
}
