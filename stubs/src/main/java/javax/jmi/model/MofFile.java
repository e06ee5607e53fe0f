// Stand-in for the platform API type javax.jmi.model.MofFile, written from its callers in this plug-in.
package javax.jmi.model;

/** The metaclass kind of file objects. */
public interface MofFile extends MofClass {
}
