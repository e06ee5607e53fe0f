// Stand-in for the platform API type ru.novosoft.mdf.impl.MDFFeatureInfo, written from its callers in this plug-in.
package ru.novosoft.mdf.impl;

/** Metamodel information about one feature (attribute or relation) of an MDF class. */
public interface MDFFeatureInfo {

	String getName();

	/** The Java type of the feature's values. */
	Class<?> getFeatureType();
}
