/*
 * Declares the class FamilyIntentKey, which has no fields or methods.
 */
package com.welnotix.android.config;

public class FamilyIntentKey {
}
