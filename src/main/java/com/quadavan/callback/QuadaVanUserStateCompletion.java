/*
 * Reports with one flag whether a user state change completed; QuadaVanCallback extends this
 * interface.
 */
package com.quadavan.callback;

public interface QuadaVanUserStateCompletion {

	void userStateCompletion(boolean success);
}
