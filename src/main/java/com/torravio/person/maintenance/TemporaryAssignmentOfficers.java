/*
 * Reassigns accounts from one account officer to another. The origin officer, destination officer
 * and banking type come from the first TCUENTA record, and the BANDERA field selects which
 * accounts move. A native SQL query finds the origin officer's current accounts whose product
 * matches that officer's assignments for the banking type. For each row, an HQL query loads the
 * matching Taccount entities. Each one gets the destination officer and is saved, and under flag
 * "0" the origin officer is also recorded as the previous officer. Reverse changes nothing.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Reasignacion de oficiales de cuenta
 * 
 */
public class TemporaryAssignmentOfficers extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Joins tcuenta to the origin officer's rows in toficialescuenta for the banking type,
     * matching subsystem, product group and product, with both tables limited to the fhasta
     * parameter. Each row returns account, subsystem, product group and product in that column
     * order.
     */
    private static final String SQLOFICIALORIGEN = "select c.ccuenta,c.csubsistema,c.cgrupoproducto,c.cproducto from tcuenta c,(select * from toficialescuenta a where a.cusuario=:oficialorigen and fhasta=:fhasta and a.ctipobanca=:ctipobanca) aa where c.cusuario_oficialcuenta=aa.cusuario and c.fhasta=:fhasta and c.csubsistema=aa.csubsistema  and c.cgrupoproducto= aa.cgrupoproducto and c.cproducto=aa.cproducto and c.ctipobanca=:ctipobanca  ";

    private static final String HQLCUENTA = "from com.torravio.hb.persistence.acco.Taccount t where "
            + "t.pk.ccuenta=:ccuenta and t.pk.fhasta=:fhasta and "
            + "t.csubsistema=:csubsistema and " + "t.cgrupoproducto=:cgrupoproducto and "
            + "t.cproducto=:cproducto and t.ctipobanca=:ctipobanca and t.cusuario_oficialcuenta=:oficialorigen";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // BANDERA "0" moves accounts that have no previous officer recorded; "1" moves accounts
        // that already have one.
        String bandera = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("BANDERA").getValue(), String.class);
        Table tcuenta = pDetail.findTableByName("TCUENTA");

        // Only the first TCUENTA record is read, so the table must hold at least one record;
        // next() throws on an empty one.
        Record r = tcuenta.getRecords().iterator().next();
        String oficialorigen = r.findFieldByName("OFICIALORIGEN").getStringValue();
        String oficialdestino = r.findFieldByName("OFICIALDESTINO").getStringValue();
        String ctipobanca = r.findFieldByName("CTIPOBANCA").getStringValue();

        SQLQuery util = Helper.createSQLQuery(SQLOFICIALORIGEN);

        util.setString("oficialorigen", oficialorigen);
        util.setString("ctipobanca", ctipobanca);
        util.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        List<Object[]> rs = util.list();
        if (!rs.isEmpty()) {
            for (int i = 0; i < rs.size(); i++) {
                Object[] valores = rs.get(i);
                UtilHB utilHB = new UtilHB();
                String sqlfinal = null;
                // The HQL re-checks each SQL row against the origin officer, product and banking
                // type, then narrows on the previous-officer column according to BANDERA.
                if (bandera.equals("0")) {
                    sqlfinal=HQLCUENTA+" and t.cusuario_oficialanterior is null";
                }
                if (bandera.equals("1")) {
                    sqlfinal=HQLCUENTA+" and t.cusuario_oficialanterior is not null";
                }
                utilHB.setSentence(sqlfinal);
                // The valores indexes follow the SQL column order: 0 account, 1 subsystem, 2
                // product group, 3 product.
                utilHB.setString("ccuenta",(String)BeanManager.convertObject(valores[0],String.class));
                utilHB.setString("csubsistema",(String)BeanManager.convertObject(valores[1],String.class));
                utilHB.setString("cgrupoproducto",(String)BeanManager.convertObject(valores[2],String.class));
                utilHB.setString("cproducto",(String)BeanManager.convertObject(valores[3],String.class));
                utilHB.setString("oficialorigen",oficialorigen);
                utilHB.setString("ctipobanca",ctipobanca);
                utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
                utilHB.setReadonly(true);
                List<Taccount> result = utilHB.getList(false);
                if (!result.isEmpty()) {
                    for (Taccount taccount : result) {
                        taccount.setCusuario_oficialcuenta(oficialdestino);
                        // Only flag "0" stamps the origin officer as previous officer; under "1"
                        // the previous-officer value the account already had is kept.
                        if(bandera.equals("0")){
                            taccount.setCusuario_oficialanterior(oficialorigen);
                        }
                        Helper.saveOrUpdate(taccount);
                    }
                }
            }
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
