// Stand-in for the platform API type javax.jmi.model.Import, written from its callers in this plug-in.
package javax.jmi.model;

public interface Import extends ModelElement {
}
