/*
 * Updates a legal person's paid-in capital and then recomputes each linked person's share of it.
 * executeNormal takes the person and link type from the criteria of the linking table and copies
 * CAPITALPAGADO from each basic-information record onto the currently valid entity. It flushes so
 * the later query sees the new value, then calls updateParticipationRate. That method loads the
 * current links of that type and sets each one's participation to its contribution as a percentage
 * of the capital returned by getCapital.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.TbasicinformationjuridicalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ParticipationRatesUpgrade extends MaintenanceCommand{
    
    /**
     * Reads the paid-in capital of the row valid until the default expiry timestamp; getCapital
     * binds both parameters.
     */
    private static String hqlCAPITAL="select tjbi.capitalpagado from  com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical tjbi "
        + " where tjbi.pk.cpersona = :cpersona and tjbi.pk.fhasta= :fhasta";
    /**
     * Selects the current link rows of one person and one link type.
     */
    private static String hqlACCIONISTAS ="FROM com.torravio.hb.persistence.person.Tlinkingperson tlp "
            + "  WHERE tlp.pk.cpersona= :cpersona "
            + " and  tlp.pk.fhasta = :fhasta "
            + " and tlp.pk.ctipovinculacion = :ctipovinculacion";
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tbl=pDetail.findTableByName("TPERSONAVINCULACIONES");
        if(tbl!=null){
            Integer cpersona=(Integer)BeanManager.convertObject(tbl.findCriterionByName("CPERSONA").getValue(),Integer.class);
            Table tinformacionbasica=pDetail.findTableByName("TJURIDICOINFORMACIONBASICA");
            if (tinformacionbasica!=null){
                // Every record writes to the same key, so with several records the last one's
                // CAPITALPAGADO is what remains.
                for(Record rec  :tinformacionbasica.getRecords() ){
                   TbasicinformationjuridicalKey tjibkey = new  TbasicinformationjuridicalKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                   Tbasicinformationjuridical tjib = (Tbasicinformationjuridical) Helper.getBean(Tbasicinformationjuridical.class, tjibkey);
                   if (tjib!=null){
                       tjib.setCapitalpagado((BigDecimal)BeanManager.convertObject(rec.findFieldByNameCreate("CAPITALPAGADO").getValue(), BigDecimal.class));
                   }
                }
                // Flushing pushes the new capital to the database before getCapital queries it.
                Helper.flushTransaction();
                tinformacionbasica.setReadonly(true);
            }
            // The rate update runs even when no basic-information table was sent, using whatever
            // capital is already stored.
            String ctipovinculacion =(String)BeanManager.convertObject(tbl.findCriterionByName("CTIPOVINCULACION").getValue(),String.class);
            updateParticipationRate(cpersona,ctipovinculacion);
        }
  
        return pDetail;
    }
    
   
    
    
    
    public void updateParticipationRate(Integer cpersona,String ctipovinculacion) throws Exception{
        UtilHB utilHB = new UtilHB(); 
        utilHB.setSentence(hqlACCIONISTAS);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setString("ctipovinculacion", ctipovinculacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
 
        // The query is executed twice, once for the emptiness test and once to obtain the list.
        if (utilHB.getList(false).isEmpty() != true) { 
           List<Tlinkingperson> listtapd = utilHB.getList(false);
           /*consulto el capital de la persona*/
           BigDecimal capital = getCapital(cpersona);  
           for(Tlinkingperson tpervin : listtapd){
               
               BigDecimal monto= tpervin.getMontoaportaciones();
               // Links with a null contribution are skipped and keep their current participation.
               if(monto!=null){
                   //PARTICIPACION = (MONTOAPORTE*100)/CAPITALSOCIAL
                  BigDecimal participacion= monto.multiply(Constant.BD_ONE_HUNDRED);
                   // With zero or negative capital no link is changed, which also avoids a
                   // division by zero.
                   if(capital.compareTo(BigDecimal.ZERO)>0){
                       participacion=participacion.divide(capital, RoundingMode.HALF_UP);
                       tpervin.setParticipacioncapitalsocial(participacion);
                       Helper.saveOrUpdate(tpervin);
                   }
               }

           }
        }

    }

   /**
    * Returns zero when the query yields null, for example with no current row, and then
    * updateParticipationRate changes no link; the query runs twice when a value exists.
    */
   public BigDecimal  getCapital(Integer cperson) throws Exception{
       BigDecimal capital=BigDecimal.ZERO;
       UtilHB utilHB = new UtilHB(); 
       utilHB.setSentence(hqlCAPITAL);
       utilHB.setInteger("cpersona", cperson);
       utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
       utilHB.setReadonly(true);
       if(utilHB.getObject()!=null){
          capital=(BigDecimal)BeanManager.convertObject(utilHB.getObject(), BigDecimal.class);
       }
       return capital;
   }
    
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
