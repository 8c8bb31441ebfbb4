/*
 * Root of an RSS document; Simple XML requires a channel element and ignores the others.
 */
package ch.nth.news.lib.data.rss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class Rss {

    @Element
    public Channel channel;

}
