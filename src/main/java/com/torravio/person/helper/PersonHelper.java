/*
 * Runs read-only lookups of person-related records with HQL through UtilHB. Each method builds a
 * fresh UtilHB, sets one of the static query strings, binds its named parameters, marks it
 * read-only, and returns either one entity or a list of user codes. Current rows are selected by
 * binding fhasta to the default expiry timestamp from ApplicationDates. The three account-officer
 * queries take subsystem, company, origin branch and origin office from RequestData.getDetail(),
 * so they need a request detail to be present when they are called. Nothing is shared between
 * calls except the constant query texts.
 */
package com.torravio.person.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.person.Tblockedids;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;

import java.util.List;

public class PersonHelper 
{
	
	/**
	 * Name of the named parameter "fhasta" used by several queries; the methods always bind it to
	 * the default expiry timestamp, which selects the current version of a row.
	 */
	private static final String EXPIREDATE="fhasta";
	
	/**
	 * Picks the bulletin rows with the latest process date for one identification among current
	 * rows: the subquery takes max(fproceso) over the same identificacion and fhasta, and the
	 * outer query keeps only rows with that date. More than one row can match when several keys
	 * share that date.
	 */
	private static final String HQL_CLIENTES_BOLETINADOS = "from com.torravio.hb.persistence.person.Tbulletinperson o "
            + "where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta and "
            + "o.pk.fproceso= (select max(b.pk.fproceso) from com.torravio.hb.persistence.person.Tbulletinperson b "
            + " WHERE b.pk.identificacion=:identificacion and b.pk.fhasta =:fhasta) ";

    /**
     * Unlike the bulletin query this has no fhasta filter; it returns the rows for the cedula
     * whose fproceso is the greatest recorded for that cedula.
     */
    private static final String HQL_ID_BLOQUEADOS = "from com.torravio.hb.persistence.person.Tblockedids o "
            + "where o.pk.cedula=:cedula and o.pk.fproceso= (select max(b.pk.fproceso) "
            + "from com.torravio.hb.persistence.person.Tblockedids b "
            + " where b.pk.cedula=:cedula ) ";

    /**
     * Matches on identification and the current fhasta only; no process-date ordering is applied.
     */
    private static final String HQL_CLIENTE_EXPOSICION_PUBLICA = "from com.torravio.hb.persistence.person.Tpublicexpositionperson o "
            + "where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta ";

    /**
     * Joins account-officer entries to the user-company link on the user code, keeping users whose
     * company, branch and office equal the bound values and whose link row is current; only
     * cusuario is projected.
     */
    private static final String HQL_OFICIAL_CUENTA = "select ofi.pk.cusuario from com.torravio.hb.persistence.acco.person.Taccountoficerid ofi, "
            + " com.torravio.hb.persistence.safe.Tusercompany tu "
            + " where ofi.pk.csubsistema= :subsystem "
            + " and ofi.pk.cgrupoproducto= :productgroup "
            + " and ofi.pk.cproducto= :product "
            + " and ofi.pk.ctipobanca= :banktype "
            + " and tu.pk.cusuario=ofi.pk.cusuario "
            + " and tu.pk.cpersona_compania= :personCompany "
            + " and tu.csucursal= :branch "
            + " and tu.coficina= :office "
            + " and tu.pk.fhasta= :fhasta ";

    /**
     * Same join as HQL_OFICIAL_CUENTA but without the office condition, so it returns officers
     * from every office of the branch.
     */
    private static final String HQL_OFICIAL_CUENTA_SUCURSAL = "select ofi.pk.cusuario from com.torravio.hb.persistence.acco.person.Taccountoficerid ofi, "
            + " com.torravio.hb.persistence.safe.Tusercompany tu "
            + " where ofi.pk.csubsistema= :subsystem "
            + " and ofi.pk.cgrupoproducto= :productgroup "
            + " and ofi.pk.cproducto= :product "
            + " and ofi.pk.ctipobanca= :banktype "
            + " and tu.pk.cusuario=ofi.pk.cusuario "
            + " and tu.pk.cpersona_compania= :personCompany "
            + " and tu.csucursal= :branch "
            + " and tu.pk.fhasta= :fhasta ";

    /**
     * The subquery finds the region of the given branch, office and company; the outer query keeps
     * users whose branch office lies in that region. Example: origin branch 2, office 5 in region
     * R gives the officers of every office in region R.
     */
    private static final String HQL_OFICIAL_CUENTA_REGION = " select ofi.pk.cusuario from com.torravio.hb.persistence.acco.person.Taccountoficerid ofi, "
            + " com.torravio.hb.persistence.safe.Tusercompany tu, "
            + " com.torravio.hb.persistence.loc.Tbranchoffice tos "
            + " where ofi.pk.csubsistema= :subsystem "
            + " and ofi.pk.cgrupoproducto= :productgroup "
            + " and ofi.pk.cproducto= :product "
            + " and ofi.pk.ctipobanca= :banktype "
            + " and tu.pk.cusuario=ofi.pk.cusuario "
            + " and tu.pk.cpersona_compania= :personCompany "
            + " and tos.cregion =(select toc.cregion from com.torravio.hb.persistence.loc.Tbranchoffice  toc "
            + "                   where toc.pk.csucursal= :branch "
            + "                   and toc.pk.coficina= :office "
            + "                   and toc.pk.cpersona_compania= :personCompany) "
            + " and tos.pk.csucursal=tu.csucursal "
            + " and tos.pk.coficina=tu.coficina "
            + " and tos.pk.cpersona_compania=tu.pk.cpersona_compania "
            + " and tu.pk.fhasta= :fhasta ";

    /**
     * Finds the current person row by identification value together with identification type.
     */
    private static final String HQL_CLIENTE_POR_ID = "from com.torravio.hb.persistence.person.Tperson o "
            + "where o.identificacion=:identificacion and o.ctipoidentificacion=:ctipoidentificacion and o.pk.fhasta=:fhasta ";
	
	/**
	 * Builds the composite key from the person code and the default expiry timestamp, so only the
	 * current version is loaded through Helper.getBean. A TorravioException is rethrown unchanged,
	 * and other exceptions propagate through the throws clause.
	 */
	public Tperson getPerson(Integer pcpersona) throws Exception 
	{
		Tperson tperson = null;
		try {
			TpersonKey tpersonKey = new TpersonKey(pcpersona, ApplicationDates.getDefaultExpiryTimestamp());
			tperson=(Tperson) Helper.getBean(Tperson.class, tpersonKey);
			return tperson;	
		} catch (TorravioException fe) {
			
			throw fe;
		}
		
	}	
	
	/**
	 * Obtiene los datos de una persona por su Identificación 
	 * @throws Exception 
	 */
	public static Tperson getPersonById(String identificacion,String ctipoidentificacion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CLIENTE_POR_ID);
        utilHB.setString("identificacion", identificacion);
        utilHB.setString("ctipoidentificacion",ctipoidentificacion);
        // This static method binds fhasta with the ApplicationDates constant, while the instance
        // methods call getDefaultExpiryTimestamp().
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return (Tperson) utilHB.getObject();		
	}

	/**
	 * Obtiene la condicion de un cliente de ser o no boletinado
	 * @throws Exception 
	 */
	public Tbulletinperson consultaPerBoletinadas(String identificacion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CLIENTES_BOLETINADOS);
        utilHB.setString("identificacion", identificacion);
        // One binding of identificacion covers both the outer query and the subquery, because
        // named parameters apply to every occurrence.
        utilHB.setTimestamp(PersonHelper.EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        return (Tbulletinperson) utilHB.getObject();
	}
	
    /**
     * Obtiene el registro mas reciente de una identificacion bloqueada
     * 
     * @throws Exception 
     */
    public Tblockedids consultaIdBloqueado(String cedula) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ID_BLOQUEADOS);
        // No fhasta is bound, since HQL_ID_BLOQUEADOS has none; the single cedula binding serves
        // both the outer query and the subquery.
        utilHB.setString("cedula", cedula);
        utilHB.setReadonly(true);
        return (Tblockedids) utilHB.getObject();
    }

    /**
     * Obtiene la condicion de exposicion publica de un cliente
     * 
     * @throws Exception 
     */
    public Tpublicexpositionperson consultaExpPublica(String identificacion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CLIENTE_EXPOSICION_PUBLICA);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp(PersonHelper.EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        return (Tpublicexpositionperson) utilHB.getObject();
    }

    /**
     * Obtiene el listado de oficiales de cuenta de la sucursal y oficina de origen
     * 
     * @param tipoBanca
     * @throws Exception 
     */
    public List<Object> getAccountOfficer(String tipoBanca) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_OFICIAL_CUENTA);
        // Subsystem, company, branch and office come from the current request detail rather than
        // from parameters.
        utilHB.setString("subsystem", RequestData.getDetail().getSubsystem());
        // Product group and product are fixed literals; only the bank type varies between calls.
        utilHB.setString("productgroup", "01");
        utilHB.setString("product", "001");
        utilHB.setString("banktype", tipoBanca);
        utilHB.setInteger("personCompany", RequestData.getDetail().getCompany());
        utilHB.setInteger("branch", RequestData.getDetail().getOriginBranch());
        utilHB.setInteger("office", RequestData.getDetail().getOriginOffice());
        utilHB.setTimestamp(PersonHelper.EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        // The result list holds the projected cusuario values, not entities.
        return utilHB.getList(false);
    }

    /**
     * Obtiene el listado de Oficiales de cuenta de una sucursal
     * 
     * @param tipoBanca
     * @throws Exception 
     */
    public List<Object> getAccountOfficerBranch(String tipoBanca) throws Exception {
        UtilHB utilHB = new UtilHB();
        // Binds the same values as getAccountOfficer except office, because this query has no
        // :office parameter.
        utilHB.setSentence(PersonHelper.HQL_OFICIAL_CUENTA_SUCURSAL);
        utilHB.setString("subsystem", RequestData.getDetail().getSubsystem());
        utilHB.setString("productgroup", "01");
        utilHB.setString("product", "001");
        utilHB.setString("banktype", tipoBanca);
        utilHB.setInteger("personCompany", RequestData.getDetail().getCompany());
        utilHB.setInteger("branch", RequestData.getDetail().getOriginBranch());
        utilHB.setTimestamp(PersonHelper.EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }

    /**
     * Obtiene el listado de oficiales de cuenta de la region de la oficina de origen
     * 
     * @param tipoBanca
     * @throws Exception 
     */
    public List<Object> getAccountOfficerZone(String tipoBanca) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(PersonHelper.HQL_OFICIAL_CUENTA_REGION);
        utilHB.setString("subsystem", RequestData.getDetail().getSubsystem());
        utilHB.setString("productgroup", "01");
        utilHB.setString("product", "001");
        utilHB.setString("banktype", tipoBanca);
        utilHB.setInteger("personCompany", RequestData.getDetail().getCompany());
        utilHB.setInteger("branch", RequestData.getDetail().getOriginBranch());
        // Branch and office here feed only the region subquery; personCompany is used both there
        // and in the outer join.
        utilHB.setInteger("office", RequestData.getDetail().getOriginOffice());
        utilHB.setTimestamp(PersonHelper.EXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        return utilHB.getList(false);
    }
    
    
	
}
