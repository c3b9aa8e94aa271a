/*
 * Sizer for the sound cache: sums soundSizes over soundNames, reporting 1 at or above 1 MiB
 * (1048576 bytes) and 0 below.
 */
package com.prirevik.bob.app;

import com.badlogic.gdx.Gdx;
import com.prirevik.bob.cache.Sizer;

final class SoundUsageChecker implements Sizer {
	final AssetCache cache;
	
	SoundUsageChecker( final AssetCache cache ) {
		this.cache = cache;
	}
	
	@Override
	public final int size() {
		int totalSize = 0;
		for ( final String name : this.cache.soundNames ) {
			totalSize += this.cache.soundSizes.get( name );
		}
		Gdx.app.log( AssetCache.class.getName(), totalSize + " bytes loaded" );
		return ( totalSize < 1048576 ) ? 0 : 1;
	}
}
