/*
 * Rejects a person link when the linked person already has a current link of the spouse type to
 * someone else, throwing PER0099. executeNormal first takes the identification from the tpersona1
 * table (last record wins) for the error message. It then handles each TPERSONAVINCULACIONES
 * record that has both person ids: consultaVinculaciones fetches the linked person's spouse links,
 * and verificaConyugue compares them with the record's person. The identificacion field is shared
 * between executeNormal and verificaConyugue and is reset at the start of each execution.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;

/**
 * Pasos a Implementar: 1. Solo se puede registrar un conyuge por persona en u servicio<br>
 * 
 */
public class VerifyMaritalStatus extends MaintenanceCommand {

    /**
     * Lists the persons linked to one person by a given link type, current rows only.
     */
    private static String sqlTPERSONAVINCULACIONES = "select t.cpersona_vinculada from tpersonavinculaciones t"
            + " where t.cpersona=:cpersona and t.ctipovinculacion=:ctipovinculacion and fhasta=:fhasta";

    private String identificacion;

    /**
     * Default link type; a non-null command parameter replaces it, and the replacement stays in
     * the field for later calls.
     */
    private String vinculacionCasado = "007";

    /**
     * {@inheritDoc}
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        identificacion = "";

        Table tperona = pDetail.findTableByAlias("tpersona1");
        if (tperona != null) {

            for (Record r : tperona.getRecords()) {
                Object objidentificacion = r.findFieldByNameCreate("IDENTIFICACION").getValue();
                identificacion = objidentificacion != null ? objidentificacion.toString() : "";
            }
        }
        Table tlikedPerson = pDetail.findTableByName("TPERSONAVINCULACIONES");
        if (tlikedPerson != null) {
            for (Record r : tlikedPerson.getRecords()) {
                Object objcperson = r.findFieldByNameCreate("CPERSONA").getValue();
                Object objclinkcperson = r.findFieldByNameCreate("CPERSONA_VINCULADA").getValue();
                if (objcperson != null && objclinkcperson != null) {
                    Integer cperson = (Integer) BeanManager.convertObject(objcperson.toString(), Integer.class);
                    Integer clinkcperson = (Integer) BeanManager.convertObject(objclinkcperson.toString(),
                                                                               Integer.class);
                    // Queries with the linked person as cpersona, so it finds links recorded from
                    // the other side.
                    List<Integer> listConyugue = consultaVinculaciones(clinkcperson);
                    verificaConyugue(listConyugue, cperson);

                }

            }

        }
        return pDetail;
    }

    public List<Integer> consultaVinculaciones(Integer cperson) throws Exception {
        Object parametro = getParameter();
        vinculacionCasado = parametro == null ? vinculacionCasado : (String) BeanManager.convertObject(parametro, String.class);
        @SuppressWarnings("deprecation")
        SQLQuery sql = Helper.getSession().createSQLQuery(sqlTPERSONAVINCULACIONES);
        // Declares the column as Integer so list() yields Integer values.
        sql.addScalar("cpersona_vinculada", new IntegerType());
        sql.setInteger("cpersona", cperson);
        sql.setString("ctipovinculacion", vinculacionCasado);
        sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return sql.list();

    }

    /**
     * The second argument receives the record's person. Example: links [12] with person 12 pass;
     * links [12, 40] with person 12 throw at 40. An empty list passes.
     */
    public void verificaConyugue(List<Integer> list, Integer clinkcperson) throws Exception {
        if (!list.isEmpty()) {
            for (Integer cpersonavin : list) {
                Integer cpersonlink = Integer.parseInt(cpersonavin.toString());
                if (cpersonlink.compareTo(clinkcperson) != 0) {
                    throw new TorravioException("PER0099",
                                               "LA PERSONA CON IDENTIFICACION: {0} YA TIENE REGISTRADO UN CONYUGUE",
                                               new Object[] { identificacion });
                }

            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
