/*
 * A message table holding records, query criteria and paging state. ScrollToPage clears the
 * records, refills them from a query and sets the has-more flag. addRecord numbers records that
 * have no number by their position. Lookups scan the lists in order and return the first match or
 * null.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A table of the message: records, query criteria and paging. */
public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    /**
     * The getters return these lists themselves, not copies, so callers change the table directly.
     */
    private final List<Record> records = new ArrayList<Record>();
    private final List<Criterion> criteria = new ArrayList<Criterion>();
    private Integer pageNumber = 1;
    /**
     * Null, zero or a negative number means ScrollToPage copies every row and reports no further
     * pages.
     */
    private Integer requestedRecords;
    private String hasMorePages;
    private boolean readonly;
    private boolean special;

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<Record> getRecords() {
        return records;
    }

    /** Adds the record; one without a number gets its position. */
    public void addRecord(Record record) {
        if (record.getNumber() == null) {
            // The number is the list size before the add, which equals the index only while no
            // record has been removed or added with its own number. For example, after record 1 of
            // 0..2 is removed, the next unnumbered record also gets 2, and findRecordByNumber(2)
            // returns the earlier record.
            record.setNumber(records.size());
        }
        records.add(record);
    }

    public void clearRecords() {
        records.clear();
    }

    /** Removes the records whose fields all have no value. */
    public void clearEmptyRecords() {
        for (Iterator<Record> it = records.iterator(); it.hasNext();) {
            boolean empty = true;
            for (Field f : it.next().getFields()) {
                // A value whose toString is empty counts as no value; whitespace counts as a
                // value.
                if (f.getValue() != null && !"".equals(f.getValue().toString())) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                it.remove();
            }
        }
    }

    public Record findRecordByNumber(Integer number) {
        for (Record r : records) {
            // A null number matches nothing, not even records that have no number.
            if (number != null && number.equals(r.getNumber())) {
                return r;
            }
        }
        return null;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public void addCriterion(Criterion criterion) {
        criteria.add(criterion);
    }

    public Criterion findCriterionByName(String name) {
        for (Criterion c : criteria) {
            // The name comparison is case-sensitive; a stored criterion with a null name throws
            // here.
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer requestedRecords) {
        this.requestedRecords = requestedRecords;
    }

    public Integer getRecordCount() {
        return records.size();
    }

    public String getHasMorePages() {
        return hasMorePages;
    }

    /** "1" when more rows exist after this page, "0" otherwise. */
    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
