package com.torravio.common.dtoutils;

import org.hibernate.ScrollableResults;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * Fills a table with the rows of a scroll (field columns[i] = row[i]), at most the table's requested records;
 * a further row sets the has-more-pages flag. Callers ask the query for requested + 1 rows.
 */
public class ScrollToPage {

    public ScrollToPage(ScrollableResults rs, Table table, String[] columns) throws Exception {
        table.clearRecords();
        Integer requested = table.getRequestedRecords();
        int n = 0;
        boolean more = false;
        try {
            while (rs.next()) {
                if (requested != null && requested.intValue() > 0 && n >= requested.intValue()) {
                    more = true;
                    break;
                }
                Object[] row = rs.get();
                Record r = new Record(n);
                for (int i = 0; i < columns.length; i++) {
                    r.addField(new Field(columns[i], i < row.length ? row[i] : null));
                }
                table.addRecord(r);
                n++;
            }
        } finally {
            rs.close();
        }
        table.setHasMorePages(more ? "1" : "0");
    }
}
