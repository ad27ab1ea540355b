package com.torravio.common.beanutils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

import com.torravio.common.BeanManager;
import com.torravio.common.helper.XmlHelper;

/**
 * Writes chosen properties of an entity (or of the entity in an Object[] row) as <element><PROP>value</PROP>..</element>.
 * Property paths such as "pk.CPERSONA" are followed without regard to case; the element is named by the last part.
 */
public class BeanToXML {

    private final Object bean;
    private final String element;
    private final String[] fields;
    private final Map<String, String> aliases = new LinkedHashMap<String, String>();
    private final Map<Integer, String> aditionals = new LinkedHashMap<Integer, String>();

    /** The flag is always false in the callers and has no effect here. */
    public BeanToXML(Object bean, String element, boolean flag, String[] fields) {
        this.bean = bean;
        this.element = element;
        this.fields = fields;
    }

    /** Writes the property under another element name. */
    public void addAlias(String property, String alias) {
        aliases.put(property.toUpperCase(), alias);
    }

    /** Names the index-th value of an Object[] row. */
    public void addAditional(int index, String name) {
        aditionals.put(index, name);
    }

    public Node toNode() throws Exception {
        Node root = XmlHelper.createNode(element);
        Object target = bean;
        if (bean instanceof Object[]) {
            target = null;
            Object[] row = (Object[]) bean;
            for (int i = 0; i < row.length && target == null; i++) {
                if (!aditionals.containsKey(i)) {
                    target = row[i];
                }
            }
        }
        if (target != null) {
            for (String path : fields) {
                String name = path.substring(path.lastIndexOf('.') + 1).toUpperCase();
                String alias = aliases.get(name);
                XmlHelper.appendChild(root, alias != null ? alias : name, read(target, path));
            }
        }
        if (bean instanceof Object[]) {
            Object[] row = (Object[]) bean;
            for (Map.Entry<Integer, String> e : aditionals.entrySet()) {
                XmlHelper.appendChild(root, e.getValue(), e.getKey() < row.length ? row[e.getKey()] : null);
            }
        }
        return root;
    }

    private static Object read(Object target, String path) throws Exception {
        Object value = target;
        for (String part : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = BeanManager.getBeanGetterMethod(value, part).invoke(value);
        }
        return value;
    }
}
