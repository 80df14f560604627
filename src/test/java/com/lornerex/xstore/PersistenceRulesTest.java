/*
 * Checks the persistence layer's rules and error paths against one PersistenceManager, which is
 * loaded once for the class from the "driver" settings. Each test gets a context from that manager
 * with test1 as its default database, and the context is closed after the test. reopenContext
 * closes the thread's context and takes another, so a test can read back what an earlier context
 * committed. Row counts and sequence values are read straight from the databases through
 * DriverTest.sql.
 */
package com.lornerex.xstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static test.DriverTest.sql;

import com.lornerex.xstore.exception.ClassNotSupportedException;
import com.lornerex.xstore.exception.DatabaseNotRegisteredException;
import com.lornerex.xstore.exception.InvalidReferenceException;
import com.lornerex.xstore.exception.ObjectNotFoundException;
import com.lornerex.xstore.exception.PersistenceException;
import com.lornerex.xstore.util.ApplicationContext;
import com.lornerex.xstore.util.PoolException;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.core.Address;
import sample.core.AddressProxy;
import sample.core.Patient;
import sample.core.PatientProxy;

/**
 * The rules and error paths that test.driver rests on: rollback, the reported
 * errors, the query text of Criteria, subclasses found through their parent,
 * the Sequencer's blocks and the context pool.
 */
public class PersistenceRulesTest {

    private static PersistenceManager _pm;
    private PersistenceContext _pctx;

    @BeforeClass
    public static void loadManager() {
        // The driver bundle becomes system properties before the manager is created, so anything
        // that reads them while the manager starts already sees them.
        ApplicationContext.setProperties("driver");
        _pm = PersistenceManager.getManager("driver");
    }

    @Before
    public void openContext() {
        _pctx = _pm.getContext();
        _pctx.setDefaultDatabase("test1");
    }

    @After
    public void closeContext() {
        // Closing after each test leaves the context free to be handed out again; the pool test
        // depends on this, because it expects the next getContext to return this same object.
        _pctx.close();
    }

    /** Replaces this thread's context with a new one, as a second session would. */
    private void reopenContext() {
        closeContext();
        openContext();
    }

    @Test
    public void rollbackDropsUnsavedObjectsAndReloadsChangedOnes() {
        Address stored = new AddressProxy("1 Stored Street", "Springfield", "IL", "62701");
        // Only the first address is committed, so rollback has two different cases to handle: a
        // stored object changed after commit, and an object never stored.
        _pctx.commit();
        stored.setStreet("2 Changed Street");
        new AddressProxy("3 Unsaved Street", "Springfield", "IL", "62701");
        // After rollback the unsaved address must be gone from the context, and the stored one
        // must show its committed street again instead of the change made after the commit.
        _pctx.rollback();
        String s = _pctx.toString();
        assertTrue(s, s.startsWith("[pctx:" + _pctx.id() + ":1:{P:1:1:"));
        assertEquals("1 Stored Street, Springfield, IL 62701", stored.toString());
    }

    @Test
    public void errorsAreReportedWithTheirExceptions() {
        // Each block expects one exception type; fail() is reached only when the call returns
        // normally.
        try {
            _pctx.setDefaultDatabase("nowhere");
            fail();
        } catch (DatabaseNotRegisteredException e) {
        }
        try {
            // and() with no condition after it leaves the criteria incomplete, which find rejects
            // with the message checked below.
            _pctx.find(_pctx.createCriteria("sample.core.Patient").equal("_surname", "Jetson").and());
            fail();
        } catch (PersistenceException e) {
            assertEquals("missing or incomplete search criteria.", e.getMessage());
        }
        try {
            // An unknown attribute is rejected while the criteria are being built, and the message
            // names the class by its short name.
            _pctx.createCriteria("sample.core.Patient").equal("_nothing", 1);
            fail();
        } catch (PersistenceException e) {
            assertEquals("_nothing is not an attribute of Patient", e.getMessage());
        }
        try {
            // The first LOID field is the database ID (test4 uses 1 for test1); 9 is expected to
            // match no registered database.
            _pctx.find(new LOID((short)9, (short)1, 1L));
            fail();
        } catch (InvalidReferenceException e) {
        }
        try {
            _pm.findClass("sample.core.Address").load(new LOID((short)1, (short)1, 0L));
            fail();
        } catch (ObjectNotFoundException e) {
        }
        // The metadata database is expected to hold no mapping for Address, so building criteria
        // for it fails.
        _pctx.setDefaultDatabase("metadata");
        try {
            _pctx.createCriteria("sample.core.Address");
            fail();
        } catch (ClassNotSupportedException e) {
        }
    }

    @Test
    public void criteriaWritesTheQueryOfEachOperator() {
        Criteria c = _pctx.createCriteria("sample.core.Patient");
        // Quotes inside values are doubled. Person attributes get the alias t1 and Patient
        // attributes get t2.
        assertEquals("t1.surname = 'O''Hara' and t2.ailment <> 'flu'", c.equal("_surname", "O'Hara").notEqual("_ailment", "flu").query());
        c.reset();
        c.greater("oid", 5L).greaterEqual("oid", 1).less("oid", 2.5).lessEqual("_firstName", "M");
        // Each further condition joins the earlier ones with "and", nested to the left in
        // parentheses; numbers are written unquoted and strings are quoted.
        assertEquals("((t1.oid > 5 and t1.oid >= 1) and t1.oid < 2.5) and t1.firstName <= 'M'", c.query());
        c.reset();
        c.between("oid", 1, 9).notBetween("_firstName", "A", "C");
        // The bounds of between use an upper-case AND, which keeps them apart from the lower-case
        // "and" that joins conditions.
        assertEquals("t1.oid between 1 AND 9 and t1.firstName not between 'A' AND 'C'", c.query());
        c.reset();
        c.in("_surname", Arrays.asList(new Object[] {"O'Hara", "Jetson"})).notIn("oid", Arrays.asList(new Object[] {new Long(3), new Long(4)}));
        assertEquals("t1.surname in ('O''Hara', 'Jetson') and t1.oid not in (3, 4)", c.query());
        c.reset();
        // When an escape character is given, like adds an ESCAPE clause for it.
        c.like("_firstName", "J!_%", '!').notLike("_surname", "X%").isNull("_ailment").isNotNull("_birthDate");
        assertEquals("((t1.firstName like 'J!_%' ESCAPE '!' and t1.surname not like 'X%') and t2.ailment is null) "
            + "and t1.birthDate is not null", c.query());
        c.reset();
        c.equal("_firstName", "Jane").or().not().equal("_surname", "Jetson").equal("_ailment", "flu");
        // or() splits the query, and not() negates the group that follows it, which holds both
        // remaining conditions; the double space before "not" is part of the expected text.
        assertEquals("t1.firstName = 'Jane' or  not (t1.surname = 'Jetson' and t2.ailment = 'flu')", c.query());
        c.reset();
        Criteria d = _pctx.createCriteria("sample.core.Patient");
        d.equal("_surname", "Jetson").or().equal("oid", 7);
        c.equal("_firstName", "Jane").and(d);
        // and(d) nests the other criteria in parentheses.
        assertEquals("t1.firstName = 'Jane' and (t1.surname = 'Jetson' or t1.oid = 7)", c.query());
        // verboseQuery adds a select over both tables of the Patient mapping; after reset it has
        // no where clause.
        assertEquals("select * from Person t1, Patient t2 where t1.firstName = 'Jane' and (t1.surname = 'Jetson' or t1.oid = 7)",
            c.verboseQuery());
        c.reset();
        assertEquals("select * from Person t1, Patient t2", c.verboseQuery());
    }

    @Test
    public void aSubclassRowFoundThroughItsParentComesBackAsTheSubclass() {
        // The nanoTime suffix keeps the surname unique, so rows left by earlier runs cannot match.
        String surname = "Robot" + System.nanoTime();
        new PatientProxy("Rosie", surname, null, null, null, "rust", null);
        _pctx.commit();
        reopenContext();
        // The search names the parent class, but the row must be loaded as a Patient.
        Collection c = _pctx.find(_pctx.createCriteria("sample.core.Person").equal("_surname", surname));
        assertEquals(1, c.size());
        Patient rosie = (Patient)c.iterator().next();
        assertEquals("Rosie " + surname + " null (rust)", rosie.toString());
        assertNull(rosie.getPhysician());
    }

    @Test
    public void theSequencerTakesANewBlockWhenItsStrideIsUsedUp() throws Exception {
        long stride = sql("metadata", "select stride from xSequences where name = 'OID'");
        long stored = sql("metadata", "select sequence from xSequences where name = 'OID'");
        long last = _pm.nextOID();
        int blocks = 0;
        // With stride 10 and a stored sequence of 100, OIDs up to 99 come from the current block,
        // and handing out OID 100 moves the stored value to 110; this stride+1 run of calls must
        // cross exactly one such boundary.
        for (int i = 0; i <= stride; ++i) {
            long oid = _pm.nextOID();
            assertEquals(last + 1, oid);
            long now = sql("metadata", "select sequence from xSequences where name = 'OID'");
            if (now != stored) {
                assertEquals(stored, oid);
                assertEquals(stored + stride, now);
                stored = now;
                blocks++;
            }
            last = oid;
        }
        assertEquals(1, blocks);
    }

    @Test
    public void theContextPoolReusesAClosedContextAndRefusesWhenExhausted() throws Exception {
        PersistenceContext closed = _pctx;
        reopenContext();
        // A context closed by this thread is handed back by the next getContext.
        assertSame(closed, _pctx);

        // A pool of capacity one makes the second allocation without waiting fail at once.
        ContextPool pool = new ContextPool(_pm, 1);
        Object only = pool.allocate(false);
        try {
            pool.allocate(false);
            fail();
        } catch (PoolException e) {
        }
        pool.release(only);
        // The released context must be the one allocated next.
        assertSame(only, pool.allocate(false));
        pool.stop();
        try {
            // A stopped pool must throw even when the caller asks to wait, so it does not block.
            pool.allocate(true);
            fail();
        } catch (PoolException e) {
        }
    }
}
