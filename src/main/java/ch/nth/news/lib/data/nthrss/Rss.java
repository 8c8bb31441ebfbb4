package ch.nth.news.lib.data.nthrss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root of a channel feed. A missing channel leaves the field null.
 */
@Root(name = "rss", strict = false)
public class Rss {

    @Element(required = false)
    public Channel channel;

}
