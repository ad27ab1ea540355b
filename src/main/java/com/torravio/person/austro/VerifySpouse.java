/*
 * Rejects a spouse link, CTIPOVINCULACION "007", when either person already has a stored 007 link
 * to someone other than the other party. Stored links count only if their fhasta equals the
 * default expiry timestamp. Each qualifying record is checked in both directions. The first
 * conflict throws TorravioException PER0099, which stops the remaining records. Records of other
 * types, or with a missing person id, are skipped. Reverse does nothing.
 */
package com.torravio.person.austro;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;

/**
 * Verificar los clientes que no tiene otro conyuge
 * 
 */
public class VerifySpouse extends MaintenanceCommand {

    private static String sqlSPOUSE="select cpersona_vinculada from tpersonavinculaciones where cpersona=:cpersona"
                                   +" and  ctipovinculacion='007' and fhasta=:fhasta";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        
        Table tpervin = pDetail.findTableByName("TPERSONAVINCULACIONES");
        if(tpervin != null){
            for(Record r : tpervin.getRecords()){
                Object objCperson = r.findFieldByName("CPERSONA").getValue();
                Object objCpersonVin = r.findFieldByName("CPERSONA_VINCULADA").getValue();
                Object objtype = r.findFieldByName("CTIPOVINCULACION").getValue();
                
                // A null type becomes "" and is skipped. Trimming lets a padded "007 " still count
                // as a spouse link.
                String type = (objtype != null)? objtype.toString() : "";
                if(!"007".equals(type.trim()))
                        continue;
                
                if(objCperson != null && objCpersonVin != null){
                   Integer cperson = (Integer) BeanManager.convertObject(objCperson, Integer.class);
                   Integer cpersonVin = (Integer) BeanManager.convertObject(objCpersonVin, Integer.class);
                   // Both directions are checked. If A links to B and B already has a stored link
                   // to C, then verify(B, A) finds C is not A and throws.
                   verify(cperson,cpersonVin);  
                   verify(cpersonVin,cperson);
                }
            }
            return pDetail;
         }
        return pDetail;
    }

    /**
     * Throws at the first stored link whose person differs from cpersonaVin. An empty list passes.
     * A list holding only cpersonaVin also passes, as when an existing link is saved again.
     */
    public void verify(Integer cperson, Integer cpersonaVin) throws Exception{

       List<Integer> list = consultaVinculaciones(cperson);
         if(!list.isEmpty()){
            for(Integer cpersonVin : list){
                Integer cperVin = Integer.parseInt(cpersonVin.toString());
                // A compareTo result of 0 means the same person, so only a different id triggers
                // the error.
                if(cperVin.compareTo(cpersonaVin)  != 0)
                     throw new TorravioException("PER0099","LA PERSONA YA TIENE REGISTRADO UN  C\u00d3NYUGUE", new Object[0]);
               }                      
         }
    }
    
    public List<Integer> consultaVinculaciones(Integer cperson) throws Exception{
          Integer countSpouse = 0;
         SQLQuery sql = Helper.getSession().createSQLQuery(sqlSPOUSE);
         sql.addScalar("cpersona_vinculada", new IntegerType());
         sql.setInteger("cpersona",cperson);
         // Stored links are matched on the fixed type 007 and on fhasta equal to the default
         // expiry timestamp. Other rows are ignored.
         sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

         return (List<Integer>) sql.list();
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
