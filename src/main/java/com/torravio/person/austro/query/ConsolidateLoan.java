/*
 * Loads the loan table of the consolidated position, following the same steps as the other
 * Consolidate commands but calling the loan operation, with its own timeout parameter and a wider
 * field mapping. validateId sets the customer id, and the timed reflective call returns one map
 * per loan. Each map is copied into a clone of the table's first record, numbered from 0 in
 * service order. Opening, maturity and last-payment dates pass through manageDate, so the table
 * receives them in the transport date format, as empty text or as null.
 */
package com.torravio.person.austro.query;

import com.torravio.common.timeout.TimeoutManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Tidentificationtypesid;
import com.torravio.person.austro.WSPerson;
import com.torravio.util.Clonador;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsolidateLoan extends ConsolidateView {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public Detail execute(Detail pDetail) throws Exception {
        Table t = pDetail.findTableByAlias("E-PRESTAMO");
        if (t == null) {
            return pDetail;
        }
        Tidentificationtypesid idType = validateId(pDetail);

        // The timeout length is read per company from the TIMEOUTLOAN parameter. The code and
        // message passed with it identify this query when the service does not answer in time.
        TimeoutManager tm = new TimeoutManager(ParameterHelper.getInstance().obtainParameterNumber("TIMEOUTLOAN", pDetail.getCompany()).intValue(), "FIT059",
                "LA CONSULTA A LA APLICACI\u00d3N DE PR\u00c9STAMOS NO RESPONDE");

        WSPerson p = new WSPerson();
        Method m = p.getClass().getMethod("loan", new Class<?>[] { String.class, String.class, Integer.class, Integer.class });
        List<Object> l = new ArrayList<Object>();
        l.add(idType.getCodigoidentificacion());
        l.add(id);
        l.add(t.getRequestedRecords());
        l.add(t.getPageNumber() - 1);
        List<Map<String, Object>> data = (List<Map<String, Object>>) tm.invoke(p, m, l.toArray());

        // The template record is taken before the table is cleared; an empty table makes next()
        // throw.
        Record r = t.getRecords().iterator().next();
        t.clearRecords();

        int i = 0;
        for (Map<String, Object> map : data) {
            Record r1 = (Record) Clonador.clonar(r);
            r1.setNumber(i);
            r1.findFieldByNameCreate("PRODUCTOPREST").setValue(map.get("PRODUCTO"));
            r1.findFieldByNameCreate("CREDITOPREST").setValue(map.get("OPERACION"));
            r1.findFieldByNameCreate("MONEDAPREST").setValue(map.get("MONEDA"));
            // The currency goes into two fields, MONEDAPREST and MONEDA, from the same map key.
            r1.findFieldByNameCreate("MONEDA").setValue(map.get("MONEDA"));
            // A service date shorter than eight characters becomes empty text, and a missing one
            // stays null.
            r1.findFieldByNameCreate("FECHAPERTURAPREST").setValue(manageDate(map.get("FECHAAPERT")));
            r1.findFieldByNameCreate("FECHAPREST").setValue(manageDate(map.get("FECHAVENC")));
            r1.findFieldByNameCreate("ESTADO").setValue(map.get("ESTADO"));
            r1.findFieldByNameCreate("VENCIDOPREST").setValue(map.get("CARTERAVENCIDA"));
            r1.findFieldByNameCreate("VIGENTEPREST").setValue(map.get("CARTERAVIGENTE"));
            r1.findFieldByNameCreate("SALDOPREST").setValue(map.get("SALDOCAPITAL"));
            r1.findFieldByNameCreate("CAPITALPREST").setValue(map.get("MONTOSOLICITADO"));
            r1.findFieldByNameCreate("PLAZOPREST").setValue(map.get("PLAZO"));
            r1.findFieldByNameCreate("NOMBRELEGALPREST").setValue(map.get("DEUDOR"));
            r1.findFieldByNameCreate("RELACIONPREST").setValue(map.get("TIPODEUDOR"));
            r1.findFieldByNameCreate("TASAPREST").setValue(map.get("TASA"));
            r1.findFieldByNameCreate("ULTIMOPAGOPREST").setValue(manageDate(map.get("FECHAULTPAGO")));
            r1.findFieldByNameCreate("DESTINOPREST").setValue(map.get("DESTINOCRED"));

            t.addRecord(r1);
            i++;
        }
        return pDetail;
    }

}
