/*
 * Maps zip entry names to the files on disk that fill them. A wrapper holds one file or directory
 * and an optional root folder inside the zip. mergeZipEntriesAndRelatedFiles walks that file or
 * directory recursively. Each regular file is stored under its path relative to the wrapped file's
 * parent, with backslashes turned into slashes and the root folder prefixed.
 */
package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import java.io.File;
import java.util.List;
import java.util.Map;

final class ZipEntryWrapper {

   static final String ENTRY_TOKEN_SEPARATOR = "/";
   static final String PATH_SEPARATOR = "\\";

   private String _rootFolderInZip;
   private File _fileToZip;

   public void setRootFolder(String folder) {
      _rootFolderInZip = folder;
   }

   public void setFile(File file) {
      _fileToZip = file;
   }

   private String getRootFolder() {
      return _rootFolderInZip;
   }

   public File getFile() {
      return _fileToZip;
   }

   public static void mergeZipEntriesAndRelatedFiles(ZipEntryWrapper zipEntryWrapper, List<String> entriesToIgnore, Map<String, File> zipEntriesToFiles) {
      final File file = zipEntryWrapper.getFile();
      if (file == null)
         return;

      final String rootFlder = zipEntryWrapper.getRootFolder();
      // The +1 skips the separator after the parent path; e.g. parent C:\data has length 7, giving
      // offset 8, so C:\data\docs\a.txt becomes docs\a.txt, then docs/a.txt, or exp/docs/a.txt
      // with root folder exp.
      int lenghtOfRootPath = file.getParentFile().getAbsolutePath().length() + 1;

      mergeZipEntryAndFiles(rootFlder, lenghtOfRootPath, file, entriesToIgnore, zipEntriesToFiles);
   }

   private static void mergeZipEntryAndFiles(String rootFlderInZip, int lenghtOfRootPath, File file, List<String> entriesToIgnore, Map<String, File> zipEntriesToFiles) {
      if (file.isFile()) {
         String zipEntryName = file.getAbsolutePath().substring(lenghtOfRootPath).replace(PATH_SEPARATOR, ENTRY_TOKEN_SEPARATOR);
         if (rootFlderInZip != null) {
            zipEntryName = rootFlderInZip.concat(ENTRY_TOKEN_SEPARATOR).concat(zipEntryName);
         }
         if (entriesToIgnore != null && entriesToIgnore.contains(zipEntryName))
            return;

         zipEntriesToFiles.put(zipEntryName, file);
      } else if (file.isDirectory()) {
         for (File theFile : file.listFiles()) {
            // Here children are skipped by bare name, which drops a whole subtree, whereas a
            // regular file is matched against its full entry name above.
            if (entriesToIgnore != null && entriesToIgnore.contains(theFile.getName()))
               continue;
            mergeZipEntryAndFiles(rootFlderInZip, lenghtOfRootPath, theFile, entriesToIgnore, zipEntriesToFiles);
         }
      }
   }
}
