/*
 * Clears the latest-verification mark of a person's data-verification rows for one information
 * level, one row per record sequence. The command parameter names the record field that holds the
 * sequence, and it is stored in a field shared with the helpers. "CPERSONA" clears only sequence
 * 1. Otherwise each table of the detail is offered to two special handlers:
 * TNATURALINGRESOSEGRESOS, or a missing parameter, clears sequence 1, and TPERSONAVINCULACIONES
 * clears rows for both sides of each link. Sequences from all other tables are collected and
 * cleared after the scan.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.TlinkingpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

public class UpdateDataVerification extends MaintenanceCommand {

    /**
     * Set from getParameter() at the start of each executeNormal call, and read there and by the
     * helpers during that call.
     */
    private String secuencia;

    /**
     * Sets ultimaverificacion to '0' on the single row identified by person, information level and
     * record sequence.
     */
    private static String sqlTPERSONAVERIFIACIONDATOS = "update tpersonaverificaciondatos set ultimaverificacion='0' where cpersona=:cpersona and cnivelinformacion=:cnivelinfo and secuenciaregistro=:secuencia";

    /**
     * Returns the linking type paired with the given one, which is used to find the linked
     * person's side of a relationship.
     */
    private static String hqlPERSONLINKED = "SELECT t.ctipovinculacion_relacionada FROM com.torravio.hb.persistence.gene.Tlinkingtypeid t WHERE t.pk = :ctipovinculacion";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        List<Integer> lsecuence = new ArrayList<Integer>();
        Object objcpersona = pDetail.findFieldByNameCreate("CPERSONAVERIFICACION").getValue();
        Object objcnivelInfo = pDetail.findFieldByNameCreate("NIVELINFORMACION").getValue();
        
        if (objcpersona != null && objcnivelInfo != null) {
            Integer cpersona = (Integer) BeanManager.convertObject(objcpersona, Integer.class);
            Integer cnivelinfo = (Integer) BeanManager.convertObject(objcnivelInfo, Integer.class);
            secuencia = getParameter();
            Boolean nom = false;
            Boolean tpervinc = false;
            // The "CPERSONA" parameter skips the table scan: only sequence 1 is cleared and the
            // method returns at once.
            if ("CPERSONA".equals(secuencia)) {
                update (cpersona,cnivelinfo,1);
                return pDetail;
            }
            for (Table table : pDetail.getTables()) {

                //si la tabla es TNATURALINGRESOSEGRESOS o no hay secuencia, actualizar el registro 1
                nom = findspecialtable(cpersona, cnivelinfo, table.getName(), secuencia);

                //Verificar si es persvinculada
                tpervinc = readLinkedPerson(table, cpersona, cnivelinfo, secuencia);

                // Tables already handled by either helper are skipped. For the others, each
                // record's sequence field is collected, and records lacking that field add
                // nothing. A sequence seen twice is simply cleared twice.
                if (!nom && !tpervinc) {
                    for (Record r : table.getRecords()) {
                        Object oblsec = r.findFieldByName(secuencia);
                        if (oblsec != null && !secuencia.isEmpty()) {
                            oblsec = r.findFieldByName(secuencia).getValue();
                            Integer sec = (Integer) BeanManager.convertObject(oblsec, Integer.class);
                            //Agregar la secuencia de registro a la lista

                            lsecuence.add(sec);
                        }
                    }
                }
            }
            // Collected sequences are cleared only after every table has been scanned.
            read(lsecuence, cpersona, cnivelinfo);
        }

        return pDetail;
    }

    public Boolean findspecialtable(Integer cpersona, Integer cnivelinfo, String name, String secuencia) throws Exception {
        Boolean find = false;
        // With no sequence parameter, every table triggers the sequence-1 update, so the same row
        // may be cleared once per table with the same result.
        if ("TNATURALINGRESOSEGRESOS".equals(name) || secuencia == null) {
            update(cpersona, cnivelinfo, 1);
            find = true;
        }
        if ("CPERSONA".equals(secuencia)) {
            update(cpersona, cnivelinfo, 1);
            return true;
        }
        return find;
    }

    public void read(List<Integer> list, Integer cpersona, Integer cnivelinfo) throws Exception {
        for (Integer secuence : list) {
            update(cpersona, cnivelinfo, secuence);
        }
    }

    private void update(Integer cper, Integer cnivelinfo, Integer secregistro) throws Exception {

        SQLQuery qry = Helper.createSQLQuery(sqlTPERSONAVERIFIACIONDATOS);
        qry.setInteger("cpersona", cper.intValue());
        qry.setInteger("cnivelinfo", cnivelinfo.intValue());
        qry.setInteger("secuencia", secregistro.intValue());

        qry.executeUpdate();
    }

    public Boolean readLinkedPerson(Table tlinkedperson, Integer cpersona, Integer cnivelinfo, String sec) throws Exception {
        Boolean find = false;
        if ("TPERSONAVINCULACIONES".equals(tlinkedperson.getName())) {
            for (Record r : tlinkedperson.getRecords()) {
                // For each link, the current person's row uses this record's sequence. The linked
                // person's row uses the sequence of the reciprocal link, whose type is the related
                // type of this record's type. Example: a link from person 10 to person 20 with
                // sequence 3 clears (10, level, 3) and (20, level, s), where s is stored on the
                // link from 20 back to 10.
                Integer clikperson = r.findFieldByName("CPERSONA_VINCULADA").getIntegerValue();
                String clikendtype = r.findFieldByName("CTIPOVINCULACION").getStringValue();
                Integer secuencia = r.findFieldByNameCreate(sec).getIntegerValue();
                //buscar el tipo de vinculacion relacionada
                String ctype = findLinkingType(clikendtype);
                Integer secuencia2 = getSecuenceRecord(clikperson, cpersona, ctype);
                //actualizar
                update(cpersona, cnivelinfo, secuencia);
                update(clikperson, cnivelinfo, secuencia2);

            }
            find = true;
        }

        return find;

    }

    /**
     * The first argument becomes the key's owner. readLinkedPerson passes the linked person here
     * and the current person second, so this reads the current reciprocal link with the default
     * expiry. It returns 1 when no such link exists.
     */
    public Integer getSecuenceRecord(Integer cpersona, Integer clinkperson, String ctype) throws Exception {
        Integer num = 1;
        TlinkingpersonKey tlinkedid = new TlinkingpersonKey(cpersona, clinkperson, ctype, ApplicationDates.getDefaultExpiryTimestamp());
        Tlinkingperson tt = (Tlinkingperson) Helper.getBean(Tlinkingperson.class, tlinkedid);
        if (tt != null) {
            num = tt.getSpersonavinculacion();
        }

        return num;
    }

    public String findLinkingType(String clinkingType) throws Exception {

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(hqlPERSONLINKED);
        utilHB.setString("ctipovinculacion", clinkingType);
        utilHB.setReadonly(true);

        // Returns null when no matching linking-type row is found.
        Object relacionada = utilHB.getObject();
        String ctipoRelacionada = relacionada != null ? relacionada.toString() : null;

        return ctipoRelacionada;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
