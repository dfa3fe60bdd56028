package com.dorbevel.server.jms.filter;

/**
 * Handle returned when a query is added to an EventRules.
 **/
public interface Filter {
}
