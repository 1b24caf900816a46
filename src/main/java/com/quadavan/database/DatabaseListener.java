package com.quadavan.database;

/**
 * Marks a class that reads the store. It declares nothing: its implementers take their results
 * through their own DbCallback fields.
 */
public interface DatabaseListener {
}
