/*
 * Checks address expirations in a maintenance detail. For each record of the person-address table
 * it reads the SECADUCA flag from the record with the same number in the associated-systems table,
 * and it rejects the request when that flag is "0". For records whose VERSIONCONTROL is "-1", it
 * counts the person's current addresses with cuentaDirecciones. When exactly one remains, it asks
 * VerifyNewAdressInDetail whether the detail adds a new principal address, and it rejects the
 * expiry if none is found. executeReverse returns the detail unchanged.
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

/** Validacion al caducar direcciones: no se permite eliminar la direccion de entrega de estado de cuentas
 * ni dejar a la persona sin una direccion principal.
 */

public class ValidateUniqueAdressExpiration extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Counts the person's addresses whose fhasta equals the default expiry timestamp, that is, the
     * rows still in force.
     */
    private static final String HQL_DIRECCIONES = "SELECT count(t.pk.numerodireccion) FROM com.torravio.hb.persistence.person.Taddressperson t WHERE t.pk.cpersona = :cpersona and t.pk.fhasta=:fhasta";

    private static final String SECADUCA="SECADUCA";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla=pDetail.findTableByAlias("tpersonadirecciones1");
        Table tsistemasasociados=pDetail.findTableByAlias("SISTEMASASOCIADOS");
        if(tabla!=null){
            for (Record rec : tabla.getRecords())
            {
                Integer numeroregistro=rec.getNumber();
                // The associated-systems record is looked up by the address record's number, so
                // both tables must be present and numbered in step whenever the address table is
                // present.
                Object caduca=tsistemasasociados.findRecordByNumber(numeroregistro).findFieldByNameCreate(SECADUCA).getValue();
                if(caduca!=null && "0".equals(caduca.toString()))
                    throw new TorravioException("PER103", "DIRECCIÓN DE ENTREGA DE ESTADO DE CUENTAS, NO SE PERMITE LA ELIMINACIÓN");
                else if ("-1".equals(rec.findFieldByNameCreate("VERSIONCONTROL").getValue())){
                    // The principal-address check runs only when the database holds exactly one
                    // current address; with zero or several current addresses the expiry passes.
                    if (cuentaDirecciones((Integer) BeanManager.convertObject(tabla.findCriterionByName("CPERSONA").getValue(),Integer.class)) == 1)
                        if (VerifyNewAdressInDetail.getInstance().verificaNuevaDireccionPrincipal(tabla, rec.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue()) == 0)
                            throw new TorravioException("PER102", "NO SE PUEDE CADUCAR LA DIRECCIÓN, ES NECESARIO INGRESAR POR LO MENOS UNA DIRECCIÓN PRINCIPAL");
                }
            }
        }
        return pDetail;
    }

    /**
     * Returns how many current addresses the person has, read from the first and only row of the
     * count query.
     */
    public Integer cuentaDirecciones(Integer cpersona) {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DIRECCIONES);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setReadonly(true);
        // A null count result is read as 0; otherwise it is converted to Integer.
        return utilHB.getList().get(0) == null ? 0 :(Integer) BeanManager.convertObject(utilHB.getList().get(0), Integer.class);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
