/*
 * Extends the libGDX AssetManager so that each load and get also registers the file name in a
 * MultiKeyCache kept per asset type. Sounds get a cache sized by SoundUsageChecker and evicted by
 * SoundEvictor, both of which sum soundSizes over soundNames against a 1 MiB limit. Other types
 * use this object as both sizer and eviction listener. The constructor reads through Gdx.files, so
 * the libGDX backend must already be running.
 */
package com.prirevik.bob.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.prirevik.bob.cache.DuplicateKeyException;
import com.prirevik.bob.cache.EvictionListener;
import com.prirevik.bob.cache.MultiKeyCache;
import com.prirevik.bob.cache.Sizer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.acra.ErrorReporter;

public class AssetCache extends AssetManager implements AssetErrorListener, EvictionListener, Sizer {
    private final Map<Class, MultiKeyCache> loaderByType = new HashMap<>();
    /**
     * Shared with the sound sizer and evictor, which sum the sizes of these names.
     */
    final Set<String> soundNames = new HashSet<>();
    final Map<String, Integer> soundSizes = new HashMap<>();

    @Override
    public final void onEvicted( final Object key ) {
        this.unloadIfLoaded( (String)key );
    }

    public AssetCache() {
        this.setErrorListener( this );
        this.loadSoundSizes();
    }

    @Override
    public synchronized <T> T get( final String name, final Class<T> type ) {
        // super.get throws if the asset isn't loaded, so only loaded assets get touched in their
        // cache.
        final T result = super.get( name, type );
        final String fileName = this.getAssetFileName( result );
        this.getCache( type ).touch( fileName );
        return result;
    }

    @Override
    public synchronized void load( final String name, final Class type, final AssetLoaderParameters parameters ) {
        if ( type == Sound.class ) {
            this.soundNames.add( name );
            // Evicting first lets the cache drop older sounds when the loaded total is already at
            // the limit.
            this.getCache( type ).evict();
        }
        try {
            this.getCache( type ).put( name, name );
        }
        catch ( DuplicateKeyException e ) {
            // already tracked
        }
        // Reached even for a name that is already tracked, so the manager still counts the
        // repeated load.
        super.load( name, type, parameters );
    }

    @Override
    public synchronized void clear() {
        // soundSizes is kept, as it describes the files on disk rather than what is loaded.
        super.clear();
        this.loaderByType.clear();
        this.soundNames.clear();
    }

    MultiKeyCache getCache( final Class type ) {
        MultiKeyCache result = this.loaderByType.get( type );
        if ( result == null ) {
            // sounds are limited by their total size, everything else is tracked only
            if ( type == Sound.class ) {
                result = new MultiKeyCache( new SoundUsageChecker( this ), false, new SoundEvictor( this ) );
            }
            else {
                result = new MultiKeyCache( this, true, this );
            }
            this.loaderByType.put( type, result );
        }
        return result;
    }

    public final void unloadIfLoaded( final String fileName ) {
        if ( this.isLoaded( fileName ) ) {
            // Forcing the count to zero makes unload remove the asset instead of only lowering its
            // reference count.
            this.setReferenceCount( fileName, 0 );
            this.unload( fileName );
        }
    }

    @Override
    public final int size() {
        // This zero is the size that every non-sound cache receives.
        return 0;
    }

    // reads "name<TAB>bytes" lines
    private void loadSoundSizes() {
        final Scanner scan = new Scanner( Gdx.files.internal( "sounds/sounds.tab" ).read() );
        while ( scan.hasNextLine() ) {
            final String[] parts = scan.nextLine().split( "\t" );
            if ( parts.length == 2 ) {
                // A line "a.ogg<TAB>20480" maps "a.ogg" to 20480. Lines without exactly two fields
                // are skipped, and a non-numeric size throws out of the constructor.
                this.soundSizes.put( parts[ 0 ], Integer.parseInt( parts[ 1 ] ) );
            }
        }
        scan.close();
    }

    @Override
    public void error( final AssetDescriptor asset, final Throwable t ) {
        Gdx.app.error( "Game", "couldn't load asset '" + asset.fileName + "' '" + asset.type.toString() + "'", t );
        ErrorReporter.getInstance().handleSilentException( t );
    }
}
