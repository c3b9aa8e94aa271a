package org.springframework.context.support;

import android.util.Log;

import com.h2.org.springframework.beans.Bean;
import com.h2.org.springframework.beans.factory.SimpleBeanFactory;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads bean definitions from an xml file of the form
 * <pre>
 * &lt;beans&gt;
 *   &lt;bean id="currency" class="a.b.CurrencyManager"&gt;
 *     &lt;property name="x" value="1"/&gt;
 *     &lt;property name="y"&gt;&lt;bean class="a.b.Y"/&gt;&lt;/property&gt;
 *   &lt;/bean&gt;
 * &lt;/beans&gt;
 * </pre>
 * Definitions wait in {@link #getBeanPreProcess()} until processed: processBean creates the bean
 * with its no-argument constructor and sets its string properties, processInnerBean creates the
 * inner beans and sets them on it. A missing file leaves the context empty.
 */
public abstract class ClassPathXmlApplicationContext extends AbstractApplicationContext {

    private static final String TAG = "BeanContext";

    private final Map mBeanPreProcess = new HashMap();

    protected void processContext(final String fileName) {
        InputStream in = null;
        try {
            in = getResorceManager().getResource(fileName);
            final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            final NodeList beans = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < beans.getLength(); i++) {
                final Node node = beans.item(i);
                if (node instanceof Element && "bean".equals(node.getNodeName())) {
                    final Bean bean = readBean((Element) node);
                    mBeanPreProcess.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "No beans read from " + fileName + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    private static Bean readBean(final Element element) {
        final Bean bean = new Bean(element.getAttribute("id"), element.getAttribute("class"));
        final NodeList properties = element.getChildNodes();
        for (int i = 0; i < properties.getLength(); i++) {
            final Node node = properties.item(i);
            if (node instanceof Element && "property".equals(node.getNodeName())) {
                final Element property = (Element) node;
                final String name = property.getAttribute("name");
                if (property.hasAttribute("value")) {
                    bean.getValues().put(name, property.getAttribute("value"));
                } else {
                    final NodeList inner = property.getElementsByTagName("bean");
                    if (inner.getLength() > 0) {
                        bean.getInnerBeans().put(name, readBean((Element) inner.item(0)));
                    }
                }
            }
        }
        return bean;
    }

    /**
     * @return definitions by id that are not processed yet
     */
    protected Map getBeanPreProcess() {
        return mBeanPreProcess;
    }

    protected void processBean(final SimpleBeanFactory factory, final Bean bean) {
        final Object instance = create(bean);
        for (final Map.Entry<String, String> value : bean.getValues().entrySet()) {
            set(instance, value.getKey(), String.class, value.getValue());
        }
        factory.registerBean(bean.getId(), instance);
    }

    protected void processInnerBean(final SimpleBeanFactory factory, final Bean bean) {
        final Object instance = factory.getBean(bean.getId());
        for (final Map.Entry<String, Bean> inner : bean.getInnerBeans().entrySet()) {
            final Object innerInstance = create(inner.getValue());
            for (final Map.Entry<String, String> value : inner.getValue().getValues().entrySet()) {
                set(innerInstance, value.getKey(), String.class, value.getValue());
            }
            set(instance, inner.getKey(), null, innerInstance);
        }
    }

    private static Object create(final Bean bean) {
        try {
            return Class.forName(bean.getClassName()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can not create bean " + bean.getId() + " of " + bean.getClassName(), e);
        }
    }

    /**
     * Calls the one-argument setter of the property; a null type matches any setter of that name
     * taking the value.
     */
    private static void set(final Object target, final String property, final Class type, final Object value) {
        final String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (final Method method : target.getClass().getMethods()) {
            final Class[] parameters = method.getParameterTypes();
            if (method.getName().equals(setter) && parameters.length == 1
                    && (type == null ? parameters[0].isInstance(value) : parameters[0] == type)) {
                try {
                    method.invoke(target, value);
                    return;
                } catch (Exception e) {
                    throw new IllegalStateException("Can not set " + property + " of " + target.getClass(), e);
                }
            }
        }
        throw new IllegalStateException("No setter " + setter + " in " + target.getClass());
    }
}
