/*
 * Calls the database procedure PA_ACTUALIZAPERSONAS.CreaPersonaFisica once, with fixed literal
 * arguments, inside a transaction run through Helper, then commits and closes the session.
 * executeNormal is the only method besides the constructor. It hands the session from hb to
 * Helper, opens the transaction and prepares the PL/SQL block on Helper's connection. It then
 * binds all 35 positional parameters and executes the block. The Detail passed in is neither read
 * nor changed and is returned as is.
 */
package com.torravio.person.tc_global;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;

public class PersonaFisica {

     /**
      * Session source created with each instance from a one-element array of mapped class names;
      * executeNormal passes its session to Helper before any database work.
      */
     private HbSession hb = HbSession.getInstance(new String[] {"com.torravio.hb.persistence.acco.Taccountid"});
    /**
     * Declares Exception so that a checked exception raised while initializing hb can reach the
     * caller; the body itself does nothing.
     */
    public PersonaFisica() throws Exception{
        
    }
    public Detail executeNormal(Detail pDetail)throws Exception
    {
        System.out.println("Prueba de llamada a un procedimiento de base");
        // The session has to be set on Helper before beginTransaction and getConnection, so the
        // procedure call runs inside that transaction.
        Helper.setSession(hb.getSession());
        Helper.beginTransaction();
        CallableStatement cstmt= null;
     
        // The anonymous block has 35 placeholders, bound by position 1 to 35 below, so adding or
        // removing a procedure parameter shifts every later index.
        cstmt = Helper.getConnection().prepareCall("begin PA_ACTUALIZAPERSONAS.CreaPersonaFisica(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;");
     
	String p_apmaterno  = "prueba";
	String p_appaterno  = "apellido2";
	String p_nombres  = "nombre1";
	String p_segnombre  = "nombre2";
	String p_ctipodoc  = "S";
	String p_cvcidocumento  = "M";
        // Built directly from a millisecond count relative to the epoch, not from calendar fields.
        java.sql.Date fechanac  = new java.sql.Date(-1974L);
        java.sql.Date p_fnacimiento  = fechanac;
	String p_cnacionalidad  = "218";
	String p_cgeneroper  = "ESPA";
	String p_cdocrepresentante  = "S";
	String p_trepresentante  = "173015";
	String p_ocupacion  = "EC";
	BigDecimal p_ciclocorte  = new BigDecimal("707");
	BigDecimal p_nolimite  = new BigDecimal("1");
        BigDecimal p_cusuariogen  = new BigDecimal(3);
	BigDecimal p_cusuariocust  = new BigDecimal(4);
	String p_cviabilidadcod  = "S";
	BigDecimal p_griesgopep  = new BigDecimal(1);
	String p_cusuario  = "V";
	String p_fcreacion  = "V";
	String p_cdronegcomex  = "C";
	String p_cdirecom  = "999";
	String p_cdiremail  = "USUARIO";
        
	String p_cdroreemplazo  = "1";
	String p_nroorganigrama  = "2";
	String p_ctipoide  = "1";
        
	String p_fondesemp  = "emailus";
	String p_ventasmercado  = "emailser";
	String p_reputacion  = "12345";
	String p_motororaciones  = "999999";
	String p_tdatosadic  = "e";
        
        cstmt.setString(1, p_apmaterno);
        cstmt.setString(2, p_appaterno);
        cstmt.setString(3, p_nombres);
        cstmt.setString(4, p_segnombre);
        cstmt.setString(5, p_ctipodoc);
        cstmt.setString(6, p_cvcidocumento);
        cstmt.setDate(7, p_fnacimiento);
        cstmt.setString(8, p_cnacionalidad);
        // Positions 9, 16 and 17 are bound as SQL NULL with type code 0, which is
        // java.sql.Types.NULL.
        cstmt.setNull(9, 0);
        cstmt.setString(10, p_cgeneroper);
        cstmt.setString(11, p_cdocrepresentante);
        cstmt.setString(12, p_trepresentante);
        cstmt.setString(13, p_ocupacion);
        // These BigDecimal values are bound as their string form, "707" and "1", while positions
        // 18, 19 and 21 take intValue(), which gives 3, 4 and 1.
        cstmt.setString(14, p_ciclocorte.toString());
        cstmt.setString(15, p_nolimite.toString());
        cstmt.setNull(16, 0);
        cstmt.setNull(17, 0);
        cstmt.setInt(18, p_cusuariogen.intValue());
        cstmt.setInt(19, p_cusuariocust.intValue());
        cstmt.setString(20, p_cviabilidadcod);
        cstmt.setInt(21, p_griesgopep.intValue());
        cstmt.setString(22, p_cusuario);
        cstmt.setString(23, p_fcreacion);
        cstmt.setString(24, p_cdronegcomex);
        cstmt.setString(25, p_cdirecom);
        cstmt.setString(26, p_cdiremail);
        java.sql.Date fechamod  = new java.sql.Date(-1989L);
        java.sql.Date p_cdrocorpgroup2  = fechamod;
        cstmt.setDate(27, p_cdrocorpgroup2);
        // Binds the length of the string "1", which is the integer 1, not the string itself.
        cstmt.setInt(28, p_cdroreemplazo.length());
        cstmt.setString(29, p_nroorganigrama);
        cstmt.setString(30, p_ctipoide);
        cstmt.setString(31, p_fondesemp);
        cstmt.setString(32, p_ventasmercado);
        cstmt.setString(33, p_reputacion);
        cstmt.setString(34, p_motororaciones);
        cstmt.setString(35, p_tdatosadic);
        cstmt.execute();
        // If execute throws, the exception propagates before commitTransaction and closeSession
        // are reached.
        Helper.commitTransaction();
        Helper.closeSession();
        System.out.println("Fin");
        return pDetail;
    }
}
