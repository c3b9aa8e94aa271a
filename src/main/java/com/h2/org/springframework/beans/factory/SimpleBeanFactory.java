package com.h2.org.springframework.beans.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the created beans by id.
 */
public class SimpleBeanFactory {

    private final Map<String, Object> mBeans = new HashMap<String, Object>();

    public synchronized void registerBean(final String id, final Object bean) {
        mBeans.put(id, bean);
    }

    public synchronized Object getBean(final String id) {
        return mBeans.get(id);
    }
}
