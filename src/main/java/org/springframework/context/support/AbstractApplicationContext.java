package org.springframework.context.support;

import com.h2.org.springframework.beans.factory.IResourceManager;
import com.h2.org.springframework.beans.factory.SimpleBeanFactory;

/**
 * Small bean container of the ad library (not Spring's API): beans are looked up by id in the
 * factory the subclass installs.
 */
public abstract class AbstractApplicationContext {

    private SimpleBeanFactory mBeanFactory;

    protected void setBeanFactory(final SimpleBeanFactory beanFactory) {
        mBeanFactory = beanFactory;
    }

    protected SimpleBeanFactory getBeanFactory() {
        return mBeanFactory;
    }

    /**
     * Opens the files the context reads.
     */
    public abstract IResourceManager getResorceManager();

    /**
     * @return the created bean with this id, or null when none was created yet
     * @throws ClassCastException when the bean is not of the type asked for
     */
    public Object getBean(final String name, final Class type) {
        final Object bean = mBeanFactory.getBean(name);
        if (bean != null && !type.isInstance(bean)) {
            throw new ClassCastException("Bean " + name + " is a " + bean.getClass().getName() + ", not a "
                    + type.getName());
        }
        return bean;
    }
}
