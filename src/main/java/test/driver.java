/*
 * Command-line harness for a persistence library: each argument is decoded as a test number and
 * dispatched in order to one of the test methods, which all share one manager, one context and the
 * vectors of created objects. The tests list metadata, create sample people, addresses and
 * companies across two databases, commit or roll them back, look objects up by identifier or
 * criteria query, delete them, edit company membership, and run concurrent writer threads. Because
 * one driver object handles every argument, objects gathered by an earlier test stay in the
 * vectors for later ones.
 */
package test;

import com.lornerex.xstore.AbstractTypeMap;
import com.lornerex.xstore.Criteria;
import com.lornerex.xstore.JTypes;
import com.lornerex.xstore.LOID;
import com.lornerex.xstore.MSSTypeMap;
import com.lornerex.xstore.MySQLTypeMap;
import com.lornerex.xstore.OracleTypeMap;
import com.lornerex.xstore.PersistenceContext;
import com.lornerex.xstore.PersistenceManager;
import com.lornerex.xstore.SQLTypes;
import com.lornerex.xstore.exception.ClassNotSupportedException;
import com.lornerex.xstore.exception.PersistenceException;
import com.lornerex.xstore.util.ApplicationContext;

import java.io.PrintWriter;
import java.sql.Date;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import sample.core.Address;
import sample.core.AddressProxy;
import sample.core.Company;
import sample.core.CompanyProxy;
import sample.core.IntlAddress;
import sample.core.IntlAddressProxy;
import sample.core.Patient;
import sample.core.PatientProxy;
import sample.core.Person;
import sample.core.PersonProxy;
import sample.core.Phone;
import sample.core.PhoneProxy;
import sample.core.Physician;
import sample.core.PhysicianProxy;

public class driver {
	private GregorianCalendar calendar;
	private PersistenceContext pctx;
	private PersistenceManager pm;
	private static final String _cut = "----------------------------------------------------------------";

	/**
	 * These vectors are filled by createObjects and test4 and are never emptied between tests,
	 * except in test3 after its rollback.
	 */
	private Vector companies = new Vector();
	private Vector patients;
	private Vector physicians = new Vector();

	public static void main(String[] args) {
		try {
			driver d = new driver();
			for (int i = 0; i < args.length; ++i) {
				// Integer.decode also accepts hex or octal forms, so "0xC" runs test 12.
				int tnum = Integer.decode(args[i]).intValue();
				d.run(tnum, args);
			}
			d.shutdown();
		} catch (PersistenceException e) {
			e.handle();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	public driver() throws Exception {
		patients = new Vector();
		calendar = new GregorianCalendar();
		ApplicationContext.setProperties("driver");
		pm = PersistenceManager.getManager("driver");
		pctx = pm.getContext();
	}

	public void shutdown() {
		pm.shutdown();
	}

	public void run(int tnum, String[] args) {
		if(pm.ready()){
			switch(tnum) {
			case 1:		test1();		break;
			case 2:		test2();		break;
			case 3:		test3();		break;
			case 4:		test4();		break;
			case 5:	
				// The prefix is the third command-line argument when there are at least three,
				// otherwise an empty string; main also decodes that argument as a test number.
				test5((args.length >= 3) ? args[2] : "");   
				break;
			case 6:		test6();		break;
			case 7:		test7();		break;
			case 8:		test8();		break;
			case 9:		test9();		break;
			case 10:		test10();		break;
			case 11:		test11();		break;
			case 12:		test12();		break;
			case 13:
				System.out.println("There is no test 13!!");
				break;
			default:
				System.out.println(new StringBuffer("driver: not a valid test number - ").append(tnum).toString());
				break;
			}
		} else {
			System.out.println( "PersistenceManager initialization failed." );
		}
	}

	void test1() {
		try {
			pm.showDatabases();
			pm.showTables();
			pm.showClasses();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	void test2() {
		try {
			pm.outputXML( new PrintWriter( System.out, true ));			
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	void test3() {
		try {
			separator("Creating objects...");
			createObjects();
			pctx.showObjects();

			separator("Rollback!");
			// After the rollback the vectors still hold the discarded objects, so they are cleared
			// before the objects are built a second time.
			pctx.rollback();
			pctx.showObjects();

			physicians.clear();
			patients.clear();
			companies.clear();

			separator("Creating objects... again...");
			createObjects();
			pctx.showObjects();

			separator("Commit!");
			pctx.commit();

			pctx.showObjects();
			separator();

			String s;
			Patient pat;
			Physician ph;
			Company cmp;
			Iterator it;
			int i;

 			for(i=0; i<patients.size(); ++i){
				pat = (Patient)patients.elementAt(i);
				s = pat.toString();
				System.out.println(new StringBuffer(String.valueOf(i)).append(": ").append(s).toString());
			}

			for(i=0; i<physicians.size(); ++i){
				ph = (Physician)physicians.elementAt(i);
				s = ph.toString();
				System.out.println(new StringBuffer(String.valueOf(i)).append(": ").append(s).toString());
				it = ph.patients();
				for( ; it.hasNext(); ){
					pat = (Patient)it.next();
					s = pat.fullName();
					System.out.println(new StringBuffer("  ").append(s).toString());
				}
			}

 			for(i=0; i<companies.size(); ++i){
				cmp = (Company)companies.elementAt(i);
				showCompany(cmp);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	/**
	 * Builds two physicians, six patients, two companies and a manager, switching the default
	 * database before each group so each proxy is constructed while the intended database is
	 * current.
	 */
	void createObjects() throws PersistenceException {
		Address addr;
		Phone phone;
		IntlAddress iaddr;
		Patient pat;
		Company cmp;
		Person mgr;

		pctx.setDefaultDatabase("test1");
		addr = new AddressProxy("1 Medical Plaza", "Santa Monica", "CA", "90401");
		Physician welby = new PhysicianProxy("Marcus", "Welby", birthDate(1914, 3, 2), addr, new PhoneProxy("310-555-0101"));
		physicians.add(welby);
		addr = new AddressProxy("2 Diet Way", "New York", "NY", "10021");
		Physician atkins = new PhysicianProxy("Robert", "Atkins", birthDate(1930, 10, 17), addr, new PhoneProxy("212-555-0102"));
		physicians.add(atkins);

		Vector created = new Vector();
		// The shared international address and phone are created while test2 is the default, and
		// the patients that follow are created after switching back to test1.
		pctx.setDefaultDatabase("test2");
		iaddr = new IntlAddressProxy("Skypad Apartments", "Orbit City", "AL", "35801", "USA");
		phone = new PhoneProxy("205-555-0103");
		pctx.setDefaultDatabase("test1");
		String[] jetsons = {"George", "Jane", "Judy", "Elroy"};
		for (int i = 0; i < jetsons.length; ++i) {
			// Even indices go to the first physician and odd indices to the second, so indices 0
			// and 2 share one doctor and 1 and 3 the other.
			Physician ph = ((i & 1) == 0) ? welby : atkins;
			pat = new PatientProxy(jetsons[i], "Jetson", birthDate(2022 + i, 1, 1), iaddr, phone, "space sickness", ph);
			ph.addPatient(pat);
			created.add(pat);
		}

		pctx.setDefaultDatabase("test2");
		iaddr = new IntlAddressProxy("301 Cobblestone Way", "Bedrock", "ON", "70777", "Canada");
		phone = new PhoneProxy("905-555-0104");
		pctx.setDefaultDatabase("test1");
		String[] flintstones = {"Fred", "Wilma"};
		for (int i = 0; i < flintstones.length; ++i) {
			Physician ph = ((i & 1) == 0) ? welby : atkins;
			pat = new PatientProxy(flintstones[i], "Flintstone", birthDate(1960 + i, 9, 30), iaddr, phone, "stone age", ph);
			ph.addPatient(pat);
			created.add(pat);
		}
		// created holds only the six patients, so the first company below gets exactly those six
		// as staff.
		patients.addAll(created);

		pctx.setDefaultDatabase("test2");
		Company yoyodyne = new CompanyProxy("Yoyodyne Propulsion Inc.");
		companies.add(yoyodyne);
		for (int i = 0; i < created.size(); ++i)
			yoyodyne.add((Person)created.elementAt(i));
		cmp = new CompanyProxy("Oceanic Medical Group");
		companies.add(cmp);
		cmp.add(welby);
		cmp.add(atkins);
		addr = new AddressProxy("1 Grover's Mill Road", "Grover's Mill", "NJ", "08550");
		phone = new PhoneProxy("609-555-0105");
		mgr = new PersonProxy("John", "Whorfin", birthDate(1938, 10, 30), addr, phone);
		yoyodyne.setManager(mgr);
	}

	/**
	 * Takes a 1-based month and converts it to Calendar's 0-based field, so birthDate(1914, 3, 2)
	 * sets month 2, which is March. clear() first resets every field, including time of day, so
	 * the result is midnight and no value is left over from the previous call on the shared
	 * calendar.
	 */
	Date birthDate(int year, int month, int day) {
		calendar.clear();
		calendar.set(year, month - 1, day);
		return new Date(calendar.getTime().getTime());
	}

	void showCompany(Company cmp) {
		System.out.println(new StringBuffer("Company: ").append(cmp.name()).toString());
		
		Person manager = cmp.manager();
		System.out.println(new StringBuffer("Manager: ").append((manager != null) ? manager.fullName() : "null").toString());

		System.out.println("Staff {");
		Iterator it = cmp.iterator();
		while(it.hasNext()){
			Person p = (Person)it.next();
			System.out.println(new StringBuffer("  ").append(p.fullName()).toString());
		}
		System.out.println("}");
	}

	void test4() {
		try {
			// Each identifier uses the same first two components with sequence numbers 106 to 109,
			// and every found object is appended to patients after any already there.
			LOID loid = new LOID((short)1, (short)2, 106L);
			Patient patient = (Patient)pctx.find(loid);
			patients.add(patient);

			loid = new LOID((short)1, (short)2, 107L);
			patient = (Patient)pctx.find(loid);
			patients.add(patient);

			loid = new LOID((short)1, (short)2, 108L);
			patient = (Patient)pctx.find(loid);
			patients.add(patient);

			loid = new LOID((short)1, (short)2, 109L);
			patient = (Patient)pctx.find(loid);
			patients.add(patient);

			for(int i=0; i<patients.size(); ++i){
				patient = (Patient)patients.elementAt(i);
				System.out.println(new StringBuffer(String.valueOf(i)).append(": ").append(patient.toString()).toString());

				// For each patient, prints its physician and then walks that physician's patient
				// list, showing the association from both ends.
				Physician physician = patient.getPhysician();
				System.out.println(new StringBuffer("  ").append(physician.toString()).append(" {").toString());

				Iterator j = physician.patients();
				while(j.hasNext()){
					Patient pat = (Patient)j.next();
					System.out.println(new StringBuffer("    ").append(pat.fullName()).toString());
				}
				System.out.println("  }");
			}

			separator();
			pctx.showObjects();

			separator("Commit!");
			pctx.commit();
			pctx.showObjects();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	void test5(String prefix) {
		try {
			// Requests one million identifiers from the manager, printing each with the prefix so
			// output from separate runs can be told apart.
			for (int i = 1; i <= 1000000; i++) {
				long oid = pm.nextOID();
				System.out.println(new StringBuffer(String.valueOf(prefix)).append(":").append(oid).toString());
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	void test6() {
		try {
			pctx.setDefaultDatabase("test1");
			Address home = new AddressProxy("1313 Mockingbird Lane", "Mockingbird Heights", "CA", "90210");
			Address work = new AddressProxy("742 Evergreen Terrace", "Springfield", "OR", "97403");

			separator("Commit!");
			pctx.commit();
			pctx.showObjects();

			separator("Update!");
			// Changing one field after the first commit leaves the object to be written by the
			// second commit.
			work.setStreet("744 Evergreen Terrace");
			pctx.commit();
			pctx.showObjects();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	void test7() {
		AbstractTypeMap[] maps = new AbstractTypeMap[3];

		maps[0] = MSSTypeMap.map();
		maps[1] = MySQLTypeMap.map();
		maps[2] = OracleTypeMap.map();

		// Lists Java type names from 1 upward and stops at the first code whose name is null.
		for(short i=1; i<=20; ++i){
			String name = JTypes.name(i);
			if(name == null) break;
			System.out.println(i + ": " + name);
		}

		System.out.println("JTypes:");
		for(short i=1; i<=20; ++i){
			String s = JTypes.name(i);
			StringBuffer sb = new StringBuffer(s);
			sb.append(" = ").append(i);

			// Appends the name each of the three type maps gives the same Java type code, one
			// column per map.
			for(int j=0; j<3; ++j){
				s = maps[j].name(i);
				sb.append("  ").append(s);
			}
			System.out.println(sb);
		}

		System.out.println("\n\nSQLTypes:");
		for(short i=0; i<23; ++i)
			System.out.println(i + ": " + SQLTypes.name(i));
	}

	void test8() {
		try {
			// Deletes ten objects, sequence numbers 2000 through 2009 with the same first two
			// components, and makes the deletions permanent only at the commit.
			for(long oid=2000L; oid<2010L; ++oid){
				LOID loid = new LOID((short)2, (short)4, oid);
				pctx.delete(loid);
			}

			separator();
			pctx.showObjects();

			separator("Commit");
			pctx.commit();
			pctx.showObjects();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Exception: ").append(e).toString());
		}
	}

	void test9() {
		String pkgName = "sample.core.";
		String[] dname = {"test1", "test2"};

		String[] cname = {"Person", "Phone", "Address", "Company" };

		// For each database and each of four classes, finds every object whose oid is not "0",
		// deletes that collection and commits before moving on.
		for (int j = 0; j < dname.length; ++j) {
			String dbName = dname[j];

			for (int n = 0; n < cname.length; ++n) {
				String className = new StringBuffer(String.valueOf(pkgName)).append(cname[n]).toString();

				try {
					pctx.setDefaultDatabase(dbName);

					Criteria crit = pctx.createCriteria(className);
					crit.notEqual("oid", "0");

					Collection c = pctx.find(crit);
					System.out.println(new StringBuffer("Deleting ").append(c.size()).append(" objects from class ").append(className).toString());
					pctx.delete(c);
					pctx.commit();
				} catch (ClassNotSupportedException e) {
				} catch (PersistenceException e) {
					e.handle();
				}
			}
		}
	}

	/**
	 * Prints the generated query text and the result count, then each result; every result is cast
	 * to Patient, so the criteria must select patients.
	 */
	void showPatients(Criteria crit) throws PersistenceException {
		String query = crit.query();
		System.out.println(new StringBuffer("query: ").append(query).toString());

		Collection c = pctx.find(crit);
		System.out.println(new StringBuffer(String.valueOf(c.size())).append(" objects returned.").toString());

		for(Iterator i = c.iterator(); i.hasNext();){
			Patient p = (Patient)i.next();
			String s = p.toString();
			System.out.println(s);
		}
	}

	void test10() {
		Criteria cr0, cr1, cr2;

		String className = "sample.core.Patient";

		try {
			pctx.setDefaultDatabase("test1");
			separator("Testing incomplete criteria");
			cr0 = pctx.createCriteria(className);

			// The criteria ends with a dangling and(); this block has its own try so an error here
			// still lets the later tests run.
			cr0.notEqual("oid", 0L).and();
			showPatients(cr0);
		} catch (PersistenceException e) {
			e.handle();
		}

		try {
			pctx.setDefaultDatabase("test1");
			separator("Testing comparison by OID");
			cr1 = pctx.createCriteria(className);

			cr1.notEqual("oid", 0L);
			showPatients(cr1);

			separator("Testing Equal, And, and Or operators");
			// reset() clears the previous conditions so one criteria object can be reused for each
			// case below.
			cr1.reset();
			cr1.equal("_firstName", "Elroy").equal("_surname", "Jetson");
			cr2 = pctx.createCriteria(className);
			cr2.equal("_firstName", "George").equal("_surname", "Jetson");
			// cr2 is built separately and then combined with cr1 through or(cr2); the next case
			// does the same through the chained or() form.
			cr1.or(cr2);
			showPatients(cr1);

			separator("Testing alternate form of Or operator");
			cr1.reset();
			cr1.equal("_firstName", "Jane").equal("_surname", "Jetson").or().equal("_firstName", "Judy").equal("_surname", "Jetson");
			showPatients(cr1);

			separator("Testing Not operator.");
			cr1.reset();
			cr1.not().equal("_firstName", "Jane").equal("_surname", "Jetson");
			showPatients(cr1);

			separator("Testing Betweeen and Not Between operators.");
			cr1.reset();
			cr1.between("_firstName", "G", "K");
			showPatients(cr1);

			cr1.reset();
			cr1.notBetween("_firstName", "G", "K");
			showPatients(cr1);

			separator("Testing Like and Not Like operators.");
			cr1.reset();
			cr1.like("_firstName", "J%").equal("_surname", "Jetson");
			showPatients(cr1);

			cr1.reset();
			cr1.notLike("_firstName", "J%").equal("_surname", "Jetson");
			showPatients(cr1);

			separator("Testing In and Not In operators.");

			Vector namelist = new Vector();
			namelist.add("George");
			namelist.add("Elroy");
			namelist.add("Judy");

			cr1.reset();
			cr1.in("_firstName", namelist);
			showPatients(cr1);

			cr1.reset();
			cr1.notIn("_firstName", namelist);
			showPatients(cr1);

			separator("Testing find method when using 1:n associations.");

			String className2 = "sample.core.Physician";
			// setClass moves cr1 to physicians, so results are cast to Physician and each one's
			// patients are listed.
			cr1.setClass(className2).equal("_surname", "Atkins").or().equal("_surname", "Welby");

			String query = cr1.query();
			System.out.println(new StringBuffer("query: ").append(query).toString());

			Collection c = pctx.find(cr1);
			System.out.println(new StringBuffer(String.valueOf(c.size())).append(" objects returned.").toString());

			for(Iterator i = c.iterator(); i.hasNext();){
				Physician phys = (Physician)i.next();

				String s = phys.toString() + " {";
				System.out.println(s);

				for(Iterator j = phys.patients(); j.hasNext();){
					Patient p = (Patient)j.next();
					System.out.println(new StringBuffer("  ").append(p.getFirstName()).toString());
				}

				System.out.println("}");
			}

			separator("Testing find method when using inheritance.");

			String className3 = "sample.core.IntlAddress";
			// database("test2") points this query at the second database, where the international
			// addresses were created, and results are cast to IntlAddress.
			cr1.database("test2").setClass(className3);
			cr1.equal("_state", "AL").equal("_country", "USA");

			query = cr1.query();
			System.out.println(new StringBuffer("query: ").append(query).toString());

			c = pctx.find(cr1);
			System.out.println(new StringBuffer(String.valueOf(c.size())).append(" objects returned.").toString());

			for(Iterator i = c.iterator(); i.hasNext();){
				IntlAddress addr = (IntlAddress)i.next();
				String s = addr.toString();
				System.out.println(s);
			}
		} catch (PersistenceException e) {
			e.handle();
		}
	}

	void test11() {
		createObjects();
		pctx.showObjects();

		separator("Commit!");
		pctx.commit();
		pctx.showObjects();
		separator();

		pctx.setDefaultDatabase("test2");

		String clname = "sample.core.Company";
		Criteria crit = pctx.createCriteria(clname);
		crit.equal("_name", "Yoyodyne Propulsion Inc.");
		int i;

		// The company is looked up by name in test2, where createObjects created it.
		Collection c = pctx.find(crit);
		// only the first matching company is exercised
		Iterator i1 = c.iterator();
		if(i1.hasNext()){
			Company cmp = (Company)i1.next();
			int size = cmp.size();
			// The staff is copied into an array sized by size() before clear() empties the
			// company, so the later rebuilds can re-add the same people.
			Person[] employees = new Person[size];

			i = 0;
			for(Iterator i2=cmp.iterator(); i2.hasNext(); ++i)
				employees[i] = (Person)i2.next();

			showCompany(cmp);

			cmp.clear();
			// Each rebuild commits and prints, keeping even indices, then odd, then none, then
			// all; with six staff, the first two rounds keep three each, indices 0, 2, 4 and then
			// 1, 3, 5.
			for(i=0; i<size; ++i)
				if((i & 1) == 0)
					cmp.add(employees[i]);
			pctx.commit();
			showCompany(cmp);

			cmp.clear();
			for(i=0; i<size; ++i)
				if((i & 1) != 0)
					cmp.add(employees[i]);
			pctx.commit();
			showCompany(cmp);

			cmp.clear();
			pctx.commit();
			showCompany(cmp);

			cmp.clear();
			for(i=0; i<size; ++i)
				cmp.add(employees[i]);
			pctx.commit();
			showCompany(cmp);
		}
	}

	public void test12() {
		String[] names = {"Adtran", "Boeing", "Hughes",	"Lockheed", "Northrup", "Raytheon", "TRW", "Unisys"};

		int loopCount = 10;
		Thread t;
		Vector v = new Vector();
		for (int j = 0; j < names.length; ++j) {
			// Thread j starts at j * 10 and creates ten people, so the eight threads cover numbers
			// 0 through 79 with no overlap.
			t = new DriverThread(pm, names[j], j * loopCount, loopCount);
			v.add(t);
		}

		// Every thread is started before any join, so all of them run concurrently; they are then
		// joined in creation order.
		for (int j = 0; j < names.length; ++j) {
			t = (Thread)v.elementAt(j);
			t.start();
		}

		for (int j = 0; j < names.length; ++j) {
			t = (Thread)v.elementAt(j);
			try {
				t.join();
				System.out.println(new StringBuffer("Joined thread ").append(t.getName()).toString());
			} catch (InterruptedException ex) {
				System.out.println("thread interrupted!");
			}
		}

		try {
			pctx.setDefaultDatabase("test1");

			String clname = "sample.core.Company";
			Criteria crit = pctx.createCriteria(clname);
			// Selects every company in test1 whose oid is not 0, including those the threads
			// committed.
			crit.notEqual("oid", 0);

			Collection c = pctx.find(crit);
			for(Iterator i = c.iterator(); i.hasNext();){
				Company cmp = (Company)i.next();
				showCompany(cmp);
			}
		} catch (PersistenceException e) {
			e.handle();
		}
	}

	public void separator() {
		System.out.println(_cut);
	}

	public void separator(String s) {
		System.out.println(_cut);
		System.out.println(s);
	}
}
