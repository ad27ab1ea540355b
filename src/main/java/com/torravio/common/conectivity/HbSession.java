package com.torravio.common.conectivity;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.persistence.Entity;

import org.h2.tools.RunScript;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;

import com.torravio.common.Helper;

/**
 * The one Hibernate SessionFactory, built from database.properties on the classpath (a system property of the
 * same key overrides the file) with every @Entity of com.torravio.hb.persistence. A new database (no TPERSONA)
 * gets db/schema.sql before the factory is built, then oracle-routines.sql and db/data.sql after. Every connection
 * runs db/temporary.sql.
 */
public class HbSession {

    public static final String SETTINGS = "database.properties";
    public static final String URL = "hibernate.connection.url";
    public static final String USER = "hibernate.connection.username";
    public static final String PASSWORD = "hibernate.connection.password";
    private static final String ENTITY_PACKAGE = "com.torravio.hb.persistence";

    private static HbSession instance;

    private final SessionFactory factory;
    /** this thread's second session, for work in its own transaction while the main one runs */
    private final ThreadLocal<Session> own = new ThreadLocal<Session>();

    private HbSession(String[] extraClasses) throws Exception {
        Properties p = settings();
        boolean created = createIfNew(p);
        Configuration cfg = new Configuration();
        cfg.addProperties(p);
        // Oracle's session settings (ALTER SESSION SET optimizer_mode ...) mean nothing to H2: a no-op runs instead
        cfg.getProperties().put(org.hibernate.cfg.AvailableSettings.STATEMENT_INSPECTOR, (org.hibernate.resource.jdbc.spi.StatementInspector)
                sql -> sql.trim().toUpperCase().startsWith("ALTER SESSION") ? "SET @ALTER_SESSION = 0" : sql);
        Set<String> names = new LinkedHashSet<String>(scanEntities());
        if (extraClasses != null) {
            names.addAll(Arrays.asList(extraClasses));
        }
        for (String name : names) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (c.isAnnotationPresent(Entity.class)) {
                cfg.addAnnotatedClass(c);
            }
        }
        factory = cfg.buildSessionFactory();
        if (created) {
            try (Connection c = connect(p)) {
                runScript(c, "oracle-routines.sql");
                runScript(c, "db/data.sql");
            }
        }
    }

    public static synchronized HbSession getInstance() {
        return getInstance(null);
    }

    /** the classes named are registered too when the factory is not built yet */
    public static synchronized HbSession getInstance(String[] classNames) {
        if (instance == null) {
            try {
                instance = new HbSession(classNames);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("NO SE PUDO INICIAR LA BASE DE DATOS: " + e.getMessage(), e);
            }
        }
        return instance;
    }

    /**
     * The current thread's session while no transaction runs on it; otherwise (or when there is none) this
     * thread's second session, opened anew once closed.
     */
    public Session getSession() {
        Session s = Helper.currentSession();
        if (s != null && s.isOpen() && !s.getTransaction().isActive()) {
            return s;
        }
        Session o = own.get();
        if (o == null || !o.isOpen()) {
            o = factory.openSession();
            own.set(o);
        }
        return o;
    }

    public Session openSession() {
        return factory.openSession();
    }

    public SessionFactory getSessionFactory() {
        return factory;
    }

    /** the mapped (non-key) property names of an entity */
    public List<String> getFields(Class<?> entity) {
        ClassMetadata md = factory.getClassMetadata(entity);
        return md == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(md.getPropertyNames()));
    }

    /** the entity mapped to a table name (case ignored), or null */
    public Class<?> getEntityClass(String tableName) {
        for (org.hibernate.persister.entity.EntityPersister p : ((org.hibernate.engine.spi.SessionFactoryImplementor) factory).getMetamodel().entityPersisters().values()) {
            if (p instanceof org.hibernate.persister.entity.AbstractEntityPersister
                    && ((org.hibernate.persister.entity.AbstractEntityPersister) p).getTableName().equalsIgnoreCase(tableName)) {
                return p.getMappedClass();
            }
        }
        return null;
    }

    private static Properties settings() throws Exception {
        Properties p = new Properties();
        try (InputStream in = HbSession.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            p.load(in);
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (p.containsKey(key)) {
                p.setProperty(key, System.getProperty(key));
            }
        }
        // every connection makes its own temporary tables, as Oracle keeps a global temporary table's rows per session
        p.setProperty(URL, p.getProperty(URL) + ";INIT=RUNSCRIPT FROM 'classpath:db/temporary.sql'");
        return p;
    }

    private static Connection connect(Properties p) throws Exception {
        return DriverManager.getConnection(p.getProperty(URL), p.getProperty(USER), p.getProperty(PASSWORD));
    }

    /** runs db/schema.sql when TPERSONA is absent; true when it did */
    private static boolean createIfNew(Properties p) throws Exception {
        try (Connection c = connect(p)) {
            try (ResultSet rs = c.getMetaData().getTables(null, null, "TPERSONA", null)) {
                if (rs.next()) {
                    return false;
                }
            }
            runScript(c, "db/schema.sql");
            return true;
        }
    }

    private static void runScript(Connection c, String resource) throws Exception {
        InputStream in = HbSession.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("NO SE ENCUENTRA " + resource);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            RunScript.execute(c, r);
        }
    }

    /** class names under com.torravio.hb.persistence, in directories and jars of the classpath */
    private static List<String> scanEntities() throws Exception {
        List<String> names = new ArrayList<String>();
        String path = ENTITY_PACKAGE.replace('.', '/');
        Enumeration<URL> urls = HbSession.class.getClassLoader().getResources(path);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String n = e.nextElement().getName();
                    if (n.startsWith(path + "/") && n.endsWith(".class") && !n.contains("$")) {
                        names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                }
            } else if ("file".equals(url.getProtocol())) {
                scanDir(new File(URLDecoder.decode(url.getPath(), "UTF-8")), ENTITY_PACKAGE, names);
            }
        }
        return names;
    }

    private static void scanDir(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scanDir(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
