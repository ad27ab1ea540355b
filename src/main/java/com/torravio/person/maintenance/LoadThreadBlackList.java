/*
 * Screens each person row whose fhasta equals fncfhasta against the black lists, starting one
 * PermutationBlackListValidation thread per row, with a configured limit on how many run together.
 * batchSearchProcess opens a Hibernate session, empties TOFACLOGACIERTOS, reads maxlotethreads
 * from batch.properties and passes each scrolled row to addLoteRecordProcesor. That method and
 * finishLoteRecordProcesor share the count of running validations under this object's lock.
 * Whenever the limit is reached, the scan blocks until a finish call lowers the count.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;

import java.sql.Timestamp;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Clase responsable de gestionar los hilos de la validacion de personas contra Listas Negras 
 *	
 */
public class LoadThreadBlackList extends Thread{

	private static final String SQL_PERSON_NAME_VALIDATION = "SELECT nombrelegal, cpersona, identificacion " 
															 + "FROM tpersona " + "WHERE fhasta=fncfhasta " 
															 + "ORDER BY cpersona ";
	
	private static final String SQL_CLEAR_LOG_TABLE="delete from TOFACLOGACIERTOS";
	private static final Logger LOG = TorravioLogger.getLogger();
	/**
	 * Set while either synchronized method is changing count; both wait while it is true and clear
	 * it in finally, followed by notifyAll.
	 */
	private boolean monitor = false;
	private Integer maxRecords=0;
	/**
	 * Number of validation threads started and not yet reported finished.
	 */
	private Long count=0l;
	private String username="";
	private Timestamp systemDate=null;


	public LoadThreadBlackList(String username, Timestamp systemDate){
		this.username=username;
		this.systemDate=systemDate;
	}
	
	@Override
	public void run() {

		try {
			batchSearchProcess(username, systemDate);
		} catch (Exception e) {
		    	LOG.error(e);
	    }

	}

	/**
	 * Each started validation needs one matching call here; without it count never drops, and the
	 * scan stays blocked once the limit is hit.
	 */
	public synchronized void finishLoteRecordProcesor(boolean pError)throws Exception{
		while (monitor )
		    wait();
		monitor=true;
		try{
			count--;
		}finally{
			monitor=false;
			notifyAll();
		}
    }
	
	private synchronized void addLoteRecordProcesor(ScrollableResults rs )throws Exception{
		// Waits while count exceeds maxRecords, so a new thread starts whenever count is at most
		// maxRecords. With maxlotethreads 10, up to 11 validations can run together. The loop
		// rechecks the condition after every wake-up.
		while (monitor || count>maxRecords)
		    wait();
		monitor=true;
		try{
			String nombreIndividuo=null;
			String identificacion =null;
			Integer cIndivuduo=0;
			nombreIndividuo=(String)rs.get(0);
			cIndivuduo=(Integer) BeanManager.convertObject(rs.get(1),Integer.class);
			identificacion=(String)rs.get(2);
			PermutationBlackListValidation perThreadBlacklist=new PermutationBlackListValidation(nombreIndividuo, 
																								cIndivuduo, 
																								identificacion, 
																								systemDate, 
																								"B", 
																								username, 
																								this);
			// The child is given this instance. The increment happens under the lock, so a finish
			// call from the child can only run after this method has released it.
			perThreadBlacklist.start();
			count++;
		}finally{
			monitor=false;
			notifyAll();
		}
    }

	public void batchSearchProcess(String username,Timestamp systemDate) throws Exception{
	        Helper.setSession(HbSession.getInstance().openSession());
			SQLQuery sqlu =Helper.getSession().createSQLQuery(SQL_CLEAR_LOG_TABLE); 
			// The whole log table is emptied in the newly opened session before any person is
			// scanned.
			sqlu.executeUpdate();			
			SQLQuery qry=Helper.getSession().createSQLQuery(SQL_PERSON_NAME_VALIDATION);
			ScrollableResults rs=null;
			try {
			    rs=qry.scroll();
		        PropertiesConfiguration pBatch=new PropertiesConfiguration("batch.properties");
		        maxRecords=pBatch.getInt("maxlotethreads");
			    // Returns as soon as the last row is handed off; it does not wait for running
			    // validations, and the finally block closes the scroll and the session right
			    // after.
			    while(rs.next()){
			    	addLoteRecordProcesor(rs);
			    }
			} catch (Exception e) {
				// A failure while scrolling or reading batch.properties is logged and the method
				// returns without rethrowing.
				LOG.error(e);
				return;
			} finally {
                if (rs != null)
                        rs.close();
                if (Helper.getSession().isOpen()) {
                        Helper.getSession().close();
                 }
			}

	}		

}
