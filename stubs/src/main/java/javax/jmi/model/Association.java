// Stand-in for the platform API type javax.jmi.model.Association, written from its callers in this plug-in.
package javax.jmi.model;

public interface Association extends Classifier {
}
