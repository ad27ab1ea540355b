/*
 * Numbers client and provider records of a legal person in TJURIDICOCLIENTESPROVEEDORES, keeping a
 * separate series for each pair of CPERSONA and CLIENTEPROVEEDOR. A map caches the last number
 * given per pair, so the database maximum is read once per pair within a request. Records already
 * numbered are skipped.
 */
package com.torravio.person.sequence;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * @see El comando genera la secuencia de clientes y proveedores de las personas juridicas
 */
public class ProviderClientJuridical  extends MaintenanceCommand{
	public static String HQL_SCLIENTEPROVEEDOR="SELECT max(t.pk.sclienteproveedor) "
															   +"FROM com.torravio.hb.persistence.person.juri.Tproviderclientjuridical t "
															   +"WHERE t.pk.cpersona = :cpersona "
															   + "AND t.pk.clienteproveedor = :clienteproveedor";


    public Detail executeNormal(Detail pDetail) throws Exception {
    	Table tabla = pDetail.findTableByName("TJURIDICOCLIENTESPROVEEDORES");
        Integer numero = 0;
        // Keyed by person and type joined with a bar, holding the last number assigned during this
        // call.
        Map<String,Integer> numeros = new HashMap<String, Integer>();
        for (Record rec : tabla.getRecords()) {
       	 if (((rec.findFieldByName("SCLIENTEPROVEEDOR").getValue() != null && rec.findFieldByName("SCLIENTEPROVEEDOR").getStringValue().compareTo("") !=0)||(rec.findFieldByName("SCLIENTEPROVEEDOR").getValue() != null && !rec.findFieldByName("SCLIENTEPROVEEDOR").getValue().toString().equals("")))) {
                continue;
            }
        	 Field cpersona  = rec.findFieldByName("CPERSONA");

            //Se crea la sentencia para encontrar maximo secuencial existente por persona
             Object secuencia;
             Map<String,Object> parameters =new HashMap<String, Object>();
             parameters.put( "cpersona" , (Integer) BeanManager.convertObject(cpersona.getValue(), Integer.class));
             parameters.put( "clienteproveedor" , rec.findFieldByName("CLIENTEPROVEEDOR").getStringValue());
             // A null person or type becomes the text null inside the key.
             String clave = parameters.get("cpersona") + "|" + parameters.get("clienteproveedor");
             numero = numeros.get(clave);
             // First record of a pair: start from the stored maximum, or from 0 if there is none.
             if (numero == null) {
                 numero = 0;
                 UtilHB utilHB=new UtilHB();
                 utilHB.setSentence(HQL_SCLIENTEPROVEEDOR);
                 utilHB.setParametersValue(parameters);
                 utilHB.setReadonly(true);
                 secuencia = (Object) utilHB.getObject();
                 if (secuencia != null) {
                     numero = (Integer) secuencia;
                 }
             }
             numero++;
             // Storing the new number lets the next record of the same pair continue. Example:
             // person 10, type C, stored maximum 2 and two new records give 3 and 4, while a type
             // P record for the same person starts from its own maximum.
             numeros.put(clave, numero);
	        rec.findFieldByName("SCLIENTEPROVEEDOR").setValue(numero);
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
