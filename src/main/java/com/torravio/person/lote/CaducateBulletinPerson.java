/*
 * Expires current bulletin-person rows with a native SQL update run in its own Hibernate session
 * and transaction. executeQuery binds the dates and returns the number of updated rows. After the
 * commit and the closing of the session, a positive count makes executeNormal throw
 * TorravioException PER017, so the caller sees an error while the expiry stays committed.
 * executeReverse does nothing.
 */
package com.torravio.person.lote;

import com.torravio.common.ApplicationDates;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Caduca los registros de personas boletinadas cuya fecha de vencimiento ya paso
 * 
 */
public class CaducateBulletinPerson extends MaintenanceCommand {
	
	/**
	 * A row is closed by setting FHASTA to yesterday when it is current, was not updated today,
	 * and its FVENCE falls before today. Example: with today being day D, a row with FVENCE on D-1
	 * and FACTUALIZACION on D-3 gets FHASTA at D-1.
	 */
	public static final String SQL_CADUCA_BULLETIN =
		" UPDATE TPERSONASBOLETINADAS" + " SET FHASTA =:fayer  "
		+ " WHERE FHASTA = :fhasta " + " AND FACTUALIZACION !=:fhoy"
		+ " AND FVENCE < :fhoy ";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		String data="";
		
		Transaction transaction = null;
		Session session = null;
		try {
			session = HbSession.getInstance().getSession();
			transaction = session.beginTransaction();
			String updateStatement = CaducateBulletinPerson.SQL_CADUCA_BULLETIN;
			int count = executeQuery(session, updateStatement);
			// data acts only as a marker that at least one row changed.
			if(count>0)
				data="FUE CADUCADO LA CONDICION DE BOLETINADO.";
			transaction.commit();
		} catch (Exception e) {			
			// On any failure the transaction is rolled back and the exception rethrown; the
			// finally block closes the session in both cases.
			if (transaction != null)
				transaction.rollback();
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}	
		// This check runs after the commit, so the exception does not undo the update.
		if(data.trim().compareTo("")!=0)
			throw new TorravioException("PER017",
					"FUE CADUCADO LA CONDICION DE BOLETINADO.", new Object[0]);
		
		return pDetail;
	}
	
	private int executeQuery(Session session, String completeQuery)
		throws Exception {
		SQLQuery query = session.createSQLQuery(completeQuery);
		// Milliseconds of the database timestamp, used to derive yesterday.
		long dia = ApplicationDates.getInstance().getDataBaseTimestamp().getTime();		
		query.setTimestamp("fhasta", ApplicationDates
			.getDefaultExpiryTimestamp());
		// 86,400,000 ms is 24 hours, so fayer is exactly one day before the database timestamp:
		// 10:00 on day D gives 10:00 on day D-1.
		query.setTimestamp("fayer", new Timestamp(dia - 86400000l));
		// fhoy is the database date, and it is compared with both FACTUALIZACION and FVENCE.
		query.setTimestamp("fhoy", ApplicationDates.getInstance()
			.getDataBaseDate());
		System.out.println("hasta: "+ ApplicationDates
				.getDefaultExpiryTimestamp());
		System.out.println("ayer: "+new Timestamp(dia - 86400000l));
		System.out.println("hoy: "+ApplicationDates.getInstance()
				.getDataBaseDate());
		return query.executeUpdate();
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	
}
