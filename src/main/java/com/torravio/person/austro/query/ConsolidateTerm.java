/*
 * Loads the term-certificate table of the consolidated position through the term operation of the
 * person service. As in the sibling commands, validateId resolves the identification and a
 * per-company TIMEOUTTERM parameter bounds the reflective call. Each returned map is written into
 * a clone of the table's first record, and the clones replace the original rows. Start and end
 * dates are converted by manageDate, while amount, rate, term, status and investment number are
 * copied unchanged.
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

public class ConsolidateTerm extends ConsolidateView {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public Detail execute(Detail pDetail) throws Exception {
        Table t = pDetail.findTableByAlias("E-PLAZO");
        if (t == null) {
            return pDetail;
        }
        Tidentificationtypesid idType = validateId(pDetail);

        TimeoutManager tm = new TimeoutManager(ParameterHelper.getInstance().obtainParameterNumber("TIMEOUTTERM", pDetail.getCompany()).intValue(), "FIT060",
                "LA CONSULTA A LA APLICACI\u00d3N DE CERTIFICADOS A PLAZO NO RESPONDE");

        WSPerson p = new WSPerson();
        // The reflective lookup requires WSPerson to expose term with exactly two String and two
        // Integer parameters; a different signature raises NoSuchMethodException before any call
        // is made.
        Method m = p.getClass().getMethod("term", new Class<?>[] { String.class, String.class, Integer.class, Integer.class });
        List<Object> l = new ArrayList<Object>();
        l.add(idType.getCodigoidentificacion());
        l.add(id);
        l.add(t.getRequestedRecords());
        l.add(t.getPageNumber() - 1);
        // The argument order must match that signature: identification type code, identification,
        // page size and zero-based page.
        List<Map<String, Object>> data = (List<Map<String, Object>>) tm.invoke(p, m, l.toArray());

        Record r = t.getRecords().iterator().next();
        t.clearRecords();

        int i = 0;
        for (Map<String, Object> map : data) {
            Record r1 = (Record) Clonador.clonar(r);
            // Record numbers start at 0 and follow the order of the service result.
            r1.setNumber(i);
            r1.findFieldByNameCreate("FECHAPERTURAP").setValue(manageDate(map.get("FECHAINICIO")));
            r1.findFieldByNameCreate("FECHAP").setValue(manageDate(map.get("FECHAFINAL")));
            r1.findFieldByNameCreate("ESTATUSP").setValue(map.get("ESTADO"));
            r1.findFieldByNameCreate("CERTIFICADOP").setValue(map.get("INVERSION"));
            r1.findFieldByNameCreate("CAPITALP").setValue(map.get("MONTO"));
            r1.findFieldByNameCreate("TASAP").setValue(map.get("TASAINT"));
            r1.findFieldByNameCreate("PLAZOP").setValue(map.get("PLAZO"));
            t.addRecord(r1);
            i++;
        }

        return pDetail;
    }

}
