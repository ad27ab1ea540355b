/*
 * Assigns form code sequences to new rows of TCODIGOSFORMULARIODEFINICION and checks existing rows
 * for dependencies. For a row without SCODIGOFORMULARIO it first counts current definitions with
 * the same attributes and rejects the row as a duplicate when any exist. Otherwise it sets the
 * stored maximum for the code plus a running count of new rows. For a row that already has a
 * sequence and whose VERSIONCONTROL is "-1", it throws when balance statements still reference
 * that code and sequence. The reverse step returns the detail unchanged.
 */
package com.torravio.person.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;

/**
 * manejo de las secuencias de los códigos de formulario para la definición de SRI
 */
public class DefinitionCodesFormsSequence extends MaintenanceCommand {

    /**
     * Native SQL for the highest sequence of one form code; coalesce makes it 0 when the code has
     * no rows yet.
     */
    public static final String SQLCODFORMULARIO = "SELECT coalesce(max(tcfd.SCODIGOFORMULARIO),0) from "
            + "TCODIGOSFORMULARIODEFINICION tcfd where tcfd.CCODIGOFORMULARIO=:codigo";

    /**
     * HQL counting current definitions that match every attribute of a new row;
     * consultarFormularios appends the conditions on negociopropio and codigotributacion.
     */
    public static final String HQL_FORMULARIO = "SELECT count(tcfd.pk.scodigoformulario) from "
            + " com.torravio.hb.persistence.gene.Tformcodesdefinition tcfd where tcfd.pk.ccodigoformulario=:codigo and "
            + "tcfd.pk.fhasta=:fhasta  and tcfd.ctipopersona=:ctipopersona and tcfd.aniofiscal=:aniofiscal and "
            + "tcfd.fvigenciadesde=:fvigenciadesde and tcfd.fvigenciahasta=:fvigenciahasta and tcfd.permitedeclaracioncero"
            + "=:permitedeclaracioncero and tcfd.actividadsecundaria=:actividadsecundaria ";
            
    /**
     * HQL counting current balance statements that point at one form code and sequence.
     */
    public static final String HQL_CADUCAR = "select count(formulario.pk.ccodigoformulario) from com.torravio.hb.persistence.person.Tpersonbalancesstatement formulario " +
                                             "where formulario.pk.fhasta=:fhasta and  formulario.pk.ccodigoformulario=:ccodigoformulario and " +
                                             "formulario.pk.scodigoformulario=:scodigoformulario";

    public DefinitionCodesFormsSequence() {
        super();
    }

    @Override
    public Detail executeNormal( Detail pDetail )
    throws Exception {
        Table tabla = pDetail.findTableByName( "TCODIGOSFORMULARIODEFINICION" );
        if ( tabla != null ) {
            // Counts new rows across the whole table, whatever their code, and is added to the
            // database maximum because rows of this detail are not yet stored: with a maximum of 3
            // for a code, two new rows of that code get 4 and 5.
            int num = 0;
            for (Record record : tabla.getRecords()) {
                String codigo = record.findFieldByNameCreate( "CCODIGOFORMULARIO" ).getStringValue();
                if(record.findFieldByName( "SCODIGOFORMULARIO" ).getValue() == null){
                    // A count other than zero means a matching current definition exists, so the
                    // row is rejected with FIT069 before any sequence is given.
                    if ( consultarFormularios(codigo,record.findFieldByNameCreate("CTIPOPERSONA").getStringValue()
                                            ,record.findFieldByNameCreate("CODIGOTRIBUTACION").getStringValue() 
                                              ,record.findFieldByNameCreate("ANIOFISCAL").getStringValue()
                                              ,(Date)BeanManager.convertObject(record.findFieldByNameCreate("FVIGENCIADESDE").getValue(),Date.class)
                                              ,(Date)BeanManager.convertObject(record.findFieldByNameCreate("FVIGENCIAHASTA").getValue(),Date.class)
                                              ,record.findFieldByNameCreate("PERMITEDECLARACIONCERO").getStringValue()
                                              ,record.findFieldByNameCreate("ACTIVIDADSECUNDARIA").getStringValue() 
                                              ,record.findFieldByNameCreate("NEGOCIOPROPIO").getStringValue()
                            ).compareTo(0) == 0 ) {
                              
                            num++;
                            record.findFieldByName( "SCODIGOFORMULARIO" ).setValue( ( getSequence(codigo) ) + num );
                    }
                    else {
                        throw new TorravioException( "FIT069","INGRESO DE REGISTROS DUPLICADOS" );
                    }
                }else{
                    // Rows whose VERSIONCONTROL is "-1" are passed to caducarRegistro, which
                    // throws when dependent balance statements exist; other existing rows pass
                    // untouched.
                    if("-1".equals(record.findFieldByName("VERSIONCONTROL").getStringValue())){
                       caducarRegistro(codigo,record.findFieldByName("SCODIGOFORMULARIO").getIntegerValue());
                    }
                }
            }
        }
        return pDetail;
    }

    /**
     * Runs SQLCODFORMULARIO on the current session and converts the numeric result to Integer,
     * giving 0 for a code with no rows.
     */
    public Integer getSequence( String codigo )
    throws Exception {
        SQLQuery sqlSecuencia = Helper.getSession().createSQLQuery( DefinitionCodesFormsSequence.SQLCODFORMULARIO );
        sqlSecuencia.setString("codigo", codigo);
        Object valorPas = sqlSecuencia.uniqueResult();
        return ( Integer ) BeanManager.convertObject( valorPas, Integer.class );
    }
    
    
    /**
     * Returns the number of current definitions matching all given attributes; a null
     * negociopropio or codigotributacion is matched with is null instead of a bound equality, and
     * fhasta is fixed to the default expiry timestamp so only unexpired rows count.
     */
    public Integer consultarFormularios(String codigo, String ctipopersona,String codigotributacion,
            String aniofiscal,Date fvigenciadesde,Date fvigenciahasta,String permitedeclaracioncero,
            String actividadsecundaria,String negociopropio){
        UtilHB utilHB = new UtilHB();
        String condicion = " and tcfd.negociopropio=:negociopropio";
        if(negociopropio == null){
            condicion = " and tcfd.negociopropio is null";
        }
        String condiciontributacion = " and tcfd.codigotributacion=:codigotributacion";
        if(codigotributacion == null){
            condiciontributacion = " and tcfd.codigotributacion is null";
        }
        utilHB.setSentence( DefinitionCodesFormsSequence.HQL_FORMULARIO+condicion+condiciontributacion);
        utilHB.setString( "codigo", codigo );
        utilHB.setString( "ctipopersona", ctipopersona );
        utilHB.setString( "codigotributacion", codigotributacion );
        utilHB.setString( "aniofiscal", aniofiscal );
        utilHB.setString( "permitedeclaracioncero", permitedeclaracioncero );
        utilHB.setString( "actividadsecundaria", actividadsecundaria );
        utilHB.setString( "negociopropio", negociopropio );
        utilHB.setDate( "fvigenciadesde",fvigenciadesde );
        utilHB.setDate( "fvigenciahasta", fvigenciahasta );
        utilHB.setTimestamp( "fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
        utilHB.setReadonly( true );
        return ( Integer ) BeanManager.convertObject( utilHB.getObject() , Integer.class );
    }
    
    /**
     * Throws FIT073 when at least one current balance statement uses the given form code and
     * sequence; returns normally otherwise.
     */
    public void caducarRegistro(String ccodigoformulario,Integer scodigoformulario){
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence( DefinitionCodesFormsSequence.HQL_CADUCAR);
        utilHB.setString( "ccodigoformulario", ccodigoformulario );
        utilHB.setInteger( "scodigoformulario", scodigoformulario );
        utilHB.setTimestamp( "fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
        utilHB.setReadonly( true );        
        if(( ( Integer ) BeanManager.convertObject( utilHB.getObject() , Integer.class )).intValue()>0)
           throw new TorravioException("FIT073","NO SE PUEDE CADUCAR EL REGISTRO PUES TIENE DEPENDENCIAS");
    }

    @Override
    public Detail executeReverse( Detail pDetail )
    throws Exception {
        return pDetail;
    }
}
