/*
 * Drives the numbered driver steps through run, which sends System.out to a buffer and returns
 * what the steps printed. Each test checks that text and then checks row counts read back with
 * sql. Most tests run step 9 first so the tables start empty. One static driver serves every test,
 * so whatever a step leaves behind, in the databases or the current context, is there for the
 * tests that follow.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornerex.xstore.LOID;
import com.lornerex.xstore.PersistenceContext;
import com.lornerex.xstore.PersistenceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import sample.core.Patient;
import sample.core.Physician;

/**
 * The numbered tests of test.driver, run through driver.run against the databases that
 * setup.sh prepares.  One driver is shared: it takes a context from the pool
 * and never returns it.
 */
public class DriverTest {
	/**
	 * Shared by every test method and created at most once, even if createDriver runs again.
	 */
	private static driver _driver;

	@BeforeClass
	public static void createDriver() throws Exception {
		if (_driver == null)
			_driver = new driver();
	}

	/** Runs the leading test numbers of args, as main does, and returns what they printed. */
	static String run(String... args) {
		// The real stream is kept so the finally block can restore it, even when a step throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			// Stops at the first argument that does not begin with a digit, and passes the whole
			// array to each step: run("5", "13", "Q") runs steps 5 and 13, and "Q" is left for a
			// step to read. An empty argument would make charAt throw.
			for (int i = 0; i < args.length && Character.isDigit(args[i].charAt(0)); ++i)
				_driver.run(Integer.parseInt(args[i]), args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** Runs a statement in a database through its JNDI DataSource: the number a query returns, or the update count. */
	public static long sql(String db, String sql) throws NamingException, SQLException {
		// The data source is looked up as "jdbc." plus the database name, in the naming context of
		// a manager that must already exist.
		DataSource source = (DataSource)PersistenceManager.getManager().namingContext().lookup("jdbc." + db);
		Connection con = source.getConnection();
		try {
			Statement stmt = con.createStatement();
			// execute returns false for an update, so its count is returned; for a query, the
			// first column of the first row is returned, so the query must return at least one
			// row.
			if (!stmt.execute(sql))
				return stmt.getUpdateCount();
			ResultSet rs = stmt.getResultSet();
			rs.next();
			return rs.getLong(1);
		} finally {
			// The connection is closed on every path, including when the statement throws.
			con.close();
		}
	}

	@Test
	public void test1ShowsDatabasesTablesAndClasses() {
		String out = run("1");
		assertTrue(out.contains("1 test1 {\n  url= jdbc.test1\n  1 Address"));
		assertTrue(out.contains("9 PhysicianPatients {\n    srcOID LONG\n    sequence SHORT"));
		assertTrue(out.contains("5 sample.core.Patient {\n  implementation= sample.core.PatientImpl\n"
			+ "  proxy= sample.core.PatientProxy\n  parent= sample.core.Person\n  table= Patient\n"
			+ "    _ailment -> Patient.ailment\n    _physician -> Patient.physicianDB\n}"));
	}

	@Test
	public void test2WritesTheMappingAsXml() {
		String out = run("2");
		assertTrue(out.startsWith("<persistence-mapping>\n  <table-descriptor>"));
		assertTrue(out.contains("  <class-descriptor>\n    <class-name>sample.core.IntlAddress</class-name>\n"
			+ "    <class-id>3</class-id>\n    <implementation>sample.core.IntlAddressImpl</implementation>\n"
			+ "    <proxy>sample.core.IntlAddressProxy</proxy>\n    <parent>sample.core.Address</parent>\n"
			+ "    <table>IntlAddress</table>\n    <attribute-descriptor>\n      <attribute-name>_country</attribute-name>"));
		assertTrue(out.endsWith("</persistence-mapping>\n"));
	}

	@Test
	public void test3CreatesRollsBackCreatesAgainCommitsAndNavigates() throws Exception {
		run("9");
		String out = run("3");
		// The part printed between the rollback and the second creation must name no sample class,
		// meaning no objects are left.
		String rolledBack = out.substring(out.indexOf("Rollback!"), out.indexOf("Creating objects... again"));
		assertTrue(!rolledBack.contains("sample.core."));
		assertTrue(out.contains("0: Dr. Marcus Welby 1914-03-02\n  George Jetson\n  Judy Jetson\n  Fred Flintstone\n"));
		assertTrue(out.contains("Company: Yoyodyne Propulsion Inc.\nManager: John Whorfin\nStaff {\n  George Jetson\n"));
		assertEquals(8, sql("test1", "select count(*) from Person"));
		// The six patients must all refer to a physician of class ID 7, and the link table must
		// hold one row for each of them.
		assertEquals(6, sql("test1", "select count(*) from Patient where physicianClass = 7"));
		assertEquals(6, sql("test1", "select count(*) from PhysicianPatients"));
		assertEquals(8, sql("test2", "select count(*) from CompanyStaff"));
		assertEquals(1, sql("test2", "select count(*) from Company where managerDB = 2 and managerClass = 4"));
	}

	@Test
	public void test4FindsPatientsByLoidAndWalksToTheirPhysician() throws Exception {
		// Both steps run in one call: step 9 empties the tables and step 3 fills them again.
		run("9", "3");
		long oid = sql("test1", "select min(oid) from Person where firstName = 'George'");
		short classID = (short)sql("test1", "select classID from Person where oid = " + oid);
		PersistenceManager pm = PersistenceManager.getManager();
		// getContext gives this thread a new context, so the driver's context is saved here and
		// bound to the thread again in finally, for the steps that later tests run.
		PersistenceContext driverContext = pm.currentContext();
		PersistenceContext pctx = pm.getContext();
		try {
			// Database 1 is test1, and the class ID is read from the row itself.
			Patient patient = (Patient)pctx.find(new LOID((short)1, classID, oid));
			Physician physician = patient.getPhysician();
			assertEquals("Dr. Marcus Welby 1914-03-02", physician.toString());
			StringBuffer names = new StringBuffer();
			for (Iterator i = physician.patients(); i.hasNext(); )
				names.append(((Patient)i.next()).fullName()).append(";");
			assertEquals("George Jetson;Judy Jetson;Fred Flintstone;", names.toString());
		} finally {
			pctx.close();
			driverContext.bind(Thread.currentThread());
		}
	}

	@Test
	public void test5PrintsUniqueIncreasingOidsWithThePrefix() {
		String[] lines = run("5", "13", "Q").split("\n");
		// The one million lines with the "Q:" prefix, plus the message for the unknown step 13.
		assertEquals(1000001, lines.length);
		long last = 0;
		for (int i = 0; i < 1000000; ++i) {
			assertTrue(lines[i].startsWith("Q:"));
			long oid = Long.parseLong(lines[i].substring(2));
			// Each OID must be greater than the one before, which also proves that none repeats.
			assertTrue(oid > last);
			last = oid;
		}
		assertEquals("There is no test 13!!", lines[1000000]);
	}

	@Test
	public void test6StoresTwoAddressesAndUpdatesOne() throws Exception {
		run("9");
		String out = run("6");
		assertTrue(out.contains("Update!\nObjects:\n"));
		assertEquals(1, sql("test1", "select count(*) from Address where street = '744 Evergreen Terrace'"));
		assertEquals(0, sql("test1", "select count(*) from Address where street = '742 Evergreen Terrace'"));
		assertEquals(1, sql("test1", "select count(*) from Address where street = '1313 Mockingbird Lane'"));
	}

	@Test
	public void test7PrintsTheTypeTables() {
		String out = run("7");
		assertTrue(out.contains("JTypes:\nboolean = 1  tinyint  boolean  number\n"));
		assertTrue(out.contains("java.sql.Date = 12  time  time  time\n"));
		assertTrue(out.contains("SQLTypes:\n0: null\n1: BOOLEAN\n"));
		assertTrue(out.contains("14: VARCHAR\n15: null\n"));
	}

	@Test
	public void test8DeletesTheObjectsAtItsLoids() throws Exception {
		run("9");
		// One multi-row insert adds ten Person rows to test2, with OIDs 2000 to 2009, database 2
		// and class 4.
		StringBuffer rows = new StringBuffer("insert into Person (databaseID, classID, oid, firstName) values (2, 4, 2000, 'P')");
		for (int oid = 2001; oid < 2010; ++oid)
			rows.append(", (2, 4, ").append(oid).append(", 'P')");
		assertEquals(10, sql("test2", rows.toString()));
		String out = run("8");
		// Step 8 lists each object it deletes, including the last inserted OID, 2009.
		assertTrue(out.contains("  [2:4:2009] P D sample.core.Person\n"));
		assertEquals(0, sql("test2", "select count(*) from Person where oid between 2000 and 2009"));
	}

	@Test
	public void test9DeletesEveryPersonPhoneAddressAndCompany() throws Exception {
		run("3");
		String out = run("9");
		assertTrue(out.contains("objects from class sample.core.Company\n"));
		String[] tables = {"Person", "Patient", "Physician", "PhysicianPatients", "Phone", "Address", "IntlAddress", "Company", "CompanyStaff"};
		for (int i = 0; i < tables.length; ++i) {
			// Every table must be empty in both databases.
			assertEquals(0, sql("test1", "select count(*) from " + tables[i]));
			assertEquals(0, sql("test2", "select count(*) from " + tables[i]));
		}
	}

	@Test
	public void test10QueriesWithEachCriteriaOperator() {
		run("9", "3");
		String out = run("10");
		// The expected text keeps a trailing "and " with nothing after it, followed by the
		// separator line.
		assertTrue(out.contains("query: t1.oid <> 0 and \n------"));
		assertTrue(out.contains("query: t1.oid <> 0\n6 objects returned."));
		assertTrue(out.contains("or (t1.firstName = 'George' and t1.surname = 'Jetson')\n2 objects returned.\n"
			+ "George Jetson 2022-01-01 (space sickness)\nElroy Jetson 2025-01-01 (space sickness)\n"));
		assertTrue(out.contains("query:  not (t1.firstName = 'Jane' and t1.surname = 'Jetson')\n5 objects returned."));
		assertTrue(out.contains("query: t1.firstName between 'G' AND 'K'\n3 objects returned."));
		assertTrue(out.contains("query: t1.firstName not between 'G' AND 'K'\n3 objects returned.\nElroy"));
		assertTrue(out.contains("query: t1.firstName like 'J%' and t1.surname = 'Jetson'\n2 objects returned.\nJane"));
		assertTrue(out.contains("query: t1.firstName not like 'J%' and t1.surname = 'Jetson'\n2 objects returned.\nGeorge"));
		assertTrue(out.contains("query: t1.firstName in ('George', 'Elroy', 'Judy')\n3 objects returned."));
		assertTrue(out.contains("query: t1.firstName not in ('George', 'Elroy', 'Judy')\n3 objects returned.\nJane"));
		assertTrue(out.contains("2 objects returned.\nDr. Marcus Welby 1914-03-02 {\n  George\n  Judy\n  Fred\n}\n"));
		assertTrue(out.contains("query: t1.state = 'AL' and t2.country = 'USA'\n1 objects returned.\n"
			+ "Skypad Apartments, Orbit City, AL 35801, USA\n"));
	}

	@Test
	public void test11RewritesTheStaffOnEachCommit() throws Exception {
		run("9");
		String out = run("11");
		// Splitting on "Company: " gives an empty first piece and then one piece per printed
		// company, five in all; pieces 2 to 4 are the second to fourth printouts.
		String[] staffs = out.substring(out.indexOf("Company: Yoyodyne")).split("Company: ");
		assertEquals(6, staffs.length);
		assertTrue(staffs[2].endsWith("Staff {\n  George Jetson\n  Judy Jetson\n  Fred Flintstone\n}\n"));
		assertTrue(staffs[3].endsWith("Staff {\n  Jane Jetson\n  Elroy Jetson\n  Wilma Flintstone\n}\n"));
		assertTrue(staffs[4].endsWith("Staff {\n}\n"));
		// Six staff rows must remain for the company once all the commits are done.
		assertEquals(6, sql("test2", "select count(*) from CompanyStaff s, Company c where s.srcOID = c.oid "
			+ "and c.name = 'Yoyodyne Propulsion Inc.'"));
	}

	@Test
	public void test12StoresACompanyOfTenPersonsInEachOfEightThreads() throws Exception {
		run("9");
		String out = run("12");
		String[] names = {"Adtran", "Boeing", "Hughes", "Lockheed", "Northrup", "Raytheon", "TRW", "Unisys"};
		for (int i = 0; i < names.length; ++i) {
			assertTrue(out.contains("Joined thread " + names[i] + "\n"));
			// Each thread's staff begins with its first employee, numbered i*10: Hughes, at index
			// 2, starts with Employee20.
			assertTrue(out.contains("Company: " + names[i] + "\nManager: null\nStaff {\n  Employee" + (i * 10) + " " + names[i] + "\n"));
		}
		// Splitting yields one piece more than the number of matches, so subtracting one counts
		// the 80 employee lines, ten for each of the eight companies.
		assertEquals(80, out.split("  Employee").length - 1);
		assertEquals(80, sql("test1", "select count(*) from CompanyStaff"));
	}
}
