// Stand-in for the platform API type ru.novosoft.mdf.ext.MDFAutoCloseable, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

public interface MDFAutoCloseable extends AutoCloseable {

	@Override
	void close();
}
