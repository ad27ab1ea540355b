/*
 * Collects the distinct CPERSONA values found in any record of any table of a request detail,
 * through a lazily created singleton. findPerson fills a map keyed and valued by the same number
 * and returns its key set. Values that do not parse as integers are logged and skipped.
 */
package com.torravio.person.maintenance;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ObtainCpersona {

	private static ObtainCpersona instance = null;

	private ObtainCpersona() {

	}

	public static ObtainCpersona getInstance() {
		synchronized (ObtainCpersona.class) {
			if (instance == null) {
			    instance = new ObtainCpersona();
			}
		}
		return instance;
	}

    public void getCpersona(Iterable<Table> tables, Map<Integer,Integer> m) {
        for(Table table : tables) {
            for(Record rec : table.getRecords()) {
                if(rec.findFieldByName("CPERSONA") != null) {
                    try {
                        // Concatenating with "" turns the value into text, so both 42 and "42"
                        // yield 42, while a null value becomes "null" and is logged as a parse
                        // failure.
                        Integer cpersona = Integer.parseInt(""+rec.findFieldByName("CPERSONA").getValue());
                        // Using the number as both key and value collapses duplicates across
                        // tables.
                        m.put(cpersona, cpersona);
                    } catch (NumberFormatException e) {
                        TorravioLogger.getLogger().warn(e, e);
                    }
                }
            }
        }
    }

    public Set<Integer> findPerson(Detail pDetail) {        
        Iterable<Table> tables = pDetail.getTables();
        Map<Integer, Integer> m = new HashMap<Integer, Integer>();
        getCpersona(tables, m);
        return m.keySet();
    }

	
}
