/*
 * Rejects a batch detail when any of its TPERSONASBOLETINADAS records already exists in that
 * table. Each record's identification, reason, account reference type, update date and process
 * date are bound into a native SQL query. The first match aborts with error PER016, so later
 * records are not checked. When the table is absent or nothing matches, the detail is returned
 * unchanged.
 */
package com.torravio.person.lote;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.Iterator;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Proceso para validar si una persona está boletinada
 */
public class ValidateBulletinPerson extends MaintenanceCommand
{
    /** Constantes para comprobar si Boletinada*/
    public static final String SQL_IDENTIFIED="" +
    " SELECT IDENTIFICACION FROM TPERSONASBOLETINADAS " +
    "WHERE FHASTA = :fhasta " +
    " AND IDENTIFICACION =:identificacion " +
    "AND CMOTIVOBOLETINADO = :cmotivo " + 
    " AND CTIPOCUENTAREFERENCIA =:ccuenta " +
    "AND FREGISTRO =:fregistro AND FPROCESO =:fproceso ";

    
   
    
   
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        
        ScrollableResults sr= null;
        String identifiedexist="";

  
        String identificacion="" ;
        Integer cmotivo=null ;
        String ccuenta="" ;
        Date publicRegDate=null;
        Date  processDate=null;
       
        Table table= pDetail.findTableByName("TPERSONASBOLETINADAS");
        if (table!=null){
            // The query values are overwritten for each record, so each query uses only that
            // record's fields.
            Iterator<Record> iterator= table.getRecords().iterator();
            while (iterator.hasNext()){
                Record rec= iterator.next();
                identificacion=(String)rec.findFieldByName("IDENTIFICACION").getValue();
                cmotivo=(Integer)BeanManager.convertObject(rec.findFieldByName("CMOTIVOBOLETINADO").getValue(),Integer.class);
                ccuenta=(String)rec.findFieldByName("CTIPOCUENTAREFERENCIA").getValue();
                // The record's FACTUALIZACION value is compared against the FREGISTRO column.
                publicRegDate=(Date)BeanManager.convertObject(rec.findFieldByName("FACTUALIZACION").getValue(),Date.class);
                processDate=(Date)BeanManager.convertObject(rec.findFieldByName("FPROCESO").getValue(),Date.class);
    

             SQLQuery qry = Helper.getSession().createSQLQuery(SQL_IDENTIFIED);
             // Only rows whose FHASTA equals the default expiry timestamp are matched.
             qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
             qry.setString("identificacion",identificacion);
             qry.setInteger("cmotivo",cmotivo);
             qry.setString("ccuenta",ccuenta);
             qry.setDate("fregistro",publicRegDate);
             qry.setDate("fproceso",processDate);
             
             sr = qry.scroll(ScrollMode.FORWARD_ONLY);
             
             // Any returned row is enough; its IDENTIFICACION column is put into the error
             // message.
             if ( sr.next() )
             {
                identifiedexist = sr.get(0).toString();
                 throw new TorravioException( "PER016", "PERSONA BOLETINADA, REGISTRADA CON LOS MISMOS DATOS E IDENTIFICACION: " + identifiedexist, new Object[0] );
              }
         
                }
            }
        
        return pDetail;
    }



    /**
     * Reversal returns null.
     */
    public Detail executeReverse(Detail detail) throws Exception
    {
        return null;
    }

}
