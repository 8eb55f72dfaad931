package de.obmenix.ifak.util;

import java.util.concurrent.Semaphore;

/**
 * The lock that keeps a tracking round and an upload from running at the same time.
 */
public class IFConcurrentUtil {

    public static final Semaphore available = new Semaphore(1);
}
