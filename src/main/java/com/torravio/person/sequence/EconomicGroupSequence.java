/*
 * Gives a new economic group its identification number: the highest numeric IDENTIFICACION among
 * current persons whose identification type is PER and whose institution type is GEC, plus one.
 * Only the first record of TPERSONA is considered, and a record that already holds an
 * identification is left alone.
 */
package com.torravio.person.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Setea la secuencia de la identificacion de los grupos economicos
 */
public class EconomicGroupSequence extends MaintenanceCommand
{

    /**
     * Native SQL that casts each identification to a number before taking the maximum, so the
     * comparison is numeric rather than text; a null identification counts as 0.
     */
    public static final String SQL_ECONOMIC_GROUP = " SELECT MAX(CAST((COALESCE(TP.IDENTIFICACION, '0')) AS DECIMAL (10,0)))  FROM TPERSONA  TP" +
    		"  WHERE TP.FHASTA = :fhasta " +
    		" AND TP.CTIPOIDENTIFICACION='PER' " +
    		" AND TP.CPERSONA IN (SELECT TBIJ.CPERSONA FROM TJURIDICOINFORMACIONBASICA TBIJ " +
    		" WHERE TBIJ.CTIPOINSTITUCION='GEC') ";

    public Detail executeNormal(Detail pDetail) throws Exception {
    	ScrollableResults sr = null;
    	Table tabla = pDetail.findTableByName("TPERSONA");
    	Iterator<Record> iterator = null;
    	String maxidentificacion ="";
    	SQLQuery qry = HbSession.getInstance().getSession().createSQLQuery(EconomicGroupSequence.SQL_ECONOMIC_GROUP);
    	qry.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());       
        sr = qry.scroll(ScrollMode.FORWARD_ONLY);
        // The aggregate query yields one row; its value, or null when no person matches, is kept
        // as text.
        while (sr.next()) {        	
        	Object max = sr.get(0);
        	maxidentificacion = max == null ? null : max.toString();
        }
    	
        Integer secuencia = 0;
        iterator = tabla.getRecords().iterator();
		Record rec = null;
		if (iterator.hasNext())
			rec = iterator.next();
		// A maximum of 41 gives 42; no matching person gives 1.
		if(maxidentificacion!=null){
			secuencia = Integer. parseInt ( maxidentificacion );
			secuencia++;
		}else{
			secuencia= 1;
		}
		if (rec.findFieldByNameCreate("IDENTIFICACION").getValue() != null)
			return pDetail;
		rec.findFieldByNameCreate("IDENTIFICACION").setValue(secuencia);
        // The new number is also placed on the detail itself as a String field named
        // IDENTIFICACION.
        Field f1 = new Field("IDENTIFICACION", secuencia.toString());
        f1.setDatatype("java.lang.String");
        pDetail.addField(f1);
		return pDetail;
    }

    public Detail executeReverse( Detail pDetail )
    throws Exception
    {
        return pDetail;
    }

}
