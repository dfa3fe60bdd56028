/*
 * Represents a queue destination, leaving name, location and file handling to DorbevelDestination
 * and adding a domain entry set to "queue" to the attribute map it inherits.
 */
package com.dorbevel.server.jms;

import java.net.URL;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;

/**
 * DorbevelQueue is an implementation of the Queue interface for the Dorbevel
 * JMS engine.
 *
 */
public final class DorbevelQueue 
  extends  DorbevelDestination
  implements Queue
{
  public DorbevelQueue(String name) {super(name);}
  
  // constructors
  DorbevelQueue (String name, String loc, String file){super(name, loc, file);}
  DorbevelQueue (Map info, URL source) throws InstantiationException {super(info, source);}
  
  // api
  public synchronized String getQueueName() throws JMSException {return getName();}
  
  public synchronized Map getAttributeMap() {
    Map map = super.getAttributeMap();
    map.put("domain","queue");
    return map;
  }
  
  // serialization
  static final long serialVersionUID = -7307248771084021620L;
}
