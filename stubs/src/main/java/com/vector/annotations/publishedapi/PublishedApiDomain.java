// Stand-in for the platform API type com.vector.annotations.publishedapi.PublishedApiDomain, written from its callers in this plug-in.
package com.vector.annotations.publishedapi;

public @interface PublishedApiDomain {
	DomainType value();
}
