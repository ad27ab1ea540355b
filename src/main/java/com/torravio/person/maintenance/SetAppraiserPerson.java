/*
 * Tags the person in the first TPERSONA record as an appraiser client by setting client type "AVA"
 * on that person's natural additional-information row or juridical basic-information row.
 * executeNormal reads the person number and type code from the record, and setAppraiser chooses
 * between manageNatural and manageJuridic by that code. Each of these loads the row keyed by
 * person and the default expiry timestamp, builds it when absent, and saves it. The detail is kept
 * in a field so manageNatural can read the birth-country field when it must build a new row.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.TbasicinformationjuridicalKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/**
 * Marca a la persona del primer registro de TPERSONA como cliente avaluador.
 */
public class SetAppraiserPerson extends MaintenanceCommand {

    /**
     * Set at the start of each executeNormal call and read by manageNatural, so it always holds
     * the detail currently being processed.
     */
    private Detail pDetail;

    public Detail executeNormal(Detail detail) throws Exception {

        String appraiser;
        Integer personType;
        String type;

        pDetail = detail;
        Table table = detail.findTableByName("TPERSONA");
        Field f = detail.findFieldByNameCreate("_AVALUADOR");        
        appraiser = f.getStringValue();
        // Nothing is written unless TPERSONA exists and _AVALUADOR has a non-null value; the
        // flag's content is not checked, so any non-null string triggers the update.
        if (table != null && appraiser != null) {
            Iterator<Record> it2 = table.getRecords().iterator();
            // Only the first record is used; any later TPERSONA records are ignored.
            if (it2.hasNext()) {
                Record rec = it2.next();
                personType = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
                type = rec.findFieldByNameCreate("CTIPOPERSONA").getStringValue();
                setAppraiser(personType, type);
            }
        }
        return detail;
    }

    private void setAppraiser(Integer pCperson, String pPersonType) throws Exception {
        // A null person number, a null type, or a type code other than NAT and JUR falls through
        // without writing anything.
        if (pCperson!=null && pPersonType!=null && pPersonType.compareTo("NAT")==0) {
            manageNatural(pCperson);
        }
        if (pCperson!=null && pPersonType!=null && pPersonType.compareTo("JUR")==0) {
            manageJuridic(pCperson);
        }        
    }
    
    private void manageNatural( Integer pCperson ) throws Exception {
        TadditionalinformationnaturalKey pk = new TadditionalinformationnaturalKey(pCperson, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tadditionalinformationnatural info = (Tadditionalinformationnatural)Helper.getBean(Tadditionalinformationnatural.class, pk);
        // A new natural row gets the current database timestamp and the _CPAISNACIMIENTO value
        // from the stored detail.
        info = info==null?new Tadditionalinformationnatural(pk, ApplicationDates.getDBTimestamp(), pDetail.findFieldByNameCreate("_CPAISNACIMIENTO").getStringValue()):info;
        info.setCtipocliente("AVA");
        Helper.saveOrUpdate(info);        
    }
    
    private void manageJuridic( Integer pCperson ) throws Exception {
        TbasicinformationjuridicalKey pk = new TbasicinformationjuridicalKey(pCperson, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tbasicinformationjuridical info = (Tbasicinformationjuridical)Helper.getBean(Tbasicinformationjuridical.class,pk);
        info = info==null?new Tbasicinformationjuridical(pk,ApplicationDates.getDBTimestamp()):info;
        info.setCtipocliente("AVA");
        Helper.saveOrUpdate(info);        
    }

    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
