/*
 * For each non-mobile phone in "TPERSONATELEFONOS", checks its area code against the code
 * registered for the city of the phone's address. The command parameter names the country the
 * check applies to, and the command fails before reading any record when that parameter is
 * missing. validarCodigo loads the person's current address with the phone's address number. When
 * that address is in the parameter country, it compares the phone code with the one obtenerCodigo
 * finds for the address's country, province and city. A mismatch raises PER118, and a phone sent
 * without a code raises FIT067.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Consulta con los datos del cliente para comparar que el codigo de telefono
 * coincida con el registrado para la direccion
 */
public class ValidatePhoneCodes extends MaintenanceCommand {

    /**
     * HQL that reads country, province and city of one person's address, limited to rows carrying
     * the default expiry stamp.
     */
    public static final String HQL_DIRECCIONES = "select t.cpais, t.cprovincia, t.cciudad from com.torravio.hb.persistence.person.Taddressperson t where t.pk.cpersona=:cpersona and t.pk.fhasta=:fhasta and t.pk.numerodireccion=:nd";

    /**
     * HQL that reads the phone code registered for one country, province and city, limited to rows
     * with the default expiry stamp.
     */
    public static final String HQL_CODIGOS = "select p.pk.codigotelefono from com.torravio.hb.persistence.gene.Tcodecountryphone p where p.pk.cpais= :pais and p.pk.cprovincia=:provincia and p.pk.cciudad=:ciudad and p.pk.fhasta=:fhasta";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer cpersona = null;
        Integer numeroDireccion = null;
        Object codigo = null;
        String tipoTelf = null;
        Table tbl = pDetail.findTableByName("TPERSONATELEFONOS");
        // The parameter is the country whose addresses are checked. Without it the command stops
        // with FIT019.
        Object paisValidar = getParameter();
        if (paisValidar == null) {
            throw new TorravioException("FIT019", "PARÁMETRO OBLIGATORIO NO DEFINIDO: {0}",
                                       new Object[] { "PAÍS A COMPARAR" });
        }
        if (tbl != null) {
            for (Record rec : tbl.getRecords()) {
                tipoTelf = rec.findFieldByNameCreate("CTIPOTELEFONO").getStringValue();
                if ("CEL".compareTo(tipoTelf) == 0) { // Los teléfonos celulares
                    // no son considerados al
                    // ingresar
                    continue;
                }
                cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
                numeroDireccion = rec.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue();
                codigo = rec.findFieldByNameCreate("CODIGOTELEFONO").getValue();
                // A non-mobile phone with no code is rejected rather than skipped.
                if (codigo != null) {
                    // Both the country and the code are converted to strings, so the comparison in
                    // validarCodigo is purely textual.
                    Boolean band = validarCodigo(cpersona, numeroDireccion,
                                                 BeanManager.convertObject(paisValidar, String.class),
                                                 BeanManager.convertObject(codigo, String.class));
                    if (!band) {
                        throw new TorravioException("PER118",
                                                   "NO SE PUEDE VALIDAR EL CÓDIGO DE TELÉFONO INGRESADO, CONTRA EL ALMACENADO EN LA BASE DE DATOS DE LA DIRECCIÓN {0}",
                                                   new Object[] { numeroDireccion });
                    }
                } else {
                    throw new TorravioException("FIT067", "PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO",
                                               new Object[] { "CÓDIGO DE TELÉFONO" });
                }
            }
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Returns false when no address row is found. It returns true when the address's country is
     * null or differs from paisValidar, so only addresses in the parameter country are checked.
     * For a matching country, it returns true only if a code exists for the province and city and
     * equals cod. A null province, city or stored code leaves the result false.
     */
    public Boolean validarCodigo(Integer cpersona, Integer secuenciaDireccion, String paisValidar, String cod) {
        UtilHB direccion = new UtilHB();
        direccion.setSentence(HQL_DIRECCIONES);
        direccion.setInteger("cpersona", cpersona);
        direccion.setInteger("nd", secuenciaDireccion);
        direccion.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Boolean band = false;
        List<Object> res = direccion.getList();
        if (!res.isEmpty()) {
            // Each row overwrites band, so when several rows come back the last one decides the
            // result.
            for (Integer i = 0; i < res.size(); i++) {
                Object[] obj = (Object[]) res.get(i);
                Object pais = obj[0];
                Object provincia = obj[1];
                Object ciudad = obj[2];
                if (pais != null
                        && BeanManager.convertObject(pais, String.class).compareTo(paisValidar) == 0) {
                    if (provincia != null && ciudad != null) {
                        Object codTelf = obtenerCodigo(BeanManager.convertObject(pais, String.class),
                                                       BeanManager.convertObject(provincia, String.class),
                                                       BeanManager.convertObject(ciudad, String.class));
                        if (codTelf != null) {
                            // Exact text equality: a stored "02" does not match an entered "2".
                            band = ((BeanManager.convertObject(codTelf, String.class).compareTo(cod)) == 0);
                        }
                    }
                } else {
                    // An address outside the parameter country passes without a code check.
                    band = true;
                }
            }
        }
        return band;
    }

    /**
     * Returns the single code for the location; validarCodigo treats a null result as no match.
     */
    public Object obtenerCodigo(String pais, String provincia, String ciudad) {
        UtilHB codigos = new UtilHB();
        codigos.setSentence(HQL_CODIGOS);
        codigos.setString("pais", pais);
        codigos.setString("provincia", provincia);
        codigos.setString("ciudad", ciudad);
        codigos.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return codigos.getObject();
    }
}
