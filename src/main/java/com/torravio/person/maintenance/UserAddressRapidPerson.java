/*
 * Registers a new address for a person from the first record of the "DIRECCION" table in a
 * maintenance request. executeNormal loads the record into instance fields through getInformation
 * and computes the next address number with getSecuencia. When no open address exists under the
 * requested number, it rewrites NUMDIR and builds the row with saveInformation, which asks
 * getUsuario for a stored creation user to decide who is recorded as creator and who as modifier.
 * For a country other than "PE" with address type "DO" it also writes a public-exposition row
 * through savePersonaExPublica. The address fields are shared instance state, so getInformation
 * must run before saveInformation or updateInformation.
 */
package com.torravio.person.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.hb.persistence.person.TpublicexpositionpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;

public class UserAddressRapidPerson extends MaintenanceCommand
{

	/**
	 * Address values copied from the request record by getInformation and read back by
	 * saveInformation and updateInformation; they stay set between calls on the same instance.
	 */
	private String ctipodireccion;

	private String ctipovia;

	private String calle;

	private String ctiponumeral;

	private String numero;

	private String ctipositio;

	private String urbanizacion;

	private String pais;

	private String cprovincia;

	private String cciudad;

	private String cbarrio;

	private String codigozip5;

	private String direccion;

	/**
	 * Set by executeNormal from the request's CPERSONA field and used in every address key that
	 * saveInformation builds.
	 */
	private Integer cpersona;

	/**
	 * Overwritten with the database timestamp at the start of saveInformation and of
	 * savePersonaExPublica.
	 */
	private Timestamp fdesde;

	/**
	 * Default expiry timestamp; used in keys to mark a row as the open one.
	 */
	private Timestamp fhasta;

	/**
	 * Highest address number the person has in any row, open or expired; getSecuencia adds one to
	 * it.
	 */
	public static String HQL_DIRECCIONES = "SELECT max(t.pk.numerodireccion) "
			+ "FROM com.torravio.hb.persistence.person.Taddressperson t "
			+ "WHERE t.pk.cpersona = :cpersona";

	/**
	 * Creation user of the open address with the given number.
	 */
	public static String HQL_USUARIO_INGRESO = "select tpd.cusuario_ingreso "
			+ "from com.torravio.hb.persistence.person.Taddressperson tpd "
			+ "where tpd.pk.cpersona= :cpersona " + "and tpd.pk.fhasta = :fhasta " + "and tpd.pk.numerodireccion=:numerodir ";

	/**
	 * Person row that is open at the given fhasta, read by updateTPersona.
	 */
	public static String HQL_TPERSONA = "from com.torravio.hb.persistence.person.Tperson tp "
			+ "where tp.pk.cpersona = :cpersona " + "and tp.pk.fhasta= :fhasta ";

	/**
	 * Matches cpersona as a plain column and fhasta in the key.
	 */
	public static String HQL_EXPUBLICA = "from com.torravio.hb.persistence.person.Tpublicexpositionperson tp "
			+ "where tp.cpersona = :cpersona " + "and tp.pk.fhasta= :fhasta ";

	@Override
	public Detail executeNormal(final Detail detail) throws Exception
	{

		// If this table is absent the request is returned unchanged and nothing is written.
		Table table = detail.findTableByAlias("DIRECCION");

		cpersona = (Integer) BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(), Integer.class);

		fhasta = ApplicationDates.getDefaultExpiryTimestamp();

		// Number sent by the caller; it is used only to test whether that open address already
		// exists, and a new row gets secuencia instead.
		Integer seq = (Integer) BeanManager.convertObject(detail.findFieldByName("NUMDIR").getValue(), Integer.class);

		if (table != null)
		{
			@SuppressWarnings("rawtypes")
			Iterator iterator = table.getRecords().iterator();

			Record rec = null;

			// Only the first record is processed; any further records in the table are ignored.
			if (iterator.hasNext())
			{
				rec = (Record) iterator.next();
			}

			if (rec == null)
			{
				return detail;
			}

			// Must come before saveInformation, which reads the fields this call fills.
			getInformation(rec);

			// SE VERIFICA LA NUMERACIÓN DE LAS DIRECCIONES

			Integer secuencia = getSecuencia(cpersona);

			/*
			 * SI LA DIRECCIÓN NO EXISTE EN TADDRESSPERSON Y TIENE PAIS DISTINTO DE PE Y TIPO DE DIRECCIÓN DE DOMICILIO, SE INGRESA
			 * LA INFORMACIÓN EN LAS TABLAS TPUBLICEXPOSITIONPERSON Y TADDRESSPERSON, EN CASO CONTRARIO ÚNICAMENTE SE INGRESA LA
			 * INFORMACIÓN EN LA TABLA TADDRESSPERSON
			 */

			String pais = (String) rec.findFieldByName("PARAMETRO12").getValue();

			// Same field that getInformation stores as ctipodireccion. This value and pais must
			// both be non-null, because compareTo is called on them below and a null throws a
			// NullPointerException.
			String cdireccion = (String) rec.findFieldByName("PARAMETRO1").getValue();

			TaddresspersonKey tpersonadireccionkey = new TaddresspersonKey(cpersona, seq, fhasta);

			// Primary-key lookup in the current session; if an open address already sits under the
			// requested number, this command writes nothing.
			Taddressperson tpersonasdirecciones = (Taddressperson) Helper.getSession().get(Taddressperson.class, tpersonadireccionkey);

			if (tpersonasdirecciones == null)
			{
				// Example: country "CO" with type "DO" takes this branch and writes both rows.
				// "PE" with "DO", or any country with another type, takes the else branch.
				if (pais.compareTo("PE") != 0 && cdireccion.compareTo("DO") == 0)
				{
					// Set before saveInformation because getUsuario reads NUMDIR back from the
					// detail to find a stored creation user; the caller also sees the number that
					// was assigned.
					detail.findFieldByName("NUMDIR").setValue(secuencia);

					// Reads the "tpersona1" table of the same detail and resets the fhasta and
					// fdesde fields.
					savePersonaExPublica(detail);

					Helper.saveOrUpdate(saveInformation(detail, secuencia));

				}
				else
				{
					detail.findFieldByName("NUMDIR").setValue(secuencia);

					Helper.saveOrUpdate(saveInformation(detail, secuencia));

				}

			}

		}

		return detail;

	}

	public Integer getSecuencia(Integer cpersona) throws Exception
	{

		// Example: if the person's highest address number is 3 the result is 4; with no addresses,
		// max yields null and the result is 1.
		Integer numero = 0;

		Integer secuencia = 0;

		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(UserAddressRapidPerson.HQL_DIRECCIONES);

		utilHB.setInteger("cpersona", cpersona);

		utilHB.setReadonly(true);

		secuencia = (Integer) utilHB.getObject();

		if (secuencia != null)
		{
			numero = secuencia;
			numero++;
		}
		else
			numero = 1;

		return numero;

	}

	/**
	 * Reads the person and address number from the detail, not from the fields, so NUMDIR must
	 * already hold the number being saved. saveInformation and updateInformation treat a null
	 * result as having no stored creation user.
	 */
	public String getUsuario(Detail detail) throws Exception
	{
		Integer cpersona = (Integer) BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(), Integer.class);

		Integer numerodir = (Integer) BeanManager.convertObject(detail.findFieldByName("NUMDIR").getValue(), Integer.class);

		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(UserAddressRapidPerson.HQL_USUARIO_INGRESO);

		// Binds the default expiry as a date, while the keys built elsewhere use the timestamp
		// form.
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());

		utilHB.setInteger("cpersona", cpersona);

		utilHB.setInteger("numerodir", numerodir);

		String usuario = (String) utilHB.getObject();

		return usuario;
	}

	/**
	 * Values are cast to String, so each named PARAMETRO field must hold a String or null;
	 * parameters not listed are not read.
	 */
	public void getInformation(Record rec)
	{

		ctipodireccion = (String) rec.findFieldByName("PARAMETRO1").getValue();

		ctipovia = (String) rec.findFieldByName("PARAMETRO3").getValue();

		calle = (String) rec.findFieldByName("PARAMETRO5").getValue();

		ctiponumeral = (String) rec.findFieldByName("PARAMETRO6").getValue();

		numero = (String) rec.findFieldByName("PARAMETRO8").getValue();

		ctipositio = (String) rec.findFieldByName("PARAMETRO9").getValue();

		urbanizacion = (String) rec.findFieldByName("PARAMETRO11").getValue();

		pais = (String) rec.findFieldByName("PARAMETRO12").getValue();

		cprovincia = (String) rec.findFieldByName("PARAMETRO14").getValue();

		cciudad = (String) rec.findFieldByName("PARAMETRO16").getValue();

		cbarrio = (String) rec.findFieldByName("PARAMETRO18").getValue();

		codigozip5 = (String) rec.findFieldByName("PARAMETRO20").getValue();

		direccion = (String) rec.findFieldByName("PARAMETRO21").getValue();

	}

	/**
	 * Builds the new address row but does not save it; executeNormal passes the result to
	 * Helper.saveOrUpdate.
	 */
	public Taddressperson saveInformation(Detail detail, Integer secuencia) throws Exception
	{

		fdesde = ApplicationDates.getInstance().getDataBaseTimestamp();

		String usuario = detail.getUser();

		// A null result makes the session user the creator with no modifier; otherwise the stored
		// user stays the creator and the session user is recorded as modifier.
		String user = getUsuario(detail);

		Taddressperson tpersonasdirecciones = null;

		/*
		 * Si el usuario es nulo el usuario de ingreso sera tomado de la sesion y el usuario de modificacion sera nulo en caso de
		 * insercion
		 */

		if (user == null)
		{
			TaddresspersonKey tpersonadireccionkey = new TaddresspersonKey(cpersona, secuencia, fhasta);

			// ctipodireccion must be non-null here. Type "DO" passes "1" to the constructor and
			// every other type passes "0"; the setters below repeat the type and country given to
			// the constructor.
			if (ctipodireccion.compareTo("DO") == 0)
			{
				tpersonasdirecciones = new Taddressperson(tpersonadireccionkey, ctipodireccion, fdesde, pais, "1");
			}
			else
			{
				tpersonasdirecciones = new Taddressperson(tpersonadireccionkey, ctipodireccion, fdesde, pais, "0");
			}
			
			tpersonasdirecciones.setCtipodireccion(ctipodireccion);

			tpersonasdirecciones.setCtipovia(ctipovia);

			tpersonasdirecciones.setCalle(calle);

			tpersonasdirecciones.setCtiponumeral(ctiponumeral);

			tpersonasdirecciones.setNumero(numero);

			tpersonasdirecciones.setCtipositio(ctipositio);

			tpersonasdirecciones.setUrbanizacion(urbanizacion);

			tpersonasdirecciones.setCpais(pais);

			tpersonasdirecciones.setCprovincia(cprovincia);

			tpersonasdirecciones.setCciudad(cciudad);

			tpersonasdirecciones.setCbarrio(cbarrio);

			tpersonasdirecciones.setCodigozip5(codigozip5);

			tpersonasdirecciones.setDireccion(direccion);

			tpersonasdirecciones.setCusuario_ingreso(usuario);

			tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
			
			return tpersonasdirecciones;
			
		}
		else
		{
			
			// Builds the same row as the branch above; only the user columns differ.
			TaddresspersonKey tpersonadireccionkey = new TaddresspersonKey(cpersona, secuencia, fhasta);

			if (ctipodireccion.compareTo("DO") == 0)
			{
				tpersonasdirecciones = new Taddressperson(tpersonadireccionkey, ctipodireccion, fdesde, pais, "1");
			}
			else
			{
				tpersonasdirecciones = new Taddressperson(tpersonadireccionkey, ctipodireccion, fdesde, pais, "0");
			}
			
			tpersonasdirecciones.setCtipodireccion(ctipodireccion);

			tpersonasdirecciones.setCtipovia(ctipovia);

			tpersonasdirecciones.setCalle(calle);

			tpersonasdirecciones.setCtiponumeral(ctiponumeral);

			tpersonasdirecciones.setNumero(numero);

			tpersonasdirecciones.setCtipositio(ctipositio);

			tpersonasdirecciones.setUrbanizacion(urbanizacion);

			tpersonasdirecciones.setCpais(pais);

			tpersonasdirecciones.setCprovincia(cprovincia);

			tpersonasdirecciones.setCciudad(cciudad);

			tpersonasdirecciones.setCbarrio(cbarrio);

			tpersonasdirecciones.setCodigozip5(codigozip5);

			tpersonasdirecciones.setDireccion(direccion);

			tpersonasdirecciones.setCusuario_modificacion(usuario);
			
			tpersonasdirecciones.setCusuario_ingreso(user);

			tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());

			return tpersonasdirecciones;
			
		}
		
	}

	/**
	 * Copies the current instance fields onto an existing address row and saves it, using the same
	 * creator/modifier rule as saveInformation. getInformation must already have loaded the
	 * fields. The key and fdesde are left as they are.
	 */
	public Taddressperson updateInformation(Taddressperson tpersonasdirecciones, Detail detail) throws Exception
	{
		String usuario = detail.getUser();

		String user = getUsuario(detail);

		/*
		 * Si el usuario es nulo, significa que no hay usuario en taddressperson y se toma al usuario en sesion como usuario de
		 * ingreso; en caso contrario el usuario en sesion queda como usuario de modificacion
		 */

		if (user == null)
		{
			tpersonasdirecciones.setCtipodireccion(ctipodireccion);

			tpersonasdirecciones.setCtipovia(ctipovia);

			tpersonasdirecciones.setCalle(calle);

			tpersonasdirecciones.setCtiponumeral(ctiponumeral);

			tpersonasdirecciones.setNumero(numero);

			tpersonasdirecciones.setCtipositio(ctipositio);

			tpersonasdirecciones.setUrbanizacion(urbanizacion);

			tpersonasdirecciones.setCpais(pais);

			tpersonasdirecciones.setCprovincia(cprovincia);

			tpersonasdirecciones.setCciudad(cciudad);

			tpersonasdirecciones.setCbarrio(cbarrio);

			tpersonasdirecciones.setCodigozip5(codigozip5);

			tpersonasdirecciones.setDireccion(direccion);

			tpersonasdirecciones.setCusuario_ingreso(usuario);

			tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());

			Helper.saveOrUpdate(tpersonasdirecciones);
			
		}
		else
		{
			
			tpersonasdirecciones.setCtipodireccion(ctipodireccion);

			tpersonasdirecciones.setCtipovia(ctipovia);

			tpersonasdirecciones.setCalle(calle);

			tpersonasdirecciones.setCtiponumeral(ctiponumeral);

			tpersonasdirecciones.setNumero(numero);

			tpersonasdirecciones.setCtipositio(ctipositio);

			tpersonasdirecciones.setUrbanizacion(urbanizacion);

			tpersonasdirecciones.setCpais(pais);

			tpersonasdirecciones.setCprovincia(cprovincia);

			tpersonasdirecciones.setCciudad(cciudad);

			tpersonasdirecciones.setCbarrio(cbarrio);

			tpersonasdirecciones.setCodigozip5(codigozip5);

			tpersonasdirecciones.setDireccion(direccion);

			tpersonasdirecciones.setCusuario_modificacion(usuario);
			
			tpersonasdirecciones.setCusuario_ingreso(user);
			
			tpersonasdirecciones.setFingreso(ApplicationDates.getInstance().getDataBaseDate());

			Helper.saveOrUpdate(tpersonasdirecciones);
			
		}
		
		return tpersonasdirecciones;
		
	}

	/**
	 * The "tpersona1" table must exist and hold a record, otherwise a NullPointerException is
	 * thrown. The key combines today's database date, IDENTIFICACION, the fixed person type "NAT",
	 * document type 1 and the default expiry. The row gets the literal "OUT" and NOMBRELEGAL.
	 */
	public Tpublicexpositionperson savePersonaExPublica(final Detail detail) throws Exception
	{

		Table table = detail.findTableByAlias("tpersona1");

		@SuppressWarnings("rawtypes")
		Iterator iterator = table.getRecords().iterator();

		Record rec = null;

		if (iterator.hasNext())
		{
			rec = (Record) iterator.next();
		}

		fhasta = ApplicationDates.getDefaultExpiryTimestamp();

		Date fingreso = ApplicationDates.getInstance().getDataBaseDate();

		String id = (String) rec.findFieldByName("IDENTIFICACION").getValue();

		// Taken from this record, not from the request field that supplies the address owner.
		Integer cper = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA").getValue(), Integer.class);

		String nombre = (String) rec.findFieldByName("NOMBRELEGAL").getValue();

		fdesde = ApplicationDates.getInstance().getDataBaseTimestamp();

		String vTipoPersona = "NAT";

		Integer vTipoDocumentoPersona = 1;

		TpublicexpositionpersonKey personaexpublicakey = new TpublicexpositionpersonKey(fingreso, id, vTipoPersona,
				vTipoDocumentoPersona, fhasta);

		Tpublicexpositionperson personaexpublica = new Tpublicexpositionperson(personaexpublicakey, fdesde, "OUT", nombre);

		personaexpublica.setCpersona(cper);

		Helper.saveOrUpdate(personaexpublica);

		return personaexpublica;

	}

	/**
	 * Only loads the person row open at fhasta; nothing is changed or saved.
	 */
	public Tperson updateTPersona(Integer cpersona, Timestamp fhasta) throws Exception
	{

		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(UserAddressRapidPerson.HQL_TPERSONA);

		utilHB.setInteger("cpersona", cpersona);

		utilHB.setTimestamp("fhasta", fhasta);

		Tperson tpersona = (Tperson) utilHB.getObject();

		return tpersona;

	}

	/**
	 * Loads the public-exposition row for the person at fhasta without saving anything.
	 */
	public Tpublicexpositionperson exPublica(Integer cpersona, Timestamp fhasta) throws Exception
	{

		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(UserAddressRapidPerson.HQL_EXPUBLICA);

		utilHB.setInteger("cpersona", cpersona);

		utilHB.setTimestamp("fhasta", fhasta);

		Tpublicexpositionperson tpersonaexpublica = (Tpublicexpositionperson) utilHB.getObject();

		return tpersonaexpublica;

	}

	public Detail executeReverse(Detail detail) throws Exception
	{
		return null;
	}

}
