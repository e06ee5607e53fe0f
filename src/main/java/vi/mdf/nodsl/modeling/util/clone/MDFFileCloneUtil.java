package vi.mdf.nodsl.modeling.util.clone;

import aquintos.mdf.ICloneEnvironment;
import aquintos.mdf.filesupport.IMDFFileManager;
import aquintos.mdf.filesupport.IMDFResource;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.CloneEnvironment;

/**
 * Utility methods that deal with {@link MDFFile2}s during cloning operations.
 * 
 */
public class MDFFileCloneUtil
{

    /**
     * Detach cloned file and attach the original one instead.
     * 
     * @param cloneEnvironment
     */
    public static void postProcessFilesAfterClone(
            CloneEnvironment cloneEnvironment)
    {

        // when, for instance, copying on file system level takes place this
        // clone env might contain no entries
        if (cloneEnvironment.isReattachFiles()
                || !cloneEnvironment.isForeignDestinationOutermostPackage()
                || cloneEnvironment._fileCloningStrategy != CloneEnvironment.FileCloningStrategy.none)
        {

            // Looked up only once, from the first entry where both original and clone are
            // non-null; every later entry reuses that file manager.
            IMDFFileManager fileManager = null;

            // An explicit iterator is needed because entries are removed while looping; removing
            // through a for-each over the entry set would throw ConcurrentModificationException.
            for (Iterator<Entry<MDFFile2, MDFFile2>> it = cloneEnvironment
                    .getOriginalFileToClone().entrySet().iterator(); it
                    .hasNext();)
            {
                Entry<MDFFile2, MDFFile2> entry = it.next();

                // key is the original in all cases
                MDFFile2 orig = entry.getKey();
                // value might be null
                MDFFile2 clone = entry.getValue();

                if (orig != null && clone != null)
                {
                    if (fileManager == null)
                    {
                        MDFOutermostPackage op = clone
                                .mdfGetOutermostPackage();

                        fileManager = op.getFileManager();
                    }

                    // A null container means the clone is a top-level element with no composite
                    // owner.
                    MDFObject container = clone.refImmediateComposite();

                    // check is the cloned file is the main file
                    // to which the file manager is registered
                    if (container == null
                            && fileManager != null
                            && fileManager
                                    .isModelImExportConfigurationFile(clone))
                    {
                        // This skips the reattach and rename steps and also the removal checks
                        // below, so this entry stays in the map.
                        continue;
                    }

                    // get the file name which was chosen by the user
                    // for the cloned file
                    String theUserRequestedFileName = (String) cloneEnvironment._originalFile2newFileName
                            .get(orig);

                    // reattach when requested or when the clone has no inferred identity
                    if (cloneEnvironment.isReattachFiles()
                            || clone.getInferredIdentity() == null)
                    {
                        // Reattaching runs before renaming, so a rename acts on the resource as it
                        // is after reattaching. It takes effect only when the clone's resource
                        // exists and has no local copy.
                        reattachToClonedFile(orig, clone,
                                theUserRequestedFileName);
                    }

                    // This can run after a reattach when reattaching was requested and the clone
                    // also has an inferred identity.
                    if (clone.getInferredIdentity() != null)                        
                    {
                        renameClonedFile(clone, theUserRequestedFileName);                        
                    }
                }

                // Remove entries from the map that need no further handling.
                if (orig == null)
                {
                    // The removal checks run for every entry that was not skipped above, including
                    // entries whose clone is null. What remains afterwards are pairs where the
                    // original has a resource, the clone is null or has no local copy, and the
                    // UUIDs differ.
                    it.remove();
                    continue;
                }

                if (orig.getFile() == null)
                {
                    it.remove();
                    continue;
                }

                if (clone != null && clone.getFile() != null
                        && clone.getFile().hasLocalCopy())
                {
                    it.remove();
                    continue;
                }

                // A clone that kept the original's UUID needs no further UUID mapping.
                if (clone != null && clone.getUUID().equals(orig.getUUID()))
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * Reattaches the clone to the original file when the clone's resource has
     * no local copy.
     * 
     * @param orig
     * @param clone
     * @param theUserRequestedFileName - the name which the user chose for the copied file 
     */
    private static void reattachToClonedFile(MDFFile2 orig, MDFFile2 clone, String theUserRequestedFileName)    
    {               
        IMDFResource res = clone.getFile();

        if (res == null)
        {
            return;
        }

        // A clone with its own local copy keeps its own file and is never reattached.
        if (res.hasLocalCopy())
        {
            return;
        }

        reattach(orig, clone, theUserRequestedFileName);
    }

    /**
     * Method used by places containing abstract model code that request
     * reattaching to the original file.
     * 
     * @param orig
     * @param attachTo
     * @param theUserRequestedFileName - the name which the user chose for the copied file 
     */
    public static void reattach(MDFObject orig, MDFObject attachTo, String theUserRequestedFileName)
    {
        // This takes MDFObject so that generic model code can call it. Anything that is not an
        // MDFFile2 is ignored without an error.
        if (!(orig instanceof MDFFile2))
        {
            return;
        }

        if (!(attachTo instanceof MDFFile2))
        {
            return;
        }

        // Unlike the loop above, the file manager here comes from the original's outermost
        // package, not the clone's.
        IMDFFileManager fileManager = orig.mdfGetOutermostPackage()
                .getFileManager();

        if (fileManager == null)
        {
            return;
        }

        MDFFile2 fileObjectToAttachTo = (MDFFile2)attachTo;

        MDFObject container = fileObjectToAttachTo
                .refImmediateComposite();

        // check is the cloned file is the main file
        // to which the file manager is registered
        if (container == null
                && fileManager
                        .isModelImExportConfigurationFile(fileObjectToAttachTo))
        {
            // The main configuration file that the file manager is registered to is never
            // reattached.
            return;
        }

        // pass the original file and the file name which the user chose
        File toAttachTo = ((MDFFile2)orig).getFile().getFile();
        // The original must have a resource at this point. Its java.io.File is passed together
        // with the requested name.
        fileObjectToAttachTo.mdfReattachFile(toAttachTo,
                theUserRequestedFileName);
        
        
    }

    /** 
     * @param theClonedFile
     * @param theUserRequestedFileName - the name which the user chose for the copied file
     */       
    private static void renameClonedFile (
            MDFFile2 theClonedFile,
            String theUserRequestedFileName)
    {
        // A null or empty name leaves the clone's file name unchanged.
        if (theUserRequestedFileName != null
                && !(theUserRequestedFileName.isEmpty()))
        {
            // already the right one
            if (theUserRequestedFileName.equals(theClonedFile
                    .mdfGetOrigFileName()))
            {
                return;
            }

            // get the name attribute
            String featureOfNameAttribute = theClonedFile
                    .mdfGetFeatureOfNameAttribute();

            // Files without a name attribute feature are not renamed.
            if (featureOfNameAttribute == null)
            {
                return;
            }

            IMDFResource res = theClonedFile.getFile();

            if (res == null)
            {
                return;
            }

            // rename the file
            res.rename(theUserRequestedFileName);
        }   
    }
    
    
    /**
     * Post processing collecting uuid changes caused by clones
     * 
     * @param environment
     * @param aUuidNewToOld map to write uuid changes caused by clones
     */
    public static void postProcessFilesAfterCloneCollectUuidChanges(
            ICloneEnvironment environment,
            Map<String, String> aUuidNewToOld)
    {
        // The map is only read here, so only entries still present when this is called are
        // collected.
        for (Map.Entry<MDFFile2, MDFFile2> entry : environment
                .getOriginalFileToClone().entrySet())
        {
            // key is the original in all cases
            MDFFile2 orig = entry.getKey();
            // value might be null
            MDFFile2 clone = entry.getValue();

            // map the clone's UUID to the original's UUID
            if (orig != null && clone != null && aUuidNewToOld != null)
            {
                // The key is the clone's UUID and the value is the original's. If two clones share
                // a UUID, the later entry overwrites the earlier one. A null map makes the whole
                // loop a no-op.
                aUuidNewToOld.put(clone.getUUID(), orig.getUUID());
            }
        }
    }

}
