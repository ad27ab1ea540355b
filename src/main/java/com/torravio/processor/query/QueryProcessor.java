/*
 * Fills tables with entity rows. execute passes each table that is not special and has a mapped
 * entity to fill. fill builds an HQL query with one numbered parameter per usable criterion. A
 * criterion name is matched case-insensitively, first against the fields of the entity's pk class
 * and then against the entity's own fields. Unmatched names and null or empty values are skipped.
 * fill then reads one page of rows, and copy flattens each bean's key and properties into
 * upper-case record fields.
 */
package com.torravio.processor.query;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * The host's generic query: fills each table of the Detail (not special) that maps to an entity with the rows
 * matching its criteria (a text value with % is a LIKE), one page of requested records, and the more-pages flag.
 */
public class QueryProcessor {

    public Detail execute(Detail detail) throws Exception {
        for (Table t : detail.getTables()) {
            Class<?> entity = t.isSpecial() ? null : HbSession.getInstance().getEntityClass(t.getName());
            if (entity != null) {
                fill(entity, t);
            }
        }
        return detail;
    }

    private void fill(Class<?> entity, Table t) throws Exception {
        Class<?> key = entity.getDeclaredField("pk").getType();
        // "1 = 1" lets every kept criterion be appended uniformly as " and ...", even when none is
        // kept.
        StringBuilder hql = new StringBuilder("from " + entity.getName() + " t where 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Criterion c : t.getCriteria()) {
            Field f = find(key, c.getName());
            String path = f != null ? "t.pk." + f.getName() : null;
            if (f == null) {
                f = find(entity, c.getName());
                path = f != null ? "t." + f.getName() : null;
            }
            if (f == null || c.getValue() == null || "".equals(c.getValue().toString())) {
                continue;
            }
            boolean like = c.getValue() instanceof String && c.getValue().toString().contains("%");
            // The parameter is named before its value is added, so :pN always matches index N in
            // values. For example, two kept criteria bind :p0 and :p1.
            hql.append(" and ").append(path).append(like ? " like :p" : " = :p").append(values.size());
            // A LIKE value is bound as the raw string. Any other value is converted to the matched
            // field's type.
            values.add(like ? c.getValue() : BeanManager.convertObject(c.getValue(), f.getType()));
        }
        Query<?> q = Helper.getSession().createQuery(hql.toString());
        q.setReadOnly(true);
        for (int i = 0; i < values.size(); i++) {
            q.setParameter("p" + i, values.get(i));
        }
        Integer requested = t.getRequestedRecords();
        // A null page number, or one below 1, means page 1.
        int page = t.getPageNumber() == null || t.getPageNumber() < 1 ? 1 : t.getPageNumber();
        if (requested != null && requested > 0) {
            // With requested 10 and page 3 the query skips 20 rows and fetches up to 11. The
            // eleventh row is only used to set the more-pages flag.
            q.setFirstResult((page - 1) * requested);
            q.setMaxResults(requested + 1);
        }
        List<?> rows = q.list();
        // Earlier records are cleared, so the table holds only this query's page.
        t.clearRecords();
        int n = 0;
        for (Object bean : rows) {
            // Without a positive requested count there is no limit: every row is copied and the
            // flag ends as "0".
            if (requested != null && requested > 0 && n >= requested) {
                break;
            }
            // Records are numbered from 0 in query order.
            Record r = new Record(n++);
            copy(entity.getDeclaredField("pk"), bean, r);
            t.addRecord(r);
        }
        t.setHasMorePages(requested != null && requested > 0 && rows.size() > requested ? "1" : "0");
    }

    /** the record gets a field for every key and entity property, upper-case named */
    private static void copy(Field pkField, Object bean, Record r) throws Exception {
        pkField.setAccessible(true);
        Object pk = pkField.get(bean);
        // Key fields are written first and entity fields after them, so an entity field whose
        // upper-case name equals a key field's overwrites it.
        for (Object[] pair : new Object[][] {{pk.getClass(), pk}, {bean.getClass(), bean}}) {
            for (Field f : ((Class<?>) pair[0]).getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !"pk".equals(f.getName())) {
                    f.setAccessible(true);
                    r.findFieldByNameCreate(f.getName().toUpperCase()).setValue(f.get(pair[1]));
                }
            }
        }
    }

    private static Field find(Class<?> type, String name) {
        for (Field f : type.getDeclaredFields()) {
            // Static fields are ignored. The first declared field whose name matches, ignoring
            // case, wins.
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }
}
