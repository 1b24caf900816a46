package com.quadavan.utils;

import com.quadavan.inbox.pojos.InboxMessage;

import java.util.Comparator;

/**
 * Oldest first by the message date, epoch seconds as text.
 */
public class MessageDateComparator implements Comparator<InboxMessage> {
	@Override
	public int compare(InboxMessage first, InboxMessage second) {
		return Long.compare(Long.parseLong(first.getDate()), Long.parseLong(second.getDate()));
	}
}
