/*
 * Publish-subscribe destination identified by name, built from a bare name, from a name with a
 * location and file, or from an attribute map with a URL; its attribute map adds a domain entry
 * whose value is "topic".
 */
package com.dorbevel.server.jms;

import java.net.URL;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Topic;

public final class DorbevelTopic
extends DorbevelDestination
implements Topic
{

    public DorbevelTopic(String name)
    { super(name); }

    DorbevelTopic(String name,
                  String loc,
                  String file)
    { super(name, loc, file); }

    DorbevelTopic(Map info,
                  URL url)
        throws InstantiationException
    { super(info, url); }

    synchronized public String getTopicName()
        throws JMSException
    { return getName(); }

    synchronized public Map getAttributeMap()
    { 
        Map map = super.getAttributeMap();
        map.put("domain", "topic");
        return map;
    }

    static final long serialVersionUID = -161029211631569891L;

}
