/*
 * Records a school deposit for a pupil: reads the pupil, course and up to ten typed amounts from
 * the request's fields, looks up the college's deposit account and person by its code, registers
 * the pupil under that college if it is not already there, then stores a control header with the
 * summed total and one item row per non-zero amount. Header and item rows are keyed by the
 * database date, so saving again on the same day for the same pupil targets the same keys.
 */
package com.torravio.person.sequence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.juri.Titempupildepositcontrol;
import com.torravio.hb.persistence.person.juri.TitempupildepositcontrolKey;
import com.torravio.hb.persistence.person.juri.Tpupildepositcontrol;
import com.torravio.hb.persistence.person.juri.TpupildepositcontrolKey;
import com.torravio.hb.persistence.person.juri.Tpupilsjuridical;
import com.torravio.hb.persistence.person.juri.TpupilsjuridicalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * @see El comando registra al alumno del colegio si no existe y guarda el
 *      control de depositos con sus rubros
 */
public class SaveCollege extends MaintenanceCommand {

    public SaveCollege() {
    }
   
    /**
     * Reads a request field as text, passing "0" as the default, and parses it; a non-numeric or
     * non-text value makes the command fail. Example: RUBRO3 of "12.50" gives 12.50.
     */
    private BigDecimal getBDValue(Detail pDetail, String pName) throws Exception {
        return new BigDecimal((String) pDetail.getFieldValue(pName,"0"));
    }
    
    /**
     * Steps run in a fixed order: parse the request, look up the college, ensure the pupil exists,
     * write the header, then write the items; an exception at any step leaves the method.
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
       
        String HQL_COLEGIO = "SELECT t.ccuenta_deposito, t.pk.cpersona, t.numerodias "
                + "FROM com.torravio.hb.persistence.person.juri.Tcollegejuridical t "
                + "WHERE t.pk.codigocolegio= :colegio";
        // Returns the college person of an already registered pupil; the result serves only as an
        // existence check.
        String HQL_ALUMNOS = "SELECT t.pk.cpersona "
                + "FROM com.torravio.hb.persistence.person.juri.Tpupilsjuridical t "
                + "WHERE t.pk.codigoalumno= :alumno " 
                + "AND t.pk.cpersona= :colegio ";

        // ALUMNO and COLEGIO arrive as text and must parse as integers, otherwise a
        // NumberFormatException stops the command.
        Integer alumno = Integer.parseInt((String) pDetail.findFieldByName("ALUMNO").getValue());
        String nombre = (String) pDetail.findFieldByName("NOMBRE").getValue();
        String curso = (String) pDetail.findFieldByName("CURSO").getValue();
        pDetail.findFieldByName("PARALELO").getValue();
        // Each TIPOn is truncated to an integer item type and paired with the amount RUBROn; slots
        // left out of the request default to 0.
        Integer itemType1 = getBDValue(pDetail, "TIPO1").intValue();
        BigDecimal item1 = getBDValue(pDetail, "RUBRO1");
        Integer itemType2 = getBDValue(pDetail, "TIPO2").intValue();
        BigDecimal item2 = getBDValue(pDetail, "RUBRO2");
        Integer itemType3 = getBDValue(pDetail, "TIPO3").intValue();
        BigDecimal item3 = getBDValue(pDetail, "RUBRO3");
        Integer itemType4 = getBDValue(pDetail, "TIPO4").intValue();
        BigDecimal item4 = getBDValue(pDetail, "RUBRO4");
        Integer itemType5 = getBDValue(pDetail, "TIPO5").intValue();
        BigDecimal item5 = getBDValue(pDetail, "RUBRO5");
        Integer itemType6 = getBDValue(pDetail, "TIPO6").intValue();
        BigDecimal item6 = getBDValue(pDetail, "RUBRO6");
        Integer itemType7 = getBDValue(pDetail, "TIPO7").intValue();
        BigDecimal item7 = getBDValue(pDetail, "RUBRO7");
        Integer itemType8 = getBDValue(pDetail, "TIPO8").intValue();
        BigDecimal item8 = getBDValue(pDetail, "RUBRO8");
        Integer itemType9 = getBDValue(pDetail, "TIPO9").intValue();
        BigDecimal item9 = getBDValue(pDetail, "RUBRO9");
        Integer itemType10 = getBDValue(pDetail, "TIPO10").intValue();
        BigDecimal item10 = getBDValue(pDetail, "RUBRO10");
        Integer colegio = Integer.parseInt((String) pDetail.findFieldByName("COLEGIO").getValue());
        pDetail.findFieldByName("AÑO").getValue();
        pDetail.findFieldByName("MES").getValue();
        // Processing date and validity start both come from the database date rather than the
        // server clock; fhasta is the default expiry and forms part of the pupil key.
        Date fechaProc = new Date(ApplicationDates.getInstance().getDataBaseDate().getTime());
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        Timestamp fdesde = new Timestamp(ApplicationDates.getInstance().getDataBaseDate().getTime());
        // The header total is the sum of all ten amounts, zero slots included. Example: 100, 25.50
        // and eight zeros give 125.50.
        BigDecimal total =  item1.add(item2).add(item3).add(item4).add(item5).
                            add(item6).add(item7).add(item8).add(item9).add(item10);
        
        
        Map<String,Object> parameters =new HashMap<String, Object>();
        parameters.put( "colegio", (Integer) BeanManager.convertObject(colegio, Integer.class));
        
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(HQL_COLEGIO);
        utilHB.setParametersValue(parameters);
        utilHB.setReadonly(true);
        
        // The college code must match a row; the result is an array of deposit account, college
        // person and number of days, and only the first two are read here.
        Object[] resultado = (Object[])utilHB.getObject();
        
        
        // The casts assume the mapped account is text and the person is an integer.
        String cuentaDeposito = (String)resultado[0];
        Integer cpersona=(Integer)resultado[1];
        
        UtilHB utilHB2=new UtilHB();
        utilHB2.setSentence(HQL_ALUMNOS);
        // The pupil query is scoped by the college's person rather than by the college code, so
        // the same pupil number can exist under different colleges.
        utilHB2.setInteger("colegio", cpersona);
        utilHB2.setInteger("alumno", alumno);
        utilHB2.setReadonly(true);
        
         Object resultado2= (Object)utilHB2.getObject();
         Integer cpersonaAl=(Integer)resultado2;
        
        // Null means no pupil row exists for this college, so one is created from today until the
        // default expiry, using the request's name.
        if (cpersonaAl == null){
            TpupilsjuridicalKey tpupilsjuridicalkey=new TpupilsjuridicalKey(cpersona,alumno,fhasta);
            Tpupilsjuridical tjuridicoalumnos=new Tpupilsjuridical(tpupilsjuridicalkey,fdesde,nombre,15,"EFE",5);
            // Hibernate's saveOrUpdate persists the new pupil or updates one with the same key.
            Helper.saveOrUpdate(tjuridicoalumnos);
            
        }
        
        // The header key is processing date, college person and pupil; the college person is also
        // passed as a separate attribute.
        TpupildepositcontrolKey key=new TpupildepositcontrolKey(fechaProc,cpersona,alumno);
        
        Tpupildepositcontrol header=new Tpupildepositcontrol(key,cpersona,nombre,curso,cuentaDeposito,total,fechaProc);
        // The header is saved before any item rows.
        Helper.saveOrUpdate(header);

        // Item rows are written only for non-zero amounts, each keyed by date, college, pupil and
        // item type; compareTo ignores scale, so 0.00 also counts as zero.
        if (item1.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType1);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item1);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item2.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType2);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item2);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item3.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType3);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item3);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item4.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType4);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item4);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item5.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType5);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item5);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item6.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType6);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item6);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item7.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType7);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item7);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item8.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType8);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item8);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item9.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType9);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item9);
            Helper.saveOrUpdate(ItemPupil);
        }
        if (item10.compareTo(Constant.BD_ZERO) != 0) {
            TitempupildepositcontrolKey itemKey = new TitempupildepositcontrolKey(fechaProc, cpersona, alumno,itemType10);
            Titempupildepositcontrol ItemPupil = new Titempupildepositcontrol(itemKey, item10);
            Helper.saveOrUpdate(ItemPupil);
        }
        
        return pDetail;
    }

    /**
     * Reversal leaves the stored records and the request unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
