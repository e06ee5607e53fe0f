// Stand-in for the platform API type javax.jmi.model.AggregationKindEnum, written from its callers in this plug-in.
package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

public enum AggregationKindEnum implements RefEnum {
	NONE,
	COMPOSITE
}
