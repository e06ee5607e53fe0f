// Stand-in for the platform API type com.vector.annotations.publishedapi.PublishedMethod, written from its callers in this plug-in.
package com.vector.annotations.publishedapi;

public @interface PublishedMethod {
}
