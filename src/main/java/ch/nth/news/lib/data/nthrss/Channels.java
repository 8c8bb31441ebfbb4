/*
 * Root wrapper for a channels document, holding each channel element in an inline list.
 */
package ch.nth.news.lib.data.nthrss;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channels", strict = false)
public class Channels {

    @ElementList(name = "channel", inline = true, empty = true)
    private List<Channel> channelList;

    public Channels() {

    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    /**
     * Compares against getId, the hash of each channel's id text, so callers pass that derived
     * number; returns null when no channel matches.
     */
    @Deprecated
    public Channel getChannelById(long id) {
        for (Channel channel : channelList) {
            if (channel.getId() == id) {
                return channel;
            }
        }
        return null;
    }

}
