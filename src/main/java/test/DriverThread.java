/*
 * Worker thread that, on its own context from a shared manager, builds one company named after the
 * thread, adds a run of numbered people to it, and commits them in one transaction before closing
 * the context.
 */
package test;

import com.lornerex.xstore.PersistenceContext;
import com.lornerex.xstore.PersistenceManager;
import com.lornerex.xstore.exception.PersistenceException;

import java.sql.Date;
import java.util.GregorianCalendar;

import sample.core.Address;
import sample.core.AddressProxy;
import sample.core.Company;
import sample.core.CompanyProxy;
import sample.core.Person;
import sample.core.PersonProxy;
import sample.core.Phone;
import sample.core.PhoneProxy;

public class DriverThread extends Thread {
	/**
	 * First number of this thread's run; the thread creates numbers _base through _base + _count -
	 * 1.
	 */
	int _base;
	int _count;
	String _name;
	String _fname;
	GregorianCalendar _calendar;
	PersistenceContext _pctx;
	PersistenceManager _pm;

	public DriverThread(PersistenceManager pm, String name, int base, int count) {
		_pm = pm;
		_pctx = null;
		_base = base;
		_count = count;
		_name = name;
		_calendar = new GregorianCalendar();
		setName(name);
	}

	public void run() {
		try {
			_pctx = _pm.getContext();
			_pctx.setDefaultDatabase("test1");
			Company cmp = new CompanyProxy(_name);
			for (int i = 0; i < _count; ++i) {
				int n = _base + i;
				_fname = new StringBuffer("Employee").append(n).toString();
				Address addr = new AddressProxy(new StringBuffer(String.valueOf(n)).append(" Main Street").toString(), "Springfield", "IL", "62701");
				// The phone suffix is 1000 + n, so n = 12 gives "217-555-1012".
				Phone phone = new PhoneProxy(new StringBuffer("217-555-").append(1000 + n).toString());
				Person p = new PersonProxy(_fname, _name, new Date(_calendar.getTime().getTime()), addr, phone);
				cmp.add(p);
			}
			_pctx.commit();
		} catch (PersistenceException e) {
			e.handle();
		} finally {
			// The context is assigned only when getContext returns, so this check skips closing
			// when that call itself throws.
			if (_pctx != null)
				_pctx.close();
		}
	}
}
