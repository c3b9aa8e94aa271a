package com.h2.org.springframework.beans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Definition of one bean of a features file: its id, its class, the string values of its
 * properties and the inner beans set on its properties.
 */
public class Bean {

    private final String mId;
    private final String mClassName;
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();
    private final Map<String, Bean> mInnerBeans = new LinkedHashMap<String, Bean>();

    public Bean(final String id, final String className) {
        mId = id;
        mClassName = className;
    }

    public String getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public Map<String, String> getValues() {
        return mValues;
    }

    public Map<String, Bean> getInnerBeans() {
        return mInnerBeans;
    }
}
