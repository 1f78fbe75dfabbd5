/* Stand-in for the JRAF framework: random unique ids (MD5 of time, counter and random bits). */
package com.valbetor.jraf.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class RandomGUID {

	private static final SecureRandom SECURE = new SecureRandom();
	private static final Random RANDOM = new Random(SECURE.nextLong());
	private static final AtomicLong COUNTER = new AtomicLong();

	public String valueBeforeMD5;
	public String valueAfterMD5;

	public RandomGUID() {
		this(false);
	}

	public RandomGUID(boolean secure) {
		long rand = secure ? SECURE.nextLong() : RANDOM.nextLong();
		valueBeforeMD5 = System.currentTimeMillis() + ":" + System.nanoTime() + ":"
				+ COUNTER.incrementAndGet() + ":" + rand;
		valueAfterMD5 = Crypto.encodeMD5(valueBeforeMD5);
	}

	/** 32位大写十六进制 */
	public String toString() {
		return valueAfterMD5.toUpperCase();
	}
}
