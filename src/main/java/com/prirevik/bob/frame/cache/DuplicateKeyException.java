/*
 * Checked exception for a key clash that keeps the old and new elements, the clashing key position
 * and both keys, and folds all five into its message.
 */
package com.prirevik.bob.frame.cache;

public final class DuplicateKeyException extends Exception {
    
    /**
     * The message is built from the arguments by string concatenation, so a null element or key
     * shows as "null".
     */
    public DuplicateKeyException(Object oldElement, Object newElement, int keyIndex, Object oldKey, Object newKey) {
        super("Duplicate key found. keyIndex:" + keyIndex + " oldKey:" + oldKey + "newKey:" + newKey + " oldElement:" + oldElement + " newElement:" + newElement);
     
        this.oldElement = oldElement;
        this.newElement = newElement;
        this.keyIndex = keyIndex;
        this.oldKey = oldKey;
        this.newKey = newKey;
    }
    
    private final Object    oldElement;
    private final Object    newElement;
    private final int       keyIndex;
    private final Object    oldKey;
    private final Object    newKey;
    
}
