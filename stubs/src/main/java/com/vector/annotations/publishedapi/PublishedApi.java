// Stand-in for the platform API type com.vector.annotations.publishedapi.PublishedApi, written from its callers in this plug-in.
package com.vector.annotations.publishedapi;

public @interface PublishedApi {
	ChangePolicy value();
}
