// Stand-in for the platform API type ru.novosoft.mdf.ext.MofModelPackage, written from its callers in this plug-in.
package ru.novosoft.mdf.ext;

public interface MofModelPackage extends MDFOutermostPackage {
}
