package com.torravio.processor.maintenance;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * The host's generic maintenance: stores each record of the Detail's tables (not read-only, not special) in the
 * entity mapped to the table: the row with the record's key is updated, or a new one inserted (FHASTA defaults
 * to the current-row expiry). A field "TABLE+COLUMN" is stored as COLUMN. Tables with no entity are skipped.
 */
public class MaintenanceProcessor {

    /** runs another maintenance transaction (the subsystem/transaction set on the Detail): stores its tables */
    public Detail process(Detail detail) throws Exception {
        return executeNormal(detail);
    }

    public Detail executeNormal(Detail detail) throws Exception {
        for (Table t : detail.getTables()) {
            Class<?> entity = t.isReadonly() || t.isSpecial() ? null : HbSession.getInstance().getEntityClass(t.getName());
            if (entity == null) {
                continue;
            }
            for (Record r : t.getRecords()) {
                store(entity, r);
            }
        }
        Helper.flushTransaction();
        return detail;
    }

    private void store(Class<?> entity, Record r) throws Exception {
        Field pkField = entity.getDeclaredField("pk");
        pkField.setAccessible(true);
        Object pk = pkField.getType().getDeclaredConstructor().newInstance();
        for (Field kf : pkField.getType().getDeclaredFields()) {
            if (Modifier.isStatic(kf.getModifiers())) {
                continue;
            }
            kf.setAccessible(true);
            Object v = value(r, kf.getName());
            if (v == null && "fhasta".equalsIgnoreCase(kf.getName())) {
                v = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
            }
            kf.set(pk, BeanManager.convertObject(v, kf.getType()));
        }
        Object bean = Helper.getBean(entity, pk);
        if (bean == null) {
            bean = entity.getDeclaredConstructor().newInstance();
            pkField.set(bean, pk);
        }
        for (Field f : entity.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f == pkField || "pk".equals(f.getName())) {
                continue;
            }
            if (has(r, f.getName())) {
                f.setAccessible(true);
                f.set(bean, BeanManager.convertObject(value(r, f.getName()), f.getType()));
            }
        }
        Helper.saveOrUpdate(bean);
    }

    private static boolean has(Record r, String name) {
        for (com.torravio.dto.management.Field f : r.getFields()) {
            if (column(f.getName()).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static Object value(Record r, String name) {
        for (com.torravio.dto.management.Field f : r.getFields()) {
            if (column(f.getName()).equalsIgnoreCase(name)) {
                return f.getValue();
            }
        }
        return null;
    }

    private static String column(String fieldName) {
        return fieldName.substring(fieldName.indexOf('+') + 1);
    }
}
