package com.rentavik.lib.feature.apptracker;

/**
 * Feature "apptracking" of the features file.
 */
public interface IAppTracker {
}
