package com.quariren.cszs.util;

/**
 * Location helper for the city pickers. The pickers only declare a field of this type, so it has
 * no members yet.
 */
public class LocalUtil {
}
