/*
 * Wraps a map of badge counts keyed by category; the overall total is stored in the same map under
 * the key badge_total_count.
 */
package ch.nth.android.fcm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BadgesInfo {

    private static final String TOTAL_BADGE_COUNT = "badge_total_count";

    /**
     * The given map is kept, not copied, so later changes to it show here; a null map becomes an
     * empty one.
     */
    final Map<String, Integer> mBadges;

    public BadgesInfo(Map<String, Integer> values) {

        if (values == null) {
            mBadges = Collections.emptyMap();
        } else {
            mBadges = values;
        }
    }

    /**
     * A missing category and a null value both read as 0; hasBadgeCount tells a stored 0 apart
     * from an absent key.
     */
    public int getBadgeCount(String category) {
        int badgeCount = 0;
        Integer value = mBadges.get(category);
        if (value != null) {
            badgeCount = value;
        }
        return badgeCount;
    }

    public boolean hasBadgeCount(String category) {
        return mBadges.containsKey(category);
    }

    public int getTotalBadgeCount() {
        return getBadgeCount(TOTAL_BADGE_COUNT);
    }

    public boolean hasTotalBadgeCount() {
        return hasBadgeCount(TOTAL_BADGE_COUNT);
    }

    /**
     * Always returns a new HashMap. With false, the total entry is removed from the copy, so
     * {news=2, badge_total_count=5} becomes {news=2}.
     */
    public Map<String, Integer> getRawData(boolean includeTotalBadgeCount) {
        Map<String, Integer> map;
        if (includeTotalBadgeCount) {
            map = new HashMap<>(mBadges);
        } else {
            map = new HashMap<>(mBadges);
            map.remove(TOTAL_BADGE_COUNT);
        }
        return map;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BadgesInfo{\n");
        for (Map.Entry<String, Integer> badgeEntry : mBadges.entrySet()) {
            sb.append("  ").append(badgeEntry.getKey()).append(" => ").append(badgeEntry.getValue()).append("\n");
        }
        sb.append('}');
        return sb.toString();
    }
}
