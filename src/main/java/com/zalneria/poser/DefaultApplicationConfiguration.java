/*
 * Supplies build-level settings as static methods: an empty list of extra module sources, ignoring
 * the context, and adverts turned off.
 */
package com.zalneria.poser;

import android.content.Context;

import com.zalneria.poser.module.ModuleSource;

import java.util.ArrayList;
import java.util.Collection;

//
// Default configuration: additional modules are not included by default.
//
public class DefaultApplicationConfiguration
{
    public static Collection<ModuleSource> getAdditionalModuleSources(Context context)
    {
        return new ArrayList<ModuleSource>();
    }

    public static boolean getDisplayAdvert()
    {
        return false;
    }
}
