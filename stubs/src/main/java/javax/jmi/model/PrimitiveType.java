// Stand-in for the MOF kind javax.jmi.model.PrimitiveType (a data type kind of the metamodel).
package javax.jmi.model;

public interface PrimitiveType extends DataType {
}
