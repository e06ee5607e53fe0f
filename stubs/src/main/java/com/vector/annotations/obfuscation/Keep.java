// Stand-in for the platform API type com.vector.annotations.obfuscation.Keep, written from its callers in this plug-in.
package com.vector.annotations.obfuscation;

public @interface Keep {
}
