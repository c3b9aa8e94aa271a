package com.rentavik.lib.cache;

import com.rentavik.lib.persistance.IResourse;

import java.io.File;

/**
 * The purpose of this interface is to manage Rentavik cache.
 */
public interface IAdCache extends IResourse {
    
    /**
     * Return time-to-live for file.
     */
    public long getTtl();
    
    /**
     * Return cache directory.
     */
    public File getCacheDir();
    
}
