/*
 * Maintains one current address of a person from a maintenance request: it reads the first record
 * of the DIRECCION table in a Detail, copies its PARAMETRO fields into instance fields, and then
 * either builds and saves a new Taddressperson row under the next address number or updates or
 * expires the current one. The instance fields are shared state between the methods, so
 * getInformation must run before saveInformation, updateInformation or returnDet, which read them.
 * For type "DO" with a country other than "PE", it also writes a Tpublicexpositionperson row and
 * sets the person's status to "2". Every database lookup binds the default expiry timestamp, so
 * only current rows are seen.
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
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;
import com.torravio.hb.persistence.person.TpublicexpositionpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;

public class UserAddress extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Filled from PARAMETRO1; saveInformation compares it with "DO" to pass "1" instead of "0" to
     * the new row's constructor.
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
     * Person code read from the CPERSONA field in executeNormal; every key and query in this class
     * uses it.
     */
    private Integer cpersona;

    /**
     * Set to the database timestamp in saveInformation and again in savePersonaExPublica, so it
     * holds whichever of the two ran last.
     */
    private Timestamp fdesde;

    /**
     * Default expiry timestamp, set in executeNormal and savePersonaExPublica; rows carrying it in
     * their key are the current ones.
     */
    private Timestamp fhasta;

    /**
     * Returns the highest address number among the person's current rows, or null when the person
     * has none.
     */
    public static String hQLDIRECCIONES = "select max (T.pk.numerodireccion) "
            + "from com.torravio.hb.persistence.person.Taddressperson T "
            + "where T.pk.cpersona = :cperso and T.pk.fhasta=:fhasta1 ";

    /**
     * Finds who first entered the current row with a given address number; no row means no result.
     */
    public static String hQLUSUARIOINGRESO = "select tpd.cusuario_ingreso "
            + "from com.torravio.hb.persistence.person.Taddressperson tpd "
            + "where tpd.pk.cpersona= :cpersona2 and tpd.pk.fhasta = :fhasta2 and tpd.pk.numerodireccion=:numerodir2 ";

    /**
     * Matches on address type instead of address number, so a "DO" address is found whatever
     * number it was stored under.
     */
    public static String hQLVERIFICARDIRINGRESADA = "from com.torravio.hb.persistence.person.Taddressperson tpd "
            + "where tpd.pk.cpersona= :cpersona and tpd.pk.fhasta = :fhasta and tpd.ctipodireccion=:ctipodireccion ";

    /**
     * Loads the current Tperson row for a person code.
     */
    public static String hQLTPERSONA = "from com.torravio.hb.persistence.person.Tperson tp "
            + "where tp.pk.cpersona = :cpersona4 and tp.pk.fhasta= :fhasta4 ";

    /*
     * RutinaParaVerificarSiEstaEnPersonaExPublicaCuandoElCampoPAIS
     * es DIFERENTE a PERU
     */

    public static String hQLEXPUBLICA = "from com.torravio.hb.persistence.person.Tpublicexpositionperson tp "
            + "where tp.cpersona = :cpersona and tp.pk.fhasta= :fhasta ";

    /**
     * Looks up a current record by identification rather than by person code; used only when
     * expiring.
     */
    public static String hQLEXPUBLICAIDENT = "from com.torravio.hb.persistence.person.Tpublicexpositionperson tp "
            + "where tp.pk.identificacion = :identificacion and tp.pk.fhasta= :fhasta ";

    /**
     * Trusts only the first DIRECCION record: finds the current address of that type or number,
     * inserts a new one when none exists, and otherwise hands over to returnDet to update or
     * expire it.
     */
    public Detail executeNormal(Detail detail) throws Exception {

        String numdir = null;
        numdir = "NUMDIR";
        // findFieldByNameCreate is used here instead of findFieldByName, so a request without
        // _INGRESO_ reaches returnDet, which checks this value for null before comparing it.
        String tipoing = (String) BeanManager.convertObject(
                detail.findFieldByNameCreate("_INGRESO_")
                        .getValue(), String.class);

        Table table = detail.findTableByAlias("DIRECCION");

        if (table != null) {
            table.setReadonly(true);
        }

        this.cpersona = (Integer) BeanManager.convertObject(detail
                .findFieldByName("CPERSONA").getValue(), Integer.class);

        // Must be set before getSecuencia and the lookups below, since they bind this value as the
        // expiry of current rows.
        this.fhasta = ApplicationDates.getDefaultExpiryTimestamp();

        /** Aqui viene el numero de secuencia */
        Integer seq = (Integer) BeanManager.convertObject(detail
                .findFieldByName(numdir).getValue(), Integer.class);

        if (table != null) {
            Iterator<Record> iterator = table.getRecords().iterator();

            Record rec = null;
            // Only the first record is processed; any further records in the table are ignored.
            if (iterator.hasNext()) {
                rec = iterator.next();
            }

            if (rec == null) {
                // An empty table ends the command with the Detail unchanged and nothing written.
                return detail;
            }

            // Fills the instance fields that saveInformation, updateInformation and returnDet read
            // later.
            getInformation(rec);

            // Computed on every pass but used only when a new row is inserted; with a current
            // maximum of 3 the new row gets 4.
            Integer secuencia = getSecuencia(this.cpersona);

            String pais = (String) rec.findFieldByName("PARAMETRO12")
                    .getValue();

            String cdireccion = (String) rec.findFieldByName("PARAMETRO1")
                    .getValue();

            /** Se obtiene la direccion vigente de la persona */
            Taddressperson tpersonasdirecciones = null;

            // Type "DO" is looked up by type alone, while other types use the key built from
            // NUMDIR; a null PARAMETRO1 throws a NullPointerException at this comparison.
            if (cdireccion.compareTo("DO") == 0) {
                tpersonasdirecciones = verifyAddress(this.cpersona, this.fhasta,
                        cdireccion);

            } else {

                // The address number here comes from the request's NUMDIR field, not from the
                // computed sequence.
                TaddresspersonKey tpersonadireccionkey = new TaddresspersonKey(
                        this.cpersona, seq, this.fhasta);

                tpersonasdirecciones = (Taddressperson) Helper.getSession()
                        .get(Taddressperson.class, tpersonadireccionkey);
            }

            // No current row was found, so a new one is inserted under the new sequence number.
            if (tpersonasdirecciones == null) {

                // NUMDIR is overwritten before saveInformation runs because getUsuario reads
                // NUMDIR from the Detail; with the new number it usually finds no row and the
                // request user is recorded as the entering user.
                if (pais.compareTo("PE") != 0 && cdireccion.compareTo("DO") == 0) {
                    /** Se guarda la nueva secuencia en el detail */
                    detail.findFieldByName(numdir).setValue(secuencia);

                    // The returned person is used directly, so a missing current Tperson row
                    // throws a NullPointerException when the status is set.
                    Tperson tpersona = updateTPersona(this.cpersona, this.fhasta);
                    tpersona.setCestatuspersona("2");

                    // Resets fhasta and fdesde; saveInformation then sets fdesde again, so the new
                    // address gets its own start time.
                    savePersonaExPublica(detail);

                    Helper.saveOrUpdate(saveInformation(detail, secuencia));

                } else {

                    detail.findFieldByName(numdir).setValue(secuencia);
                    Helper.saveOrUpdate(saveInformation(detail, secuencia));

                }

            } else {

                // A current row exists, so it is updated or expired according to the request
                // flags.
                detail = returnDet(detail, tipoing, tpersonasdirecciones,
                        cdireccion);

            }

        }

        return detail;

    }

    /**
     * Applies a change to an existing current address: a type "1" request may only touch rows
     * whose fdesde falls on the database's current day, and CADUCAR decides between expiring the
     * row and updating it.
     */
    public Detail returnDet(Detail detail, String tipoing,
            Taddressperson tpersonasdirecciones, String cdireccion)
            throws Exception {

        if (tipoing != null) {
            if (tipoing.compareTo("1") == 0) {
                Timestamp fdesde = tpersonasdirecciones.getFdesde();
                // Example: a row with fdesde at 09:00 today passes, while one from yesterday
                // throws GEN056 and nothing is written.
                if (!sameDay(fdesde, ApplicationDates.getInstance()
                        .getDataBaseTimestamp())) {

                    throw new TorravioException("GEN056",
                            "MANTENIMIENTO NO PERMITIDO EN ESTA TRANSACCION.", new Object[0]);

                }
            }
        }

        // CADUCAR must be present with a non-null value, or the comparison below throws.
        String caducar = (String) detail.findFieldByName("CADUCAR").getValue();

        if (caducar.compareTo("1") == 0) {
            // The address row is passed to Helper.expire, and savePersonaExPublica in this mode
            // expires the matching record by identification instead of saving one.
            Helper.expire(tpersonasdirecciones);
            savePersonaExPublica(detail);

        } else {

            // Checks whether a current record already exists for this person, so that a second one
            // is not created on each update.
            Tpublicexpositionperson tpersonaexpublica = exPublica(
                    this.cpersona, this.fhasta);

            // pais is the field filled from PARAMETRO12 by getInformation, the same value
            // executeNormal read into its local variable.
            if (pais.compareTo("PE") != 0 && tpersonaexpublica == null
                    && cdireccion.compareTo("DO") == 0) {

                savePersonaExPublica(detail);

                Tperson tpersona = updateTPersona(this.cpersona, this.fhasta);

                tpersona.setCestatuspersona("2");

                updateInformation(tpersonasdirecciones, detail);
            } else {

                updateInformation(tpersonasdirecciones, detail);

            }

        }

        return detail;

    }

    /**
     * Returns one more than the highest current address number, or 1 when the query finds none;
     * for example, a maximum of 5 yields 6.
     */
    public Integer getSecuencia(Integer cpersona) throws Exception {
        Integer numero = 0;
        Integer secuencia = 0;

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(UserAddress.hQLDIRECCIONES);
        utilHB.setInteger("cperso", cpersona);
        utilHB.setTimestamp("fhasta1", this.fhasta);
        // The query only reads, so it is marked read-only.
        utilHB.setReadonly(true);

        secuencia = (Integer) utilHB.getObject();

        if (secuencia != null) {
            numero = secuencia;
            numero++;
        } else {
            numero = 1;
        }

        return numero;
    }

    /**
     * Reads CPERSONA and NUMDIR from the Detail rather than from the fields, so the result depends
     * on NUMDIR at the moment of the call; null means no current row with that number has an
     * entering user.
     */
    public String getUsuario(Detail detail) throws Exception {

        Integer cpersona = (Integer) BeanManager.convertObject(detail
                .findFieldByName("CPERSONA").getValue(), Integer.class);

        Integer numerodir = (Integer) BeanManager.convertObject(detail
                .findFieldByName("NUMDIR").getValue(), Integer.class);

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(UserAddress.hQLUSUARIOINGRESO);
        utilHB.setDate("fhasta2", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("cpersona2", cpersona);
        utilHB.setInteger("numerodir2", numerodir);

        return (String) utilHB.getObject();
    }

    /**
     * Maps the record's PARAMETRO fields to the instance fields; only PARAMETRO3 is guarded, so
     * when it is missing the street-type code becomes null, while any other missing field throws.
     */
    public void getInformation(Record rec) {
        this.ctipodireccion = (String) rec.findFieldByName("PARAMETRO1")
                .getValue();

        try {
            this.ctipovia = (String) rec.findFieldByName("PARAMETRO3")
                    .getValue();
        } catch (Exception e) {
            this.ctipovia = null;
        }

        this.calle = (String) rec.findFieldByName("PARAMETRO5").getValue();
        this.ctiponumeral = (String) rec.findFieldByName("PARAMETRO6")
                .getValue();
        this.numero = (String) rec.findFieldByName("PARAMETRO8").getValue();
        this.ctipositio = (String) rec.findFieldByName("PARAMETRO9")
                .getValue();
        this.urbanizacion = (String) rec.findFieldByName("PARAMETRO11")
                .getValue();
        this.pais = (String) rec.findFieldByName("PARAMETRO12").getValue();

        this.cprovincia = (String) rec.findFieldByName("PARAMETRO14")
                .getValue();
        this.cciudad = (String) rec.findFieldByName("PARAMETRO16").getValue();
        this.cbarrio = (String) rec.findFieldByName("PARAMETRO18").getValue();
        this.codigozip5 = (String) rec.findFieldByName("PARAMETRO20")
                .getValue();

        this.direccion = (String) rec.findFieldByName("PARAMETRO21").getValue();
    }

    /**
     * Builds a new row but does not save it; the caller passes the result to Helper.saveOrUpdate.
     */
    public Taddressperson saveInformation(Detail detail, Integer secuencia)
            throws Exception {

        // The start of validity is the database's current time, not the time taken from the
        // request.
        fdesde = ApplicationDates.getInstance().getDataBaseTimestamp();

        String usuario = detail.getUser();

        // When a current row with this number already has an entering user, that user is kept and
        // the request user becomes the modifier; otherwise the request user is the entering user.
        String user = getUsuario(detail);

        Taddressperson tpersonasdirecciones = null;

        if (user == null) {
            TaddresspersonKey tpersonadireccionkey = new TaddresspersonKey(
                    cpersona, secuencia, fhasta);

            if (ctipodireccion.compareTo("DO") == 0) {

                // The last constructor argument is "1" for type "DO" and "0" for any other type.
                tpersonasdirecciones = new Taddressperson(tpersonadireccionkey,
                        this.ctipodireccion, this.fdesde, this.pais, "1");

            } else {

                tpersonasdirecciones = new Taddressperson(tpersonadireccionkey,
                        this.ctipodireccion, this.fdesde, this.pais, "0");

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

            // The entry date is the database's current date in both branches.
            tpersonasdirecciones.setFingreso(ApplicationDates.getInstance()
                    .getDataBaseDate());

            return tpersonasdirecciones;

        } else {
            TaddresspersonKey tpersonadireccionkey = new TaddresspersonKey(
                    this.cpersona, secuencia, this.fhasta);

            if (ctipodireccion.compareTo("DO") == 0) {

                tpersonasdirecciones = new Taddressperson(tpersonadireccionkey,
                        this.ctipodireccion, this.fdesde, this.pais, "1");
            } else {

                tpersonasdirecciones = new Taddressperson(tpersonadireccionkey,
                        this.ctipodireccion, this.fdesde, this.pais, "0");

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

            tpersonasdirecciones.setFingreso(ApplicationDates.getInstance()
                    .getDataBaseDate());

            return tpersonasdirecciones;

        }

    }

    /**
     * Overwrites every address field of an existing row and saves it; fdesde and the key stay
     * unchanged, while fingreso is reset to today's database date.
     */
    public Taddressperson updateInformation(
            Taddressperson tpersonasdirecciones, Detail detail)
            throws Exception {

        String usuario = detail.getUser();

        String user = getUsuario(detail);

        // Same user rule as saveInformation: with no recorded entering user the request user takes
        // that role, otherwise the original entering user is kept and the request user is stored
        // as modifier.
        if (user == null) {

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

            tpersonasdirecciones.setFingreso(ApplicationDates.getInstance()
                    .getDataBaseDate());

            Helper.saveOrUpdate(tpersonasdirecciones);

        } else {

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

            tpersonasdirecciones.setFingreso(ApplicationDates.getInstance()
                    .getDataBaseDate());

            Helper.saveOrUpdate(tpersonasdirecciones);
        }
        return tpersonasdirecciones;
    }

    /*
     * GUARDAR O EXPIRAR LA PERSONA EXPUBLICA
     */

    public Tpublicexpositionperson savePersonaExPublica(Detail detail)
            throws Exception {

        // Person data comes from the table's TPERSONA+ criteria, not from its records; the table
        // must be present, which executeNormal checks before calling this on any path.
        Table table = detail.findTableByAlias("DIRECCION");

        // Both shared date fields are reset here, so callers that rely on fdesde afterwards must
        // set it again.
        this.fhasta = ApplicationDates.getDefaultExpiryTimestamp();

        Date fingreso = ApplicationDates.getInstance().getDataBaseDate();

        String id = (String) table
                .findCriterionByName("TPERSONA+IDENTIFICACION").getValue();

        Integer cper = (Integer) BeanManager.convertObject(table
                .findCriterionByName("TPERSONA+CPERSONA").getValue(),
                Integer.class);

        String nombre = (String) table.findCriterionByName("TPERSONA+NOMBRELEGAL")
                .getValue();

        this.fdesde = ApplicationDates.getInstance().getDataBaseTimestamp();

        // Person type and document type are fixed, so the key varies only by entry date,
        // identification and expiry.
        String vTipoPersona = "NAT";
        Integer vTipoDocumentoPersona = 1;

        TpublicexpositionpersonKey personaexpublicakey = new TpublicexpositionpersonKey(
                fingreso, id, vTipoPersona, vTipoDocumentoPersona, this.fhasta);

        // Built in both modes and returned either way, but saved only when CADUCAR is not "1".
        Tpublicexpositionperson personaexpublica = new Tpublicexpositionperson(
                personaexpublicakey, this.fdesde, "OUT", nombre);

        personaexpublica.setCpersona(cper);

        String caducar = (String) detail.findFieldByName("CADUCAR").getValue();

        if (caducar.compareTo("1") == 0) {
            // Expiring looks the record up by identification, so a record stored under another
            // person code but with the same identification is also expired.
            Tpublicexpositionperson personaexpublicaexiste = exPublicaIdentificacion(
                    id, this.fhasta);

            if (personaexpublicaexiste != null) {
                Helper.expire(personaexpublicaexiste);
            }
        } else {
            Helper.saveOrUpdate(personaexpublica);
        }
        return personaexpublica;
    }

    /**
     * Only runs the query and returns the current Tperson row, or null; callers change the status
     * on the returned entity.
     */
    public Tperson updateTPersona(Integer cpersona, Timestamp fhasta)
            throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(UserAddress.hQLTPERSONA);
        utilHB.setInteger("cpersona4", cpersona);
        utilHB.setTimestamp("fhasta4", fhasta);

        return (Tperson) utilHB.getObject();
    }

    /**
     * Finds the current record for a person code; returnDet creates one only when this returns
     * null.
     */
    public Tpublicexpositionperson exPublica(Integer cpersona, Timestamp fhasta)
            throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(UserAddress.hQLEXPUBLICA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", fhasta);

        return (Tpublicexpositionperson) utilHB.getObject();

    }

    /**
     * Finds the current record by identification for the expiry branch of savePersonaExPublica.
     */
    public Tpublicexpositionperson exPublicaIdentificacion(
            String identificacion, Timestamp fhasta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(UserAddress.hQLEXPUBLICAIDENT);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp("fhasta", fhasta);

        return (Tpublicexpositionperson) utilHB.getObject();

    }

    /*
     * FIN DE GUARDAR O EXPIRAR LA PERSONA EXPUBLICA
     */

    private boolean sameDay(Timestamp pFrom, Timestamp pTo) throws Exception {

        // Compares calendar year and day of year in the default time zone; for example, 23:50 and
        // 00:10 of the next day give false even though only twenty minutes apart.
        Calendar from = Calendar.getInstance();
        from.setTime(pFrom);
        Calendar to = Calendar.getInstance();
        to.setTime(pTo);

        if (from.get(Calendar.YEAR) == to.get(Calendar.YEAR) && from.get(Calendar.DAY_OF_YEAR) == to.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return null;
    }

    /**
     * Finds the current address of a given type for a person; executeNormal calls it only for type
     * "DO".
     */
    public Taddressperson verifyAddress(Integer cpersona, Timestamp fhasta,
            String ctipodireccion) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(UserAddress.hQLVERIFICARDIRINGRESADA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", fhasta);
        utilHB.setString("ctipodireccion", ctipodireccion);

        return (Taddressperson) utilHB.getObject();
    }

}
