/*
 * Integration tests that run the person-maintenance jobs for links, spouses, shareholders, PEP
 * links and economic groups through JobTestSupport's run. Each test then checks the stored rows or
 * the returned Detail. Persons are seeded once before all tests and each test uses its own person
 * codes, so tests that share the database do not see each other's links. A Detail is built from
 * helper calls: set fills top-level fields, links and table add tables whose first record comes
 * from name/value pairs, and record adds more records. VERSIONCONTROL tells the job what to do
 * with a record: the tests use 0 for new records, 1 for changed ones and -1 for removals.
 */
package com.torravio.person.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.torravio.JobTestSupport;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/** Linked persons, spouses, shareholders and economic groups (person codes 4001-4099). */
public class LinksAndGroupsJobsTest extends JobTestSupport {

    /**
     * Shared mail server, created in rows and stopped in stop. Only the PEP test reads its
     * received messages.
     */
    static GreenMail mail;

    @BeforeAll
    static void rows() {
        mail = greenMail();
        // Link types 41 and 42 name each other as the related type. The tests expect a link of one
        // type to be mirrored with the other, so 4001→4002 as 41 yields 4002→4001 as 42. Branch 40
        // and office 41 are the entry branch and office of every seeded person.
        sql("INSERT INTO TTIPOSVINCULACIONID (CTIPOVINCULACION, CTIPOVINCULACION_RELACIONADA) VALUES ('41', '42')",
            "INSERT INTO TTIPOSVINCULACIONID (CTIPOVINCULACION, CTIPOVINCULACION_RELACIONADA) VALUES ('42', '41')",
            "INSERT INTO TSUCURSALES (CSUCURSAL, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (40, 1, " + EXPIRY + ", 'SUCURSAL 40')",
            "INSERT INTO TOFICINAS (COFICINA, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (41, 1, " + EXPIRY + ", 'OFICINA 41')");
        // Seeds the 35 persons 4001 to 4035 as natural persons with status '1', each with a
        // basic-information row whose marital status is 2. Codes outside this range are inserted
        // by the tests that use them, where they are needed.
        for (int c = 4001; c <= 4035; c++) {
            sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CTIPOIDENTIFICACION,"
                    + " CESTATUSPERSONA, CSUCURSAL_INGRESO, COFICINA_INGRESO) VALUES (" + c + ", " + EXPIRY + ", '" + id(c)
                    + "', 'PERSONA " + c + "', 'NAT', 'CED', '1', 40, 41)",
                "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, CESTADOCIVIL) VALUES (" + c + ", " + EXPIRY + ", 2)");
        }
    }

    @AfterAll
    static void stop() {
        mail.stop();
    }

    /**
     * Pads the code to eight digits behind "04", so id(4014) is "0400004014". The tests also use
     * this value to find a person's identification inside error messages and mail bodies.
     */
    static String id(int c) {
        return String.format("04%08d", c);
    }

    /** sets the Detail's top-level fields: name, value, ... */
    static void set(Detail d, Object... nameValues) {
        // Reads the arguments as alternating name and value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a non-String name throws
        // ClassCastException.
        for (int i = 0; i < nameValues.length; i += 2) {
            d.findFieldByNameCreate((String) nameValues[i]).setValue(nameValues[i + 1]);
        }
    }

    /**
     * Writes one direction only, as a current row with FHASTA = EXPIRY. Tests that need the mirror
     * row call it twice with the persons swapped.
     */
    static void link(int a, int b, String type, int seq) {
        sql("INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA, SPERSONAVINCULACION)"
                + " VALUES (" + a + ", " + b + ", '" + type + "', " + EXPIRY + ", " + seq + ")");
    }

    static Object current(String table, String column, String where) {
        // Filters on FHASTA = EXPIRY so only current rows are read. The tests treat a null result
        // as proof that the row was expired or removed.
        return first("SELECT " + column + " FROM " + table + " WHERE " + where + " AND FHASTA = " + EXPIRY);
    }

    static Table links(Detail d, Object... nameValues) {
        // The TPERSONAVINCULACIONES table with alias tpervin1, holding one record built from the
        // pairs. It is returned so callers can add criteria or records.
        return table(d, "TPERSONAVINCULACIONES", "tpervin1", nameValues);
    }

    @Test
    public void linkedPersonRecodWritesTheMirrorLinkAndNumbersTheRecord() throws Exception {
        // 4001 already has a link with sequence 4, so the new link is expected to be numbered 5.
        // The mirror for 4002, which has no links yet, is expected to get 1.
        link(4001, 4003, "41", 4);
        Detail d = detail();
        links(d, "CPERSONA", 4001, "CPERSONA_VINCULADA", 4002, "CTIPOVINCULACION", "41", "SPERSONAVINCULACION", null,
                "VERSIONCONTROL", 0, "OBSERVACIONES", "SOCIO FUNDADOR");
        Detail r = run(LinkedPersonRecod.class, d);
        assertEquals(5, value(r, "TPERSONAVINCULACIONES", 0, "SPERSONAVINCULACION"));
        assertEquals(4002, r.findFieldByName("CPERSONA_VINCULADA").getValue());
        assertEquals(1, ((Number) current("TPERSONAVINCULACIONES", "SPERSONAVINCULACION",
                "CPERSONA = 4002 AND CPERSONA_VINCULADA = 4001 AND CTIPOVINCULACION = '42'")).intValue());
        // The mirror records the running user, which the tests expect to be USR.
        assertEquals("USR", current("TPERSONAVINCULACIONES", "CUSUARIO_INGRESO", "CPERSONA = 4002 AND CPERSONA_VINCULADA = 4001"));
        assertEquals("SOCIO FUNDADOR", current("TPERSONAVINCULACIONES", "OBSERVACIONES", "CPERSONA = 4002 AND CPERSONA_VINCULADA = 4001"));
    }

    @Test
    public void removingASpouseLinkExpiresTheMirrorAndMakesBothSingle() throws Exception {
        // Type 007 is the spouse link. Both directions are seeded because the job has to expire
        // the mirror as well.
        link(4004, 4005, "007", 1);
        link(4005, 4004, "007", 1);
        Detail d = detail();
        links(d, "CPERSONA", 4004, "CPERSONA_VINCULADA", 4005, "CTIPOVINCULACION", "007", "SPERSONAVINCULACION", 1,
                "VERSIONCONTROL", -1);
        run(LinkedPersonRecod.class, d);
        assertNull(current("TPERSONAVINCULACIONES", "CPERSONA", "CPERSONA = 4005 AND CPERSONA_VINCULADA = 4004"));
        // The mirror is expired, not deleted: a row with an FHASTA before EXPIRY remains.
        assertEquals(1, rows("SELECT CPERSONA FROM TPERSONAVINCULACIONES WHERE CPERSONA = 4005 AND FHASTA < " + EXPIRY).size());
        // Both persons go from the seeded status 2 to status 1 once the spouse link is removed.
        assertEquals("1", current("TNATURALINFORMACIONBASICA", "CESTADOCIVIL", "CPERSONA = 4004"));
        assertEquals("1", current("TNATURALINFORMACIONBASICA", "CESTADOCIVIL", "CPERSONA = 4005"));
    }

    @Test
    public void linkedPersonRecodJurCarriesDebtLimitAndDate() throws Exception {
        Detail d = detail();
        links(d, "CPERSONA", 4006, "CPERSONA_VINCULADA", 4007, "CTIPOVINCULACION", "41", "LIMITEENDEUDAMIENTO",
                new BigDecimal("5000"), "FVINCULACION", Date.valueOf("2020-01-15"), "VERSIONCONTROL", 0);
        run(LinkedPersonRecodJUR.class, d);
        String mirror = "CPERSONA = 4007 AND CPERSONA_VINCULADA = 4006 AND CTIPOVINCULACION = '42'";
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 5000 and 5000.00 would differ.
        assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) current("TPERSONAVINCULACIONES", "LIMITEENDEUDAMIENTO", mirror)));
        assertEquals(Date.valueOf("2020-01-15"), current("TPERSONAVINCULACIONES", "FVINCULACION", mirror));
    }

    @Test
    public void linkedPersonRecodCompanyCarriesContributionAndExpiresOnRemoval() throws Exception {
        Detail d = detail();
        // Type 42 here is mirrored as 41. VERSIONCONTROL 1 still creates the mirror, because 4009
        // has no link to 4008 yet.
        links(d, "CPERSONA", 4008, "CPERSONA_VINCULADA", 4009, "CTIPOVINCULACION", "42", "MONTOAPORTACIONES",
                new BigDecimal("300"), "PARTICIPACIONCAPITALSOCIAL", new BigDecimal("30"), "VERSIONCONTROL", 1);
        run(LinkedPersonRecodCompany.class, d);
        String mirror = "CPERSONA = 4009 AND CPERSONA_VINCULADA = 4008 AND CTIPOVINCULACION = '41'";
        assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) current("TPERSONAVINCULACIONES", "MONTOAPORTACIONES", mirror)));
        Detail del = detail();
        links(del, "CPERSONA", 4008, "CPERSONA_VINCULADA", 4009, "CTIPOVINCULACION", "42", "VERSIONCONTROL", -1);
        // The removal run returns the linked person's code in the top-level CPERSONA_VINCULADA
        // field.
        assertEquals(4009, run(LinkedPersonRecodCompany.class, del).findFieldByName("CPERSONA_VINCULADA").getValue());
        assertNull(current("TPERSONAVINCULACIONES", "CPERSONA", mirror));
    }

    @Test
    public void linkedPersonVerifyDataCopiesALevelTwoVerificationToTheLinkedPerson() throws Exception {
        // Link sequences 3 and 6 differ so the test can tell which one the copied verification
        // takes. The copy is expected to carry 6, the reverse link's sequence, even though the
        // submitted record has 3.
        link(4010, 4011, "41", 3);
        link(4011, 4010, "42", 6);
        sql("INSERT INTO TPERSONAVERIFICACIONDATOS (CPERSONA, CTIPOPERSONA, CNIVELINFORMACION, SPERSONAVERIFICADATOS,"
                + " FVERIFICACION, SECUENCIAREGISTRO, ULTIMAVERIFICACION) VALUES (4011, 'NAT', 2, 1, TIMESTAMP '2026-01-01 10:00:00', 6, '1')");
        Detail d = detail();
        table(d, "TPERSONAVERIFICACIONDATOS", "tpvd1", "CNIVELINFORMACION", 2, "CPERSONA", 4010, "SECUENCIAREGISTRO", 3,
                "CUSUARIO", "VERIFICA", "FVERIFICACION", java.sql.Timestamp.valueOf("2026-12-10 09:30:00"));
        run(LinkedPersonVerifyData.class, d);
        // The earlier verification of 4011 is expected to lose its last-verification flag, going
        // from '1' to '0'.
        assertEquals("0", first("SELECT ULTIMAVERIFICACION FROM TPERSONAVERIFICACIONDATOS WHERE CPERSONA = 4011"
                + " AND FVERIFICACION = TIMESTAMP '2026-01-01 10:00:00'"));
        // The copy is written for 4011 at the submitted timestamp, with the submitting user and
        // the person type taken from the stored verification.
        Object[] copy = (Object[]) first("SELECT CUSUARIO, SECUENCIAREGISTRO, CTIPOPERSONA FROM TPERSONAVERIFICACIONDATOS"
                + " WHERE CPERSONA = 4011 AND FVERIFICACION = TIMESTAMP '2026-12-10 09:30:00'");
        assertEquals("VERIFICA", copy[0]);
        assertEquals(6, ((Number) copy[1]).intValue());
        assertEquals("NAT", copy[2]);
    }

    @Test
    public void verifyMaritalStatusRejectsAPersonWhoAlreadyHasAnotherSpouse() throws Exception {
        // Only 4012→4013 exists, yet 4012 already counts as someone's spouse. Linking 4014 to 4012
        // is therefore rejected.
        link(4012, 4013, "007", 1);
        Detail d = detail();
        // The TPERSONA record supplies the identification that the PER0099 message is expected to
        // contain.
        table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", id(4014));
        links(d, "CPERSONA", 4014, "CPERSONA_VINCULADA", 4012);
        TorravioException e = assertThrows(TorravioException.class, () -> run(VerifyMaritalStatus.class, d));
        assertEquals("PER0099", e.getCode());
        assertTrue(e.getMessage().contains(id(4014)));
        Detail own = detail();
        // 4013 is the existing spouse of 4012, so linking the two again passes without an
        // exception.
        links(own, "CPERSONA", 4013, "CPERSONA_VINCULADA", 4012);
        run(VerifyMaritalStatus.class, own);
    }

    /**
     * Builds a marital-status change for one person, selected by criterion. The old value 2
     * matches the seeded status, so the job sees a change from 2 to newStatus.
     */
    static Detail maritalChange(int cpersona, int newStatus) {
        Detail d = detail();
        Table t = table(d, "TNATURALINFORMACIONBASICA", "tnatinfbas0", "CESTADOCIVIL", newStatus);
        t.addCriterion(new Criterion("CPERSONA", cpersona));
        t.getRecords().get(0).findFieldByName("CESTADOCIVIL").setOldValue(2);
        return d;
    }

    @Test
    public void divorceGivesTheSpouseTheNewStatusExpiresBothLinksAndFillsTheNotification() throws Exception {
        link(4015, 4016, "007", 1);
        link(4016, 4015, "007", 1);
        // Sets the spouse's officer, which the job is expected to return in the OFICIAL field.
        sql("UPDATE TPERSONA SET CUSUARIO_OFICIALPERSONA = 'OFI4016' WHERE CPERSONA = 4016");
        // New status 3 is expected to start a flow (_INIT_FLOW TRUE), give the spouse status 3 and
        // expire both spouse links.
        Detail r = run(ChangeMaritalSatus.class, maritalChange(4015, 3));
        assertEquals(4016, r.findFieldByName("CPERSONA_VINCULADA").getValue());
        assertEquals("TRUE", r.findFieldByName("_INIT_FLOW").getValue());
        assertEquals("OFI4016", r.findFieldByName("OFICIAL").getValue());
        assertEquals("007 - CONYUGE", r.findFieldByName("TIPO_VINCULACIONDIRECTA").getValue());
        assertEquals("3", current("TNATURALINFORMACIONBASICA", "CESTADOCIVIL", "CPERSONA = 4016"));
        assertNull(current("TPERSONAVINCULACIONES", "CPERSONA", "CPERSONA IN (4015, 4016)"));
    }

    @Test
    public void widowhoodExpiresTheLinksAndMarksTheSpouseDeceased() throws Exception {
        link(4017, 4018, "007", 1);
        link(4018, 4017, "007", 1);
        // New status 4 starts no flow and leaves the spouse's marital status at 2. The spouse's
        // person status is set to "002" instead.
        Detail r = run(ChangeMaritalSatus.class, maritalChange(4017, 4));
        assertEquals("FALSE", r.findFieldByName("_INIT_FLOW").getValue());
        assertEquals("002", current("TPERSONA", "CESTATUSPERSONA", "CPERSONA = 4018"));
        assertEquals("2", current("TNATURALINFORMACIONBASICA", "CESTADOCIVIL", "CPERSONA = 4018"));
        assertNull(current("TPERSONAVINCULACIONES", "CPERSONA", "CPERSONA IN (4017, 4018)"));
    }

    @Test
    public void expireChecksLegalLinksDeletesRemovedLinksAndUpsertsChangedOnes() throws Exception {
        // 4019 has a legal link of type A and a level-3 verification. The level matches
        // NIVEL_INFORMACION set below.
        sql("INSERT INTO TPERSONAVINCULACIONESLEGALES (CPERSONA, CPERSONA_COMPANIA, FHASTA, CTIPOVINCULACIONLEGAL) VALUES (4019, 1, " + EXPIRY + ", 'A')",
            "INSERT INTO TPERSONAVERIFICACIONDATOS (CPERSONA, CNIVELINFORMACION, FVERIFICACION) VALUES (4019, 3, TIMESTAMP '2026-01-01 00:00:00')");
        Detail d = detail();
        set(d, "NIVEL_INFORMACION", 3);
        // The first record removes the legal link of 4019. The second, added next, changes the
        // type of 4020 from A to B.
        Table t = table(d, "E-VINCULACIONESFAM", "vinfam", "CPERSONA_LEGAL", 4019, "VERSIONCONTROL", -1);
        t.addRecord(record("CPERSONA_LEGAL", 4020, "VERSIONCONTROL", 1, "CTIPOVINCULACIONLEGAL", "B",
                "FVINCULACION", Date.valueOf("2021-03-01"), "FSEPARACION", null, "OBSERVACIONES", "SOCIO"));
        t.getRecords().get(1).findFieldByName("CTIPOVINCULACIONLEGAL").setOldValue("A");
        run(ExpireChecksLegalLinks.class, d);
        // Removed legal links are deleted outright: no row for 4019 is left with any FHASTA.
        assertTrue(rows("SELECT CPERSONA FROM TPERSONAVINCULACIONESLEGALES WHERE CPERSONA = 4019").isEmpty());
        // Removing a link is expected to set the verification's expiry date to 2999-12-31.
        assertEquals(Date.valueOf("2999-12-31"), first("SELECT FVENCIMIENTOVERIFICACION FROM TPERSONAVERIFICACIONDATOS WHERE CPERSONA = 4019"));
        // 4020 had no legal-link row before the run, so a changed record is written as a current
        // row either way.
        assertEquals("B", current("TPERSONAVINCULACIONESLEGALES", "CTIPOVINCULACIONLEGAL", "CPERSONA = 4020"));
        assertEquals("USR", current("TPERSONAVINCULACIONESLEGALES", "CUSUARIO_MODIFICACION", "CPERSONA = 4020"));

        Detail bad = detail();
        // This detail has no NIVEL_INFORMACION and removes the link that 4020 got in the first
        // run. The job rejects it with PER101.
        table(bad, "E-VINCULACIONESFAM", "vinfam", "CPERSONA_LEGAL", 4020, "VERSIONCONTROL", -1);
        assertEquals("PER101", assertThrows(TorravioException.class, () -> run(ExpireChecksLegalLinks.class, bad)).getCode());
    }

    @Test
    public void expireChecksLegalLinksSavesAClearedField() throws Exception {
        sql("INSERT INTO TPERSONAVINCULACIONESLEGALES (CPERSONA, CPERSONA_COMPANIA, FHASTA, CTIPOVINCULACIONLEGAL) VALUES (4091, 1, " + EXPIRY + ", 'A')");
        Detail d = detail();
        Table t = table(d, "E-VINCULACIONESFAM", "vinfam", "CPERSONA_LEGAL", 4091, "VERSIONCONTROL", 1, "CTIPOVINCULACIONLEGAL", "A",
                "FVINCULACION", null, "FSEPARACION", null, "OBSERVACIONES", null);
        // Only OBSERVACIONES differs from its old value, going from SOCIO to null. A cleared value
        // still counts as a change, so the modifying user is written.
        t.getRecords().get(0).findFieldByName("OBSERVACIONES").setOldValue("SOCIO");
        run(ExpireChecksLegalLinks.class, d);
        assertEquals("USR", current("TPERSONAVINCULACIONESLEGALES", "CUSUARIO_MODIFICACION", "CPERSONA = 4091"));
    }

    @Test
    public void solidaryGroupLinksMembersAndCreatesTheNewOnes() throws Exception {
        Detail d = detail();
        set(d, "CPERSONA", 4021);
        // The first member is an existing person found by code and identification. The record
        // added next has a null CPERSONAV, so the job has to create that person.
        Table t = table(d, "E-LINKINGPERSON", "E-LINKINGPERSON", "CPERSONAV", 4022, "CTIPOIDENT", "CED", "IDENTIFICACIONV", id(4022));
        t.addRecord(record("CPERSONAV", null, "CTIPOIDENT", "CED", "IDENTIFICACIONV", "0499999921", "APELLIDOPATERNO", "mora",
                "PRIMERNOMBRE", "ana", "GENERO", "F", "FNACIMIENTO", Date.valueOf("1990-02-03"), "CESTADOCIVIL", 1,
                "NOMBRELEGAL", "mora ana", "CTIPOPERSONA", "NAT", "CESTATUSPERSONA", "1"));
        run(SolidaryGroupMaintenace.class, d);
        // the new member's code is the sequence value the job took, the one before the next
        int created = ((Number) first("SELECT SPERSONAID.NEXTVAL FROM DUAL")).intValue() - 1;
        // Names are stored in upper case: "mora ana" becomes "MORA ANA".
        assertEquals("MORA ANA", current("TPERSONA", "NOMBRELEGAL", "CPERSONA = " + created + " AND IDENTIFICACION = '0499999921'"));
        assertEquals("ANA", current("TNATURALINFORMACIONBASICA", "PRIMERNOMBRE", "CPERSONA = " + created));
        // Both the existing member and the created one are linked to 4021 with type 090.
        assertEquals(2, rows("SELECT CPERSONA_VINCULADA FROM TPERSONAVINCULACIONES WHERE CPERSONA = 4021 AND CTIPOVINCULACION = '090'"
                + " AND CPERSONA_VINCULADA IN (4022, " + created + ")").size());
    }

    @Test
    public void solidaryGroupLinksAMemberAlreadyLinkedUnderAnotherType() throws Exception {
        // The existing spouse link (007) does not stop the job from adding a 090 link between the
        // same two persons.
        link(4036, 4037, "007", 1);
        Detail d = detail();
        set(d, "CPERSONA", 4036);
        table(d, "E-LINKINGPERSON", "E-LINKINGPERSON", "CPERSONAV", 4037, "CTIPOIDENT", "CED", "IDENTIFICACIONV", id(4037));
        run(SolidaryGroupMaintenace.class, d);
        assertEquals("090", current("TPERSONAVINCULACIONES", "CTIPOVINCULACION", "CPERSONA = 4036 AND CTIPOVINCULACION <> '007'"));
    }

    @Test
    public void shareholderContributionsMayNotExceedThePaidInCapital() throws Exception {
        link(4023, 4024, "41", 1);
        // Stored contributions are 600. Adding 500 for 4025 makes 1100, which is over the paid-in
        // capital of 1000, so the job throws PER106.
        sql("UPDATE TPERSONAVINCULACIONES SET MONTOAPORTACIONES = 600 WHERE CPERSONA = 4023");
        Detail d = detail();
        Table t = links(d, "CPERSONA_VINCULADA", 4025, "MONTOAPORTACIONES", new BigDecimal("500"));
        t.addCriterion(new Criterion("CPERSONA", 4023));
        t.addCriterion(new Criterion("CTIPOVINCULACION", "41"));
        table(d, "TJURIDICOINFORMACIONBASICA", "tjib", "CAPITALPAGADO", new BigDecimal("1000"));
        assertEquals("PER106", assertThrows(TorravioException.class, () -> run(VerifyAmountsShareholders.class, d)).getCode());
        // 600 + 400 = 1000, equal to the paid-in capital, which the job accepts.
        t.getRecords().get(0).findFieldByName("MONTOAPORTACIONES").setValue(new BigDecimal("400"));
        run(VerifyAmountsShareholders.class, d);
    }

    @Test
    public void shareholdersAreEnteredOnceAndTheirParticipationStaysWithinOneHundred() throws Exception {
        link(4026, 4027, "41", 1);
        sql("UPDATE TPERSONAVINCULACIONES SET PARTICIPACIONCAPITALSOCIAL = 60 WHERE CPERSONA = 4026");
        Detail again = detail();
        // Entering 4027 again as a new shareholder (null sequence) is rejected with PER111, and
        // the message names the identification of 4027.
        links(again, "CTIPOVINCULACION", "41", "SPERSONAVINCULACION", null, "CPERSONA_VINCULADA", 4027,
                "PARTICIPACIONCAPITALSOCIAL", new BigDecimal("10")).addCriterion(new Criterion("CPERSONA", 4026));
        TorravioException e = assertThrows(TorravioException.class, () -> run(VerifyPercentageShareholders.class, again));
        assertEquals("PER111", e.getCode());
        assertTrue(e.getMessage().contains(id(4027)));

        Detail d = detail();
        set(d, "VINCULACIONEXTRA", "42");
        Table t = links(d, "CTIPOVINCULACION", "41", "SPERSONAVINCULACION", null, "CPERSONA_VINCULADA", 4028,
                "PARTICIPACIONCAPITALSOCIAL", new BigDecimal("50"), "VERSIONCONTROL", 0);
        t.addCriterion(new Criterion("CPERSONA", 4026));
        assertEquals("PER110", assertThrows(TorravioException.class, () -> run(VerifyPercentageShareholders.class, d)).getCode());
        t.getRecords().get(0).findFieldByName("PARTICIPACIONCAPITALSOCIAL").setValue(new BigDecimal("40"));
        run(VerifyPercentageShareholders.class, d);
        // removing the stored shareholder takes its 60% out of the total
        t.addRecord(record("CTIPOVINCULACION", "41", "SPERSONAVINCULACION", 1, "CPERSONA_VINCULADA", 4027, "VERSIONCONTROL", -1));
        // With 4027 removed, only 90 remains against the 100 limit.
        t.getRecords().get(0).findFieldByName("PARTICIPACIONCAPITALSOCIAL").setValue(new BigDecimal("90"));
        run(VerifyPercentageShareholders.class, d);
    }

    @Test
    public void participationRatesFollowTheNewPaidInCapital() throws Exception {
        sql("INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CAPITALPAGADO) VALUES (4029, " + EXPIRY + ", 1000)");
        link(4029, 4030, "41", 1);
        link(4029, 4031, "41", 2);
        // 4030 contributed 500 and 4031 contributed nothing.
        sql("UPDATE TPERSONAVINCULACIONES SET MONTOAPORTACIONES = 500 WHERE CPERSONA = 4029 AND CPERSONA_VINCULADA = 4030");
        Detail d = detail();
        Table t = links(d, "CPERSONA_VINCULADA", 4030);
        t.addCriterion(new Criterion("CPERSONA", 4029));
        t.addCriterion(new Criterion("CTIPOVINCULACION", "41"));
        // Raises paid-in capital from 1000 to 2000, so the participation of 4030 becomes 500 /
        // 2000 = 25%.
        Table jur = table(d, "TJURIDICOINFORMACIONBASICA", "tjib", "CAPITALPAGADO", new BigDecimal("2000"));
        run(ParticipationRatesUpgrade.class, d);
        // The job marks the submitted capital table read-only after saving it.
        assertTrue(jur.isReadonly());
        assertEquals(0, new BigDecimal("2000").compareTo((BigDecimal) current("TJURIDICOINFORMACIONBASICA", "CAPITALPAGADO", "CPERSONA = 4029")));
        assertEquals(0, new BigDecimal("25").compareTo((BigDecimal) current("TPERSONAVINCULACIONES", "PARTICIPACIONCAPITALSOCIAL", "CPERSONA_VINCULADA = 4030")));
        // A shareholder without contributions is left without a rate.
        assertNull(current("TPERSONAVINCULACIONES", "PARTICIPACIONCAPITALSOCIAL", "CPERSONA_VINCULADA = 4031"));
    }

    @Test
    public void linkingToAPepRecordsTheLinkedPersonAsPepAndMailsIt() throws Exception {
        // Registers 4032 by its identification as a publicly exposed person. The tests expect
        // links from a registered person to be treated as PEP links.
        sql("INSERT INTO TPERSONASEXPOSICIONPUBLICA (IDENTIFICACION, NOMBRE, FHASTA, FINGRESO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA)"
                + " VALUES ('" + id(4032) + "', 'PERSONA 4032', " + EXPIRY + ", DATE '2026-01-01', 'NAT', 29)");
        Detail d = detail();
        links(d, "CPERSONA_VINCULADA", 4033, "VERSIONCONTROL", 0).addCriterion(new Criterion("CPERSONA", 4032));
        run(InsertPepLinkedPerson.class, "PEP", false, d);
        // The linked person 4033 is expected to be registered with CIRCULAR PEPS and its person
        // status set to '2'.
        assertEquals("PEPS", current("TPERSONASEXPOSICIONPUBLICA", "CIRCULAR", "IDENTIFICACION = '" + id(4033) + "'"));
        assertEquals("2", current("TPERSONA", "CESTATUSPERSONA", "CPERSONA = 4033"));
        boolean sent = false;
        for (MimeMessage m : mail.getReceivedMessages()) {
            // Scans all received mails for one with subject INGRESO PEP whose body contains the
            // identification of 4033.
            sent |= "INGRESO PEP".equals(m.getSubject()) && com.icegreen.greenmail.util.GreenMailUtil.getBody(m).contains(id(4033));
        }
        assertTrue(sent);

        Detail unlink = detail();
        links(unlink, "CPERSONA_VINCULADA", 4033, "VERSIONCONTROL", -1).addCriterion(new Criterion("CPERSONA", 4032));
        // Unlinking removes the current PEP record of 4033 and sets its status back to '1'.
        run(InsertPepLinkedPerson.class, "PEP", false, unlink);
        assertNull(current("TPERSONASEXPOSICIONPUBLICA", "CIRCULAR", "IDENTIFICACION = '" + id(4033) + "'"));
        assertEquals("1", current("TPERSONA", "CESTATUSPERSONA", "CPERSONA = 4033"));

        Detail notPep = detail();
        // 4033 is no longer registered, so linking 4034 from it writes no PEP record and leaves
        // its status at '1'.
        links(notPep, "CPERSONA_VINCULADA", 4034, "VERSIONCONTROL", 0).addCriterion(new Criterion("CPERSONA", 4033));
        run(InsertPepLinkedPerson.class, "PEP", false, notPep);
        assertNull(current("TPERSONASEXPOSICIONPUBLICA", "CIRCULAR", "IDENTIFICACION = '" + id(4034) + "'"));
        assertEquals("1", current("TPERSONA", "CESTATUSPERSONA", "CPERSONA = 4034"));
    }

    @Test
    public void unlinkingFromAPepOnALaterDayExpiresTheLinkedPersonsRecord() throws Exception {
        for (int c = 4092; c <= 4093; c++) {
            // 4092 and 4093 are both registered, with status '2' and an FINGRESO before the day of
            // the run.
            sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOPERSONA, CESTATUSPERSONA, CSUCURSAL_INGRESO, COFICINA_INGRESO)"
                    + " VALUES (" + c + ", " + EXPIRY + ", '" + id(c) + "', 'PERSONA " + c + "', 'NAT', '2', 40, 41)",
                "INSERT INTO TPERSONASEXPOSICIONPUBLICA (IDENTIFICACION, NOMBRE, FHASTA, FINGRESO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA)"
                    + " VALUES ('" + id(c) + "', 'PERSONA " + c + "', " + EXPIRY + ", DATE '2020-01-01', 'NAT', 29)");
        }
        Detail unlink = detail();
        links(unlink, "CPERSONA_VINCULADA", 4093, "VERSIONCONTROL", -1).addCriterion(new Criterion("CPERSONA", 4092));
        run(InsertPepLinkedPerson.class, "PEP", false, unlink);
        assertNull(current("TPERSONASEXPOSICIONPUBLICA", "NOMBRE", "IDENTIFICACION = '" + id(4093) + "'"));
    }

    @Test
    public void economicGroupsWritesTheChangedValuesAndMarksTheTablesReadOnly() throws Exception {
        sql("UPDATE TPERSONA SET ESTADOGRUPO = 'A' WHERE CPERSONA = 4035",
            "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, FCONSTITUCION) VALUES (4035, " + EXPIRY + ", DATE '2000-01-01')",
            "INSERT INTO TPERSONAPATRIMONIO (CPERSONA, FHASTA, PATRIMONIO) VALUES (4035, " + EXPIRY + ", 100)");
        Detail d = detail();
        // Changes the identification and the group status of 4035, from A to I.
        Table p = table(d, "TPERSONA", "tpersona1", "IDENTIFICACION", "0400000135", "ESTADOGRUPO", "I");
        // Only TPERSONA carries the CPERSONA criterion, yet the values of the other two tables are
        // expected to land on 4035 as well.
        p.addCriterion(new Criterion("CPERSONA", 4035));
        Table j = table(d, "TJURIDICOINFORMACIONBASICA", "tjib", "FCONSTITUCION", Date.valueOf("2001-05-05"));
        Table m = table(d, "TPERSONAPATRIMONIO", "tpp", "PATRIMONIO", new BigDecimal("250"), "FACTUALIZACION", Date.valueOf("2026-12-10"));
        run(EconomicGroups.class, d);
        assertTrue(p.isReadonly() && j.isReadonly() && m.isReadonly());
        assertEquals("0400000135", current("TPERSONA", "IDENTIFICACION", "CPERSONA = 4035"));
        assertEquals("I", current("TPERSONA", "ESTADOGRUPO", "CPERSONA = 4035"));
        assertEquals(Date.valueOf("2001-05-05"), current("TJURIDICOINFORMACIONBASICA", "FCONSTITUCION", "CPERSONA = 4035"));
        assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) current("TPERSONAPATRIMONIO", "PATRIMONIO", "CPERSONA = 4035")));
    }

    @Test
    public void setEconomicGroupsCreatesTheGroupAndItsMembersLegalLinks() throws Exception {
        sql("INSERT INTO TPERSONAVINCULACIONESLEGALES (CPERSONA, CPERSONA_COMPANIA, FHASTA, CTIPOVINCULACIONLEGAL) VALUES (4031, 1, " + EXPIRY + ", 'A')");
        Detail d = detail();
        set(d, "CPERSONA", null, "IDENTIFICACION", "0499999935", "CODIGO", "GE4", "NOMBREGRUPO", "GRUPO 4",
                "ESTADOGRUPO", "A", "FECHA", Date.valueOf("2015-06-01"));
        Table links = links(d, "CPERSONA", null, "CPERSONA_VINCULADA", 4030);
        // One legal-link record per member, keyed by CPERSONA7. 4030 has no legal link yet, while
        // 4031 has type A from the seed line above.
        Table legal = table(d, "TPERSONAVINCULACIONESLEGALES", "E-VINCULACIONESLEGALES", "CPERSONA7", 4030, "SUBCODIGO", "S1",
                "CTIPOVINCULACIONLEGAL", "EG");
        legal.addRecord(record("CPERSONA7", 4031, "SUBCODIGO", "S2", "CTIPOVINCULACIONLEGAL", "EG"));
        // Expected code of the new group: one more than the highest current person code, computed
        // before the run.
        int group = ((Number) first("SELECT MAX(CPERSONA) FROM TPERSONA WHERE FHASTA = " + EXPIRY)).intValue() + 1;
        try {
            run(SetEconomicGroups.class, d);
            // The job writes the new group's code back into the link record of the submitted
            // Detail.
            assertEquals(group, value(d, "TPERSONAVINCULACIONES", 0, "CPERSONA"));
            // The group is stored as a person with identification type GEC and MASTERGRUPO '1'.
            assertEquals("GRUPO 4", current("TPERSONA", "NOMBRELEGAL", "CPERSONA = " + group + " AND CTIPOIDENTIFICACION = 'GEC' AND MASTERGRUPO = '1'"));
            assertEquals("GE4", current("TJURIDICOINFORMACIONBASICA", "CODIGOINSTITUCION", "CPERSONA = " + group));
        } finally {
            // the group takes max(cpersona)+1, which may be in another test's range
            sql("DELETE FROM TPERSONA WHERE CPERSONA = " + group + " AND IDENTIFICACION = '0499999935'",
                "DELETE FROM TJURIDICOINFORMACIONBASICA WHERE CPERSONA = " + group + " AND CODIGOINSTITUCION = 'GE4'");
        }
        // Each member's SUBCODIGO is expected to be stored as that member's NOMBRESOLICITA.
        assertEquals("S1", current("TPERSONA", "NOMBRESOLICITA", "CPERSONA = 4030"));
        assertEquals("EG", current("TPERSONAVINCULACIONESLEGALES", "CTIPOVINCULACIONLEGAL", "CPERSONA = 4030"));
        // The existing type A legal link of 4031 is replaced by EG. 4030, which had none, gets a
        // new EG link.
        assertEquals("EG", current("TPERSONAVINCULACIONESLEGALES", "CTIPOVINCULACIONLEGAL", "CPERSONA = 4031"));
        // The job does not add records to the submitted links table.
        assertEquals(1, links.getRecordCount());
    }
}
