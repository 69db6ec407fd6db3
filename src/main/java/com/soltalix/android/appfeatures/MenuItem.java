/*
 * Declares the element type of Menu's item lists, with no members of its own.
 */
package com.soltalix.android.appfeatures;

public class MenuItem
{
}
