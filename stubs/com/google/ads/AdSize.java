// Stand-in for the old ad SDK's banner size, which no registry serves.
package com.google.ads;

public class AdSize {
	/**
	 * Height only; the SDK's BANNER is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize(50);

	/** In dp. */
	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
