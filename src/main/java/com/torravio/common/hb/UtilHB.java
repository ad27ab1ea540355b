/*
 * Builds and runs one HQL query on the session that Helper.getSession() returns. The setters only
 * record state: the sentence, the read-only flag, the paging values, and named parameters, each
 * kept under its name in two insertion-ordered maps, one for the value and one for the Hibernate
 * type. Each result method builds a fresh Query through query(), which binds the stored parameters
 * at that moment. Most then pass it through page(), which adds the first-result and max-results
 * window. Nothing is bound before a result method runs, so the setters may be called in any order
 * before it.
 */
package com.torravio.common.hb;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;
import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;

import com.torravio.common.Helper;

/**
 * One HQL query on the current thread's session: named parameters (those the sentence does not use are
 * ignored), read-only loading, and paging by page number (1-based) and records per page.
 */
public class UtilHB {

    private String sentence;
    private boolean readonly;
    private Integer page;
    private Integer recordperpage;
    /**
     * Values and types share their keys because put() writes both; putting an existing name again
     * replaces both entries but keeps the name's first position in the order.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, Type> types = new LinkedHashMap<String, Type>();

    public UtilHB() {
    }

    public UtilHB(String hql) {
        this.sentence = hql;
    }

    public void setSentence(String hql) {
        this.sentence = hql;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setString(String name, String value) {
        put(name, value, StringType.INSTANCE);
    }

    public void setInteger(String name, Integer value) {
        put(name, value, IntegerType.INSTANCE);
    }

    public void setLong(String name, Long value) {
        put(name, value, LongType.INSTANCE);
    }

    public void setDate(String name, Date value) {
        put(name, value, DateType.INSTANCE);
    }

    public void setTimestamp(String name, Timestamp value) {
        put(name, value, TimestampType.INSTANCE);
    }

    /** binds every entry as a named parameter (a collection or array as a list) */
    public void setParametersValue(Map<String, Object> parameters) {
        // The stored type is null here, so query() binds collections and arrays as lists and lets
        // Hibernate infer the type of every other value.
        for (Map.Entry<String, Object> e : parameters.entrySet()) {
            put(e.getKey(), e.getValue(), null);
        }
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setRecordperpage(Integer recordperpage) {
        this.recordperpage = recordperpage;
    }

    /** the first row, or null */
    public Object getObject() {
        // Without paging the query fetches only one row. With paging it returns the first row of
        // the requested page, so page 2 at 10 per page gives the query's eleventh row. A
        // records-per-page of zero or less means no window, so every row is fetched and only the
        // first is returned.
        List<?> l = recordperpage == null ? query().setMaxResults(1).list() : page().list();
        return l.isEmpty() ? null : l.get(0);
    }

    /** the rows (of the page when paging is set); never null */
    @SuppressWarnings("rawtypes")
    public List getList() {
        List<?> l = page().list();
        return l == null ? new ArrayList<Object>() : l;
    }

    /** same as getList() */
    @SuppressWarnings("rawtypes")
    public List getList(boolean flag) {
        return getList();
    }

    @SuppressWarnings("rawtypes")
    public List getResults() {
        return getList();
    }

    public ScrollableResults getScroll() {
        // The scroll uses the same paging window as getList; ScrollToPage closes the scroll it
        // reads in a finally block.
        return page().scroll();
    }

    private void put(String name, Object value, Type type) {
        values.put(name, value);
        types.put(name, type);
    }

    private Query<?> page() {
        Query<?> q = query();
        // Paging applies only when records-per-page is positive; null, zero or a negative number
        // returns every row.
        if (recordperpage != null && recordperpage.intValue() > 0) {
            // A missing page, or one below 1, counts as page 1. For example, page 3 at 20 per page
            // starts at row (3-1)*20 = 40 and takes 20 rows.
            int p = page == null || page.intValue() < 1 ? 1 : page.intValue();
            q.setFirstResult((p - 1) * recordperpage.intValue());
            q.setMaxResults(recordperpage.intValue());
        }
        return q;
    }

    @SuppressWarnings("rawtypes")
    private Query<?> query() {
        // Each call creates a new query, so every result method binds all parameters again and
        // runs the statement again.
        Query<?> q = Helper.getSession().createQuery(sentence);
        q.setReadOnly(readonly);
        // These are the names the sentence declares; a stored name outside this set is either
        // matched without regard to case or skipped, so a query can be given more parameters than
        // it uses.
        Set<String> used = q.getParameterMetadata().getNamedParameterNames();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String name = e.getKey();
            if (!used.contains(name)) {
                // a name set in another case than the sentence writes it (VerifyExpiredDocuments)
                name = null;
                // A match in a different case is taken only when no stored value already has that
                // exact name, so an exact binding is never overwritten; if several names match,
                // the last one iterated wins.
                for (String u : used) {
                    if (u.equalsIgnoreCase(e.getKey()) && !values.containsKey(u)) {
                        name = u;
                    }
                }
                if (name == null) {
                    continue;
                }
            }
            Object v = e.getValue();
            // The type is read under the stored key, not under the matching name from the
            // sentence.
            Type t = types.get(e.getKey());
            // Collections and arrays are bound as lists whatever type a setter recorded, so a List
            // of three Longs for :ids expands to three values.
            if (v instanceof Collection) {
                q.setParameterList(name, (Collection) v);
            } else if (v instanceof Object[]) {
                q.setParameterList(name, (Object[]) v);
            } else if (t != null) {
                q.setParameter(name, v, t);
            } else {
                q.setParameter(name, v);
            }
        }
        return q;
    }
}
