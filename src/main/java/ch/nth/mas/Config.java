/*
 * Holds the ad configuration, parsed from plist data through the simpleplist annotations with
 * every key optional, plus a built-in default. Each Ad has a type that selects its adapter and a
 * priority that adsComparator sorts by. It also has a weight for AdManager's random pick, extras
 * passed to the adapter and an optional fallback ad. getTotalWeight counts a zero weight as 1, the
 * same as the pick loop.
 */
package ch.nth.mas;

import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;
import ch.nth.simpleplist.annotation.QuasiArray;
import ch.nth.simpleplist.annotation.QuasiMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Config {
	
	@Property(name="location", required=false, stringCompatibility=true)
	private boolean location;
	
	@Property(name="backgroundColor", required=false)
	private String backgroundColor;
	
	/**
	 * Refresh interval in seconds; AdView schedules no further ad when it is 0.
	 */
	@Property(name="refresh", required=false, stringCompatibility=true)
	private int refresh;
	
	@QuasiMap(clazz=String.class, name="extras", required=false, strict=false)
	private Map<String, String> extras;
	
	@QuasiArray(clazz=Ad.class, dictionary=true, name="ads", required=false, strict=false)
	private List<Ad> ads;
	
	public static class Ad {
		@Property(name="type", required=false)
		private String type;
		
		@Property(name="name", required=false)
		private String name;
		
		@Property(name="priority", required=false, stringCompatibility=true)
		private int priority;
		
		@Property(name="weight", required=false, stringCompatibility=true)
		private int weight;
		
		@Dictionary(name="fallback", required=false)
		private Ad fallback;
		
		@QuasiMap(clazz=String.class, name="extras", required=false, strict=false)
		private Map<String, String> extras;
		
		public String getType() {
			return type;
		}
		
		public String getName() {
			return name;
		}
		
		public int getWeight() {
			return weight;
		}
		
		public int getPriority() {
			return priority;
		}
		
		public Ad getFallback() {
			return fallback;
		}
		
		public Map<String, String> getExtras() {
			return extras;
		}
	}
	
	public static final Comparator<Ad> adsComparator = new Comparator<Ad>() {
		@Override
		public int compare(Ad a, Ad b) {
			// Ascending order, so an ad with priority 1 sorts before one with priority 5.
			return a.priority - b.priority;
		}
	};
		
	public boolean isLocation() {
		return location;
	}
	
	public String getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getRefresh() {
		return refresh;
	}
	
	public List<Ad> getAds() {
		return ads;
	}
	
	public Map<String, String> getExtras() {
		return extras;
	}
	
	/**
	 * Get default configuration
	 * This configuration requests ad from a fixed service URL
	 * @return default configuration
	 */
	public static Config getDefaultConfiguration() {
		// The default has one MAS ad whose url extra names the ad service, with refresh 0 and
		// weight 0, which counts as 1.
		String url = "http://ads.provider.example/service/ad_api.jsp";
		
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("url", url);
		
		Ad ad = new Ad();
		ad.name = "MAS";
		ad.type = "mas";
		ad.extras = extras;
		
		Config config = new Config();
		List<Ad> ads = new ArrayList<Ad>();
		ads.add(ad);
		config.ads = ads;
		
		return config;
	}
	
	/**
	 * With weights 0, 2 and 5 the total is 1 + 2 + 5 = 8; a missing or empty list gives 0.
	 */
	public int getTotalWeight() {
		if (ads == null) {
			return 0;
		}
		int totalWeight = 0;
		for (Ad ad : ads) {
			int weight = ad.weight;
			if (weight == 0) {
				weight = 1;
			}
			totalWeight += weight;
		}
		return totalWeight;
	}
}
