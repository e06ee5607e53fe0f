// Stand-in for the platform API type com.vector.annotations.obfuscation.KeepPublicProtectedClassMembers, written from its callers in this plug-in.
package com.vector.annotations.obfuscation;

public @interface KeepPublicProtectedClassMembers {
}
