/*
 * Holds a process-wide table of enclosure types so that resolve can turn a type id into its key.
 * The fetched flag is stored beside the table and changes only through setFetched.
 */
package ch.nth.news.lib.data.dms;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DmsEnclosures {
	
	private static boolean sFetched = false;
	private static final Set<NewsDmsEnclosureType> sEnclosureTypes = new HashSet<>();
	
	public static boolean isFetched() {
		return sFetched;
	}
	
	public static void setFetched(boolean fetched) {
		sFetched = fetched;
	}
	
	public static void setEnclosureTypes(List<NewsDmsEnclosureType> enclosureTypes) {
		if (enclosureTypes != null) {
			// A null list keeps the current table; any other list replaces it entirely.
			sEnclosureTypes.clear();
			sEnclosureTypes.addAll(enclosureTypes);
		}
	}

	@NonNull
	public static String resolve(String id) {
		for (NewsDmsEnclosureType type : sEnclosureTypes) {
			if (id.equals(type.getId())) {
				return type.getKey();
			}
		}
		// An id with no matching type yields the empty string rather than null.
		return "";
	}

}
