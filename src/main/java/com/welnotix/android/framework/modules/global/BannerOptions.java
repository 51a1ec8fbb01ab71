/*
 * Declares BannerOptions as an empty class with no members.
 */
package com.welnotix.android.framework.modules.global;

public class BannerOptions {
}
