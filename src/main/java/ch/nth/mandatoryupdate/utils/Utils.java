package ch.nth.mandatoryupdate.utils;

public class Utils {

    /**
     * Compares dot-separated versions part by part, as numbers: "1.10" is newer than "1.9" and
     * "1.2" equals "1.2.0". Only a part's leading digits count; null or empty is "0".
     *
     * @return -1, 0 or 1 as a is older than, equal to or newer than b
     */
    public static int versionCompare(String a, String b) {
        String[] first = a == null ? new String[0] : a.split("\\.");
        String[] second = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(first.length, second.length); i++) {
            long difference = part(first, i) - part(second, i);
            if (difference != 0) {
                return difference < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String part = parts[index].trim();
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
