// Stand-in for the platform API type ru.novosoft.mdf.ext.IMDFNameProvider, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;

public interface IMDFNameProvider {

	String SERVICE_NAME = IMDFNameProvider.class.getName();

	boolean canDetermineNameFor(IM2MModelElement element);

	String getName(IM2MModelElement element);

	String setName(MDFObject element, String newName);
}
