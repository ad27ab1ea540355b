/*
 * Screens one person's name against TOFACSDN on a separate thread and records every match. run
 * opens a Hibernate session, hands it to Helper and calls findIndividual. findIndividual cleans
 * and filters the name, builds a LIKE query for each ordering of every multi-word combination and
 * runs the queries in UNION batches of up to 1000. Each returned row becomes a Tofaclogsuccess
 * record keyed by username, systemDate and a counter shared by all instances, and the records are
 * committed per batch. Every batch runs whether or not earlier ones matched, and the owning
 * LoadThreadBlackList is told at the end whether the search failed.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.ofac.Tofaclogsuccess;
import com.torravio.hb.persistence.ofac.TofaclogsuccessKey;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

public class PermutationBlackListValidation extends Thread {
	
	private String username = "";
	private Timestamp systemDate = null;
	private String nombreIndividuo = "";
	private String proceso = "";
	private Integer cIndivuduo = 0;
	private String identificacion;
	private static final String EXCLUDE_WORDS = "select  PALABRAEXCLUIR from  TOFACPALABRASEXCLUIR ";
	private static final Integer MAX_RECORDS = 1000;
	protected LoadThreadBlackList procesoThreadBLackList;
	/**
	 * Shared by all instances and changed only under the class lock, so concurrent threads get
	 * distinct socurrencia values. It starts at 0, so the first record gets 1, and nothing here
	 * resets it.
	 */
	private static Integer socurrenciaIncre = 0;
	private static final Logger LOG = TorravioLogger.getLogger();
	

	 public PermutationBlackListValidation(String nombreIndividuo, Integer cIndividuo, String identificacion, Timestamp systemDate, String proceso, String username, LoadThreadBlackList procesoThreadBLackList){
		 this.username = username;
		 this.systemDate = systemDate;
		 this.nombreIndividuo = nombreIndividuo;
		 this.proceso = proceso;
		 this.cIndivuduo = cIndividuo;
		 this.identificacion = identificacion;
		 this.procesoThreadBLackList = procesoThreadBLackList;
	 }
	 
	 @Override
	 public void run() {
	     // Set when the search throws; the exception is logged rather than propagated, and the
	     // flag is handed to finishLoteRecordProcesor.
	     boolean error = false;
	     Session session = HbSession.getInstance().openSession();
	     try {
	    	Helper.setSession(session);
	    	findIndividual(nombreIndividuo, proceso);
	 	 }catch (Exception e){
	 		error = true;
	 		LOG.error(e);
	     } finally {
	         // The callback's own failure is caught separately so that session.close below still
	         // runs.
	         try {
	        	 procesoThreadBLackList.finishLoteRecordProcesor(error);
	         } catch (Exception e) {
	             LOG.error(e);
	         }
	         session.close();
	     }
	     return;
	 }
	 
	private List<String> genPermutation(String combNombreLegal, String nombreIndividuo) {
		List<String> permutacionNombres = new LinkedList<>();
		String nombreAux  = combNombreLegal.trim().replaceAll(",", " ");
		// Splits on a space because comb joins each combination with a space.
		String[] validWordsList = nombreAux.split(" ");
		LinkedList<String> conjunto = new LinkedList<>();
		for(String nombre: validWordsList){
			conjunto.add(nombre);
		}
		IteratorPermutationsList it = new IteratorPermutationsList(conjunto);
		Iterator<LinkedList<String>> iterador = it.iterator();
		while(iterador.hasNext()){
	        List<String> listares = (List<String>)iterador.next();
	        String nombComb = StringUtils.join(listares, ",");
	        String cadenaSql = getPermutation(nombComb, nombComb.replaceAll(",", " "), nombreIndividuo);
	        if(cadenaSql!=null){
	        	permutacionNombres.add(cadenaSql);
	        }
		}
		return permutacionNombres;
	}
	

	public static void comb(List<String> b, List<String> solutions, int depth) {
	  IteradorCombinationsList it = new IteradorCombinationsList(b, depth);
	  Iterator<LinkedList<String>> iterador = it.iterator();
	  while(iterador.hasNext()){
	       List<String> listares = (List<String>)iterador.next();
	       String nombCom = StringUtils.join(listares," ");
	       solutions.add(nombCom);     
	  }
	}
	
	
	/**
	 * Builds a query only when the combination covers more than half of the filtered name, and
	 * embeds p = 1 - len/total as a literal. The score simplifies to
	 * (tamCoincidencia/length(NOMBREINDIVIDUO) - p) * 100, so longer stored names score lower.
	 * Example in decimal arithmetic: total 17 and 'JUAN PEREZ' 10 give p ≈ 0.412. A stored name of
	 * 10 characters scores ≈ 0.588 and passes the 0.49 test; one of 12 scores ≈ 0.422 and is
	 * dropped.
	 */
	public String getPermutation(String perNombre ,String combNombreIndividuo, String nombreIndividuo){
		Integer tamCoincidencia = combNombreIndividuo.length();
		Double portamEqualsLegal = 1.0 - (((Double)BeanManager.convertObject(tamCoincidencia, Double.class)) / nombreIndividuo.length());
	    String respuesta = null;
	    if(portamEqualsLegal<0.5){
	    	respuesta = new StringBuilder().append("SELECT CINDIVIDUO, (1-").append(portamEqualsLegal).append("- (1 -").append(tamCoincidencia).append("/length(NOMBREINDIVIDUO))) * 100")
	    									   .append(" FROM TOFACSDN")
	    		        .append(" WHERE NOMBREINDIVIDUO LIKE '%").append(perNombre.replaceAll(",", " %")).append("%'")
	                    .append(" AND ").append("(").append(1).append("-").append(portamEqualsLegal).append("- (1-").append(tamCoincidencia).append("/length(NOMBREINDIVIDUO))) > 0.49" ).toString();
	    }
	    return respuesta;
	}
	
	
	private List<String> removeNoValidWorld(List<String> nombreLegalList){
		List<String> validWords = new LinkedList<>();
		validWords.addAll(nombreLegalList);
		
		SQLQuery queryWords = Helper.createSQLQuery(EXCLUDE_WORDS);
		queryWords.addScalar("PALABRAEXCLUIR", StandardBasicTypes.STRING);
		List<?> noValidWords = queryWords.list();
		if(noValidWords!=null){
			validWords.removeAll(noValidWords);
		}
		return validWords;
	}

	
	private List<String> removeShortWorld(List<String> nombreLegalList){
		List<String> validWords = new LinkedList<>();
		for(String nombre: nombreLegalList){
			if(nombre.length()>2){
			  validWords.add(nombre);
			}
		}
		return validWords;
	}
	
	
	/**
	 * Splits, filters and rejoins the name itself, so the length base handed to getPermutation
	 * excludes short and excluded words. Names of nine or more words are only logged and are still
	 * fully expanded.
	 */
	private List<String> genAllCombination(String nombreIndividuo){
		List<String> genAllComList = new LinkedList<>();
		List<String> nombreLegalList = new LinkedList<>();
	    List<String> genAllPermuta = new LinkedList<>();
	    nombreLegalList.addAll(Arrays.asList(nombreIndividuo.split(" ")));
	    nombreLegalList = removeShortWorld(nombreLegalList);
		nombreLegalList = removeNoValidWorld(nombreLegalList);
		nombreIndividuo = StringUtils.join(nombreLegalList, " ");
		if(nombreLegalList.size() >= 9){
			TorravioLogger.getLogger().info("Validacion Directa al nombre >=9 " + nombreIndividuo +" "+ nombreLegalList.size());
		}
		// A lone word is used as its own combination because the loop below starts at size two; an
		// empty list produces no queries.
		if(nombreLegalList.size()==1){
			genAllComList.addAll(nombreLegalList);
		}
		for(int i = nombreLegalList.size(); i > 1; i--)
		  {
			List<String> solutionComb = new LinkedList<>();
		    comb(nombreLegalList, solutionComb, i);
		    genAllComList.addAll(solutionComb);
		  }
		for(String names:genAllComList){
			List<String> genPermutation = new  LinkedList<>();
			genPermutation = genPermutation(names, nombreIndividuo);
			genAllPermuta.addAll(genPermutation);
		}
		genAllComList = null;
		nombreLegalList = null;
		return genAllPermuta;
	}

	//Remove no valid symbols
	private  String  removeNoValidSymbols(String nombreIndividuo){
		String removeNoValidSymbols = nombreIndividuo;
		removeNoValidSymbols = removeNoValidSymbols.replaceAll(",", "");
		removeNoValidSymbols = removeNoValidSymbols.replaceAll("&", "");
		removeNoValidSymbols = removeNoValidSymbols.replaceAll("\\.","");
		removeNoValidSymbols = removeNoValidSymbols.replaceAll("'", "");
		removeNoValidSymbols = removeNoValidSymbols.replaceAll("/", "");
		removeNoValidSymbols = removeNoValidSymbols.replaceAll(":", "");
		removeNoValidSymbols = removeNoValidSymbols.replaceAll("\\s\\s+", " ");
		return removeNoValidSymbols;
	}

	private void execSql(List<String> perm, String tipoProceso){
		 ScrollableResults rs = null;
		 try{
			 String sqlOfac = "";
			 // A null or empty list joins to an empty string, and the check below then skips
			 // execution.
			 if(perm!=null){  
			   sqlOfac = StringUtils.join(perm, " UNION ");
			 }
			 SQLQuery qry = Helper.createSQLQuery(sqlOfac);
			 if(!sqlOfac.isEmpty()){
				rs = qry.scroll();
		        if(rs!=null){
		    	  // A transaction opens for each batch that returns a cursor, even one with no
		    	  // rows; the flush and the native commit after the loop close it.
		    	  Helper.getSession().beginTransaction();
			  	  while(rs.next()){
		    	      // Column 1 is the computed score and column 0 is CINDIVIDUO, each converted
		    	      // to the type the entity field takes.
		    	      BigDecimal porcentaje = (BigDecimal)BeanManager.convertObject(rs.get(1), BigDecimal.class);
		    	      Long cindividuo = (Long)BeanManager.convertObject(rs.get(0), Long.class);
		    	      TofaclogsuccessKey newpkMatch = new TofaclogsuccessKey();
					  newpkMatch.setCusuario(username);
					  newpkMatch.setFingreso(systemDate);
					  // Increment and assignment happen under the lock, so two threads cannot read
					  // the same counter value.
					  synchronized (PermutationBlackListValidation.class) {
						  newpkMatch.setSocurrencia(socurrenciaIncre=socurrenciaIncre+1);
					  }
					  Tofaclogsuccess newMatch = new Tofaclogsuccess();
					  newMatch.setPk(newpkMatch);
					  newMatch.setCindividuo(cindividuo);
					  newMatch.setCpersona(cIndivuduo);
					  newMatch.setIdentificacion(identificacion);
					  // cpersona takes the code passed to the constructor, while the
					  // alternate-identity field is zero for every record written here.
					  newMatch.setCidentidadalterna(0L);
					  newMatch.setPorcentaje(porcentaje);
					  newMatch.setProceso(tipoProceso);
					  Helper.saveOrUpdate(newMatch);
			  	  }
			  	 Helper.getSession().flush();
			  	 Helper.getSession().createSQLQuery("commit").executeUpdate();
		        }
		  }
		 }catch(Exception e){
		    	// The batch's open transaction is rolled back and the exception escapes through
		    	// subList and findIndividual to run, so later batches are never attempted.
		    	LOG.error(e);
		    	if (Helper.getSession().getTransaction().isActive()) {
		    		Helper.getSession().getTransaction().rollback();
		    	}
		    	throw new RuntimeException(e);
		 }finally{
			 if (rs != null)
	               rs.close();
		 }
	}
	

	// Runs the first batch of queries and returns the remaining ones, or null when done
	private List<String> subList(List<String> perm, String tipoProceso){
		// Returns null once the last batch is taken, even when it matched, so findIndividual loops
		// until every query has run; for example, 1500 queries run as 1000 then 500.
		Integer maxRecord = perm.size()>MAX_RECORDS?MAX_RECORDS:perm.size();
		List<String> permResult = null;
		if(perm.size()>maxRecord){
			permResult = new LinkedList<>(perm.subList(maxRecord,perm.size()));
		}
		List<String> subListNombre = new LinkedList<>(perm.subList(0, maxRecord));
		execSql(subListNombre, tipoProceso);
		return permResult;
	}
	
	/**
	 * Strips punctuation before genAllCombination splits on single spaces. An empty query list
	 * still passes through one subList call, which runs nothing and returns null.
	 */
	private void findIndividual(String nombreIndividuo, String tipoProceso) throws Exception{
		nombreIndividuo = removeNoValidSymbols(nombreIndividuo);
		List<String> nombreLegalList = new LinkedList<>();
		List<String> perm = null;
		nombreLegalList.addAll(Arrays.asList(nombreIndividuo.split(" ")));
		perm = genAllCombination(nombreIndividuo);
		do{
			perm = subList(perm, tipoProceso);
		}
		while(perm!=null);
	}

}
