package vi.mdf.nodsl.modeling.util;

import aquintos.utilities.caching.TempCacheRegistry;
import aquintos.utilities.collections.Triple;
import aquintos.utilities.fileaccess.FileUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.reflect.RefObject;

import ru.novosoft.mdf.ext.MDFFile;
import ru.novosoft.mdf.ext.MDFFile2;
import ru.novosoft.mdf.ext.MDFObject;

/**
 * Utility class for generating unique file names and comparing names and paths.
 */
public class UniqueNameUtility {

    /** The path seperator character string. */
    public static final String PATH_SEPERATOR = "/";

    /** The file in file name suffix. */
    public static final String FILE_IN_FILE_NAME_SUFFIX = "_folder";

    /** The name undefined. */
    public static final String NAME_UNDEFINED = "_";

    /** The alias name and name seperator char. */
    public static final String ALIAS_NAME_AND_NAME_SEPERATOR_CHAR = " ";

    /**
     * The key of the temporary name cache.
     */
    public static final String NAME_CACHE = "TempNameCache";

    /**
     * Checks if two artifact names are equal. This involves the attribute names and the attribute alias
     * names.
     * 
     * @param artifact1
     *            The first artifact.
     * @param artifact2
     *            The second artifact.
     * @return True if the names are equal else false.
     */
    public static boolean areArtefactNamesEquals(RefObject artifact1, RefObject artifact2) {
        String artifact1Name = getArtifactName(artifact1);
        String artifact2Name = getArtifactName(artifact2);
        // Name comparison is case-insensitive everywhere in this class. This matches the
        // CASE_INSENSITIVE_ORDER set in ensureUniquePath.
        return artifact1Name.equalsIgnoreCase(artifact2Name);
    }

    /**
     * Checks if two artifact names are equal. The first artifact name is calculated, using the new alias
     * name and the given uniqueness suffix if is not null.
     * 
     * @param artifact1
     *            The first artifact.
     * @param newAliasName
     *            The new alias name of the first artifact.
     * @param uniquenessSuffix
     *            The uniqueness suffix. Can be null and then is ignored.
     * @param artifact2
     *            The second artifact.
     * @return True if the names of the both artifacts are equal, else false.
     */
    public static boolean areArtefactNamesEqualsWithNewAliasName(RefObject artifact1, String newAliasName,
            String uniquenessSuffix, RefObject artifact2) {
        String artifact1Name = getArtifactNameWithNewAliasName(artifact1, newAliasName, uniquenessSuffix);
        String artifact2Name = getArtifactName(artifact2);
        return artifact1Name.equalsIgnoreCase(artifact2Name);
    }

    /**
     * Checks if two artifact names are equal. The first artifact name is calculated, using the new name
     * instead of the artifact name.
     * 
     * @param artifact1
     *            The first artifact.
     * @param newName
     *            The new name of the first artifact.
     * @param uniquenessSuffix
     *            The uniqueness suffix. Can be null and then is ignored.
     * @param artifact2
     *            The second artifact.
     * @return True if the names of the both artifacts are equal, else false.
     */
    public static boolean areArtefactNamesEqualsWithNewName(RefObject artifact1, String newName, String uniquenessSuffix,
            RefObject artifact2) {
        String artifact1Name = getArtifactNameWithNewName(artifact1, newName, uniquenessSuffix);
        String artifact2Name = getArtifactName(artifact2);
        return artifact1Name.equalsIgnoreCase(artifact2Name);
    }

    /**
     * Compares two artefact names where the new name and alias name and the given new suffix are set.
     * 
     * @param artifactToCompare
     *            The reference to hold compared the name with.
     * @param theArtifact
     *            The object to check the name.
     * @param artifactNewName
     *            New attribunte name.
     * @param artifactNewAlias
     *            New alias attribute.
     * @param artifactNewSuffix
     *            New uniqueness suffix, replaces the current one.
     * @return True if the two artifacts has the same names, else false.
     */
    public static boolean areArtefactNamesEqualWithAllNew(RefObject artifactToCompare,
            RefObject theArtifact, String artifactNewName, String artifactNewAlias, String artifactNewSuffix) {
        Triple<String, String, String> cached = getNames(theArtifact);
        // A copy is made because getNames may return the cached triple, and changing it would
        // alter the cached names of the artifact.
        Triple<String, String, String> names = new Triple<>(cached.getValue1(), cached.getValue2(), cached.getValue3());
        names.setValue1(artifactNewAlias);
        names.setValue2(artifactNewName);
        // Unlike the other "new" variants, the suffix is replaced even when null, and a null
        // suffix drops it.
        names.setValue3(artifactNewSuffix);

        // For files the suffix goes before the first dot; for folders it is appended.
        String artifactName = buildArtifactName(names.getValue1(), names.getValue2(), names.getValue3(),
                (theArtifact instanceof MDFFile));
        String compareArtifactName = getArtifactName(artifactToCompare);
        return artifactName.equalsIgnoreCase(compareArtifactName);
    }

    /**
     * Generates a name or alias name.
     * This name or alias name is checked, transformed and if
     * needed a uniqueness suffix is added. In the end a none empty name is returned.
     * 
     * @param artifactToCheck
     *            The reference to get the name.
     * @return The artifact name.
     */
    public static String getArtifactName(RefObject artifactToCheck) {
        Triple<String, String, String> names = getNames(artifactToCheck);
        return buildArtifactName(names.getValue1(), names.getValue2(), names.getValue3(), (artifactToCheck instanceof MDFFile));
    }

    /**
     * Generates a name or alias name (same as 'getArtifactName'), but ingnores the uniquness suffix.
     * 
     * @param artifactToCheck
     *            The reference to get the name.
     * 
     * @return The artifact name without any uniquness suffixes.
     */
    public static String getArtifactNameIgnoreUniquenessSuffix(RefObject artifactToCheck) {
        Triple<String, String, String> names = getNames(artifactToCheck);
        // A null suffix makes buildArtifactName skip it, giving the plain alias/name form.
        return buildArtifactName(names.getValue1(), names.getValue2(), null, (artifactToCheck instanceof MDFFile));
    }

    /**
     * Gets the artifact name by using another alias name.
     * 
     * @param artifactToCheck
     *            The reference to get the name.
     * @param newAliasName
     *            The new alias name.
     * @param uniquenessSuffix
     *            The uniqueness suffix. Can be null and then is ignored.
     * @return The artifact name.
     */
    private static String getArtifactNameWithNewAliasName(RefObject artifactToCheck, String newAliasName,
            String uniquenessSuffix) {
        Triple<String, String, String> cached = getNames(artifactToCheck);
        // A copy is made so the cached triple stays unchanged.
        Triple<String, String, String> names = new Triple<>(cached.getValue1(), cached.getValue2(), cached.getValue3());
        names.setValue1(newAliasName);
        // A null suffix keeps the artifact's current suffix.
        if (uniquenessSuffix != null) {
            names.setValue3(uniquenessSuffix);
        }
        return buildArtifactName(names.getValue1(), names.getValue2(), names.getValue3(), (artifactToCheck instanceof MDFFile));
    }

    /**
     * Transforms the name and generates a none empty name an attribute name.
     * 
     * 
     * @param theArtifactName
     *            The name to check and transform.
     * @return the transformed name.
     */
    public static String transformName(String theArtifactName, boolean isFile) {
        // Null or blank input always yields "_", so callers never get an empty name.
        if ((theArtifactName == null) || theArtifactName.trim().isEmpty()) {
            return NAME_UNDEFINED;
        }

        String artifactNewName = theArtifactName.trim();

        // Correction runs on the trimmed name.
        artifactNewName = FileUtil.correctPathSegment(artifactNewName);

        // dots at the end are transformed to _
        if (!isFile && theArtifactName.endsWith(".")) {
            // The trailing-dot test reads the untrimmed input, while the replacement works on the
            // corrected value. For example, a corrected folder name "v1." becomes "v1_", and a
            // lone "." becomes "_". Files keep their dot.
            int length = artifactNewName.length();
            if (length == 1) {
                artifactNewName = NAME_UNDEFINED;
            } else {
                artifactNewName = artifactNewName.substring(0, artifactNewName.length() - 1) + "_";
            }
        }

        // The correction step may leave nothing, so "_" is substituted.
        if ((artifactNewName == null) || artifactNewName.isEmpty()) {
            artifactNewName = NAME_UNDEFINED;
        }
        return artifactNewName;
    }

    /**
     * Generates the attribute name or alias name.
     * This involves to transform the name and to return a none empty name.
     * 
     * @param theArtifactAlias
     *            Can be null or empty.
     * @param theArtifactName
     *            Can be null or empty.
     * @param uniquenessSuffix
     *            The suffix.
     * @param isFile
     *            true is it is a file or false if it is a folder,
     * @return The artifact name or alias name (attribute valuem based on the both parameter).
     */
    public static String buildArtifactName(String theArtifactAlias,
            String theArtifactName, String uniquenessSuffix, boolean isFile) {
        // Alias and name are joined by one space, then the suffix is added. Example: alias "Doc",
        // name "main.txt", suffix "2" gives "Doc main2.txt" for a file and "Doc main.txt2" for a
        // folder.
        String artifactName = "";
        if ((theArtifactAlias != null) && !theArtifactAlias.isEmpty()) {
            artifactName = theArtifactAlias;
        }
        if ((theArtifactName != null) && !theArtifactName.isEmpty()) {
            if (!artifactName.isEmpty()) {
                artifactName += ALIAS_NAME_AND_NAME_SEPERATOR_CHAR;
            }
            artifactName += theArtifactName;
        }

        // An empty suffix is treated like null.
        if (uniquenessSuffix != null && !uniquenessSuffix.isEmpty()) {

            // The first dot of the whole joined string is used, and that dot may lie inside the
            // alias.
            int postRevesPosition = artifactName.indexOf(".");
            if (isFile && postRevesPosition != -1) {
                // for files the suffix is inserted before the first dot
                artifactName = artifactName.substring(0, postRevesPosition) +
                        uniquenessSuffix + artifactName.substring(postRevesPosition);
            } else {
                artifactName += uniquenessSuffix;
            }
        }

        // Transformation runs after the suffix is added, so the suffix is trimmed and corrected
        // along with the name.
        artifactName = transformName(artifactName, isFile);

        // may happen for empty or '.' names
        if (artifactName.isEmpty()) {
            // transformName already maps empty results to "_". This return keeps the guarantee
            // local.
            return NAME_UNDEFINED;
        }
        return artifactName;
    }

    /**
     * Gets the alias name and attribute name from the object.
     * 
     * @param artifactToCheck
     *            The object to check for can be null.
     * @return The alias name and name.
     */
    public static Triple<String, String, String> getNames(RefObject artifactToCheck) {
        // names are cached if a temporary name cache is registered
        HashMap<RefObject, Triple<String, String, String>> cache =
                (HashMap<RefObject, Triple<String, String, String>>) TempCacheRegistry.getInstance().getCache(
                        NAME_CACHE);
        // Caching happens only while a cache is registered under NAME_CACHE. The cached triple
        // itself is returned, so callers that change it change the cache. ensureUniquePath relies
        // on this.
        if (cache != null) {
            Triple<String, String, String> trip = cache.get(artifactToCheck);
            if (trip != null) {
                return trip;
            }
        }
        String theArtifactName = getName(artifactToCheck);
        String theArtifactAlias = null;
        // The alias is read only when the class has a context-name attribute.
        if (artifactToCheck instanceof MDFObject) {
            MDFObject mdfObject = (MDFObject) artifactToCheck;
            if (mdfObject.mdfGetFeatureOfContextNameAttribute() != null) {
                theArtifactAlias = mdfObject.mdfGetContextName();
            }
        }
        String uniquenessSuffix = null;
        if (artifactToCheck instanceof MDFObject) {
            uniquenessSuffix = ((MDFObject) artifactToCheck).mdfGetNameUniquenessSuffix();
        }
        // Order is (alias, name, suffix), which is the argument order of buildArtifactName.
        Triple<String, String, String> trip = new Triple<>(theArtifactAlias, theArtifactName, uniquenessSuffix);
        if (cache != null) {
            // Cached entries are not refreshed here. Renames made while the cache is registered
            // need the triple updated by the caller.
            cache.put(artifactToCheck, trip);
        }
        return trip;
    }

    /**
     * Gets the name from the object.
     * 
     * @param artifactToCheck
     *            The object to check for can be null.
     * @return The name or an empty string, also if the 'artifactToCheck' is not a MDFObject or null.
     */
    private static String getName(RefObject artifactToCheck) {
        // A null object or a non-MDFObject yields "".
        String result = "";
        if (artifactToCheck instanceof MDFObject) {
            String theArtifactName;
            MDFObject mdfObject = (MDFObject) artifactToCheck;
            if (mdfObject.mdfGetFeatureOfNameAttribute() != null) {
                theArtifactName = mdfObject.mdfGetName();
                if ((theArtifactName != null) && !theArtifactName.isEmpty()) {
                    return theArtifactName;
                }
            }
            // file in file
            if (artifactToCheck instanceof MDFFile2) {
                // An MDFFile2 falls back to its original file name when there is no name attribute
                // or the name is empty.
                theArtifactName = ((MDFFile2) artifactToCheck).getOrigFileName();
                if ((theArtifactName != null) && !theArtifactName.isEmpty()) {
                    return theArtifactName;
                }
            }
        }
        return result;
    }

    /**
     * Checks if the object can be renamed without a uniqueness suffix, i.e. no sibling gets an equal name.
     * 
     * @param objectToRename
     *            The object to change the name.
     * @param newName
     *            The new name or new alias name.
     * @param attributeName
     *            The name of the attibute. Can be of type 'name' or 'aliasname'.
     * @return True if the object has a parent and no sibling has an equal name, else false.
     */
    public static boolean canResetUniquenessNameSuffix(MDFObject objectToRename,
            String newName, String attributeName) {
        // A null object, or a null or blank attribute name, always gives false.
        if ((objectToRename == null) || (attributeName == null) ||
                attributeName.trim().isEmpty()) {
            return false;
        }
        boolean isAliasname = attributeName.equals(objectToRename
                .mdfGetFeatureOfContextNameAttribute());
        boolean isName = attributeName.equals(objectToRename.mdfGetFeatureOfNameAttribute());
        // Only the name or context-name attribute affects the built name. Other attributes give
        // false.
        if (isName || isAliasname) {
            MDFObject container = (MDFObject) objectToRename.refImmediateComposite();
            // Without a container there are no siblings to compare, and the result is false.
            if (container != null) {
                // check if inner name is unique
                MDFObject existingName = checkUniquenessNames(container, objectToRename, newName,
                        isAliasname, "");
                // The "" suffix replaces the current one and is then skipped by buildArtifactName,
                // so the comparison uses the name without any suffix.
                if (existingName == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the uniquness of the name and alias name in the context of the not empty new name or new alias
     * name.
     * 
     * @param container
     *            The parent whose children are compared.
     * @param objectToRename
     *            The object to change the name.
     * @param newNameOrAliasName
     *            The new name or new alias name.
     * @param isAliasname
     *            TRrue if it is an alias name, else false.
     * @param uniquenesSuffix
     *            Additional suffix to use for comparing.
     * @return The object with equal name or alias name, or null if no such object exists.
     */
    public static MDFObject checkUniquenessNames(MDFObject container,
            MDFObject objectToRename, String newNameOrAliasName, boolean isAliasname,
            String uniquenesSuffix) {
        // All children are scanned, and only the first match is returned.
        Iterator<MDFObject> sibltingsIt = container.mdfGetElementContents().iterator();
        MDFObject otherObject;
        while (sibltingsIt.hasNext()) {
            otherObject = sibltingsIt.next();
            // The object itself is skipped, so keeping its own name is never a collision.
            if (!objectToRename.equals(otherObject)) {
                // unique if alias name or name differs
                if (isAliasname) {
                    if (areArtefactNamesEqualsWithNewAliasName(objectToRename,
                            newNameOrAliasName, uniquenesSuffix, otherObject)) {
                        return otherObject;
                    }
                } else if (areArtefactNamesEqualsWithNewName(objectToRename,
                        newNameOrAliasName, uniquenesSuffix, otherObject)) {
                    return otherObject;
                }
            }
        }
        return null;
    }

    /**
     * Gets the artifact name by using another name.
     * 
     * @param artifactToCheck
     *            The reference to get the name.
     * @param newName
     *            The new name.
     * @param uniquenessSuffix
     *            The uniqueness suffix. Can be null and then is ignored.
     * @return The artifact name.
     */
    private static String getArtifactNameWithNewName(RefObject artifactToCheck, String newName,
            String uniquenessSuffix) {
        // A copy is made so the cached triple stays unchanged.
        Triple<String, String, String> cached = UniqueNameUtility.getNames(artifactToCheck);
        Triple<String, String, String> names = new Triple<>(cached.getValue1(), cached.getValue2(), cached.getValue3());
        names.setValue2(newName);
        if (uniquenessSuffix != null) {
            names.setValue3(uniquenessSuffix);
        }
        return buildArtifactName(names.getValue1(), names.getValue2(), names.getValue3(), (artifactToCheck instanceof MDFFile));
    }

    /**
     * Gets the path using "/" as path seperator. This equals 'getPath(anArtifact, "/")'. See also
     * 'getPath(MDFObject, MDFObject, String)'.
     * 
     * @param anArtifact
     *            The name of this file or folder will be also part of the returned 'maximum' path.
     * @return The path.
     */
    public static String getPath(MDFObject anArtifact) {
        return getPath(anArtifact, null, PATH_SEPERATOR);
    }

    /**
     * Gets the path using the given seperator.This equals 'getPath(anArtifact, null, pathSeperator)'. See
     * also 'getPath(MDFObject, MDFObject, String)'.
     * 
     * @param anArtifact
     *            The name of this file or folder will be also part of the returned 'maximum' path.
     * @param pathSeperator
     *            The string to seperate path segements.
     * @return The path.
     */
    public static String getPath(MDFObject anArtifact, String pathSeperator) {
        return getPath(anArtifact, null, pathSeperator);
    }

    /**
     * Gets the path using the given seperator and a limit.
     * The returned path will point most the the given 'upToArtifact' object
     * 
     * 
     * @param anArtifact
     *            The path to generate.
     * @param upToArtifact
     *            The last part of the returned path. Can be null and then the root of the object tree is
     *            used.
     * @param pathSeperator
     *            The string to seperate path segements.
     * @return The path.
     */
    public static String getPath(MDFObject anArtifact,
            MDFObject upToArtifact, String pathSeperator) {
        String parentPath = getParentPath(anArtifact, upToArtifact, pathSeperator);
        // With no ancestors between the artifact and upToArtifact, the parent path is just the
        // separator. It is dropped so the result is "/a", not "//a".
        if (parentPath.equals(pathSeperator)) {
            parentPath = "";
        }
        parentPath += pathSeperator + getArtifactName(anArtifact);
        return parentPath;
    }

    /**
     * Gets the path using the given seperator without the given artefact part of the path.This equals
     * 'getParentPath(anArtifact, null, pathSeperator)'. See also 'getPath(MDFObject, MDFObject, String)'.
     * 
     * @param anArtifact
     *            To the path. But without this artefact part of the path and without this path string.
     * @param pathSeperator
     *            The string to seperate path segements.
     * @return The path without 'anArtifact'.
     */
    public static String getParentPath(MDFObject anArtifact, String pathSeperator) {
        return getParentPath(anArtifact, null, pathSeperator);
    }

    /**
     * Gets the parent path using the path seperator "/". This equals
     * 'getParentPath(anArtifact, upToArtifact, "/")'. See also 'getPath(MDFObject, MDFObject, String)'.
     * 
     * @param anArtifact
     *            To the path. But without this artefact part of the path and without the last path string.
     * @param upToArtifact
     *            The last part of the returned path. But without path string. Can be null and then the root
     *            of the object tree is used.
     * @return The path without 'anArtifact'.
     */
    public static String getParentPath(MDFObject anArtifact, MDFObject upToArtifact) {
        return getParentPath(anArtifact, upToArtifact, PATH_SEPERATOR);
    }

    /**
     * Gets the parent path starting with the given seperator. See also 'getPath(MDFObject, MDFObject, String)'.
     * 
     * @param anArtifact
     *            To the path. But without this artefact part of the path and without the last path string.
     * @param upToArtifact
     *            The last part of the returned path. But without path string. Can be null and then the root
     *            of the object tree is used.
     * @param pathSeperator
     *            The string to seperate path segements.
     * @return The path without 'anArtifact'.
     */
    public static String getParentPath(MDFObject anArtifact,
            MDFObject upToArtifact, String pathSeperator) {
        StringBuffer pathBuffer = new StringBuffer();
        String result;
        // no path if the artifact has no parent or is the up-to artifact itself
        if ((((MDFObject) anArtifact.refImmediateComposite()) == null)
                || anArtifact.equals(upToArtifact)) {
            // Gives "" when the artifact has no parent or is upToArtifact.
            return "";
        }
        MDFObject currentArtefact = anArtifact;
        String currentPathPart;
        // The walk stops below upToArtifact, so that object is not part of the path. If it is not
        // an ancestor, or is null, the walk reaches the root.
        while (((MDFObject) currentArtefact.refImmediateComposite() != null) &&
                !((MDFObject) currentArtefact.refImmediateComposite()).equals(upToArtifact)) {
            currentArtefact = (MDFObject) currentArtefact.refImmediateComposite();
            currentPathPart = getArtifactName(currentArtefact);
            if (currentArtefact instanceof MDFFile) {
                // A file acting as a folder appears with the "_folder" suffix. Example:
                // "/x.doc_folder/child".
                currentPathPart = currentPathPart + FILE_IN_FILE_NAME_SUFFIX;
            }

            // Prepending builds the path root-first. For root R, folder F and artifact a, the
            // buffer ends as "R/F/".
            pathBuffer.insert(0, currentPathPart + pathSeperator);

        }
        result = pathBuffer.toString();
        if (result.endsWith(pathSeperator)) {
            // The trailing separator is moved to the front: "R/F/" becomes "/R/F".
            result = pathSeperator + result.substring(0, result.length() - pathSeperator.length());
        } else {
            result = pathSeperator + result;
        }
        return result;
    }

    /**
     * Ensures, that all children of the parent of the given artifact, uses unique name and alias name.
     * If not, the uniqueness suffix is recalculated for all children with name and name alias collisions.
     * 
     * @param theArtifact
     *            Checks the uniqueness of this artifact and all siblings.
     * @param alreadyChecked
     *            Holds the xmiids of containers, which are already checked and can be skipped.
     */
    public static void ensureUniquePath(MDFObject theArtifact, Set<String> alreadyChecked) {
        MDFObject theParent = theArtifact.refImmediateComposite();
        // Each container is handled at most once per alreadyChecked set. A null parent ends the
        // upward recursion.
        if (theParent == null || alreadyChecked.contains(theParent.getXMIID())) {
            return;
        }
        String currentName;
        String currentFileInFileName;
        Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        // Holds the next suffix number per base name, so later collisions do not restart at 0.
        // Three folders named "a" become "a", "a0" and "a1".
        Map<String, Integer> uniqueNameSuiffixToName = new HashMap<String, Integer>();
        Integer uniqueNameSuiffix;
        MDFObject next;
        for (Iterator<MDFObject> iterator = theParent.mdfGetElementContents().iterator(); iterator.hasNext();) {

            next = iterator.next();
            // skip children whose class prohibits files
            if (next.mdfGetClass().mdfProhibitsFiles()) {
                // Skipped children do not reserve a name.
                continue;
            }
            currentName = getArtifactName(next);
            currentFileInFileName = null;
            // also check the file in file folder name
            if (MetaDataUtility.supportsFileInFile(next)) {
                // The folder form of a file-in-file is reserved too, so it can collide with a
                // sibling literally named "<name>_folder".
                currentFileInFileName = currentName + FILE_IN_FILE_NAME_SUFFIX;
            }
            String currentNameWithourUniquenessSuffix = getArtifactNameIgnoreUniquenessSuffix(next);
            // do not run every time from 0
            uniqueNameSuiffix = uniqueNameSuiffixToName
                    .get(currentNameWithourUniquenessSuffix);
            if (uniqueNameSuiffix == null) {
                uniqueNameSuiffix = Integer.valueOf(0);
            }
            // A child without a collision keeps whatever suffix it already has.
            while (names.contains(currentName)
                    || ((currentFileInFileName != null) && names
                            .contains(currentFileInFileName))) {
                // The suffix is stored on the object and also in the cached triple. With a cache
                // registered, getArtifactName would otherwise return the stale name and this loop
                // would never end.
                next.setNameUniquenessSuffix(uniqueNameSuiffix.toString());
                getNames(next).setValue3(uniqueNameSuiffix.toString());
                uniqueNameSuiffix++;
                currentName = getArtifactName(next);
                if (MetaDataUtility.supportsFileInFile(next)) {

                    currentFileInFileName = currentName + FILE_IN_FILE_NAME_SUFFIX;
                }
            }
            names.add(currentName);
            if (currentFileInFileName != null) {
                names.add(currentFileInFileName);
            }

            // Stores the next free number for this base name.
            uniqueNameSuiffixToName.put(currentNameWithourUniquenessSuffix, uniqueNameSuiffix);
        }
        alreadyChecked.add(theParent.getXMIID());
        // After this parent, the parent's own siblings are checked, up to the root.
        ensureUniquePath(theArtifact.refImmediateComposite(), alreadyChecked);
    }
}
