// Stand-in for the platform API type ru.novosoft.mdf.ext.SimpleDate, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import java.util.Date;

/** A date attribute value. */
public class SimpleDate extends Date {
	private static final long serialVersionUID = 1L;

	public SimpleDate(long date) {
		super(date);
	}
}
