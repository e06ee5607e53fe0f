// Stand-in for the platform API type aquintos.utilities.collections.IIdentifierProvider, written from its callers in this plug-in.
package aquintos.utilities.collections;

/** Provides an identifier of type I for an object of type T. */
public interface IIdentifierProvider<T, I> {
	I getIdentifier(T object);
}
