/*
 * Supplies resources to the bean factory from the Android app's assets, using either the file's
 * path or the given name as the asset path.
 */
package com.rentavik.lib.feature;

import android.content.res.AssetManager;

import com.h2.org.springframework.beans.factory.IResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

final class ResourceManager implements IResourceManager {
    private final AssetManager mAssetManager;

    ResourceManager(final AssetManager assets) {
        mAssetManager = assets;
    }

    @Override
    public InputStream getResource(final File file) throws IOException {
        return mAssetManager.open(file.getPath());
    }

    @Override
    public InputStream getResource(final String name) throws IOException {
        return mAssetManager.open(name);
    }

    @Override
    public Reader getReader(File file) throws IOException {
        // Wraps the asset stream in a reader using the platform default charset; the caller owns
        // the reader and must close it.
        return new InputStreamReader(getResource(file));
    }
}
