package com.dorbevel.server.jms;

/**
 * Marks a session that can take part in a container-managed transaction.
 */
public interface CMTTricks
{
}
