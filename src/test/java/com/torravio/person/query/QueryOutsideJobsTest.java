/*
 * Checks the person/query jobs that read the SRI and companies pages and the civil registry over
 * HTTP, and that pick a source for a person lookup. Three HttpServer instances are started once on
 * fixed ports before any test and stopped after all of them. The same setup inserts persons 2201
 * and 2202 and one electoral-roll row. Each test builds a Detail, often with lookup, and either
 * runs a job and reads fields back (often through got) or expects the error code returned by
 * error. The _SOURCE_ field tells which source answered: FIT, PADRON, RC or SRI.
 */
package com.torravio.person.query;

import static com.torravio.person.query.QueryJobsTest.error;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.torravio.JobTestSupport;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/** The person/query jobs that ask the SRI, companies and civil registry stand-ins (persons 2201-2299). */
public class QueryOutsideJobsTest extends JobTestSupport {

    /**
     * Static so that start fills it and stop walks it; stop skips null entries, so a server that
     * was not created does not stop the others from being shut down.
     */
    private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();

    @BeforeAll
    static void start() throws Exception {
        // standIn receives a class name, a method name and a port; the three ports must be free
        // whenever this class runs.
        SERVERS.add(standIn("CivilRegistryService", "start", 18085));
        SERVERS.add(standIn("RegistryPages", "startSri", 18084));
        SERVERS.add(standIn("RegistryPages", "startCompanies", 18087));
        // 2201 is a CED natural person with basic data and 2202 a RUC legal person with a
        // constitution date. 0220000020 exists only in TPERSONASPADRONELECTORAL, so lookups on it
        // must go past TPERSONA.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION) VALUES (2201, " + EXPIRY + ", '0220000012', 'QRYLOCAL NATURAL', 'NAT', 'CED')",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION) VALUES (2202, " + EXPIRY + ", '0292000006001', 'QRYEMPRESA LOCAL', 'JUR', 'RUC')",
            "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, APELLIDOPATERNO, APELLIDOMATERNO, PRIMERNOMBRE, SEGUNDONOMBRE, GENERO) VALUES (2201, " + EXPIRY + ", 'LEON', 'VACA', 'IRMA', NULL, 'F')",
            "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, FCONSTITUCION) VALUES (2202, " + EXPIRY + ", DATE '2001-01-15')",
            "INSERT INTO TPERSONASPADRONELECTORAL (IDENTIFICACION, FNACIMIENTO, APELLIDOS, NOMBRES, SEXO) VALUES ('0220000020', DATE '1985-02-03', 'GOMEZ RUIZ', 'PEDRO', 'M')");
    }

    @AfterAll
    static void stop() {
        for (HttpServer s : SERVERS) {
            if (s != null) {
                // A delay of 0 makes each server stop at once and release its port for later runs.
                s.stop(0);
            }
        }
    }

    @Test
    public void sriAndCompaniesPagesAreReadIntoTheFields() throws Exception {
        // The SRI job reads SRI_RUC and fills name, accounting flag and start date; the start date
        // comes back as yyyy-MM-dd text.
        Detail d = detail();
        d.findFieldByNameCreate("SRI_RUC").setValue("1799999990001");
        Detail r = run(SriRegistrationDBAccess.class, d);
        assertEquals("SERVICIOS TECNICOS DEL SUR CIA. LTDA.", r.findFieldByName("SRI_NOMBRE").getValue());
        assertEquals("SI", r.findFieldByName("SRI_CONTABILIDAD").getValue());
        assertEquals("2012-07-01", r.findFieldByName("SRI_FECHAINICIO").getValue());
        // This is the RUC of person 2202 inserted above, and the job is expected to fail with
        // FIT072.
        d.findFieldByNameCreate("SRI_RUC").setValue("0292000006001");
        assertEquals("FIT072", error(SriRegistrationDBAccess.class, null, d));

        d = detail();
        // The companies job writes its answer into RC_ fields, and RC_FECHA is compared as a
        // java.sql.Date, not as text.
        d.findFieldByNameCreate("SC_RUC").setValue("1798888888001");
        r = run(SuperCIASDBAccess.class, d);
        assertEquals("1709999995", r.findFieldByName("RC_CED").getValue());
        assertEquals("ALVAREZ CORDERO", r.findFieldByName("RC_APELLIDO").getValue());
        assertEquals("MIGUEL ANGEL", r.findFieldByName("RC_NOMBRE").getValue());
        assertEquals(Date.valueOf("2021-06-30"), r.findFieldByName("RC_FECHA").getValue());
        // The same Detail is reused with only SC_RUC changed, so the second run must overwrite
        // RC_APELLIDO from the first.
        d.findFieldByName("SC_RUC").setValue("1799999999001");
        assertEquals("SALAZAR IDROVO", run(SuperCIASDBAccess.class, d).findFieldByName("RC_APELLIDO").getValue());
    }

    /** the person-creation LOV Detail: identification, its type, typed birth date, person type */
    static Detail lookup(String type, String id, String birth, String personType) {
        Detail d = detail();
        // The criteria start null and the single record holds empty result fields; the job is
        // expected to fill that record, which got reads.
        Table t = new Table("TPERSONASPADRONELECTORAL", "tppe");
        for (String c : new String[] { "IDENTIFICACION", "TIPOCEDULA", "FNACIMIENTO" }) {
            t.addCriterion(new Criterion(c, null));
        }
        Record rec = new Record();
        for (String f : new String[] { "NOMBRES", "APELLIDOS", "NOMBRESCOMPARA", "APELLIDOSCOMPARA", "SEXO", "FNACIMIENTO" }) {
            rec.findFieldByNameCreate(f);
        }
        t.addRecord(rec);
        d.addTable(t);
        // The actual input travels in cLov_ fields; the birth date is raw text, so malformed input
        // such as "03/02/85x" can reach the job.
        d.findFieldByNameCreate("cLov_TIPOCEDULA").setValue(type);
        d.findFieldByNameCreate("cLov_IDENTIFICACION").setValue(id);
        d.findFieldByNameCreate("cLov_FNACIMIENTO").setValue(birth);
        // Without a person type the cLov_TIPOPERSONA field is never created, which is what the CED
        // lookups use.
        if (personType != null) {
            d.findFieldByNameCreate("cLov_TIPOPERSONA").setValue(personType);
        }
        return d;
    }

    static Object got(Detail d, String field) {
        // Reads only record 0 of the roll table, so it assumes the job left at least one record
        // holding the field.
        return d.findTableByName("TPERSONASPADRONELECTORAL").getRecords().get(0).findFieldByName(field).getValue();
    }

    @Test
    public void personInformationLooksLocallyThenInTheRollThenInTheRegistry() throws Exception {
        // Found in TPERSONA, so the source is FIT; NOMBRES keeps two trailing spaces here, while
        // the Austro variant returns it trimmed.
        Detail r = run(ObtainPersonInformation.class, lookup("CED", "0220000012", null, null));
        assertEquals("FIT", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("IRMA  ", got(r, "NOMBRES"));
        assertEquals(2201, ((Number) got(r, "CPERSONA")).intValue());
        assertEquals("false", got(r, "_PERSONA_NO_VALIDA"));

        // For the RUC of 2202 the legal name goes into NOMBRES and the constitution date comes
        // back as dd-MM-yyyy text.
        r = run(ObtainPersonInformation.class, lookup("RUC", "0292000006001", null, "JUR"));
        assertEquals("FIT", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("QRYEMPRESA LOCAL", got(r, "NOMBRES"));
        assertEquals("15-01-2001", got(r, "FNACIMIENTO"));

        // Absent from TPERSONA but present in the roll, so PADRON answers; here the birth date is
        // written to the Detail-level FNACIMIENTO field, not into the record.
        r = run(ObtainPersonInformation.class, lookup("CED", "0220000020", null, null));
        assertEquals("PADRON", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("PEDRO", got(r, "NOMBRES"));
        assertEquals("03-02-1985", r.findFieldByName("FNACIMIENTO").getValue());

        // In neither local table, so the answer has to come from RC.
        r = run(ObtainPersonInformation.class, lookup("CED", "0102030400", null, null));
        assertEquals("RC", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("ANA MARIA", got(r, "NOMBRES"));
        assertEquals("PEREZ GOMEZ", got(r, "APELLIDOSCOMPARA"));

        // An unknown RUC with type JUR falls to SRI, and unlike the FIT case the date keeps
        // yyyy-MM-dd form.
        r = run(ObtainPersonInformation.class, lookup("RUC", "1799999990001", null, "JUR"));
        assertEquals("SRI", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("SERVICIOS TECNICOS DEL SUR CIA. LTDA.", got(r, "NOMBRELEGALCOMPARA"));
        assertEquals("2012-07-01", got(r, "FNACIMIENTO"));
    }

    @Test
    public void personInformationRejectsWhatItCannotVouchFor() throws Exception {
        // Each lookup is expected to end in the listed code; the RUC derived from 2201's cedula
        // and a birth date that does not match both count as failures.
        assertEquals("PER0099", error(ObtainPersonInformation.class, null, lookup("CED", "0220000013", null, null)));
        assertEquals("0", error(ObtainPersonInformation.class, null, lookup("RUC", "0220000012001", null, "JUR")));
        assertEquals("0", error(ObtainPersonInformation.class, null, lookup("CED", "0901234567", null, null)));
        assertEquals("PER046", error(ObtainPersonInformation.class, null, lookup("CED", "0220000038", null, null)));
        assertEquals("PER046", error(ObtainPersonInformation.class, null, lookup("CED", "0102030400", "1980-05-13", null)));
        // with a parameter the registry is not asked and nothing is found
        Detail r = run(ObtainPersonInformation.class, "1", false, lookup("CED", "0220000038", null, null));
        // With parameter "1" the same identification does not raise PER046; the record is flagged
        // "true" instead of the "false" seen for a valid local person.
        assertEquals("true", got(r, "_PERSONA_NO_VALIDA"));
    }

    @Test
    public void austroVariantNeedsTheBirthDateToMatch() throws Exception {
        // The Austro variant trims NOMBRES and joins both surnames in APELLIDOS.
        Detail r = run(ObtainPersonInformationAustro.class, lookup("CED", "0220000012", null, null));
        assertEquals("FIT", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("IRMA", got(r, "NOMBRES"));
        assertEquals("LEON VACA", got(r, "APELLIDOS"));

        // A birth date equal to the roll row lets the roll answer.
        r = run(ObtainPersonInformationAustro.class, lookup("CED", "0220000020", "1985-02-03", null));
        assertEquals("PADRON", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("GOMEZ RUIZ", got(r, "APELLIDOSCOMPARA"));

        r = run(ObtainPersonInformationAustro.class, lookup("CED", "0102030400", "1980-05-12", null));
        assertEquals("RC", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("ANA MARIA", got(r, "NOMBRESCOMPARA"));

        // A birth date one day off gives PER062, and unparseable text gives PER060.
        assertEquals("PER062", error(ObtainPersonInformationAustro.class, null, lookup("CED", "0220000020", "1985-02-04", null)));
        assertEquals("0", error(ObtainPersonInformationAustro.class, null, lookup("CED", "0901234567", null, null)));
        assertEquals("PER060", error(ObtainPersonInformationAustro.class, null, lookup("CED", "0220000020", "03/02/85x", null)));
    }

    @Test
    public void austroVariantTakesTheRollWithoutABirthDate() throws Exception {
        // With no birth date at all, the roll is accepted without a date comparison.
        Detail r = run(ObtainPersonInformationAustro.class, lookup("CED", "0220000020", null, null));
        assertEquals("PADRON", r.findFieldByName("_SOURCE_").getValue());
        assertEquals("GOMEZ RUIZ", got(r, "APELLIDOS"));
    }
}
