/*
 * Screens one person's name against the TOFACSDN table and keeps the best match it finds.
 * proccessName removes punctuation and splits the name on tagSplit. It then drops words of two or
 * fewer characters and words listed in TOFACPALABRASEXCLUIR. When fewer than seven words remain,
 * it builds one LIKE query for each ordering of every multi-word combination and runs the queries
 * in UNION batches of up to 1000. The first batch that returns a row fills nameOfac, percent,
 * cIndivio and personOfac, and the remaining batches are skipped.
 */
package com.torravio.person.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.util.Debug;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.StandardBasicTypes;

public class PermBlackListValidationOfac {
	
    private String namePerson = null;
	
	/**
	 * Stays zero, with personOfac false and cIndivio and nameOfac null, when no batch returns a
	 * row or seven or more words survive filtering.
	 */
	private BigDecimal percent = BigDecimal.ZERO;
	
	private BigDecimal cIndivio = null;
	
	private static final Integer MAX_RECORDS = 1000;
	
	private boolean personOfac = false;
	
	private String nameOfac=null;
	
	/**
	 * Passed to String.split, so it is read as a regular expression and characters such as '.' or
	 * '|' must be escaped.
	 */
	private String tagSplit=" ";
	
	private static final String EXCLUDE_WORDS = "select  PALABRAEXCLUIR from  TOFACPALABRASEXCLUIR ";
	
	private static final Logger LOG = TorravioLogger.getLogger();
	
	public PermBlackListValidationOfac(String namePerson) {
		super();
		this.namePerson = namePerson;
	}
	
	public PermBlackListValidationOfac(String namePerson, String tagSplit) {
		super();
		this.namePerson = namePerson;
		this.tagSplit = tagSplit;
	}
	
	public String getNameOfac() {
		return nameOfac;
	}

	public void setNameOfac(String nameOfac) {
		this.nameOfac = nameOfac;
	}

	public BigDecimal getPercent() {
		return percent;
	}

	public boolean existPersonOfac() {
		return personOfac;
	}
	
	public BigDecimal getCindividuo() {
		return cIndivio;
	}

	public void setExistPersonOfac(boolean existOfac) {
		this.personOfac = existOfac;
	}

	public void setCindividuo(BigDecimal cindividuo) {
		this.cIndivio = cindividuo;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}

	/**
	 * Splits the '-'-joined combination from comb back into words, so a word that holds a space
	 * stays one unit, then asks getPermutation for a query per list the permutation iterator
	 * yields, dropping the null results.
	 */
	private List<String> genPermutation(String combNombreLegal, String nombreIndividuo) {
		List<String> permutacionNombres = new LinkedList<>();
		String nombreAux  = combNombreLegal.trim().replaceAll(",", " ");
		String[] validWordsList = nombreAux.split("-");
		LinkedList<String> conjunto = new LinkedList<>();
		for(String nombre: validWordsList){
			conjunto.add(nombre);
		}
		IteratorPermutationsList it = new IteratorPermutationsList(conjunto);
		Iterator<LinkedList<String>> iterador = it.iterator();
		while(iterador.hasNext()){
	        List<String> listares = (List<String>)iterador.next();
	        // Joining with ',' lets getPermutation turn each comma into ' %', so 'JUAN,PEREZ'
	        // becomes LIKE '%JUAN %PEREZ%', which matches those words only in that order.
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
	       String nombCom = StringUtils.join(listares,"-");
	       solutions.add(nombCom);     
	  }
	}
	
	
	/**
	 * A query is built only when the words cover more than half of the filtered name. Example:
	 * name 'JUAN CARLOS PEREZ' has 17 characters and 'JUAN PEREZ' has 10, so 1 - 10/17 ≈ 0.41 <
	 * 0.5 and a query is built. 'JUAN' alone gives ≈ 0.76, so null is returned. The selected
	 * percent reduces to tamCoincidencia / length(NOMBREINDIVIDUO) * 100, and the WHERE keeps rows
	 * where that ratio exceeds 0.49.
	 */
	public String getPermutation(String perNombre ,String combNombreIndividuo, String nombreIndividuo){
		Integer tamCoincidencia = combNombreIndividuo.length();
		Double portamEqualsLegal = 1.0 - (((Double)BeanManager.convertObject(tamCoincidencia, Double.class)) / nombreIndividuo.length());
	    String respuesta = null;
	    if(portamEqualsLegal<0.5){
	    	respuesta = new StringBuilder().append("SELECT CINDIVIDUO, (1- (1 -").append(tamCoincidencia).append("/length(NOMBREINDIVIDUO))) * 100 percent, NOMBREINDIVIDUO").append(" FROM TOFACSDN")
	    		        .append(" WHERE NOMBREINDIVIDUO LIKE '%").append(perNombre.replaceAll(",", " %")).append("%'")
	                    .append(" AND ").append("(").append(1).append("- (1-").append(tamCoincidencia).append("/length(NOMBREINDIVIDUO))) > 0.49 " ).toString();
	    }
	    return respuesta;
	}
	
	private List<String> removeNoValidWorld(List<String> nombreLegalList){
		List<String> validWords = new LinkedList<>();
		validWords.addAll(nombreLegalList);
		
		// Queries the database on every call; removeAll uses equals, so excluded words must match
		// exactly, including case.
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
	
	
	private   List<String> genAllCombination(List<String> nombreLegalList){
		List<String> genAllComList = new LinkedList<>();
	    List<String> genAllPermuta = new LinkedList<>();
		String nombreIndividuo = StringUtils.join(nombreLegalList, " ");
		// A lone word becomes its own combination because the loop below only produces sizes of
		// two or more; an empty list yields no queries.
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
		// Runs last so that gaps left by the removals shrink to one space before the name is
		// split.
		removeNoValidSymbols = removeNoValidSymbols.replaceAll("\\s\\s+", " ");
		return removeNoValidSymbols;
	}

	private boolean execSql(List<String> perm){
		 ScrollableResults rs = null;
		 boolean existOfac = false;
		 try{
			 String sqlOfac = "";
			 // A null or empty list leaves sqlOfac empty, so the check below skips execution and
			 // the method returns false.
			 if(perm!=null && !perm.isEmpty()){  
			   sqlOfac = StringUtils.join(perm, " UNION ");
			   // Descending order makes the first row the highest score in this batch, and only
			   // that row is read.
			   sqlOfac = sqlOfac + " order by  percent desc";
			 }
			 SQLQuery qry = Helper.createSQLQuery(sqlOfac);
			 Debug.info(sqlOfac); 
			 if(!sqlOfac.isEmpty()){
				rs = qry.scroll();
		        if(rs!=null && rs.next()){
		    	  BigDecimal idIndividuo = (BigDecimal)rs.get(0);
		    	  BigDecimal porcentNome = (BigDecimal)rs.get(1);
		    	  String nOfac = (String)rs.get(2);
		    	  setPercent(porcentNome);
		    	  setExistPersonOfac(true);
				  setCindividuo(idIndividuo);
				  setNameOfac(nOfac);
				  existOfac = true;
		      }
		  }
		 }catch(Exception e){
		    	// Failures are logged and rethrown rather than reported as no match; the finally
		    	// block still closes the cursor.
		    	LOG.error(e);
		        throw new IllegalStateException("Sanctions list screening could not be completed", e);
		 }finally{
			 if (rs != null)
	               rs.close();
		 }
         return existOfac;
	}
	

	// Runs the first batch of queries and returns the remaining ones, or null when done or matched
	private List<String> subList(List<String> perm){
		// Example: 2500 queries run as batches of 1000, 1000 and 500, and after the third call the
		// remainder is null.
		Integer maxRecord = perm.size()>MAX_RECORDS?MAX_RECORDS:perm.size();
		boolean existOfac = false;
		List<String> permResult = null;
		if(perm.size()>maxRecord){
			permResult = new LinkedList<>(perm.subList(maxRecord,perm.size()));
		}
		List<String> subListNombre = new LinkedList<>(perm.subList(0, maxRecord));
		existOfac = execSql(subListNombre);
		// A match drops the remainder, which ends the loop in proccessName.
		permResult = existOfac?null:permResult;
		return permResult;
	}

	public void proccessName() {
		List<String> perm = null;
		List<String> nombreLegalList = new LinkedList<>();
		String nombreIndividuo = namePerson;
		nombreIndividuo  = removeNoValidSymbols(nombreIndividuo);
		nombreLegalList.addAll(Arrays.asList(nombreIndividuo.split(tagSplit)));
		nombreLegalList = removeShortWorld(nombreLegalList);
		nombreLegalList = removeNoValidWorld(nombreLegalList);
		// Names of seven or more filtered words are not searched, which limits how many orderings
		// are generated; the result fields keep their defaults.
		if(nombreLegalList.size() < 7){
			perm = genAllCombination(nombreLegalList);
			do{
				perm = subList(perm);
			}
			while(perm!=null);
		}

	}
	/**
	 * Runs the whole search on the calling thread and fills this object's result fields.
	 */
	public void validateName(){
			proccessName();
	}

}
