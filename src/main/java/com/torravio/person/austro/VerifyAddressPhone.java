/*
 * For each TPERSONAREFERENCIASPERSONALES record that holds a CPERSONA_REFERENCIA, it runs three
 * read-only native queries for that person. The results are written into the record's DIRECCION,
 * TELEFONO and NOMBREPERSONA fields. Each query returns its first row, or an empty string when
 * nothing matches. Records without a reference id are left untouched, and the reverse path does
 * nothing.
 */
package com.torravio.person.austro;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.StringType;

/**
 * Verificar el numero, direccion y nombre de la persona de referencia
 * 
 */
public class VerifyAddressPhone extends MaintenanceCommand {

    /**
     * Only address types HA and OF match. There is no ORDER BY, so when both exist, which one
     * consultAddress returns depends on the row order from the database.
     */
    private String sqlADDRESS= "select direccion from tpersonadirecciones where cpersona=:cpersona "
                               +" and ctipodireccion in ('HA','OF') and fhasta=:fhasta ";

    /**
     * No type filter is applied, so any phone number of the person can be the one returned.
     */
    private String sqlPHONE= "select numerotelefono from tpersonatelefonos where cpersona=:cpersona "
                             +" and  fhasta=:fhasta";

    private String sqlLEGALNAME= " select nombrelegal from tpersona where  cpersona=:cpersona  and  fhasta=:fhasta"; 

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        
        Table table = pDetail.findTableByName("TPERSONAREFERENCIASPERSONALES");

        if (table != null) {
            for (Record r : table.getRecords()) {
                  Object objcpersonRef = r.findFieldByNameCreate("CPERSONA_REFERENCIA").getValue();
                   // A null value or empty text makes the record be skipped without any query.
                   String cpersonRef = (objcpersonRef != null) ? objcpersonRef.toString() : "";
                   if (!"".equals(cpersonRef)) {
                       String addres = consultAddress(cpersonRef);
                       String phone = consulPhone(cpersonRef);
                       String name = consultLegalName(cpersonRef);
                       // Blank results are written as empty strings, so existing values in these
                       // fields are overwritten even when a query finds nothing.
                       r.findFieldByNameCreate("DIRECCION").setValue(addres);
                       r.findFieldByNameCreate("TELEFONO").setValue(phone);
                       r.findFieldByNameCreate("NOMBREPERSONA").setValue(name);
                    }
               }
          }
        return pDetail;
    }

    public String consulPhone(String cperson) throws Exception{
       SQLQuery qry = Helper.createSQLQuery(sqlPHONE);
        // Declaring the scalar as StringType is what lets the list elements be cast to String
        // below.
        qry.addScalar("numerotelefono", new StringType());
        qry.setString("cpersona", cperson);
        // Only rows whose fhasta equals ApplicationDates.getDefaultExpiryTimestamp() are read.
        qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        qry.setReadOnly(true);
        List<String> rs = (List<String>) qry.list();
        // No matching row gives "" instead of an exception. With several rows, only the first is
        // kept.
        if(rs.isEmpty()) return "";
        return rs.get(0).toString();
    }
    
    public String consultAddress(String cperson) throws Exception{
        SQLQuery qry = Helper.createSQLQuery(sqlADDRESS);
        qry.addScalar("direccion", new StringType());
        qry.setString("cpersona", cperson);
        qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        qry.setReadOnly(true);
        List<String> rs = (List<String>) qry.list();
        if(rs.isEmpty()) return "";
        return rs.get(0).toString();
    }
    
    public String consultLegalName(String cperson) throws Exception{
        SQLQuery qry = Helper.createSQLQuery(sqlLEGALNAME);
        // The same pattern as the other two lookups applies: typed scalar, the fhasta match,
        // read-only, first row or "".
        qry.addScalar("nombrelegal", new StringType());
        qry.setString("cpersona", cperson);
        qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        qry.setReadOnly(true);
        List<String> rs = (List<String>) qry.list();
        if(rs.isEmpty()) return "";
        return rs.get(0).toString();
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
