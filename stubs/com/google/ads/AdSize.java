/*
 * Stand-in for the old ad SDK's banner sizes, which are not rebuilt here. Only the size that the
 * screens ask for is present.
 */
package com.google.ads;

public enum AdSize {
	BANNER
}
