/*
 * Eviction listener for the sound cache. It unloads the evicted sound and drops it from
 * soundNames, then re-sums the remaining sizes. It evicts again while that total is at least 1
 * MiB, so one eviction can cascade.
 */
package com.prirevik.bob.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.prirevik.bob.cache.EvictionListener;

final class SoundEvictor implements EvictionListener {
	final AssetCache cache;
	
	SoundEvictor( final AssetCache cache ) {
		this.cache = cache;
	}
	
	@Override
	public final void onEvicted( final Object assetName ) {
		final String fileName = (String)assetName;
		Gdx.app.log( AssetCache.class.getName(), "Evicted " + fileName );
		this.cache.unloadIfLoaded( fileName );
		this.cache.soundNames.remove( fileName );
		int totalSize = 0;
		for ( final String name : this.cache.soundNames ) {
			totalSize += this.cache.soundSizes.get( name );
		}
		// keep evicting while loaded sounds still take 1 MiB or more
		if ( totalSize >= 1048576 ) {
			this.cache.getCache( Sound.class ).evict();
		}
	}
}
