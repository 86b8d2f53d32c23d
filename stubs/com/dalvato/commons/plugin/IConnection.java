package com.dalvato.commons.plugin;

/**
 * Stand-in for the platform's commons library, which no registry serves: the connection data a
 * plugin is given.
 */
public interface IConnection {
}
