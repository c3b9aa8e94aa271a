package com.rentavik.lib.persistance;

/**
 * Cache of downloaded resources by url.
 */
public interface IResourse {

    Object getResource(String url);
}
