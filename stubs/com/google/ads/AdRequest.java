/*
 * Stand-in for the old ad SDK's ad request, which is not rebuilt here. Nothing is targeted, so
 * the gender is not kept.
 */
package com.google.ads;

public class AdRequest {

	public enum Gender {
		/**
		 * The SDK also has MALE and UNKNOWN.
		 */
		FEMALE
	}

	public void setGender(Gender gender) {
	}
}
