/*
 * Enforces the principal-address rules when a person's addresses are maintained. executeNormal
 * loads the numbers of the person's current addresses whose principal flag is "1". findRecords
 * then walks the detail records: it keeps a running count of principal addresses and, through
 * countNewAddres, counts records newly flagged as principal. More than one new principal is
 * rejected. Exactly one new principal makes updateMainAddress clear the flag on the person's
 * current HA and OF rows with native SQL. findRecords also rejects the detail when the running
 * count of principal addresses ends at zero.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

public class ValidationAtLeastOneAddres extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    /**
     * Selects the numbers of the person's current addresses that are flagged principal.
     */
    private static String hqlPERSONADDRES = "SELECT t.pk.numerodireccion FROM com.torravio.hb.persistence.person.Taddressperson t WHERE t.pk.cpersona = :cpersona and t.pk.fhasta=:fhasta and t.direccionprincipal = :direccionprincipal";

    private static final String ADDRESPRINC = "1";

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */

    public Detail executeNormal(Detail pDetail) throws Exception
    {

        Table tbl = pDetail.findTableByAlias("tpersonadirecciones1");
        // Falls back to the table name when the detail has no table with the alias.
        if (tbl == null)
            tbl = pDetail.findTableByName("TPERSONADIRECCIONES");

        Integer cpersona = Integer
                .parseInt(tbl.findCriterionByName("CPERSONA").getValue().toString());
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlPERSONADDRES);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setString("direccionprincipal", ADDRESPRINC);
        utilHB.setReadonly(true);

        List<Integer> l = new ArrayList<Integer>();
        l = utilHB.getList(false);
        // numDir is the number of the first principal address found, or 0 when there is none; only
        // this one number is compared against the records later.
        Integer numDir = !l.isEmpty() ? Integer.parseInt(l.get(0).toString()) : 0;
        Integer contador = l.size();
        Integer contNuevos = 0;
        contNuevos = this.findRecords(tbl, contNuevos, numDir, contador);

        // Several records newly flagged as principal cannot all be accepted, because a person may
        // have only one principal address.
        if (contNuevos > 1)
            throw new TorravioException("PER053", "SE DEBE INGRESAR UNA SOLA DIRECCION PRINCIPAL");
        else
            if (contNuevos == 1)
                this.updateMainAddress(cpersona);

        return pDetail;
    }

    public void updateMainAddress(Integer cperson) throws Exception
    {
        // Native SQL that touches only current rows (fhasta equal to the default expiry) of types
        // HA and OF; rows of other types keep their flag.
        String sql = "update TPERSONADIRECCIONES set direccionprincipal=0 where cpersona=:cpersona and fhasta=:fhasta and ctipodireccion in ('HA','OF')";
        SQLQuery query = Helper.createSQLQuery(sql);
        query.setInteger("cpersona", cperson);
        query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        query.executeUpdate();
    }

    /**
     * True when a record whose old VERSIONCONTROL is "-1" is principal, or when it was principal
     * and no longer is; either case lowers the running count by one.
     */
    private boolean cond(String versionControl, String dirprincipal, String dirprincipalAnterior)
    {
        return ("-1".equals(versionControl) && ADDRESPRINC
                .equals(dirprincipal))
                || (ADDRESPRINC.equals(dirprincipalAnterior) && !ADDRESPRINC
                        .equals(dirprincipal));
    }

    /**
     * True when a record with current VERSIONCONTROL "-1" is principal while the running count or
     * the starting count equals 1, meaning it is the last principal address.
     */
    private boolean condCaducar(Object versionControl, Integer contador, Integer count,
            String dirprincipal)
    {
        return ("-1".equals(versionControl) && contador == 1 && ADDRESPRINC
                .equals(dirprincipal))
                || ("-1".equals(versionControl) && count == 1 && ADDRESPRINC
                        .equals(dirprincipal));
    }

    public Integer findRecords(Table tbl, Integer contNuevos, Integer numDir, Integer contador)
    {
        // count keeps the database total fixed while contador changes record by record.
        Integer count = contador;
        for (Record r : tbl.getRecords())
        {
            Integer numDireccion = r.findFieldByNameCreate("NUMERODIRECCION").getIntegerValue();
            String dirprincipal = r.findFieldByNameCreate("DIRECCIONPRINCIPAL").getStringValue();
            String dirprincipalAnterior = String.valueOf(r
                    .findFieldByNameCreate("DIRECCIONPRINCIPAL").getOldValue());
            // cond reads the old VERSIONCONTROL value, while condCaducar and countNewAddres read
            // the current one.
            String versionControl = String.valueOf(r.findFieldByNameCreate("VERSIONCONTROL")
                    .getOldValue());

            Object versionControl1 = r.findFieldByNameCreate("VERSIONCONTROL").getValue();

            contNuevos = countNewAddres(versionControl1, dirprincipal, contNuevos, numDireccion,
                    numDir);

            // Example: the database holds one principal (contador 1), and a record with
            // VERSIONCONTROL "-1" and DIRECCIONPRINCIPAL "1" raises PER057.
            if (condCaducar(versionControl1, contador, count, dirprincipal))
                throw new TorravioException("PER057",
                        "TIENE QUE EXISTIR POR LO MENOS UNA DIRECCIÓN PRINCIPAL");
            else
                if (cond(versionControl, dirprincipal, dirprincipalAnterior))
                    contador--;
                else
                    if (!ADDRESPRINC.equals(dirprincipalAnterior)
                            && ADDRESPRINC.equals(dirprincipal))
                        contador++;
        }

        // A running count of zero means no principal address would remain after the changes.
        if (contador == 0)
            throw new TorravioException("PER040", "ES NECESARIO INGRESAR POR LO MENOS UNA DIRECCIÓN {0}", new Object[] { " PRINCIPAL" });
        return contNuevos;
    }

    /**
     * Counts a record as a new principal when it is flagged "1", its VERSIONCONTROL is not "-1"
     * and its number differs from numDir; dirprincipal must be non-null. Example: with numDir 5,
     * flagged records 5 and 7 raise contNuevos by one.
     */
    public Integer countNewAddres(Object versionControl1, String dirprincipal, Integer contNuevos,
            Integer numDireccion, Integer numDir)
    {
        if (!("-1".equals(versionControl1))
                && dirprincipal.equals(ADDRESPRINC))
            contNuevos = numDireccion.equals(numDir) ? contNuevos : ++contNuevos;
        return contNuevos;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
     */

    public Detail executeReverse(Detail pDetail) throws Exception
    {
        // Reverse processing leaves the detail unchanged.
        return pDetail;
    }

}
