/*
 * Upserts a juridical person of bank type from one batch detail, keyed by the routing number read
 * as its identification. executeNormal resolves the person code, then the next address number and
 * the current telephone sequence, and writes five records in order: person, juridical basic
 * information, address, telephone and channel transfer. Every record key ends with the default
 * expiry timestamp, and new records take the database timestamp as their start date. The two flags
 * make the sequence lookups depend on the instance: only the first lookup on an instance that
 * finds a maximum uses it.
 */
package com.torravio.person.lote;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.hb.persistence.person.TtelephonepersonKey;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.TbasicinformationjuridicalKey;
import com.torravio.hb.persistence.service.Tjuridicalchanneltransfer;
import com.torravio.hb.persistence.service.TjuridicalchanneltransferKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class LoadPersonBankTransfer extends MaintenanceCommand
{

    /**
     * Cleared after the first telephone lookup that finds a maximum; from then on
     * obtainSecuenciaTelf returns 0 for every person handled by this instance.
     */
    private boolean firstTelephoneSequence =  true;
    
    /**
     * Same rule for addresses: once cleared, obtainSecuenciaDir returns 1 for every later person
     * on this instance.
     */
    private boolean firstAddressSequence =  true;
    
    /** HQL QRY obtener Codigo persona */
    public static final String HQL_VERIFICA_PERSONA =  "SELECT t.pk.cpersona FROM Tperson t WHERE t.identificacion = :identificacion";

    /** HQL QRY obtener secuencial del telefono */
    public static String hQLSTELEFONO = "SELECT max(t.pk.stelefono) FROM com.torravio.hb.persistence.person.Ttelephoneperson t WHERE t.pk.cpersona = :cpersona";
   
    /** HQL QRY obtener Numero de Direccion */
    public static final String HQL_DIRECCIONES =  "SELECT max(t.pk.numerodireccion) FROM Taddressperson t WHERE t.pk.cpersona = :cpersona";
					  
   
    /**
     * Maps the detail's fields onto the person records and saves each one through
     * Helper.saveOrUpdate; the detail is returned as received.
     */
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Integer cpersona = null,
                numerodireccion = null,
                secuencia_telefono = null;
        
        String identificacion = (String) pDetail.findFieldByName("NUMERO_RUTA").getValue();

        // A missing person gets a fresh code from the SPERSONAID sequence; for a known person the
        // lookup runs a second time to take its code.
        if (this.obtainPerson(identificacion) == null)
            cpersona = Helper.nextValue("SPERSONAID");
        else
            cpersona = this.obtainPerson(identificacion);

        // The address number is the stored maximum plus one, so a person with addresses up to 3
        // gets address 4 and a person with none gets 1.
        numerodireccion = this.obtainSecuenciaDir(cpersona);
        // The telephone sequence is the stored maximum itself, with nothing added, so an existing
        // phone at that sequence is loaded and overwritten below; with no phones it is 0.
        secuencia_telefono = this.obtainSecuenciaTelf(cpersona);

        // fechaHasta is part of every key below, while fechaDesde only fills new records.
        Timestamp fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();
        Timestamp fechaDesde = ApplicationDates.getInstance().getDataBaseTimestamp();

        // Person type, language and identification type are fixed values; the address country is
        // taken from the CODIGO_PROVINCIA field.
        String tipo_persona = "JUR",
               nombre_legal = (String) pDetail.findFieldByName("NOMBRE_CLIENTE").getValue(),
               idioma = "ES",
               tipo_identificacion = "CED",
               pais = (String) pDetail.findFieldByName("CODIGO_PROVINCIA").getValue(),
               direccion = (String) pDetail.findFieldByName("DIRECCION").getValue(),
               zip = (String) pDetail.findFieldByName("CODIGO_ZIP").getValue(),
               telefono;

        Integer codigo_area = (Integer) BeanManager.convertObject(pDetail.findFieldByName("CODIGO_AREA_TELEFONO").getValue(), Integer.class);

        // Only the prefix is cast; the suffix is joined by string concatenation, so prefix 02 and
        // suffix 2345678 give 022345678.
        telefono = (String) pDetail.findFieldByName("PREFIJO_TELEFONO").getValue() + pDetail.findFieldByName("SUFIJO_TELEFONO").getValue();

        TpersonKey pk = new TpersonKey(cpersona, fechaHasta);
        Tperson p = (Tperson) Helper.getBean(Tperson.class, pk);

        // An existing person keeps its start date; only new rows get fechaDesde.
        if (p == null)
            p = new Tperson(pk, fechaDesde, tipo_persona, nombre_legal, idioma, tipo_identificacion, identificacion);
        else {
            p.setCtipopersona(tipo_persona);
            p.setNombrelegal(nombre_legal);
            p.setCidioma(idioma);
            p.setCtipoidentificacion(tipo_identificacion);
            p.setIdentificacion(identificacion);
        }
        Helper.saveOrUpdate(p);


        TbasicinformationjuridicalKey pbk = new TbasicinformationjuridicalKey(cpersona, fechaHasta);
        Tbasicinformationjuridical pb = (Tbasicinformationjuridical) Helper.getBean(Tbasicinformationjuridical.class, pbk);

        // The institution type is BAN whether the row is new or already stored.
        if (pb == null) {
            pb = new Tbasicinformationjuridical(pbk, fechaDesde);
            pb.setCtipoinstitucion("BAN");
        } else
            pb.setCtipoinstitucion("BAN");
        Helper.saveOrUpdate(pb);


        TaddresspersonKey pdk = new TaddresspersonKey(cpersona, numerodireccion, fechaHasta);
        Taddressperson pd = (Taddressperson) Helper.getBean(Taddressperson.class, pdk);

        // A new address is created with type OF; an existing address keeps its type and only has
        // its country, street and zip replaced.
        if (pd == null) {
            pd = new Taddressperson(pdk, "OF", fechaDesde, pais, "1");
            pd.setDireccion(direccion);
            pd.setCodigozip4(zip);
        } else {
            pd.setCpais(pais);
            pd.setDireccion(direccion);
            pd.setCodigozip4(zip);
        }
        Helper.saveOrUpdate(pd);


        TtelephonepersonKey ptk = new TtelephonepersonKey(cpersona, secuencia_telefono, fechaHasta);
        Ttelephoneperson pt = (Ttelephoneperson) Helper.getBean(Ttelephoneperson.class, ptk);

        // A new phone gets type TEL; an existing one only has its area code and number replaced.
        if (pt == null)
            pt = new Ttelephoneperson(ptk, fechaDesde, "TEL", codigo_area, telefono);
        else {
            pt.setCodigoarea(codigo_area);
            pt.setNumerotelefono(telefono);
        }
        Helper.saveOrUpdate(pt);


        // The channel key combines the person code, the fixed channel 01 and the identification;
        // an existing row is saved again without changes.
        TjuridicalchanneltransferKey pjck = new TjuridicalchanneltransferKey(cpersona, "01", identificacion, fechaHasta);
        Tjuridicalchanneltransfer pjc = (Tjuridicalchanneltransfer) Helper.getBean(Tjuridicalchanneltransfer.class, pjck);

        if (pjc == null)
            pjc = new Tjuridicalchanneltransfer(pjck, fechaDesde);
        Helper.saveOrUpdate(pjc);


        return pDetail;
    }


    /**
     * Runs the read-only HQL lookup by identification and converts the result to Integer; returns
     * null when no person matches.
     */
    private Integer obtainPerson(String pIdentificacion) throws Exception
    {
        Integer codigo_persona = null;

        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put("identificacion",pIdentificacion);

        if (codigo_persona == null)
        {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_VERIFICA_PERSONA);
            utilHB.setParametersValue(parameters);
            utilHB.setReadonly(true);

            Object persona = utilHB.getObject();
            if (persona != null)
                codigo_persona = (Integer) BeanManager.convertObject(persona, Integer.class);
        }

        return codigo_persona;
    }
    
    
    /**
     * Proceso para obtener la secuencia del telefono
     * @param pCpersona
     * @return numero
     */    
    private Integer obtainSecuenciaTelf(Integer pCpersona) throws Exception
    {
        // numero stays 0 unless the query returns a value and this is the first such lookup on the
        // instance.
        Integer numero = 0;

        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put("cpersona", pCpersona);

        if (numero == 0)
        {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(hQLSTELEFONO);
            utilHB.setParametersValue(parameters);
            utilHB.setReadonly(true);

            Object secuencia = utilHB.getObject();
            
            if (secuencia != null && firstTelephoneSequence)
            {
                numero = (Integer) secuencia;
                firstTelephoneSequence = false;
            }
        }

        return numero;
    }

    
    /**
     * Proceso para obtener la secuencia de la direccion de la persona
     * @param pCpersona
     * @return numero
     */
    private Integer obtainSecuenciaDir(Integer pCpersona) throws Exception
    {
        // Starts at 0, so the increment below yields 1 whenever no stored maximum is used.
        Integer numero = 0;

        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put("cpersona", pCpersona);

        if (numero == 0)
        {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_DIRECCIONES);
            utilHB.setParametersValue(parameters);
            utilHB.setReadonly(true);

            Object secuencia = utilHB.getObject();
            
            // After the first non-null maximum the flag blocks later maxima, even for a different
            // person code.
            if (secuencia != null && firstAddressSequence)
            {
                numero = (Integer) secuencia;
                firstAddressSequence = false;
            }
        }

        numero = (numero) + 1;
        
        return numero;
    }

    
    /**
     * Nothing is undone on reversal; the detail is returned as received.
     */
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
