/*
 * Makes sure a person has a current qualification row. executeNormal reads the person id from the
 * TPERSONA table into a field. It then loads the person's current Tqualificationperson rows, and
 * when none exist it saves a new one with rating "A" and the requesting user. The field cperson
 * and the loaded list are instance state shared by these methods.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tqualificationperson;
import com.torravio.hb.persistence.person.TqualificationpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 *TPERSONA (TABLA)
 *CPERSONA 
 */

public class PersonRating extends MaintenanceCommand{
    
    private static final String HQL_PERSONACALF = " FROM com.torravio.hb.persistence.person.Tqualificationperson o WHERE o.pk.cpersona= " +
            ":cpersona AND o.pk.fhasta= :fhasta";
    
    private Integer cperson;

    private String calificacion="A";

    private List<Tqualificationperson> listCalificacion=null;
    

    @SuppressWarnings("unchecked")
    public Detail executeNormal(Detail pDetail) throws Exception {
        this.fillParameters(pDetail);
        this.listCalificacion=getPersonAccount(cperson);
        if (listCalificacion==null||listCalificacion.isEmpty())
            this.executeQuery(pDetail);
        return pDetail;
    }
    
    /**
     * Each record overwrites the id, so the last record of TPERSONA decides. Without that table,
     * error DVI171 is raised.
     */
    private void fillParameters(Detail pDetail) throws Exception {
        Table tperson=pDetail.findTableByName("TPERSONA");
        if (tperson!=null) {
            for(Record record:tperson.getRecords()) {
                cperson=(Integer)BeanManager.convertObject(record.findFieldByName("CPERSONA").getValue(), Integer.class);
            }
        }else{
            throw new TorravioException("DVI171","PARAMETRO NO ENVIADO.",new Object[]{});
        }
    }
    
    private List<Tqualificationperson> getPersonAccount(Integer cpersona) throws Exception{
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(PersonRating.HQL_PERSONACALF);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        try{
        listCalificacion=(List<Tqualificationperson>)utilHB.getList();
        }catch(Exception ex){
            throw ex;
        }
        return listCalificacion;
    }
    
    /**
     * Any failure while building or saving the row is rethrown as error SQL099 carrying the
     * original cause.
     */
    private void executeQuery(Detail pDetail) {
        try{
            TqualificationpersonKey tpersonaCalifK=new 
                        TqualificationpersonKey(cperson, ApplicationDates.getDefaultExpiryTimestamp());
            Tqualificationperson tpersonaCalif=new 
                        Tqualificationperson(tpersonaCalifK, ApplicationDates.getInstance().getDataBaseTimestamp(), calificacion);
            tpersonaCalif.setCusuario(pDetail.getUser());
            Helper.saveOrUpdate(tpersonaCalif);
        }catch(Exception e){
            throw new TorravioException("SQL099","ERROR EN QUERY",e,new Object[]{});
        }
    }
    
    /**
     * No reverse action; returns null rather than the Detail.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return null;
    }

}
