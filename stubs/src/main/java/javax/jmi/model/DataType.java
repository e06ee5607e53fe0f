// Stand-in for the MOF kind javax.jmi.model.DataType (supertype of the kinds the plug-in uses).
package javax.jmi.model;

public interface DataType extends Classifier {
}
