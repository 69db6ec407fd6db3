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
        // A null first argument compares equal to anything, so the ordering is not symmetric with
        // nulls.
        if (o1 == null)
            return 0;
        else
            if (o2 == null)
                return 1;
            else
                return o1.getImage().compareTo(o2.getImage());
    }
}
