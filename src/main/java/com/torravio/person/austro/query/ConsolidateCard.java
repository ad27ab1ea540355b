/*
 * Fills the credit-card table of a consolidated customer position from the person service, reusing
 * the shared steps of ConsolidateView. validateId resolves the identification type and stores the
 * customer id, and a TimeoutManager bounds the reflective service call. Each returned row map
 * becomes a clone of the table's template record. The new rows replace the table's records in
 * place, and the same Detail is returned.
 */
package com.torravio.person.austro.query;

import com.torravio.common.BeanManager;
import com.torravio.common.timeout.TimeoutManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Tidentificationtypesid;
import com.torravio.person.austro.WSPerson;
import com.torravio.util.Clonador;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsolidateCard extends ConsolidateView {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public Detail execute(Detail pDetail) throws Exception {
        Table t = pDetail.findTableByAlias("E-TARJETA");
        if (t == null) {
            return pDetail;
        }
        // validateId must run before the argument list is built, because it sets the inherited id
        // field that is read below.
        Tidentificationtypesid idType = validateId(pDetail);

        TimeoutManager tm = new TimeoutManager(ParameterHelper.getInstance().obtainParameterNumber("TIMEOUTCARD", pDetail.getCompany()).intValue(), "FIT058",
                "LA CONSULTA A LA APLICACI\u00d3N DE TARJETAS DE CR\u00c9DITO NO RESPONDE");

        WSPerson p = new WSPerson();
        Method m = p.getClass().getMethod("card", new Class<?>[] { String.class, String.class, Integer.class, Integer.class });
        List<Object> l = new ArrayList<Object>();
        l.add(idType.getCodigoidentificacion());
        l.add(id);
        l.add(t.getRequestedRecords());
        // The table's page number is one-based, but the service takes a zero-based page, so page 1
        // is sent as 0.
        l.add(t.getPageNumber() - 1);
        List<Map<String, Object>> data = (List<Map<String, Object>>) tm.invoke(p, m, l.toArray());

        // The first existing record is the template for every output row. The table must hold at
        // least one record, otherwise next() throws NoSuchElementException. It is read before
        // clearRecords, which would otherwise discard it.
        Record r = t.getRecords().iterator().next();
        t.clearRecords();

        int i = 0;
        for (Map<String, Object> map : data) {
            Record r1 = (Record) Clonador.clonar(r);
            r1.setNumber(i);
            r1.findFieldByNameCreate("PRODUCTOTARJE").setValue(map.get("NUMEROPRODUCTO"));
            r1.findFieldByNameCreate("MONEDATARJE").setValue(map.get("MONEDA"));
            r1.findFieldByNameCreate("CREDITOTARJE").setValue(map.get("DESCRIPCION"));
            r1.findFieldByNameCreate("CUPOTARJE").setValue(map.get("TOTAL"));
            r1.findFieldByNameCreate("SALDODISTARJE").setValue(map.get("DISPONIBLE"));
            r1.findFieldByNameCreate("PAGOMINIMO").setValue(map.get("PAGOMINIMO"));
            r1.findFieldByNameCreate("ESTADOTARJETA").setValue(map.get("ESTADO"));
            // The used amount is derived as TOTAL minus DISPONIBLE; for example, 1000 and 250 give
            // 750. When either conversion yields null, the field is set to null instead of
            // failing.
            BigDecimal total = (BigDecimal) BeanManager.convertObject(map.get("TOTAL"), BigDecimal.class);
            BigDecimal disponible = (BigDecimal) BeanManager.convertObject(map.get("DISPONIBLE"), BigDecimal.class);
            r1.findFieldByNameCreate("SALDOUTITARJE").setValue(
                        (total == null || disponible == null) ? null : total.subtract(disponible));
            i++;
            t.addRecord(r1);
        }
        return pDetail;
    }

}
