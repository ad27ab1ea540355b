/*
 * Tests the person-maintenance jobs for addresses, address details, mail addresses and phones
 * against a database seeded with SQL. The helpers either write rows directly (address, phone) or
 * build the Detail a job receives (addressForm, addresses, rec, systems). Each test then runs a
 * job and checks one of three things: the stored rows, fields the job writes back into the Detail,
 * or the error code it raises. Every test uses its own CPERSONA values, so rows seeded by one test
 * never meet another's.
 */
package com.torravio.person.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.JobTestSupport;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/** The address and phone jobs of person/maintenance. */
public class AddressPhoneJobsTest extends JobTestSupport {

    static String error(Class<?> job, String parameter, Detail d) {
        // The run is wrapped in a lambda so that code(...) invokes it itself. The string it
        // returns is what the tests compare with codes such as GEN056 or PER040.
        return code(() -> run(job, parameter, false, d));
    }

    static void address(int cpersona, int numero, String tipo, String principal, String fhasta) {
        // fhasta is spliced in unquoted, so callers pass raw SQL such as EXPIRY or a TIMESTAMP
        // literal. tipo and principal are quoted. CUSUARIO_INGRESO 'OTRO' lets the tests tell
        // seeded rows from those a job writes as USR.
        sql("INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, FDESDE, CTIPODIRECCION, DIRECCIONPRINCIPAL,"
                + " CPAIS, CPROVINCIA, CCIUDAD, CUSUARIO_INGRESO) VALUES (" + cpersona + ", " + numero + ", " + fhasta
                + ", TIMESTAMP '2020-01-01 00:00:00', '" + tipo + "', '" + principal + "', 'EC', 'Z3', 'Z301', 'OTRO')");
    }

    static void phone(int cpersona, int stelefono, String tipo, int numeroDireccion) {
        // The number is '2830' followed by the person id, so phone(3410, ...) stores '28303410'.
        // FHASTA is always EXPIRY.
        sql("INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, CTIPOTELEFONO, NUMERODIRECCION, NUMEROTELEFONO)"
                + " VALUES (" + cpersona + ", " + stelefono + ", " + EXPIRY + ", '" + tipo + "', " + numeroDireccion + ", '2830"
                + cpersona + "')");
    }

    /** the generic parameter form of UserAddress: type, street, country, and the person criteria */
    static Detail addressForm(int cpersona, Object numdir, String tipo, String pais, String caducar) {
        Detail d = detail();
        d.addField(new Field("CPERSONA", cpersona));
        // A null NUMDIR makes UserAddress insert a new address, as in the first test. A number
        // selects the existing address to update or expire.
        d.addField(new Field("NUMDIR", numdir));
        // A CADUCAR of "1" makes the job expire the address instead of saving it, as the update
        // test shows.
        d.addField(new Field("CADUCAR", caducar));
        // PARAMETRO5 and PARAMETRO21 come back as the CALLE and DIRECCION columns. They carry the
        // person id so the assertions can recognise the row, e.g. CALLE 3401 and AV CALLE 3401.
        Table t = table(d, "TCONSULTAREPORTEPARAMETROS", "DIRECCION", "PARAMETRO1", tipo, "PARAMETRO3", "AV",
                "PARAMETRO5", "CALLE " + cpersona, "PARAMETRO6", "N", "PARAMETRO8", "1-23", "PARAMETRO9", "CA",
                "PARAMETRO11", "CENTRO", "PARAMETRO12", pais, "PARAMETRO14", "Z3", "PARAMETRO16", "Z301",
                "PARAMETRO18", "B1", "PARAMETRO20", "01010", "PARAMETRO21", "AV CALLE " + cpersona);
        // The identification is built from the id, so 3401 gives '0300034011'. The tests look up
        // the public-exposure row by exactly that value.
        t.addCriterion(new Criterion("TPERSONA+IDENTIFICACION", "03000" + cpersona + "1"));
        t.addCriterion(new Criterion("TPERSONA+CPERSONA", cpersona));
        t.addCriterion(new Criterion("TPERSONA+NOMBRELEGAL", "PERSONA " + cpersona));
        return d;
    }

    static Table addresses(Detail d, int cpersona) {
        // Records are added later through rec. The CPERSONA criterion is what tells the validation
        // jobs whose stored rows to read.
        Table t = new Table("TPERSONADIRECCIONES", "tpersonadirecciones1");
        t.addCriterion(new Criterion("CPERSONA", cpersona));
        d.addTable(t);
        return t;
    }

    static Record rec(Table t, Object... nameValues) {
        // The record is returned as well as added, so callers can set old values on it afterwards.
        Record r = record(nameValues);
        t.addRecord(r);
        return r;
    }

    static Table systems(Detail d, String... secaduca) {
        // One record per SECADUCA value, under the SISTEMASASOCIADOS alias that later tests look
        // up by name.
        Table t = new Table("TSISTEMASASOCIADOS", "SISTEMASASOCIADOS");
        for (String s : secaduca) {
            t.addRecord(record("SECADUCA", s));
        }
        d.addTable(t);
        return t;
    }

    @Test
    public void userAddressInsertsADomicileAbroadAsPubliclyExposed() throws Exception {
        // The person row starts with status '1', so the change to '2' asserted below can only come
        // from the job.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CESTATUSPERSONA) VALUES (3401, " + EXPIRY + ", '0300034011', '1')");
        address(3401, 1, "OF", "0", EXPIRY);
        // Address 3 exists only with a past FHASTA.
        address(3401, 3, "HA", "0", "TIMESTAMP '2021-01-01 00:00:00'");
        Detail r = run(UserAddress.class, addressForm(3401, null, "DO", "EC", "0"));
        // The new number is 2, although 3 is already taken by the expired row. Compare the
        // rapid-person test, where expired rows do count.
        assertEquals(2, r.findFieldByName("NUMDIR").getValue());
        assertEquals("DO:1:CALLE 3401:AV CALLE 3401:USR", first("SELECT CTIPODIRECCION || ':' || DIRECCIONPRINCIPAL || ':' || CALLE"
                + " || ':' || DIRECCION || ':' || CUSUARIO_INGRESO FROM TPERSONADIRECCIONES WHERE CPERSONA = 3401 AND NUMERODIRECCION = 2"));
        // Saving the address also writes a public-exposure row with CIRCULAR OUT for the
        // identification built by addressForm.
        assertEquals("OUT:3401:PERSONA 3401", first("SELECT CIRCULAR || ':' || CPERSONA || ':' || NOMBRE FROM"
                + " TPERSONASEXPOSICIONPUBLICA WHERE IDENTIFICACION = '0300034011' AND FHASTA = " + EXPIRY));
        assertEquals("2", first("SELECT CESTATUSPERSONA FROM TPERSONA WHERE CPERSONA = 3401"));
        // With 1 and 2 now live, the next new address gets number 3. It reuses the number of the
        // expired row and is stored as non-principal.
        run(UserAddress.class, addressForm(3401, null, "OF", "PE", "0"));
        assertEquals("OF:0", first("SELECT CTIPODIRECCION || ':' || DIRECCIONPRINCIPAL FROM TPERSONADIRECCIONES WHERE CPERSONA = 3401"
                + " AND NUMERODIRECCION = 3 AND FHASTA = " + EXPIRY));
    }

    @Test
    public void userAddressUpdatesExpiresAndGuardsOldRows() throws Exception {
        address(3402, 1, "OF", "0", EXPIRY);
        // An exposure row for '0300034021' already exists, so expiring the address must close it.
        sql("INSERT INTO TPERSONASEXPOSICIONPUBLICA (FINGRESO, IDENTIFICACION, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA,"
                + " CIRCULAR) VALUES (DATE '2026-01-01', '0300034021', 'NAT', 1, " + EXPIRY + ", 'OUT')");
        run(UserAddress.class, addressForm(3402, 1, "OF", "EC", "0"));
        // The update keeps the seeded CUSUARIO_INGRESO OTRO and records USR only as
        // CUSUARIO_MODIFICACION.
        assertEquals("CALLE 3402:OTRO:USR", first("SELECT CALLE || ':' || CUSUARIO_INGRESO || ':' || CUSUARIO_MODIFICACION"
                + " FROM TPERSONADIRECCIONES WHERE CPERSONA = 3402 AND NUMERODIRECCION = 1 AND FHASTA = " + EXPIRY));
        Detail sameDay = addressForm(3402, 1, "OF", "EC", "0");
        // With an _INGRESO_ field of 1, the same update is refused with GEN056.
        sameDay.addField(new Field("_INGRESO_", "1"));
        assertEquals("GEN056", error(UserAddress.class, null, sameDay));
        run(UserAddress.class, addressForm(3402, 1, "OF", "EC", "1"));
        // After CADUCAR 1 no row with FHASTA = EXPIRY is left, either for the address or for the
        // exposure row.
        assertEquals(List.of(), rows("SELECT 1 FROM TPERSONADIRECCIONES WHERE CPERSONA = 3402 AND FHASTA = " + EXPIRY));
        assertEquals(List.of(), rows("SELECT 1 FROM TPERSONASEXPOSICIONPUBLICA WHERE IDENTIFICACION = '0300034021' AND FHASTA = " + EXPIRY));
        // Exactly one exposure row still exists, so it was closed, not deleted.
        assertEquals(1, rows("SELECT 1 FROM TPERSONASEXPOSICIONPUBLICA WHERE IDENTIFICACION = '0300034021'").size());
    }

    @Test
    public void rapidPersonAddressIsNumberedOverTheWholeHistory() throws Exception {
        // Only an expired address number 4 exists.
        address(3403, 4, "HA", "0", "TIMESTAMP '2021-01-01 00:00:00'");
        Detail d = addressForm(3403, null, "DO", "EC", null);
        // The rapid-person form also carries a tpersona1 table with the person's id,
        // identification and name.
        table(d, "TPERSONA", "tpersona1", "CPERSONA", "3403", "IDENTIFICACION", "0300034031", "NOMBRELEGAL", "PERSONA 3403");
        Detail r = run(UserAddressRapidPerson.class, d);
        // Expired rows count here: the highest number is 4, so the new address is 5.
        assertEquals(5, r.findFieldByName("NUMDIR").getValue());
        assertEquals("DO:1:USR", first("SELECT CTIPODIRECCION || ':' || DIRECCIONPRINCIPAL || ':' || CUSUARIO_INGRESO"
                + " FROM TPERSONADIRECCIONES WHERE CPERSONA = 3403 AND NUMERODIRECCION = 5 AND FHASTA = " + EXPIRY));
        assertEquals("OUT", first("SELECT CIRCULAR FROM TPERSONASEXPOSICIONPUBLICA WHERE IDENTIFICACION = '0300034031'"));
        run(UserAddressRapidPerson.class, d);
        // Rerunning the same Detail leaves two rows in all, the old 4 and the new 5, so the second
        // run adds no row.
        assertEquals(2, rows("SELECT 1 FROM TPERSONADIRECCIONES WHERE CPERSONA = 3403").size());
    }

    @Test
    public void mailAddressesAreInsertedUpdatedAndExpired() throws Exception {
        // The expired address number 2 still counts for numbering, so the mail address comes out
        // as number 3.
        address(3404, 2, "HA", "1", "TIMESTAMP '2021-01-01 00:00:00'");
        Detail d = detail();
        d.addField(new Field("CPERSONA", "3404"));
        d.addField(new Field("CPAIS", "EC"));
        table(d, "TCONSULTAREPORTEPARAMETROS", "tconsultareporteparametros1", "PARAMETRO1", "ana@correo.ec",
                "PARAMETRO2", null, "PARAMETRO27", "0");
        run(MailAddress.class, d);
        String q = "SELECT CTIPODIRECCION || ':' || DIRECCION || ':' || CUSUARIO_INGRESO FROM TPERSONADIRECCIONES"
                + " WHERE CPERSONA = 3404 AND NUMERODIRECCION = 3 AND FHASTA = " + EXPIRY;
        assertEquals("MA:ana@correo.ec:USR", first(q));
        Record r = d.findTableByAlias("tconsultareporteparametros1").getRecords().get(0);
        r.findFieldByName("PARAMETRO1").setValue("ana@otro.ec");
        // Pointing PARAMETRO2 at address 3 turns the next run into an update of that mail address.
        r.findFieldByName("PARAMETRO2").setValue("3");
        run(MailAddress.class, d);
        assertEquals("MA:ana@otro.ec:USR", first(q));
        // A PARAMETRO27 of "1" expires the mail address, so no live row 3 remains.
        r.findFieldByName("PARAMETRO27").setValue("1");
        run(MailAddress.class, d);
        assertNull(first(q));
    }

    @Test
    public void addressDetailsAreInsertedUpdatedAndExpired() throws Exception {
        sql("INSERT INTO TPERSONADIRECCIONESDETALLE (CPERSONA, NUMERODIRECCION, SDIRECCIONDETALLE, FHASTA, CTIPOINMUEBLE)"
                + " VALUES (3405, 9, 6, TIMESTAMP '2021-01-01 00:00:00', 1)");
        Detail d = detail();
        d.addField(new Field("CPERSONA", "3405"));
        d.addField(new Field("NUMDIR", "1"));
        d.addField(new Field("CADUCAR", "0"));
        // PARAMETRO1 is stored as CTIPOINMUEBLE, PARAMETRO3 as OBSERVACIONES, and a null
        // PARAMETRO4 (the sequence) asks for a new detail.
        table(d, "TCONSULTAREPORTEPARAMETROS", "DETALLEDIR", "PARAMETRO1", "2", "PARAMETRO3", "CASA", "PARAMETRO4", null);
        run(UserDetailAddress.class, d);
        String q = "SELECT CTIPOINMUEBLE || ':' || OBSERVACIONES FROM TPERSONADIRECCIONESDETALLE WHERE CPERSONA = 3405"
                + " AND NUMERODIRECCION = 1 AND SDIRECCIONDETALLE = 7 AND FHASTA = " + EXPIRY;
        assertEquals("2:CASA", first(q));
        Record r = d.findTableByAlias("DETALLEDIR").getRecords().get(0);
        // PARAMETRO4 of 7 selects the detail inserted above, so the run updates its type from 2 to
        // 3.
        r.findFieldByName("PARAMETRO4").setValue("7");
        r.findFieldByName("PARAMETRO1").setValue("3");
        run(UserDetailAddress.class, d);
        assertEquals("3:CASA", first(q));
        // Both fields go back to their old values and are cleared. The job then expires detail 7
        // rather than saving empty values.
        r.findFieldByName("PARAMETRO1").setOldValue("3");
        r.findFieldByName("PARAMETRO1").setValue(null);
        r.findFieldByName("PARAMETRO3").setOldValue("CASA");
        r.findFieldByName("PARAMETRO3").setValue(null);
        run(UserDetailAddress.class, d);
        assertNull(first(q));
    }

    @Test
    public void tellerAddressDetailsInsertBothBlocks() throws Exception {
        Detail d = detail();
        d.addField(new Field("CPERSONA", "3406"));
        d.addField(new Field("NUMDIR", "2"));
        table(d, "TDETALLE", "tDETALLEDIR", "CTIPOINMUEBLE", "1", "OBSERVACIONES", "LOCAL");
        // This record has no OBSERVACIONES, and it does not appear among the stored rows.
        table(d, "TDETALLE", "tDETALLEDIR", "CTIPOINMUEBLE", "4", "OBSERVACIONES", null);
        table(d, "TDETALLE2", "tDIRDETALLE", "CTIPOINMUEBLE", "2", "OBSERVACIONES", "BODEGA");
        run(UserDetailAddressTeller.class, d);
        // The TDETALLE block is stored under NUMDIR 2, and the TDETALLE2 block under address 1.
        // The sequence runs over both blocks: LOCAL gets 1 and BODEGA 2.
        assertEquals(List.of("1:2:2:BODEGA", "2:1:1:LOCAL"), rows("SELECT NUMERODIRECCION || ':' || SDIRECCIONDETALLE || ':' ||"
                + " CTIPOINMUEBLE || ':' || OBSERVACIONES FROM TPERSONADIRECCIONESDETALLE WHERE CPERSONA = 3406 ORDER BY 1"));
    }

    @Test
    public void tellerAddressDetailsInsertTheSecondBlockOnce() throws Exception {
        Detail d = detail();
        d.addField(new Field("CPERSONA", "3417"));
        d.addField(new Field("NUMDIR", "2"));
        table(d, "TDETALLE", "tDETALLEDIR", "CTIPOINMUEBLE", "1", "OBSERVACIONES", "LOCAL");
        table(d, "TDETALLE", "tDETALLEDIR", "CTIPOINMUEBLE", "3", "OBSERVACIONES", "OFICINA");
        table(d, "TDETALLE2", "tDIRDETALLE", "CTIPOINMUEBLE", "2", "OBSERVACIONES", "BODEGA");
        run(UserDetailAddressTeller.class, d);
        // With two first-block records, BODEGA is still stored once, so the second block is not
        // repeated for each record.
        assertEquals(List.of("1:BODEGA", "2:LOCAL", "2:OFICINA"), rows("SELECT NUMERODIRECCION || ':' || OBSERVACIONES"
                + " FROM TPERSONADIRECCIONESDETALLE WHERE CPERSONA = 3417 ORDER BY 1"));
    }

    @Test
    public void exactlyOnePrincipalAddressMustRemain() throws Exception {
        address(3407, 1, "HA", "1", EXPIRY);
        address(3407, 2, "OF", "0", EXPIRY);
        Detail d = detail();
        // Address 2 becomes principal in the request (old 0, new 1) while address 1 is stored as
        // principal.
        Record r = rec(addresses(d, 3407), "NUMERODIRECCION", 2, "DIRECCIONPRINCIPAL", "1", "VERSIONCONTROL", "1");
        r.findFieldByName("DIRECCIONPRINCIPAL").setOldValue("0");
        run(ValidationAtLeastOneAddres.class, d);
        // After the run both stored rows read 0. Address 1 has lost its flag, and the record for
        // address 2 is left to carry the new one.
        assertEquals(List.of("0", "0"), rows("SELECT DIRECCIONPRINCIPAL FROM TPERSONADIRECCIONES WHERE CPERSONA = 3407"));

        address(3408, 1, "HA", "1", EXPIRY);
        Detail two = detail();
        Table t = addresses(two, 3408);
        rec(t, "NUMERODIRECCION", 3, "DIRECCIONPRINCIPAL", "1");
        rec(t, "NUMERODIRECCION", 4, "DIRECCIONPRINCIPAL", "1");
        // Two new principal addresses in one request fail with PER053.
        assertEquals("PER053", error(ValidationAtLeastOneAddres.class, null, two));
        Detail expire = detail();
        rec(addresses(expire, 3408), "NUMERODIRECCION", 1, "DIRECCIONPRINCIPAL", "1", "VERSIONCONTROL", "-1");
        // Expiring the only principal address (VERSIONCONTROL -1, the marker these tests use for a
        // row being expired) fails with PER057.
        assertEquals("PER057", error(ValidationAtLeastOneAddres.class, null, expire));
        Detail unset = detail();
        rec(addresses(unset, 3408), "NUMERODIRECCION", 1, "DIRECCIONPRINCIPAL", "0").findFieldByName("DIRECCIONPRINCIPAL")
                .setOldValue("1");
        // Turning the principal flag off (old 1, new 0) with no other principal fails with PER040.
        assertEquals("PER040", error(ValidationAtLeastOneAddres.class, null, unset));
    }

    @Test
    public void aHomeAndAnOfficeAddressMustRemain() throws Exception {
        address(3409, 1, "HA", "1", EXPIRY);
        address(3409, 2, "OF", "0", EXPIRY);
        Detail d = detail();
        Table t = addresses(d, 3409);
        rec(t, "NUMERODIRECCION", 1, "CTIPODIRECCION", "HA", "VERSIONCONTROL", "-1");
        // Expiring the only home address fails the home check. The office check still passes,
        // because address 2 stays OF.
        assertEquals("PER040", error(ValidationAtLeastOneHomeAddress.class, null, d));
        run(ValidationAtLeastOneOfficeAddress.class, d);
        // A new HA record satisfies the home check again.
        rec(t, "NUMERODIRECCION", 3, "CTIPODIRECCION", "HA");
        run(ValidationAtLeastOneHomeAddress.class, d);
        // Retyping address 2 as HA leaves no office address, so the office check now fails.
        rec(t, "NUMERODIRECCION", 2, "CTIPODIRECCION", "HA");
        assertEquals("PER040", error(ValidationAtLeastOneOfficeAddress.class, null, d));
    }

    @Test
    public void aLandlineMustRemain() throws Exception {
        phone(3410, 1, "TEL", 1);
        Detail d = detail();
        Table t = table(d, "TPERSONATELEFONOS", "tpersonatelefonos1", "STELEFONO", 2, "CTIPOTELEFONO", "CEL");
        t.addCriterion(new Criterion("CPERSONA", 3410));
        // The stored TEL still counts, so adding a CEL passes.
        run(ValidationAtLeastOnePhone.class, d);
        Record r = rec(t, "STELEFONO", 1, "CTIPOTELEFONO", "TEL", "VERSIONCONTROL", "-1");
        // Expiring the only landline fails with PER010.
        assertEquals("PER010", error(ValidationAtLeastOnePhone.class, null, d));
        r.findFieldByName("VERSIONCONTROL").setValue("3");
        r.findFieldByName("CTIPOTELEFONO").setValue("CEL");
        r.findFieldByName("CTIPOTELEFONO").setOldValue("TEL");
        // Changing the last landline's type from TEL to CEL is refused with its own code, PER0099.
        assertEquals("PER0099", error(ValidationAtLeastOnePhone.class, null, d));
    }

    @Test
    public void deletingEveryLandlineIsRefused() throws Exception {
        phone(3494, 1, "TEL", 1);
        phone(3494, 2, "TEL", 1);
        Detail d = detail();
        Table t = table(d, "TPERSONATELEFONOS", "tpersonatelefonos1", "STELEFONO", 1, "CTIPOTELEFONO", "TEL", "VERSIONCONTROL", "-1");
        t.addCriterion(new Criterion("CPERSONA", 3494));
        rec(t, "STELEFONO", 2, "CTIPOTELEFONO", "TEL", "VERSIONCONTROL", "-1");
        // Both landlines are expired in one request, so the check counts every expiring record.
        assertEquals("PER010", error(ValidationAtLeastOnePhone.class, null, d));
    }

    @Test
    public void principalAddressExpiryNeedsANewPrincipal() throws Exception {
        address(3411, 1, "HA", "1", EXPIRY);
        address(3411, 2, "OF", "0", EXPIRY);
        Detail d = detail();
        Table t = addresses(d, 3411);
        rec(t, "NUMERODIRECCION", 2, "DIRECCIONPRINCIPAL", "0", "VERSIONCONTROL", "-1");
        systems(d, "0");
        // A SECADUCA of "0" among the systems fails with PER103 even when the expired address is
        // not principal.
        assertEquals("PER103", error(ValidatePrincipalAddressExpiration.class, null, d));
        Detail principal = detail();
        Table p = addresses(principal, 3411);
        rec(p, "NUMERODIRECCION", 1, "DIRECCIONPRINCIPAL", "1", "VERSIONCONTROL", "-1");
        systems(principal, "1", "1");
        // Expiring the principal address with no replacement fails with PER102.
        assertEquals("PER102", error(ValidatePrincipalAddressExpiration.class, null, principal));
        rec(p, "NUMERODIRECCION", 2, "DIRECCIONPRINCIPAL", "1", "VERSIONCONTROL", "2");
        // A new principal record for address 2 makes the same request pass.
        run(ValidatePrincipalAddressExpiration.class, principal);
    }

    @Test
    public void theOnlyAddressCannotBeExpiredWithoutANewPrincipal() throws Exception {
        address(3412, 1, "HA", "1", EXPIRY);
        Detail d = detail();
        Table t = addresses(d, 3412);
        rec(t, "NUMERODIRECCION", 1, "DIRECCIONPRINCIPAL", "1", "VERSIONCONTROL", "-1");
        systems(d, "1", "1");
        assertEquals("PER102", error(ValidateUniqueAdressExpiration.class, null, d));
        rec(t, "NUMERODIRECCION", 2, "DIRECCIONPRINCIPAL", "1");
        // Once the request carries a new principal, expiring the only address passes.
        run(ValidateUniqueAdressExpiration.class, d);
        // A single "0", here in the second systems record, is enough for PER103.
        d.findTableByAlias("SISTEMASASOCIADOS").getRecords().get(1).findFieldByName("SECADUCA").setValue("0");
        assertEquals("PER103", error(ValidateUniqueAdressExpiration.class, null, d));
    }

    @Test
    public void phonesOfAnExpiredAddressMoveToThePrincipalOne() throws Exception {
        address(3413, 1, "HA", "1", EXPIRY);
        address(3413, 2, "OF", "1", EXPIRY);
        phone(3413, 1, "TEL", 1);
        phone(3413, 2, "CEL", 1);
        Detail d = detail();
        rec(addresses(d, 3413), "NUMERODIRECCION", 1, "VERSIONCONTROL", "-1");
        Table s = systems(d, "1");
        run(VerifyAddressWithPhone.class, d);
        Record r = s.getRecords().get(0);
        // The job writes its result into the first systems record: the move flag 1, new address 2,
        // expired address 1 and person 3413. The next job is run on this same Detail.
        assertEquals("1:2:1:3413", r.findFieldByName("ACTUALIZATELEFONODIRECCIONNUEVA").getValue() + ":"
                + r.findFieldByName("NUEVADIRECCION").getValue() + ":" + r.findFieldByName("NUMERODIRECCION").getValue()
                + ":" + r.findFieldByName("CPERSONA").getValue());
        run(UpdateExpiredAdressTelephone.class, d);
        // Both phones of the expired address 1 now point at address 2.
        assertEquals(List.of("2", "2"), rows("SELECT TO_CHAR(NUMERODIRECCION) FROM TPERSONATELEFONOS WHERE CPERSONA = 3413"));

        address(3414, 1, "HA", "1", EXPIRY);
        phone(3414, 1, "TEL", 1);
        Detail alone = detail();
        Table t = addresses(alone, 3414);
        rec(t, "NUMERODIRECCION", 1, "VERSIONCONTROL", "-1");
        Table s2 = systems(alone, "1", "1");
        // With no other address and no new principal, VerifyAddressWithPhone fails with PER102.
        assertEquals("PER102", error(VerifyAddressWithPhone.class, null, alone));
        rec(t, "NUMERODIRECCION", 5, "DIRECCIONPRINCIPAL", "1");
        run(VerifyAddressWithPhone.class, alone);
        // The new address is taken from the request record, so NUEVADIRECCION becomes 5 even
        // though no stored row has that number.
        assertEquals(5, s2.getRecords().get(0).findFieldByName("NUEVADIRECCION").getValue());
    }

    @Test
    public void landlineCodesMustMatchTheCityOfTheirAddress() throws Exception {
        address(3415, 1, "HA", "1", EXPIRY);
        // Address 1 is moved to CO, while address 2 keeps the EC/Z3/Z301 city that has the 07 code
        // row.
        sql("UPDATE TPERSONADIRECCIONES SET CPAIS = 'CO' WHERE CPERSONA = 3415 AND NUMERODIRECCION = 1");
        address(3415, 2, "OF", "0", EXPIRY);
        sql("INSERT INTO TPAISCODIGOSTELEFONO (CPAIS, CPROVINCIA, CCIUDAD, FHASTA, CODIGOTELEFONO) VALUES ('EC', 'Z3', 'Z301', "
                + EXPIRY + ", '07')");
        Detail d = detail();
        table(d, "TPERSONATELEFONOS", null, "CTIPOTELEFONO", "CEL", "CPERSONA", 3415, "NUMERODIRECCION", 9);
        Table t = table(d, "TPERSONATELEFONOS", null, "CTIPOTELEFONO", "TEL", "CPERSONA", 3415, "NUMERODIRECCION", 2,
                "CODIGOTELEFONO", "07");
        table(d, "TPERSONATELEFONOS", null, "CTIPOTELEFONO", "TEL", "CPERSONA", 3415, "NUMERODIRECCION", 1,
                "CODIGOTELEFONO", "99");
        // With parameter EC this passes. The landline on address 2 carries the listed 07, the 99
        // on the CO address does not fail the run, and the CEL row is left alone.
        run(ValidatePhoneCodes.class, "EC", false, d);
        // Without the parameter the job fails with FIT019.
        assertEquals("FIT019", error(ValidatePhoneCodes.class, null, d));
        Record r = t.getRecords().get(1);
        r.findFieldByName("CODIGOTELEFONO").setValue("02");
        // Changing the address-2 landline from 07 to 02 no longer matches its city's 07 and fails
        // with PER118.
        assertEquals("PER118", error(ValidatePhoneCodes.class, "EC", d));
        r.findFieldByName("CODIGOTELEFONO").setValue(null);
        // A landline with no code fails with FIT067.
        assertEquals("FIT067", error(ValidatePhoneCodes.class, "EC", d));
    }

    @Test
    public void savingAnAddressWithPhonesWarnsToCheckThem() throws Exception {
        phone(3416, 1, "TEL", 1);
        Detail d = detail();
        table(d, "TPERSONADIRECCIONES", null, "CPERSONA", "3416", "NUMERODIRECCION", "2");
        // Address 2 has no phones, so no response is set.
        assertNull(run(ValidatePhoneNumberAlert.class, d).getResponse());
        table(d, "TPERSONADIRECCIONES", null, "CPERSONA", "3416", "NUMERODIRECCION", "1");
        // Address 1 has a phone. The job returns a PER117 response instead of throwing, so the
        // save goes on with a warning.
        assertEquals("PER117", run(ValidatePhoneNumberAlert.class, d).getResponse().getCode());
    }
}
