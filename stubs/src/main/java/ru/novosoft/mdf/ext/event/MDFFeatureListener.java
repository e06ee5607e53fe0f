// Stand-in for the platform API type ru.novosoft.mdf.ext.event.MDFFeatureListener, written from its callers in this plug-in.
package ru.novosoft.mdf.ext.event;

public interface MDFFeatureListener {

	void propertyChanged(MDFFeatureEvent e);

	void removed(MDFFeatureEvent e);

	void created(MDFFeatureEvent e);
}
