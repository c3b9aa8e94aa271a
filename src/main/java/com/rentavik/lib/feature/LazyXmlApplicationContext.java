/*
 * Application context over a SimpleBeanFactory, with resources read from the app's assets through
 * ResourceManager. getBean processes a bean's pending definition on demand when the factory does
 * not yet hold that bean.
 */
package com.rentavik.lib.feature;

import android.content.Context;

import com.h2.org.springframework.beans.Bean;
import com.h2.org.springframework.beans.factory.IResourceManager;
import com.h2.org.springframework.beans.factory.SimpleBeanFactory;

import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

final class LazyXmlApplicationContext extends ClassPathXmlApplicationContext {
    private final ResourceManager mResManager;
    private final SimpleBeanFactory mBeanFactory;

    LazyXmlApplicationContext(final Context context, final String configFileName) {
        mResManager = new ResourceManager(context.getAssets());
        mBeanFactory = new SimpleBeanFactory();
        setBeanFactory(mBeanFactory);
        processContext(configFileName);
    }

    @Override
    public IResourceManager getResorceManager() {
        return mResManager;
    }

    /**
     * Processes not yet processed bean definitions on demand until the requested bean is
     * available or no definition for it is left.
     */
    @Override
    public Object getBean(final String name, final Class type) {
        Object retVal = super.getBean(name, type);
        Map preProcessBeans = getBeanPreProcess();
        Bean requestedBean;
        // Loops while the bean is missing and a pending definition still exists under that name.
        // processBean and processInnerBean register it, then both the bean and the pending map are
        // fetched again, because processing may have changed them.
        while (retVal == null
                && null != (requestedBean = (Bean) preProcessBeans.get(name))) {
            processBean(mBeanFactory, requestedBean);
            processInnerBean(mBeanFactory, requestedBean);
            retVal = super.getBean(name, type);
            preProcessBeans = getBeanPreProcess();
        }
        // Once the bean resolves, its pending entry is dropped so it is not processed again; if it
        // never resolves, the entry stays.
        if (retVal != null && preProcessBeans.containsKey(name)) {
            preProcessBeans.remove(name);
        }
        return retVal;
    }
}
