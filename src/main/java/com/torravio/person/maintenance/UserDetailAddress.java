/*
 * Inserts, updates or expires the detail rows of one person's address from the "DETALLEDIR" table
 * of a maintenance request. executeNormal walks every record and looks up the open row keyed by
 * person, NUMDIR and the record's PARAMETRO4. It either creates a row numbered by getSecuencia, or
 * applies the same-day check, the CADUCAR flag and the cleared-fields rule before updating.
 * sameDay backs the check when _INGRESO_ is "1".
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddresspersondetail;
import com.torravio.hb.persistence.person.TaddresspersondetailKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.Calendar;

public class UserDetailAddress extends MaintenanceCommand
{

    /**
     * Highest detail number the person has across all address numbers and rows; getSecuencia adds
     * one to it.
     */
    public static String HQL_SDIRECCION_DETALLE = "SELECT max(t.pk.sdirecciondetalle) "
            + "FROM com.torravio.hb.persistence.person.Taddresspersondetail t "
            + "WHERE t.pk.cpersona=:cpersona ";
    
    @Override
    public Detail executeNormal( Detail detail ) throws Exception
    {
        // May be absent or null; only the value "1" turns on the same-day rule below.
        String tipoing = ( String )BeanManager.convertObject( detail.findFieldByNameCreate( "_INGRESO_" )
                .getValue(), String.class );
        Table table=detail.findTableByAlias( "DETALLEDIR" );
    	Integer cpersona=( Integer )BeanManager.convertObject( detail.findFieldByName( "CPERSONA" )
                .getValue(), Integer.class );
    	Integer seq=( Integer )BeanManager.convertObject( detail.findFieldByName( "NUMDIR" )
                .getValue(), Integer.class );
    	// Both times are taken once, so every row inserted in this call shares the same fdesde.
    	Timestamp fhasta=ApplicationDates.getDefaultExpiryTimestamp();
    	Timestamp fdesde =ApplicationDates.getInstance().getDataBaseTimestamp();
       
        if(table!=null)
        {
            for ( Record rec : table.getRecords() )
            {
            	// Recomputed for every record, including records that end up as updates; the value
            	// is used only when inserting.
            	Integer secuencia=getSecuencia( cpersona );
            	Integer sdireccion=( Integer )BeanManager.convertObject( rec.findFieldByName( "PARAMETRO4" )
		                .getValue(), Integer.class );
            	// PARAMETRO4 gives the detail number of the existing row that the record refers
            	// to.
            	TaddresspersondetailKey tdirecciondetallekey=new TaddresspersondetailKey( cpersona,seq,sdireccion,fhasta );
            	Taddresspersondetail tdirecciondetalle =( Taddresspersondetail ) Helper.getSession()
            	.get(Taddresspersondetail.class,tdirecciondetallekey );
            	if(tdirecciondetalle==null)
            	{
                    Integer tipoinmueble= ( Integer )BeanManager.convertObject( rec.findFieldByName( "PARAMETRO1" )
                            .getValue(), Integer.class );
                    String  observacion= ( String )rec.findFieldByName( "PARAMETRO3" )
                            .getValue();
                    
                    // The new row gets the next free number, not PARAMETRO4. Example: if
                    // PARAMETRO4 is 5 and not found and the maximum is 7, the row is saved as 8.
                    tdirecciondetallekey=new TaddresspersondetailKey( cpersona,seq,secuencia,fhasta );
                    
                    tdirecciondetalle = new Taddresspersondetail(tdirecciondetallekey, fdesde, tipoinmueble);
                    
                    tdirecciondetalle.setObservaciones( observacion );
                    Helper.saveOrUpdate( tdirecciondetalle );
                    
                    continue;
            	}            	
            	
            	/*CON _INGRESO_ IGUAL A 1 SOLO SE PERMITE MODIFICAR REGISTROS CREADOS EL MISMO DIA*/
            	
                if (tipoing!=null&&tipoing.compareTo("1")==0)
                {
                    Timestamp fechadesde = (Timestamp) tdirecciondetalle.getFdesde();
                    
                    // Example: a row started at 23:50 and a database timestamp of 00:10 the next
                    // day fall on different days, so GEN056 is thrown.
                    if(!sameDay(fechadesde,ApplicationDates.getInstance().getDataBaseTimestamp()))
                    {
                        throw new TorravioException("GEN056",
                    	"MANTENIMIENTO NO PERMITIDO EN ESTA TRANSACCION.", new Object[0]);
                    }
                }
                
            	// CADUCAR must be present and non-null once an existing row is reached, because
            	// compareTo is called on it; "1" expires the row and skips the field update.
            	String caducar = ( String )detail.findFieldByName( "CADUCAR" ).getValue();
            	
      	      	if (caducar.compareTo("1")==0)
      	      	{
      	           Helper.expire( tdirecciondetalle );
      	        
                   continue;
      	      	}
            	
                /** CUANDO EN LA SOLICITUD SE LIMPIAN LOS CAMPOS, SE INACTIVA EL REGISTRO*/

                String tipoInmuebleNew = ( String )rec.findFieldByName( "PARAMETRO1" ).getValue();
                String tipoInmuebleOld = ( String )rec.findFieldByName( "PARAMETRO1" ).getOldValue();
                String observacionNew = (String) rec.findFieldByName("PARAMETRO3").getValue();
                String observacionOld = (String) rec.findFieldByName("PARAMETRO3").getOldValue();
                // Expires only when both fields held values before and are both empty now;
                // clearing just one falls through and saves the empty value.
                if(tipoInmuebleNew==null && tipoInmuebleOld!=null &&
                    observacionNew==null && observacionOld!=null)
                {
                   Helper.expire( tdirecciondetalle );
                	
                	continue;
                }
            	
                // PARAMETRO1 is read as a String and then converted, whereas the insert branch
                // converts the raw value directly.
                Integer tipoinmueble= ( Integer )BeanManager.convertObject( tipoInmuebleNew, Integer.class );
                String  observacion= ( String )rec.findFieldByName( "PARAMETRO3" )
                        .getValue();
                tdirecciondetalle.setCtipoinmueble( tipoinmueble );
                tdirecciondetalle.setObservaciones( observacion );
                Helper.saveOrUpdate( tdirecciondetalle);          	
                
            }
            
        }  
        // Prints the whole request as XML to standard output on every call.
        System.out.println("UserDetailAddress "+detail.toXml()+"<<<<<");
        return detail;
        
    }
	
	@Override
    public Detail executeReverse( Detail detail ) throws Exception
    {
        return null;
    }

	/**
	 * Example: a maximum of 7 gives 8; with no rows, max yields null and the result is 1.
	 */
	public Integer getSecuencia( Integer cpersona ) throws Exception
    {
        Integer numero = 0;
        Integer secuencia = 0;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence( HQL_SDIRECCION_DETALLE );
        utilHB.setInteger( "cpersona", cpersona );
        utilHB.setReadonly( true );
        secuencia = (Integer)utilHB.getObject();
        if ( secuencia != null )
        {
            numero = secuencia;
            numero++;
        }
        else
            numero = 1;
        return numero;
    }
	
	/**
	 * Compares calendar year and day of year in the JVM's default time zone, so the time of day is
	 * ignored.
	 */
	private boolean sameDay(Timestamp pFrom, Timestamp pTo) throws Exception
    {
        Calendar from = Calendar.getInstance();
        from.setTime( pFrom );
        Calendar to = Calendar.getInstance();
        to.setTime( pTo );
        
        return from.get( Calendar.YEAR ) == to.get( Calendar.YEAR )
                && from.get( Calendar.DAY_OF_YEAR ) == to.get( Calendar.DAY_OF_YEAR );
    }
	
}
