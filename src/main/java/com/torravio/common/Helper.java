package com.torravio.common;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;

import org.hibernate.Hibernate;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.engine.spi.SessionImplementor;

import com.torravio.common.conectivity.HbSession;

/** The Hibernate session and transaction of the current thread. */
public class Helper {

    private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

    /** the session bound to this thread; one is opened and bound when there is none */
    public static Session getSession() {
        Session s = SESSION.get();
        if (s == null || !s.isOpen()) {
            s = HbSession.getInstance().openSession();
            SESSION.set(s);
        }
        return s;
    }

    /** the session bound to this thread, or null */
    public static Session currentSession() {
        return SESSION.get();
    }

    public static void setSession(Session session) {
        SESSION.set(session);
    }

    @SuppressWarnings("deprecation")
    public static SQLQuery createSQLQuery(String sql) {
        return getSession().createSQLQuery(sql);
    }

    /** the row with that primary key, or null */
    public static Object getBean(Class<?> type, Object key) {
        return getSession().get(type, (Serializable) key);
    }

    public static void save(Object bean) throws Exception {
        getSession().save(bean);
    }

    /**
     * Inserts or updates the row. A bean loaded read-only (UtilHB.setReadonly) is written with an explicit
     * update, and a bean whose key another instance of the session holds replaces that instance.
     */
    public static void saveOrUpdate(Object bean) throws Exception {
        Session s = getSession();
        if (s.contains(bean)) {
            if (s.isReadOnly(bean)) {
                s.evict(bean);
                s.update(bean);
            }
            return;
        }
        try {
            s.saveOrUpdate(bean);
        } catch (NonUniqueObjectException e) {
            s.flush();
            Object other = s.get(e.getEntityName(), e.getIdentifier());
            if (other != null) {
                s.evict(other);
            }
            s.saveOrUpdate(bean);
        }
    }

    public static void update(Object bean) throws Exception {
        Session s = getSession();
        if (s.contains(bean)) {
            if (s.isReadOnly(bean)) {
                s.evict(bean);
                s.update(bean);
            }
            return;
        }
        try {
            s.update(bean);
        } catch (NonUniqueObjectException e) {
            // the session holds another instance of the row: this bean's values replace it
            s.evict(s.get(e.getEntityName(), e.getIdentifier()));
            s.update(bean);
        }
    }

    /**
     * Ends the validity of a history row: its pk.fhasta becomes the database timestamp. The key cannot be
     * changed in place, so the current row is deleted and a copy keyed with the new fhasta is inserted (flushed,
     * so a new current row with the old key can be saved next).
     */
    public static void expire(Object bean) throws Exception {
        Session s = getSession();
        Object row = Hibernate.unproxy(bean);
        Field pkField = field(row.getClass(), "pk");
        Object pk = pkField.get(row);
        Object copy = copyOf(row);
        Object newPk = copyOf(pk);
        field(newPk.getClass(), "fhasta").set(newPk, ApplicationDates.getDBTimestamp());
        pkField.set(copy, newPk);
        Object managed = s.contains(row) ? row : s.get(row.getClass(), (Serializable) pk);
        if (managed != null) {
            s.delete(managed);
        }
        s.save(copy);
        s.flush();
    }

    public static void beginTransaction() throws Exception {
        Transaction t = getSession().getTransaction();
        if (!t.isActive()) {
            t.begin();
        }
    }

    public static void commitTransaction() throws Exception {
        Session s = SESSION.get();
        if (s != null && s.isOpen() && s.getTransaction().isActive()) {
            s.getTransaction().commit();
        }
    }

    /** rolls back the running transaction; nothing when there is none */
    public static void rollbackTransaction() {
        Session s = SESSION.get();
        if (s != null && s.isOpen() && s.getTransaction().isActive()) {
            s.getTransaction().rollback();
        }
    }

    public static void flushTransaction() throws Exception {
        getSession().flush();
    }

    public static void closeSession() {
        Session s = SESSION.get();
        SESSION.remove();
        if (s != null && s.isOpen()) {
            s.close();
        }
    }

    public static Connection getConnection() throws Exception {
        return ((SessionImplementor) getSession()).connection();
    }

    public static Integer nextValue(String sequence) throws Exception {
        Long v = nextLongValue(sequence);
        return v == null ? null : v.intValue();
    }

    public static Long nextLongValue(String sequence) throws Exception {
        Object v = createSQLQuery("select " + sequence + ".nextval from dual").uniqueResult();
        return v == null ? null : ((Number) v).longValue();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** a new instance with the same field values (shallow) */
    private static Object copyOf(Object o) throws Exception {
        java.lang.reflect.Constructor<?> ctor = o.getClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        Object copy = ctor.newInstance();
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(copy, f.get(o));
                }
            }
        }
        return copy;
    }
}
