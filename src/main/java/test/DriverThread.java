package test;

import com.lornerex.xstore.PersistenceContext;
import com.lornerex.xstore.PersistenceManager;

import java.util.GregorianCalendar;

public class DriverThread extends Thread {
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
		throw new Error("Unresolved compilation problems: \n\tCompanyProxy cannot be resolved to a type\n\tAddressProxy cannot be resolved to a type\n\tPhoneProxy cannot be resolved to a type\n\tPersonProxy cannot be resolved to a type\n");
	}
}
