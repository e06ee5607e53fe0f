// Stand-in for the platform API type com.vector.annotations.publishedapi.DomainType, written from its callers in this plug-in.
package com.vector.annotations.publishedapi;

public enum DomainType {
	AUTOMATION_IF
}
