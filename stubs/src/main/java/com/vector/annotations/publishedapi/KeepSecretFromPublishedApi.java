// Stand-in for the platform API type com.vector.annotations.publishedapi.KeepSecretFromPublishedApi, written from its callers in this plug-in.
package com.vector.annotations.publishedapi;

public @interface KeepSecretFromPublishedApi {
}
