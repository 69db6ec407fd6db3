package com.zalneria.poser.module.util;

import com.zalneria.poser.module.Module;

import java.util.Comparator;

/**
 * Module name comparator
 */
public class ModuleNameComparator implements Comparator<Module>
{
    private static final ModuleNameComparator comparator = new ModuleNameComparator();
    private ModuleNameComparator()
    {
        super();
    }
    /**
     * Null modules sort before non-null ones and equal to each other. Non-null modules are ordered
     * by case-sensitive name comparison.
     */
    @Override
    public int compare(Module o1, Module o2)
    {
        if (o2 == null)
            return o1 == null ? 0 : 1;
        else
            if (o1 == null)
                return -1;
            else
                return o1.getName().compareTo(o2.getName());
    }
    public static ModuleNameComparator comparator()
    {
        return comparator;
    }
}
