/*
 * Represents a location inside a nested property-list dictionary as a list of key segments, built
 * by splitting strings on "/". The static helpers combine an annotation's path (and, for
 * dictionaries and quasi arrays, its name) with the current root to give the path a lookup starts
 * from, and getRoot walks a dictionary along the segments. The segment list is filled only during
 * construction, and extending a path returns a new Path.
 */
package ch.nth.simpleplist.parser;

import ch.nth.simpleplist.annotation.Array;
import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;
import ch.nth.simpleplist.annotation.QuasiArray;
import ch.nth.simpleplist.annotation.QuasiMap;
import ch.nth.simpleplist.util.TextUtils;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Path {

    private static final String sDelimiter = "/";

    /**
     * Own copy of the segments, filled once in the constructor, so the list passed in is never
     * changed through this Path.
     */
    private final List<String> mPathElements = new ArrayList<>();

    public Path(List<String> pathElements) {
        mPathElements.addAll(pathElements);
    }

    public Path(String fullPath) {
        this(fullPath, sDelimiter);
    }

    /**
     * The delimiter is a regular expression for String.split; "/" splits "a/b" into [a, b], and an
     * empty string gives no segments.
     */
    public Path(String fullPath, String delimiter) {
        this(getPathElements(fullPath, delimiter));
    }

    public NSDictionary getRoot(NSDictionary root) {
        return getRoot(root, mPathElements);
    }

    /**
     * Descends one key per segment. If a key is missing it prints a message and stops, returning
     * the deepest dictionary reached rather than null: for [a, x] with only a present, the result
     * is the dictionary under a. A value that is not an NSDictionary makes the cast throw
     * ClassCastException.
     */
    private NSDictionary getRoot(NSDictionary root, List<String> pathElements) {
        NSDictionary dict = root;
        for (String pathElement : pathElements) {
            if (dict != null && dict.containsKey(pathElement)) {
                dict = (NSDictionary) dict.objectForKey(pathElement);
            } else {
                System.out.println("Couldn't find path element: " + pathElement + " in path: " + TextUtils.concatStringsWithSeparator(mPathElements, sDelimiter));
                break;
            }
        }
        return dict;
    }

    /**
     * An empty segment gives a copy of this path; otherwise the segment is split on the delimiter,
     * so "b/c" appended to [a] gives [a, b, c].
     */
    public Path withNewPathSegment(String pathSegment) {
        Path path;
        if (TextUtils.isEmpty(pathSegment)) {
            path = new Path(mPathElements);
        } else {
            List<String> newPathElements = new ArrayList<>(mPathElements);
            newPathElements.addAll(getPathElements(pathSegment));
            path = new Path(newPathElements);
        }

        return path;
    }

    public static List<String> getPathElements(String path) {
        return getPathElements(path, sDelimiter);
    }

    public static List<String> getPathElements(String path, String separator) {
        return TextUtils.isEmpty(path) ? new ArrayList<String>() : Arrays.asList(path.split(separator));
    }

    /**
     * The annotation's name is not added here: the result is the dictionary that holds the named
     * value, and the name is looked up inside it.
     */
    public static Path rootForProperty(Property property, Path currentRoot) {
        return !TextUtils.isEmpty(property.path()) ? currentRoot.withNewPathSegment(property.path()) : currentRoot;
    }

    public static Path rootForProperty(Array property, Path currentRoot) {
        return !TextUtils.isEmpty(property.path()) ? currentRoot.withNewPathSegment(property.path()) : currentRoot;
    }

    public static Path rootForProperty(Dictionary property, Path currentRoot) {
        return !TextUtils.isEmpty(property.path()) ? currentRoot.withNewPathSegment(property.path()) : currentRoot;
    }

    public static Path rootForProperty(QuasiArray property, Path currentRoot) {
        return !TextUtils.isEmpty(property.path()) ? currentRoot.withNewPathSegment(property.path()) : currentRoot;
    }

    public static Path rootForProperty(QuasiMap property, Path currentRoot) {
        return !TextUtils.isEmpty(property.path()) ? currentRoot.withNewPathSegment(property.path()) : currentRoot;
    }

    /**
     * Unlike rootForProperty, adds the name as well, since nested fields are read inside that
     * dictionary; [a] with path "b" and name "c" gives [a, b, c].
     */
    public static Path rootForDictionary(Dictionary dictionary, Path currentRoot) {
        if (TextUtils.isEmpty(dictionary.path())) {
            return currentRoot.withNewPathSegment(dictionary.name());
        } else {
            return currentRoot.withNewPathSegment(dictionary.path()).withNewPathSegment(dictionary.name());
        }
    }

    public static Path rootForQuasiArray(QuasiArray dictionary, Path currentRoot) {
        if (TextUtils.isEmpty(dictionary.path())) {
            return currentRoot.withNewPathSegment(dictionary.name());
        } else {
            return currentRoot.withNewPathSegment(dictionary.path()).withNewPathSegment(dictionary.name());
        }
    }

    /**
     * Example: segments [a, b] print as Path { a/b }.
     */
    @Override
    public String toString() {
        return "Path { " + TextUtils.concatStringsWithSeparator(mPathElements, sDelimiter) + " }";
    }

}
