package com.dorbevel.security;

/**
 * A user known to a user manager. Users are compared with equals, e.g. against the manager's
 * anonymous user.
 */
public interface User
{
    /**
     * @return the user's name
     */
    public String getName();
}
