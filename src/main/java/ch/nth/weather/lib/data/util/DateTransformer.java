/*
 * Converts between Date and text for Simple XML by trying a fixed list of patterns in order. read
 * returns the first successful parse, or null when no pattern matches. write always uses the first
 * pattern. The formatter instances are static and shared by every transformer.
 */
package ch.nth.weather.lib.data.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.transform.Transform;

public class DateTransformer implements Transform<Date> {

	private static final String TAG = "DateTransformer";

	/**
	 * Order matters because SimpleDateFormat.parse(String) may stop before the end of the text. If
	 * "yyyy-MM-dd" came first, it would accept a value that also has a time and drop the time, so
	 * longer patterns are listed before it.
	 */
	private static List<SimpleDateFormat> formatters = new ArrayList<SimpleDateFormat>();

	static {
		formatters.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"));
		formatters.add(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss"));
		formatters.add(new SimpleDateFormat("dd.MM.yyyy HH:mm"));
		formatters.add(new SimpleDateFormat("yyyy-MM-dd"));
		formatters.add(new SimpleDateFormat("yyyyMMddHHmmss"));
	}

	@Override
	public Date read(String value) throws Exception {
		for (SimpleDateFormat formatter : formatters) {
			Date d = null;
			try {
				// A non-matching pattern throws, and the catch moves on to the next pattern.
				d = formatter.parse(value);
			} catch (Exception ex) {
				continue;
			}
			return d;
		}
		return null;
	}

	@Override
	public String write(Date value) throws Exception {
		// A null date gives null; any other date is written as "yyyy-MM-dd HH:mm:ss".
		return value == null ? null : formatters.get(0).format(value);
	}

}
