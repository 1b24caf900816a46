package com.quadavan.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Receives the result of one store call, on the calling thread before the call returns. rows is
 * null when nothing matched, for writes and on error; status is 0 for success and 1 for an error;
 * id is the identifier the caller passed, unchanged.
 */
public interface DbCallback {
    void onResult(ArrayList<ContentValues> rows, byte status, int id);
}
