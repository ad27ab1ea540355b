package com.torravio.common.dtoutils;

import java.lang.reflect.Method;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

/**
 * Copies a record's fields onto the bean's properties of the same name (case ignored, converted to the
 * setter's type); the key (pk) is left alone. With onlyValues, fields without a value are skipped.
 */
public class RecordUtil {

    private final Object bean;

    public RecordUtil(Record record, Object bean, boolean onlyValues) throws Exception {
        this.bean = bean;
        for (Field f : record.getFields()) {
            if (onlyValues && f.getValue() == null || f.getName() == null || "PK".equalsIgnoreCase(f.getName())) {
                continue;
            }
            if (hasSetter(f.getName())) {
                BeanManager.setBeanAttributeValue(bean, f.getName(), f.getValue());
            }
        }
    }

    public Object getBean() throws Exception {
        return bean;
    }

    private boolean hasSetter(String name) {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + name)) {
                return true;
            }
        }
        return false;
    }
}
