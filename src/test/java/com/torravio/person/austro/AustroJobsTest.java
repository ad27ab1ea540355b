/*
 * Checks the person/austro commands: fingerprint enrolment, verification and deletion over HTTP,
 * migration mappings in MAPEOIDSISTEMAS, link records with their inverse, spouse and reference
 * checks, contribution amounts and the economic-group special flag. The HTTP server and the
 * link-type and company-parameter rows are set up once before all tests, and the server is stopped
 * after. Each test builds a Detail with finger, header or table, runs the command, and checks the
 * returned Detail or rows read with first. Failures are checked through code, which gives the
 * error code a failing run throws.
 */
package com.torravio.person.austro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.torravio.JobTestSupport;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/** The person/austro jobs, run through CommandRunner; the fingerprint ones against the biometric stand-in. */
public class AustroJobsTest extends JobTestSupport {

    /**
     * Callers append a parenthesised value list in this column order: person, linked person, type,
     * FHASTA, sequence, share.
     */
    private static final String LINK = "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA, SPERSONAVINCULACION, PARTICIPACIONCAPITALSOCIAL) VALUES ";

    /**
     * The server is kept so that stop can shut it down after all tests.
     */
    private static HttpServer bio;

    @BeforeAll
    static void start() throws Exception {
        // Starts the BiometricService HTTP handler on port 18082, which the fingerprint tests
        // depend on.
        bio = standIn("BiometricService", "start", 18082);
        // A71 and A72 name each other as the related type, which gives the inverse type A72 when a
        // link is A71. Company 7000 gets VINCULACIONESPECIAL ZZ7, which the PER104 case runs
        // under.
        sql("INSERT INTO TTIPOSVINCULACIONID (CTIPOVINCULACION, CTIPOVINCULACION_RELACIONADA, CTIPOPERSONA, ESCARGO) VALUES ('A71', 'A72', 'NAT', '0')",
            "INSERT INTO TTIPOSVINCULACIONID (CTIPOVINCULACION, CTIPOVINCULACION_RELACIONADA, CTIPOPERSONA, ESCARGO) VALUES ('A72', 'A71', 'NAT', '0')",
            "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (7000, 'VINCULACIONESPECIAL', " + EXPIRY + ", 'ZZ7')");
    }

    @AfterAll
    static void stop() {
        // The null check covers a start that failed before bio was assigned.
        if (bio != null) {
            bio.stop(0);
        }
    }

    /**
     * Builds a THUELLA request with one record holding identification type "CED " (with the
     * trailing space) and the id. nameValues must alternate name and value, so its length must be
     * even.
     */
    private static Detail finger(String id, Object... nameValues) {
        Detail d = detail();
        Table t = table(d, "THUELLA", "thuella1", "CTIPOIDENTIFICACION", "CED ", "IDENTIFICACION", id);
        for (int i = 0; i < nameValues.length; i += 2) {
            t.getRecords().get(0).addField(new Field((String) nameValues[i], nameValues[i + 1]));
        }
        return d;
    }

    /**
     * Turns alternating name and value pairs into header fields, so nameValues must have even
     * length.
     */
    private static Detail header(Object... nameValues) {
        Detail d = detail();
        for (int i = 0; i < nameValues.length; i += 2) {
            d.addField(new Field((String) nameValues[i], nameValues[i + 1]));
        }
        return d;
    }

    /**
     * Returns the single mapping row for a BUC client id as a list ordered IDENTIDADBUC,
     * IDCLIENTEMAP, IDENTIDADMAP, IDTIPOMAPEO, IDSISTEMAMAP.
     */
    private static List<Object> mapping(String buc) {
        return Arrays.asList((Object[]) first("SELECT IDENTIDADBUC, IDCLIENTEMAP, IDENTIDADMAP, IDTIPOMAPEO, IDSISTEMAMAP FROM MAPEOIDSISTEMAS WHERE IDCLIENTEBUC = '" + buc + "'"));
    }

    /**
     * Gives null when no current link matches person, linked person and type, which is how the
     * expiry assertions detect an expired link.
     */
    private static Object linkColumn(String column, int cpersona, int vinculada, String type) {
        return first("SELECT " + column + " FROM TPERSONAVINCULACIONES WHERE CPERSONA = " + cpersona + " AND CPERSONA_VINCULADA = "
                + vinculada + " AND CTIPOVINCULACION = '" + type + "' AND FHASTA = " + EXPIRY);
    }

    @Test
    public void fingerprintsAreEnrolledVerifiedAndDeletedWithTheServiceVerdict() throws Exception {
        // Enrols finger type 3 at quality 90, with a result value that carries a trailing space.
        run(AffiliationFingerprint.class, finger("0700000006", "RESULTELEMENTNAME", "VDM= ", "CTIPOHUELLADIGITAL", 3, "QUALITYELEMENTNAME", 90));
        // verify is reused and changed in place. The value without the space passes, a different
        // result value gives BIO-3, and then also switching to finger type 4 gives BIO-2 even
        // though the value still differs.
        Object[] verify = {"RESULTELEMENTNAME", "VDM=", "CTIPOHUELLADIGITAL", 3, "QUALITYELEMENTNAME", 90, "ESEXCEPCION", "0"};
        run(VerifyFingerprint.class, finger("0700000006", verify));
        verify[1] = "T1RSQQ==";
        assertEquals("BIO-3", code(() -> run(VerifyFingerprint.class, finger("0700000006", verify))));
        verify[3] = 4;
        assertEquals("BIO-2", code(() -> run(VerifyFingerprint.class, finger("0700000006", verify))));
        // The first delete succeeds, and a second delete for the same id gives BIO-1.
        run(DeleteFingerprint.class, finger("0700000006", "MOTIVO", "CAMBIO DE HUELLAS"));
        assertEquals("BIO-1", code(() -> run(DeleteFingerprint.class, finger("0700000006", "MOTIVO", "OTRA VEZ"))));
    }

    @Test
    public void deletingAnExceptionStoresWhetherThePersonIsEnrolled() throws Exception {
        // 0700000004 has an exception and an enrolled finger in the stand-in's data
        Detail d = finger("0700000004", "MOTIVO", "YA PUEDE DAR HUELLAS");
        // CPERSONAHUELLA names the person whose additional-info row is updated, and the
        // CPAISNACIMIETO value is expected in CPAIS_NACIMIENTO.
        d.addField(new Field("CPERSONAHUELLA", 7004));
        d.addField(new Field("CPAISNACIMIETO", "ECU"));
        run(DeleteExceptionFingerprint.class, d);
        // The enrolled person 7004 gets VALIDABIOMETRIA 1.
        Object[] row = (Object[]) first("SELECT VALIDABIOMETRIA, CPAIS_NACIMIENTO FROM TNATURALINFORMACIONADICIONAL WHERE CPERSONA = 7004 AND FHASTA = " + EXPIRY);
        assertEquals(Arrays.asList("1", "ECU"), Arrays.asList(row));

        // an exception saved here, for a person not enrolled whose row exists
        sql("INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, CPAIS_NACIMIENTO) VALUES (7008, " + EXPIRY + ", 'COL')");
        // The exception is saved first so that the delete below has one to remove.
        run(SaveExceptionFingerprint.class, finger("0700000008", "MOTIVO", "SIN HUELLAS"));
        Detail d2 = finger("0700000008", "MOTIVO", "REVISADO");
        d2.addField(new Field("CPERSONAHUELLA", 7008));
        run(DeleteExceptionFingerprint.class, d2);
        // The person who is not enrolled gets VALIDABIOMETRIA 0. Deleting again, with no exception
        // left, fails with BIO0001.
        assertEquals("0", first("SELECT VALIDABIOMETRIA FROM TNATURALINFORMACIONADICIONAL WHERE CPERSONA = 7008 AND FHASTA = " + EXPIRY));
        assertEquals("BIO0001", code(() -> run(DeleteExceptionFingerprint.class, d2)));
    }

    @Test
    public void migrationsWriteTheirMappings() throws Exception {
        // The BUC id comes from the header and the person from the TPERSONA record. Entity and
        // instance come out as -1 and the system as 6, giving (-1, 7050, -1, 1, 6).
        Detail d = header("IDCLIENTEBUC", "B7050", "TIPODEMAPEO", "1");
        table(d, "TPERSONA", "tpersona1", "CPERSONA", 7050);
        run(PersonMigration.class, d);
        assertEquals(Arrays.asList("-1", "7050", "-1", "1", "6"), mapping("B7050"));

        // With no BUC id in the header, neither migration writes a mapping for 7051.
        Detail none = detail();
        table(none, "TPERSONA", "tpersona1", "CPERSONA", 7051);
        run(PersonMigration.class, none);
        run(DuplicateRecordPersonMigraction.class, none);
        assertEquals(0, ((Number) first("SELECT COUNT(*) FROM MAPEOIDSISTEMAS WHERE IDCLIENTEMAP = '7051'")).intValue());

        // The additional BUC id and the entity, client, instance and mapping-type values are
        // written as given, with system 6.
        run(DuplicateRecordPersonMigraction.class, header("IDCLIENTEBUC_ADICIONAL", "B7052", "IDENTIDADBUC", "2", "IDCLIENTEMAP", "7052",
                "IDINSTANCIAMAP", "3", "TIPODEMAPEO", "4"));
        assertEquals(Arrays.asList("2", "7052", "3", "4", "6"), mapping("B7052"));
    }

    @Test
    public void linkMigrationsMapTheLegalRepresentativeOrTheSpouse() throws Exception {
        // The header carries both the representative and the spouse; the link record's
        // REPRESENTANTELEGAL flag decides which one is mapped.
        Detail d = header("IDCLIENTEMAP", "7053", "IDINSTANCIAMAP", "1", "IDCLIENTEBUC_REPRESENTANTELEGAL", "B7053",
                "TIPODEMAPEO_REPRESENTANTELEGAL", "13", "IDENTIDADBUC_REPRESENTANTELEGAL", "5", "IDCLIENTEBUC1_CONYUGE", "B7054",
                "TIPODEMAPEO_CONYUGE", "007", "IDENTIDADBUC1_CONYUGE", "8");
        // " 1 ", with its spaces, still selects the legal representative B7053.
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "REPRESENTANTELEGAL", " 1 ");
        run(LinkedPersonMigration.class, d);
        assertEquals(Arrays.asList("5", "7053", "1", "13", "6"), mapping("B7053"));
        // With the flag at 0, the spouse B7054 is mapped, and the type 007 keeps its leading
        // zeros.
        d.findTableByName("TPERSONAVINCULACIONES").getRecords().get(0).findFieldByName("REPRESENTANTELEGAL").setValue("0");
        run(LinkedPersonMigration.class, d);
        assertEquals(Arrays.asList("8", "7053", "1", "007", "6"), mapping("B7054"));

        // The JUR variant maps the representative from the header alone, with no link table.
        run(LinkedPersonMigrationJUR.class, header("IDCLIENTEMAP", "7055", "IDINSTANCIAMAP", "2", "IDCLIENTEBUC_REPRESENTANTELEGAL", "B7055",
                "TIPODEMAPEO_REPRESENTANTELEGAL", "13", "IDENTIDADBUC_REPRESENTANTELEGAL", "5"));
        assertEquals(Arrays.asList("5", "7055", "2", "13", "6"), mapping("B7055"));
    }

    @Test
    public void aNewLinkGetsItsInverseRecordAndBothSequences() throws Exception {
        // 7011 already has a current link with sequence 4, so the inverse record for 7011 is
        // expected to get sequence 5.
        sql(LINK + "(7011, 7099, 'A71', " + EXPIRY + ", 4, NULL)");
        Detail d = detail();
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 7010, "CPERSONA_VINCULADA", 7011, "CTIPOVINCULACION", "A71");
        // The second record has null persons and is expected to be dropped, leaving one record.
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", null, "CPERSONA_VINCULADA", null);
        Detail r = run(LinkedPersonRecod.class, d);
        // The inverse is placed in table alias tpervin_clon1 with the persons swapped and type
        // A72. The original record gets sequence 1, and the header gets CPERSONA_VINCULADA 7011.
        Record inverse = r.findTableByAlias("tpervin_clon1").getRecords().get(0);
        assertEquals(Arrays.asList(7011, 7010, "A72", 5), Arrays.asList(inverse.findFieldByName("CPERSONA").getValue(),
                inverse.findFieldByName("CPERSONA_VINCULADA").getValue(), inverse.findFieldByName("CTIPOVINCULACION").getValue(),
                inverse.findFieldByName("SPERSONAVINCULACION").getValue()));
        assertEquals(1, value(r, "TPERSONAVINCULACIONES", 0, "SPERSONAVINCULACION"));
        assertEquals(1, r.findTableByName("TPERSONAVINCULACIONES").getRecords().size());
        assertEquals(7011, r.findFieldByName("CPERSONA_VINCULADA").getValue());
    }

    @Test
    public void aDeletedLinkExpiresTheInverseAndNotifiesWhenBothPersonsExist() throws Exception {
        sql(LINK + "(7012, 7013, 'A71', " + EXPIRY + ", 1, NULL)", LINK + "(7013, 7012, 'A72', " + EXPIRY + ", 1, NULL)");
        Detail d = detail();
        // VERSIONCONTROL -1 marks the link as deleted.
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 7012, "CPERSONA_VINCULADA", 7013, "CTIPOVINCULACION", "A71", "VERSIONCONTROL", -1);
        Detail r = run(LinkedPersonRecod.class, d);
        // The inverse row is no longer current, but it is kept: 7013 still has one row, and no
        // clone record is produced.
        assertNull(linkColumn("CPERSONA", 7013, 7012, "A72"));
        assertEquals(1, ((Number) first("SELECT COUNT(*) FROM TPERSONAVINCULACIONES WHERE CPERSONA = 7013")).intValue());
        assertTrue(r.findTableByAlias("tpervin_clon1").getRecords().isEmpty());

        // with both persons on file a notice is built, which needs the command's parameter
        sql(LINK + "(7015, 7014, 'A72', " + EXPIRY + ", 1, NULL)",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOIDENTIFICACION) VALUES (7014, " + EXPIRY + ", '0700000014', 'ROSA VERA', 'CED')",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOIDENTIFICACION) VALUES (7015, " + EXPIRY + ", '0700000015', 'LUIS VERA', 'CED')");
        Detail d2 = detail();
        table(d2, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 7014, "CPERSONA_VINCULADA", 7015, "CTIPOVINCULACION", "A71", "VERSIONCONTROL", -1);
        // The failing run leaves the inverse link current, and only the run with the title expires
        // it.
        assertEquals("PER105", code(() -> run(LinkedPersonRecod.class, d2)));
        assertEquals(7015, ((Number) linkColumn("CPERSONA", 7015, 7014, "A72")).intValue());
        run(LinkedPersonRecod.class, "VINCULACION ELIMINADA", false, d2);
        assertNull(linkColumn("CPERSONA", 7015, 7014, "A72"));
    }

    @Test
    public void theChargeLinkUpdatesAndExpiresTheInverseChargeLinks() throws Exception {
        // company 1's special (charge) link type is 020
        sql(LINK + "(7017, 7016, '020', " + EXPIRY + ", 1, 10)");
        Detail d = detail();
        // The inverse charge link had share 10 and must take the new 25, with no clone record
        // built.
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 7016, "CPERSONA_VINCULADA", 7017, "CTIPOVINCULACION", "020",
                "PARTICIPACIONCAPITALSOCIAL", new BigDecimal("25"));
        Detail r = run(LinkedPersonRecod.class, d);
        assertEquals(0, new BigDecimal("25").compareTo((BigDecimal) linkColumn("PARTICIPACIONCAPITALSOCIAL", 7017, 7016, "020")));
        assertTrue(r.findTableByAlias("tpervin_clon1").getRecords().isEmpty());

        // Marking the same record deleted expires the inverse charge link.
        d.findTableByName("TPERSONAVINCULACIONES").getRecords().get(0).addField(new Field("VERSIONCONTROL", -1));
        run(LinkedPersonRecod.class, d);
        assertNull(linkColumn("CPERSONA", 7017, 7016, "020"));

        Detail other = detail();
        // Under company 7000, the same persons linked with A71 must fail with PER104.
        other.setCompany(7000);
        table(other, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 7016, "CPERSONA_VINCULADA", 7017, "CTIPOVINCULACION", "A71");
        assertEquals("PER104", code(() -> run(LinkedPersonRecod.class, other)));
    }

    @Test
    public void aPersonMayHaveOnlyOneSpouse() throws Exception {
        // 7020 and 7021 are spouses in both directions. Sending that pair again passes, while 7022
        // naming 7021 fails with PER0099.
        sql(LINK + "(7020, 7021, '007', " + EXPIRY + ", 1, NULL)", LINK + "(7021, 7020, '007', " + EXPIRY + ", 1, NULL)");
        Detail same = detail();
        table(same, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 7020, "CPERSONA_VINCULADA", 7021, "CTIPOVINCULACION", "007");
        run(VerifySpouse.class, same);
        Detail other = detail();
        table(other, "TPERSONAVINCULACIONES", "tpervin1", "CPERSONA", 7022, "CPERSONA_VINCULADA", 7021, "CTIPOVINCULACION", "007");
        assertEquals("PER0099", code(() -> run(VerifySpouse.class, other)));
    }

    @Test
    public void referencesGetTheReferencedPersonsAddressPhoneAndName() throws Exception {
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOIDENTIFICACION) VALUES (7030, " + EXPIRY + ", '0700000030', 'ANA MORA', 'CED')",
            "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (7030, 1, " + EXPIRY + ", 'OF', 'AV. AMAZONAS N7-30')",
            "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMEROTELEFONO) VALUES (7030, 1, " + EXPIRY + ", '022700030')");
        Detail d = detail();
        // Record 0 references 7030 and gets that person's address, phone and legal name, replacing
        // the written DIRECCION. Record 1 has no referenced person and keeps its text.
        table(d, "TPERSONAREFERENCIASPERSONALES", "tperref1", "CPERSONA_REFERENCIA", 7030, "DIRECCION", "ESCRITA");
        table(d, "TPERSONAREFERENCIASPERSONALES", "tperref1", "CPERSONA_REFERENCIA", null, "DIRECCION", "ESCRITA");
        Detail r = run(VerifyAddressPhone.class, d);
        assertEquals("AV. AMAZONAS N7-30", value(r, "TPERSONAREFERENCIASPERSONALES", 0, "DIRECCION"));
        assertEquals("022700030", value(r, "TPERSONAREFERENCIASPERSONALES", 0, "TELEFONO"));
        assertEquals("ANA MORA", value(r, "TPERSONAREFERENCIASPERSONALES", 0, "NOMBREPERSONA"));
        assertEquals("ESCRITA", value(r, "TPERSONAREFERENCIASPERSONALES", 1, "DIRECCION"));
    }

    @Test
    public void contributionsAreTheSubscribedCapitalTimesEachShare() throws Exception {
        Detail d = detail();
        // Contribution is share times capital over 100: 12.5 × 80000 / 100 = 10000, and "40" given
        // as a string × 80000 / 100 = 32000. Both links use the first capital record, and the null
        // second record does not matter.
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "PARTICIPACIONCAPITALSOCIAL", new BigDecimal("12.5"));
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "PARTICIPACIONCAPITALSOCIAL", "40");
        table(d, "TJURIDICOINFORMACIONBASICA", "tjurinf1", "CAPITALSUSCRITO", new BigDecimal("80000"));
        table(d, "TJURIDICOINFORMACIONBASICA", "tjurinf1", "CAPITALSUSCRITO", null);
        Detail r = run(ObtainAtribution.class, d);
        // compareTo is used because BigDecimal equals would also compare scale.
        assertEquals(0, new BigDecimal("10000").compareTo((BigDecimal) value(r, "TPERSONAVINCULACIONES", 0, "MONTOAPORTACIONES")));
        assertEquals(0, new BigDecimal("32000").compareTo((BigDecimal) value(r, "TPERSONAVINCULACIONES", 1, "MONTOAPORTACIONES")));
    }

    @Test
    public void contributionsSkipALinkWithoutAShare() throws Exception {
        Detail d = detail();
        // A link with a null share gets no MONTOAPORTACIONES field at all. The other link gets 50
        // × 1000 / 100 = 500.
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "PARTICIPACIONCAPITALSOCIAL", null);
        table(d, "TPERSONAVINCULACIONES", "tpervin1", "PARTICIPACIONCAPITALSOCIAL", "50");
        table(d, "TJURIDICOINFORMACIONBASICA", "tjurinf1", "CAPITALSUSCRITO", new BigDecimal("1000"));
        Detail r = run(ObtainAtribution.class, d);
        assertNull(r.findTableByName("TPERSONAVINCULACIONES").findRecordByNumber(0).findFieldByName("MONTOAPORTACIONES"));
        assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) value(r, "TPERSONAVINCULACIONES", 1, "MONTOAPORTACIONES")));
    }

    @Test
    public void patrimonyIsMarkedSpecialUnlessThePersonIsAnEconomicGroup() throws Exception {
        Detail d = detail();
        // Record 1 has type RUC, not GEC, so the patrimony table is expected to be marked special.
        table(d, "TPERSONA", "tpersona1", "CPERSONA", null, "CTIPOIDENTIFICACION", "CED");
        table(d, "TPERSONA", "tpersona1", "CPERSONA", 7040, "CTIPOIDENTIFICACION", "RUC");
        Table t = table(d, "TPERSONAPATRIMONIO", "tperpat1", "PATRIMONIO", 1);
        run(MigrationEconomicGroups.class, d);
        assertTrue(t.isSpecial());
        // The flag is reset by hand so that the second result cannot be left over from the first
        // run. With GEC it must stay false.
        t.setSpecial(false);
        d.findTableByName("TPERSONA").getRecords().get(1).findFieldByName("CTIPOIDENTIFICACION").setValue("GEC");
        run(MigrationEconomicGroups.class, d);
        assertFalse(t.isSpecial());
    }
}
