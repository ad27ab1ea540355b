/*
 * Base command for the consolidated-position queries, and itself the loader of the demand-account
 * table. validateId reads the customer identification from the Detail, keeps it in the id and type
 * fields for subclasses, and resolves the identification type bean, failing when none is found.
 * execute then calls the view operation of the person service under a timeout and rebuilds the
 * table from a template record. manageDate converts eight-character service dates into the
 * transport format used by the subclasses, which override execute for their own tables and share
 * these helpers.
 */
package com.torravio.person.austro.query;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.timeout.TimeoutManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Tidentificationtypesid;
import com.torravio.person.austro.WSPerson;
import com.torravio.processor.query.QueryCommand;
import com.torravio.util.Clonador;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsolidateView extends QueryCommand {

    /**
     * Customer identification set by validateId and read by execute when building the service
     * arguments. It is valid only after validateId has run on the same Detail.
     */
    protected String id;

    protected String type;

    /**
     * Pattern of incoming service dates; there is one instance per command object.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private static final long serialVersionUID = 1L;

    protected Tidentificationtypesid validateId(Detail pDetail) throws Exception {
        id = pDetail.findFieldByNameCreate("CIDENTIFICACION").getStringValue();
        type = pDetail.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
        // The type code from the Detail is the key for the bean lookup. A missing bean, or one
        // without a service code, ends with WS-0001 naming the type that failed.
        Tidentificationtypesid idType = (Tidentificationtypesid) Helper.getBean(Tidentificationtypesid.class, type);
        if (idType == null || idType.getCodigoidentificacion() == null) {
            throw new TorravioException("WS-0001", "NO SE HA PODIDO ENCONTRAR EL TIPO DE IDENTIFICACION {0}", new Object[] { type });
        }
        return idType;
    }

    @SuppressWarnings("unchecked")
    public Detail execute(Detail pDetail) throws Exception {
        Table t = pDetail.findTableByAlias("E-VISTA");
        if (t == null) {
            return pDetail;
        }
        Tidentificationtypesid idType = validateId(pDetail);

        TimeoutManager tm = new TimeoutManager(ParameterHelper.getInstance().obtainParameterNumber("TIMEOUTVIEW", pDetail.getCompany()).intValue(), "FIT061",
                "LA CONSULTA A LA APLICACI\u00d3N DE CUENTAS A LA VISTA NO RESPONDE");

        WSPerson p = new WSPerson();
        Method m = p.getClass().getMethod("view", new Class<?>[] { String.class, String.class, Integer.class, Integer.class });
        List<Object> l = new ArrayList<Object>();
        l.add(idType.getCodigoidentificacion());
        l.add(id);
        l.add(t.getRequestedRecords());
        l.add(t.getPageNumber() - 1);
        List<Map<String, Object>> data = (List<Map<String, Object>>) tm.invoke(p, m, l.toArray());

        // The table's first record is cloned for every account row, so its field layout is what
        // every output row starts from.
        Record r = t.getRecords().iterator().next();
        t.clearRecords();

        int i = 0;
        for (Map<String, Object> map : data) {
            Record r1 = (Record) Clonador.clonar(r);
            r1.setNumber(i);
            r1.findFieldByNameCreate("CNOMBRELEGAL").setValue(map.get("NOMPROPIETARIOPROD"));
            r1.findFieldByNameCreate("CCUENTA").setValue(map.get("NUMEROPRODUCTO"));
            r1.findFieldByNameCreate("CPRODUCTO").setValue(map.get("DESCRIPCION"));
            r1.findFieldByNameCreate("MONEDA").setValue(map.get("MONEDA"));
            r1.findFieldByNameCreate("CSALDOCONTABLE").setValue(map.get("TOTAL"));
            r1.findFieldByNameCreate("CSALDODISPONIBLE").setValue(map.get("DISPONIBLE"));
            i++;
            t.addRecord(r1);
        }
        return pDetail;
    }

    /**
     * Converts a yyyyMMdd value to the transport date format. Null stays null, and text under
     * eight characters, such as seven digits, becomes empty. Any other value is parsed with the
     * yyyyMMdd pattern, and text the pattern cannot read throws ParseException.
     */
    protected String manageDate(Object pData) throws Exception {
        if (pData == null) {
            return (String) pData;
        } else {
            if (pData.toString().length() < 8) {
                return "";
            }
            return FormatDates.getInstance().getTransportDateFormat().format(dateFormat.parse("" + pData));
        }
    }

}
