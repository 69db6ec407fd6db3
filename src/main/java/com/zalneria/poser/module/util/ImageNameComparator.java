package com.zalneria.poser.module.util;

import com.zalneria.poser.module.Image;

import java.util.Comparator;

/**
 * Image name comparator
 */
public class ImageNameComparator implements Comparator<Image>
{
    @Override
    public int compare(Image o1, Image o2)
    {
        // Nulls sort before images and equal to each other.
        if (o1 == null)
            return o2 == null ? 0 : -1;
        else
            if (o2 == null)
                return 1;
            else
                return o1.getImage().compareTo(o2.getImage());
    }
}
