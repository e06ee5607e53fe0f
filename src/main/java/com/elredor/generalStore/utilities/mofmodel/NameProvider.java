/*
 * Picks a name provider for a model element by walking the IMDFNameProvider services registered
 * under SERVICE_NAME and returning the first one that reports it can determine a name for that
 * element.
 */
package com.elredor.generalStore.utilities.mofmodel;

import aquintos.mm.impl.m2m.rm3.core.IM2MModelElement;
import aquintos.utilities.OSGiServiceIterable;

import java.util.Iterator;

import ru.novosoft.mdf.ext.IMDFNameProvider;

public class NameProvider {
	   public static IMDFNameProvider getNameProvider (IM2MModelElement object)
	   {
	       // Stays null when no registered service accepts the element, so callers must handle a
	       // null result.
	       IMDFNameProvider retVal = null;
	       OSGiServiceIterable<IMDFNameProvider> services =
	          new OSGiServiceIterable<IMDFNameProvider> (IMDFNameProvider.class, IMDFNameProvider.SERVICE_NAME);
	       
	       Iterator<IMDFNameProvider> iterator = services.iterator();
	       while (iterator.hasNext ())
	       {
	           IMDFNameProvider service = iterator.next ();
	           boolean canHandle = service.canDetermineNameFor(object);
	           if (canHandle)
	           {
	               retVal = service;
	               //break from loop
	               break;
	           }
	       }
	       
	      return retVal;
	   }
	}
