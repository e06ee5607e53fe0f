// Stand-in for the platform API type javax.jmi.reflect.RefEnum, written from its callers in this plug-in.
package javax.jmi.reflect;

public interface RefEnum {
}
