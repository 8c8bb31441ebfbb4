/*
 * Holds the fields of one startup alert, each bound by a Property annotation to a key in parsed
 * plist data. Every string getter turns a missing value into an empty string, so callers can show
 * or compare values without null checks. isSticky keeps the boolean default of false unless the
 * key sets it.
 */
package ch.nth.mandatoryupdate.model;

import ch.nth.simpleplist.annotation.Property;

public class StartupAlertDictionary {
	
	@Property(name="IsSticky")
	private boolean mIsSticky;
	@Property(name="Message")
	private String mMessage;
	@Property(name="OkText")
	private String mOkText;
	@Property(name="DismissText")
	private String mDismissText;
	@Property(name="Guid")
	private String mGuid;
	@Property(name="Title")
	private String mTitle;
	@Property(name="AndroidVersion")
	private String mAndroidVersion;
	
	@Property(name="AndroidAppVersion")
	private String mAndroidAppVersion;
	
	@Property(name="OkUrlAndroid")
	private String mOkUrlAndroid;
	
	public boolean isSticky() {
		return mIsSticky;
	}
	
	public String getMessage() {
		return mMessage == null ? "" : mMessage;
	}
	
	public String getOkText() {
		return mOkText == null ? "" : mOkText;
	}
	
	public String getDismissText() {
		return mDismissText == null ? "" : mDismissText;
	}
	
	public String getGuid() {
		return mGuid == null ? "" : mGuid;		
	}
	
	public String getTitle() {
		return mTitle == null ? "" : mTitle;
	}
	
	/**
	 * The version strings are returned as raw text; nothing here parses or compares them.
	 */
	public String getAndroidVersion() {
		return mAndroidVersion == null ? "" : mAndroidVersion;
	}
	
	public String getAndroidAppVersion() {
		return mAndroidAppVersion == null ? "" : mAndroidAppVersion;
	}
	
	public String getOkUrlAndroid() {
		return mOkUrlAndroid == null ? "" : mOkUrlAndroid;
	}
	
}
