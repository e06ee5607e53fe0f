// Stand-in for the platform API type javax.jmi.model.MofClass, written from its callers in this plug-in.
package javax.jmi.model;

public interface MofClass extends Classifier {
}
