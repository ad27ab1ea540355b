package com.torravio.person.sequence;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

/**
	* 
	* Setea la secuencia de los documentos de la persona
	* 
	* 
	* ingresar el nombre del sequence en el general con el nombre "SECUENCIADOCUMENTOS"
	* en la base de datos
	*/

public class DocumentSecuence extends QueryCommand{

	private static final String NOMBRE = "SECUENCIADOCUMENTO";
	
	
	 @Override
	    public Detail execute(Detail pDetail) throws Exception
	    {
	        // One value is taken per call and shared by every field filled below. It is 0 when
	        // nextValue gives null.
	        Integer secuencia =Helper.nextValue("SECUENCIADOCUMENTOS");
		    Integer numero = 0;
		    if(secuencia != null ) numero= secuencia ;
		    setCpersonInTable(pDetail,numero);
	        return pDetail;
	    }
	 
	    /**
	     * Covers every table of the detail, and writes only where the field exists and has no
	     * value.
	     */
	    public void setCpersonInTable(Detail pDetail,Integer numero)
	    {

	    	for (Table t : pDetail.getTables())
	    	{
	    		for (Record r : t.getRecords())
	    		{
	    			Field f = r.findFieldByName(NOMBRE);
	    			if (f != null && f.getValue()==null)
	    				f.setValue(numero);
	    		}
	    	}
			return;
	
	    }
	    
}
