/*
 * Describes one app feature as an immutable value: a title, a tag, and flags for showing the
 * action bar and for joining the back stack. Instances come only from the nested Builder returned
 * by newAppFeature. The builder's Context turns string resource ids into title and tag text, and
 * build copies the current settings into a new AppFeature. Both flags default to true, while title
 * and tag stay null unless set. Equality and hashing cover all four fields.
 */
package com.soltalix.android.appfeatures;

import android.content.Context;

import com.google.common.base.Objects;

public class AppFeature
{
	private final String title;
	private final String tag;
	private final boolean actionBarVisible;
	private final boolean includedInBackStack;

	/**
	 * Private, so build is the only way in; the values are copied here, so later builder calls do
	 * not alter a feature already built.
	 */
	private AppFeature(Builder builder)
	{
		this.title = builder.title;
		this.tag = builder.tag;
		this.actionBarVisible = builder.actionBarVisible;
		this.includedInBackStack = builder.includeInBackstack;
	}

	public String getTitle()
	{
		return title;
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public boolean isActionBarVisible()
	{
		return actionBarVisible;
	}
	
	public boolean isIncludedInBackStack()
	{
		return includedInBackStack;
	}
	
	@Override
	public boolean equals(Object other)
	{
		boolean result = false;
		// Exact class comparison means a subclass instance never equals a plain AppFeature, which
		// keeps equals symmetric.
		if(other != null && getClass().equals(other.getClass()))
		{
			AppFeature feature = (AppFeature) other;
			result = Objects.equal(this.title, feature.title) &&
					 Objects.equal(this.tag, feature.tag) &&
					 Objects.equal(this.actionBarVisible, feature.actionBarVisible) &&
					 Objects.equal(this.includedInBackStack, feature.includedInBackStack);
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Uses the same four fields as equals, so equal features give equal hashes.
		return Objects.hashCode(title, tag, actionBarVisible, includedInBackStack);
	}

	/**
	 * Create a new app feature builder.
	 * 
	 * @param context the application context.
	 * 
	 * @return the builder.
	 */
	public static Builder newAppFeature(Context context)
	{
		return new Builder(context);
	}
	
	/**
	 * Builder class to help build {@code AppFeature} objects.
	 */
	public static class Builder
	{
		private final Context context;
		private String title;
		private String tag;
		private boolean actionBarVisible = true;
		private boolean includeInBackstack = true;
		
		private Builder(Context context)
		{
			this.context = context;
		}
		
		public Builder title(String title)
		{
			this.title = title;
			return this;
		}
		
		public Builder title(int titleResourceId)
		{
			// Resolves the id through the builder's Context; an unknown id fails inside getString
			// before any title is stored.
			return title(context.getString(titleResourceId));
		}
		
		public Builder tag(String tag)
		{
			this.tag = tag;
			return this;
		}
		
		public Builder tag(int tagResourceId)
		{
			return tag(context.getString(tagResourceId));
		}
		
		public Builder displayActionBar(boolean displayActionBar)
		{
			this.actionBarVisible = displayActionBar;
			return this;
		}

		public Builder includeInBackstack(boolean includeInBackstack)
		{
			this.includeInBackstack = includeInBackstack;
			return this;
		}

		public AppFeature build()
		{
			return new AppFeature(this);
		}
	}
}
