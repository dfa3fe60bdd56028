package com.dorbevel.security;

/**
 * The users of a security realm, found by name.
 */
public interface UserManager
{
    /**
     * @return the user that stands for unauthenticated callers, or null if there is none
     */
    public User getAnonymousUser();

    /**
     * @return the user of that name, or null if there is none
     */
    public User getUser(String name);
}
