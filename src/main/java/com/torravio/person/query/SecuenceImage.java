/*
 * Gives each record of TNATURALINFORMACIONADICIONAL whose CIMAGEN_FOTO is null a new image id. The
 * id comes from the SIMAGEN sequence. It is saved as a Timage row, stored on the person's current
 * additional-information row and written back into the record. Records that already carry an image
 * id are left unchanged.
 */
package com.torravio.person.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.processor.query.QueryCommand;

/**
 * Asigna una nueva imagen de foto a las personas naturales que aun no tienen una
 */
public class SecuenceImage extends QueryCommand {

    /**
     * File type and content code written into every new image row.
     */
    private static final String CONTENT_TYPE="JPG";
    private static final String CONTENT_PICTURE="D";
    public Detail execute(Detail pDetail) throws Exception {
        Table tdocument = pDetail.findTableByName("TNATURALINFORMACIONADICIONAL");
        String cimagen ;
        if (tdocument != null) {
            for (Record rec : tdocument.getRecords()) {
            	if (rec.findFieldByName("CIMAGEN_FOTO").getValue()==null){
	            	// The sequence value is turned into a string once and parsed back to long
	            	// wherever a number is needed. The same id therefore appears in the image key,
	            	// the root image, the person row and the file name, FIT followed by the id.
	            	cimagen=""+Helper.nextValue("SIMAGEN");
	            	TimageKey timageKey= new TimageKey(Long.parseLong(cimagen),ApplicationDates.getDefaultExpiryTimestamp());
	            	Timage timage= new Timage(timageKey,ApplicationDates.getInstance().getDataBaseTimestamp(),CONTENT_PICTURE,1);
	            	timage.setNumeropagina(Constant.BD_SUBACCOUNT);
	            	// The new image is its own root, so its root id equals its own id.
	            	timage.setCimagen_raiz(Long.parseLong(cimagen));
	            	timage.setTipoarchivo(CONTENT_TYPE);
	            	timage.setNombrearchivo("FIT"+cimagen);
	            	
	            	timage.setCpersona_compania(pDetail.getCompany());
	            	timage.setCsucursal(pDetail.getOriginbranch());
	            	timage.setCoficina(pDetail.getOriginoffice());
	            	Helper.save(timage);
	            	// CPERSONA must hold an Integer. The current row is found by that person and
	            	// the default expiry timestamp and is used without a null check, so it has to
	            	// exist.
	            	Integer cpersona = (Integer) rec.findFieldByName("CPERSONA").getValue();
	            	TadditionalinformationnaturalKey tadditionalinformationnaturalKey= new TadditionalinformationnaturalKey(cpersona,ApplicationDates.getDefaultExpiryTimestamp());
	            	Tadditionalinformationnatural tadditionalinformationnatural= (Tadditionalinformationnatural) Helper.getSession().get(Tadditionalinformationnatural.class,tadditionalinformationnaturalKey);
	            	tadditionalinformationnatural.setCimagen_foto(Long.parseLong(cimagen));
	            	Helper.saveOrUpdate(tadditionalinformationnatural);
	            	// The record gets the id as a string, so the same request does not assign it
	            	// again.
	            	rec.findFieldByName("CIMAGEN_FOTO").setValue(cimagen);
            	}
            }
        }
        
        
        return pDetail;
    }
   

}
