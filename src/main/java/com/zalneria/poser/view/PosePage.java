/*
 * Wraps each pose image in a page object for the pager; the factory methods keep the list order,
 * and an empty list gives an empty list.
 */
package com.zalneria.poser.view;

import com.zalneria.poser.module.Category;
import com.zalneria.poser.module.Image;
import com.google.common.collect.Lists;

import java.util.List;

public class PosePage
{
	private final Image pose;
	
	public PosePage(Image pose)
	{
		this.pose = pose;
	}
	
	public Image getPose()
	{
		return pose;
	}
	
	public static List<PosePage> createPosePages(Category category)
	{
		return createPosePages(category.getImages());
	}
	
	public static List<PosePage> createPosePages(List<Image> images)
	{
		List<PosePage> posePages = Lists.newArrayList();
		
		for (Image image : images)
		{
			posePages.add(new PosePage(image));
		}
		
		return posePages;
	}
}
