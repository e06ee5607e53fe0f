// Stand-in for the platform API type com.vector.annotations.publishedapi.ChangePolicy, written from its callers in this plug-in.
package com.vector.annotations.publishedapi;

public enum ChangePolicy {
	ADDITIONS_ALLOWED
}
