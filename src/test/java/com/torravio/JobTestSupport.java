package com.torravio;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.function.Executable;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.CommandRunner;

/** Runs commands the way the start does, on an in-memory database, and loads or reads rows with plain SQL. */
public abstract class JobTestSupport {

    /** the FHASTA of a current row, as SQL */
    protected static final String EXPIRY = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * This runs the command with no parameter, in the normal direction.
     */
    protected static Detail run(Class<?> command, Detail detail) throws Exception {
        return CommandRunner.run(command.getName(), null, false, null, detail);
    }

    protected static Detail run(Class<?> command, String parameter, boolean reverse, Detail detail) throws Exception {
        return CommandRunner.run(command.getName(), parameter, reverse, null, detail);
    }

    /** a Detail with the header that the host sends: company 1, user USR, language ES, branch and office 1 */
    protected static Detail detail() {
        // Tests compare against these header values: accounting date 2026-12-10, subsystem 04 and
        // transaction 3200.
        Detail d = new Detail();
        d.setCompany(1);
        d.setUser("USR");
        d.setLanguage("ES");
        d.setSubsystem("04");
        d.setTransaction("3200");
        d.setType("MAN");
        d.setOriginBranch(1);
        d.setOriginOffice(1);
        d.setAccountingDate(java.sql.Date.valueOf("2026-12-10"));
        return d;
    }

    /** adds a table with one record holding the given name, value pairs; returns the table */
    protected static Table table(Detail d, String name, String alias, Object... nameValues) {
        // An existing table of that name is reused when the alias is null or matches. Repeated
        // calls with one alias therefore add records to the same table, while a different alias
        // adds a second table of that name.
        Table t = d.findTableByName(name);
        if (t == null || (alias != null && !alias.equals(t.getAlias()))) {
            t = new Table(name, alias);
            d.addTable(t);
        }
        t.addRecord(record(nameValues));
        return t;
    }

    protected static Record record(Object... nameValues) {
        Record r = new Record();
        // nameValues alternates names and values. An odd length or a name that is not a String
        // makes this throw.
        for (int i = 0; i < nameValues.length; i += 2) {
            r.addField(new Field((String) nameValues[i], nameValues[i + 1]));
        }
        return r;
    }

    protected static Object value(Detail d, String table, int record, String field) {
        return d.findTableByName(table).findRecordByNumber(record).findFieldByName(field).getValue();
    }

    /** runs statements (inserts of the rows a test needs) in their own transaction */
    protected static void sql(String... statements) {
        // This uses its own session, committed before the command runs, so the command sees the
        // rows. A failing statement leaves the transaction uncommitted.
        Session s = HbSession.getInstance().openSession();
        try {
            s.beginTransaction();
            for (String st : statements) {
                s.createSQLQuery(st).executeUpdate();
            }
            s.getTransaction().commit();
        } finally {
            s.close();
        }
    }

    /** the rows of a native query; a single column comes back as plain values */
    @SuppressWarnings("unchecked")
    protected static List<Object> rows(String query) {
        Session s = HbSession.getInstance().openSession();
        try {
            // The rows are copied before the session closes.
            return new ArrayList<Object>(s.createSQLQuery(query).list());
        } finally {
            s.close();
        }
    }

    protected static Object first(String query) {
        List<Object> l = rows(query);
        // Returns null when the query returns no row.
        return l.isEmpty() ? null : l.get(0);
    }

    /** the code of the TorravioException the call raises */
    protected static String code(Executable call) {
        return Assertions.assertThrows(TorravioException.class, call).getCode();
    }

    /** starts a stand-in of stubs/ (default package); null if another test class already holds the port */
    protected static HttpServer standIn(String className, String startMethod, int port) throws Exception {
        try {
            // This is called by reflection because a class in the default package cannot be
            // imported from a named package.
            return (HttpServer) Class.forName(className).getMethod(startMethod, int.class).invoke(null, port);
        } catch (InvocationTargetException e) {
            // An exception from the start method arrives wrapped. A BindException means the port
            // is taken, and any other failure is rethrown.
            if (e.getCause() instanceof BindException) {
                return null;
            }
            throw e;
        }
    }

    /** a started SMTP server on 127.0.0.1:3025; any login passes (MensajesGenerico logs in with an empty password) */
    protected static GreenMail greenMail() {
        // The port is fixed, so only one such server can run at a time.
        GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        return mail;
    }
}
