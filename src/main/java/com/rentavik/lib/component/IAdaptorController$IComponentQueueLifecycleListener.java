package com.rentavik.lib.component;

import java.util.List;

/**
 * Lets the queue learn whether a controller showed its creative.
 */
public interface IAdaptorController$IComponentQueueLifecycleListener {

    void failedToShow(List failed);

    void successToshow(List failed);

    void startAutorefreshByParam(int seconds);
}
