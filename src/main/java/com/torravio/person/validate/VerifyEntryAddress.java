/*
 * Enforces that a person's first address is of type DO. It reads only the first record of the
 * table aliased DIRECCION. If that record's PARAMETRO1 is not DO and no stored DO address exists
 * for the person in CPERSONA, it throws PER008. A missing table or an empty table passes.
 */
package com.torravio.person.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/** 
 * El campo principal debe ser la primera direccion del cliente 
 */
public class VerifyEntryAddress extends MaintenanceCommand {
    
    /**
     * Matches the person's address rows of type DO whose fhasta equals the default expiry date.
     */
    private static String HQL_DIRECCION = "FROM com.torravio.hb.persistence.person.Taddressperson t "
                                              + "WHERE t.pk.cpersona=:cpersona and t.pk.fhasta= :fhasta and t.ctipodireccion='DO' ";
    
    @Override
    public Detail executeNormal(Detail detail) throws Exception
    {
        Table table = detail.findTableByAlias("DIRECCION"); //Verificamos que la tabla este presente.
        
        if (table != null)
        {
            // The stored DO address is queried before the records are inspected, so the query also
            // runs when the table turns out to be empty.
            Taddressperson tpersonadirecion = this.getDireccion(detail);//Se verifica si existe una direccion principal
            
            Iterator<Record> iterator = table.getRecords().iterator();
            
            Record rec = null;
            
            // Only the first record matters. New records [DO, CA] pass. [CA] alone fails when no
            // DO address is stored and passes when one is.
            if (iterator.hasNext())
                rec = iterator.next();
            
            if (rec == null)
                return detail;
            
            String cdireccion = (String) rec.findFieldByName("PARAMETRO1").getValue(); //Se consulta el valor de esa tabla
            
            if (cdireccion.compareTo("DO") != 0 && tpersonadirecion == null) //La primera direccion de la persona debe ser principal=DO
            {
                throw new TorravioException("PER008", "PRIMERO SE DEBE INGRESAR UNA DIRECCION PRINCIPAL.");
            }
        }
        return detail;
    }
    
   
    /**
     * Converts CPERSONA to Integer through BeanManager and binds fhasta with setDate, unlike the
     * timestamp binding used by the other queries here. The empty Taddressperson created first is
     * replaced by the query result.
     */
    public Taddressperson getDireccion(Detail detail) throws Exception
    {
        Integer cpersona = (Integer) BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(), Integer.class);
        Taddressperson direccion = new Taddressperson();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DIRECCION);
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("cpersona", cpersona);
        direccion = (Taddressperson) utilHB.getObject();
        return direccion;
    }

    public Detail executeReverse(Detail detail) throws Exception
    {
        return null;
    }
}
