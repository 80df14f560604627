/*
 * Runs the metadata builder's main on the sample spec and checks the SQL script it writes, then
 * runs it again with -incr against the metadata already in the database and checks that the IDs
 * and closing counters are kept. A separate test runs the proxy builder in a child JVM and
 * compares the generated proxy with the committed source and the factory with an expected method.
 */
package com.lornerex.xstore.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.DriverTest.sql;

import com.lornerex.xstore.PersistenceManager;
import com.lornerex.xstore.util.ApplicationContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * MetadataBuilder on the sample spec, with and without -incr, and ProxyBuilder
 * on a sample class, each run through its main.
 */
public class ToolsTest {

    /**
     * main writes to the -output path, and the whole file is read back as one string after main
     * returns.
     */
    private static String build(String[] args, File sql) throws Exception {
        MetadataBuilder.main(args);
        return new String(Files.readAllBytes(sql.toPath()));
    }

    @Test
    public void metadataBuilderWritesTheSchemaAndMetadataOfTheSpec() throws Exception {
        // One temp file is used by both runs and deleted at the end.
        File sql = File.createTempFile("sample", ".sql");
        String out = build(new String[] {"-input", "src/main/resources/sample.spec", "-output", sql.getPath()}, sql);
        // Every table starts with the three ID columns databaseID, classID and oid.
        assertTrue(out.startsWith("use test1;\ncreate table Address (\n  databaseID smallint,\n  classID smallint,\n"
            + "  oid bigint,\n  street varchar(255),\n"));
        assertTrue(out.contains("create table Patient (\n  databaseID smallint,\n  classID smallint,\n  oid bigint,\n"
            + "  ailment varchar(255),\n  physicianDB smallint,\n  physicianClass smallint,\n  physicianOID bigint,\n"
            + "  primary key (oid)\n);"));
        assertTrue(out.contains("create table PhysicianPatients (\n  srcOID bigint,\n  sequence smallint,\n"
            + "  destDB smallint,\n  destClass smallint,\n  destOID bigint,\n  primary key (srcOID, sequence)\n);"));
        // The tables of the second database follow a use statement of their own.
        assertTrue(out.contains("\nuse test2;\ncreate table Address ("));
        assertTrue(out.contains("values (5, 4,\n  'sample.core.Patient',\n  'sample.core.PatientImpl',\n"
            + "  'sample.core.PatientProxy',\n  'Patient', 'databaseID', 'classID', 'oid');"));
        assertTrue(out.contains("insert into xDatabases (dbID, name, url, style)\n  values (2, 'test2', 'jdbc.test2', 'MySQL');"));
        // The script ends by storing the counters for class, table and database IDs.
        assertTrue(out.endsWith("update xSequences set sequence = 8 where name = 'class';\n"
            + "update xSequences set sequence = 10 where name = 'table';\n"
            + "update xSequences set sequence = 3 where name = 'database';\n"));

        //= -incr reads the metadata that setup.sh loaded and keeps its IDs;
        //= an association row it cannot resolve is passed over, not the rows after it.
        System.setProperty("org.osjava.sj.root", "src/main/resources/jndi");
        // The naming root set just above and the driver bundle must be in place before getManager,
        // because sql looks up the metadata data source through that manager.
        ApplicationContext.setProperties("driver");
        PersistenceManager.getManager("driver");
        sql("metadata", "insert into xAssociations values (2, 9, '_lost', 0, 0, 'NoTable', '', '', 'a', 'b', 'c')");
        String incr;
        try {
            incr = build(new String[] {"-incr", "-input", "src/main/resources/sample.spec", "-output", sql.getPath()}, sql);
        } finally {
            // The finally block removes the extra association row even when the build throws, so
            // later runs see the metadata unchanged.
            sql("metadata", "delete from xAssociations where name = '_lost'");
        }
        // The incremental run must give the association, class and column the same IDs as the
        // first run, and must end with the same counters.
        assertTrue(incr.contains("values (7, 0, '_patients', 0, 1, 'PhysicianPatients',"));
        assertTrue(incr.contains("values (5, 4,\n  'sample.core.Patient',"));
        assertTrue(incr.contains("insert into xColumns (tableID, columnID, name, type, width, xprecision)\n"
            + "  values (6, 3, 'ailment', 14, 255, 0);"));
        assertTrue(incr.endsWith("update xSequences set sequence = 8 where name = 'class';\n"
            + "update xSequences set sequence = 10 where name = 'table';\n"
            + "update xSequences set sequence = 3 where name = 'database';\n"));
        sql.delete();
    }

    @Test
    public void proxyBuilderGeneratesTheCommittedProxyAndAFactory() throws Exception {
        File dir = Files.createTempDirectory("proxy").toFile();
        // The builder runs in its own JVM with the current classpath and the temp directory as its
        // working directory, so the files it writes land there and nothing in the source tree is
        // overwritten.
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
            "com.lornerex.xstore.tools.ProxyBuilder", "sample.core", "Patient", "PatientImpl", "PatientProxy", "PatientFactory")
            .directory(dir).inheritIO().start();
        assertEquals(0, p.waitFor());
        File proxy = new File(dir, "PatientProxy.java");
        File factory = new File(dir, "PatientFactory.java");
        // The generated proxy must match the committed PatientProxy.java exactly.
        assertEquals(new String(Files.readAllBytes(new File("src/main/java/sample/core/PatientProxy.java").toPath())),
            new String(Files.readAllBytes(proxy.toPath())));
        String text = new String(Files.readAllBytes(factory.toPath()));
        // The factory is expected to have one static create method that passes its seven
        // parameters, in order, to the proxy constructor.
        assertTrue(text.contains("final public class PatientFactory {\n\n  public static Patient create(String p0, String p1, "
            + "java.sql.Date p2, sample.core.Address p3, sample.core.Phone p4, String p5, sample.core.Physician p6)\n"
            + "    throws PersistenceException\n  {\n    return new PatientProxy(p0, p1, p2, p3, p4, p5, p6);\n  }\n}"));
        proxy.delete();
        factory.delete();
        dir.delete();
    }
}
