/*
 * Thrown by MultiKeyCache.put when one of the new keys is already mapped. It carries both values,
 * the key position and both keys, and put has already restored the indexes before throwing it.
 */
package com.prirevik.bob.cache;

public final class DuplicateKeyException extends Exception {
	
    private final Object oldElement;
    private final Object newElement;
    private final int keyIndex;
    private final Object oldKey;
	private final Object newKey;
	
    public DuplicateKeyException(Object oldElement, Object newElement, int keyIndex, Object oldKey, Object newKey) {
        super("Duplicate key found. keyIndex:"+keyIndex+" oldKey:"+oldKey+"newKey:"+newKey+" oldElement:"+oldElement+" newElement:"+newElement);
        this.oldElement = oldElement;
        this.newElement = newElement;
        this.keyIndex = keyIndex;
        this.oldKey = oldKey;
        this.newKey = newKey;
    }

}
