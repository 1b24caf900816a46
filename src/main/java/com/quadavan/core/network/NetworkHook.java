package com.quadavan.core.network;

/**
 * Lets the network layer ask the SDK for the user agent to send.
 */
public class NetworkHook {

	public static NetworkHookListener listener;

	public interface NetworkHookListener {

		String getUserAgent();
	}
}
