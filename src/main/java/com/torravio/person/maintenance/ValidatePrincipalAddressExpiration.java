package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

/**
 * Blocks removal of an address that receives account statements. Also blocks expiring the
 * principal address unless the same detail brings a new principal.
 */
public class ValidatePrincipalAddressExpiration extends MaintenanceCommand {

    /**
     * Returns the address number only when it is the person's current principal address.
     */
    private static final String SQL_DIRECCIONES = "SELECT t.numerodireccion FROM " +
    "    tpersonadirecciones t WHERE t.cpersona = :cpersona and " +
    "    t.fhasta=:fhasta and t.direccionprincipal = 1 and t.numerodireccion=:numerodireccion";

    private static final String SECADUCA = "SECADUCA";

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByAlias("tpersonadirecciones1");
        Table tsistemasasociados = pDetail.findTableByAlias("SISTEMASASOCIADOS");
        if (tabla != null) {
            for (Record rec : tabla.getRecords()) {
                Integer numeroregistro = rec.getNumber();
                // The person comes from the table criterion, so every record is checked against
                // the same person.
                Integer cpersona = (Integer) BeanManager.convertObject(tabla.findCriterionByName("CPERSONA").getValue(),
                                                                       Integer.class);
                // SISTEMASASOCIADOS is matched to each address by record number. A SECADUCA of "0"
                // forbids removal.
                Object caduca = tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate(SECADUCA).getValue();
                if (caduca!=null && "0".equals(caduca.toString())){
                    throw new TorravioException("PER103", "DIRECCIÓN DE ENTREGA DE ESTADO DE CUENTAS, NO SE PERMITE LA ELIMINACIÓN",
                                 new Object[]{});
                }
                // VERSIONCONTROL "-1" marks the record being expired, and only then is the
                // principal check made.
                if ("-1".equals(rec.findFieldByNameCreate("VERSIONCONTROL").getValue())
                        && verificaEsDireccionPrincipal(cpersona, rec.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue()) > 0) {
                    // A zero result from the detail check raises PER102.
                    if (VerifyNewAdressInDetail.getInstance().verificaNuevaDireccionPrincipal(tabla, rec.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue()) == 0){
                        throw new TorravioException("PER102", "NO SE PUEDE CADUCAR LA DIRECCIÓN, ES NECESARIO INGRESAR POR LO MENOS UNA DIRECCIÓN PRINCIPAL",
                                new Object[]{});
                    }
                }
            }
        }
        return pDetail;
    }

    public Integer verificaEsDireccionPrincipal(final Integer cpersona, final Integer numeroDireccion) {
        SQLQuery util = Helper.getSession().createSQLQuery(SQL_DIRECCIONES);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        util.setInteger("cpersona", cpersona);
        util.setInteger("numerodireccion", numeroDireccion);
        // Returns 0 when the address is not the current principal.
        return util.uniqueResult() != null ?
                BeanManager.convertObject(util.uniqueResult(), Integer.class) : 0;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
