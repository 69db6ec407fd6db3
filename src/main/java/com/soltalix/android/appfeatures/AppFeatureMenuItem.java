/*
 * Declares a public type that has no fields or methods.
 */
package com.soltalix.android.appfeatures;

public class AppFeatureMenuItem
{
}
