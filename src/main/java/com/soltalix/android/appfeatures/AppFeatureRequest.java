/*
 * Asks for one AppFeature to be shown, with optional per-request overrides of its title, tag,
 * back-stack flag and action-bar flag. Each getter returns the override when one is set and
 * otherwise falls back to the wrapped feature, so reading an unset value needs a non-null feature.
 * It is Serializable so AppFeatures can put it into an Intent extra.
 */
package com.soltalix.android.appfeatures;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * An event that triggers an action to perform the requested feature.
 */
public class AppFeatureRequest implements Serializable
{
    private AppFeature feature;
    private String title;
    private String tag;
    /**
     * Boxed so that null can mean no override; the setters box the primitive they receive.
     */
    private Boolean includedInBackstack;
    private Boolean actionBarVisible;

    public AppFeatureRequest(AppFeature feature)
    {
        this.feature = feature;
    }

    public AppFeature getFeature()
    {
        return feature;
    }

    public String getTitle()
    {
        // For a feature titled Home, this returns Home until setTitle("Inbox") is called, then
        // Inbox; setTitle(null) brings back Home.
        return title != null ? title : feature.getTitle();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTag()
    {
        return tag != null ? tag : feature.getTag();
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public boolean isIncludedInBackStack()
    {
        return includedInBackstack != null ? includedInBackstack : feature.isIncludedInBackStack();
    }

    public void setIncludedInBackstack(boolean includedInBackStack)
    {
        this.includedInBackstack = includedInBackStack;
    }

    public boolean isActionBarVisble()
    {
        return actionBarVisible != null ? actionBarVisible : feature.isActionBarVisible();
    }

    public void setActionBarVisible(boolean visible)
    {
        this.actionBarVisible = visible;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if(other != null && getClass().equals(other.getClass()))
        {
            AppFeatureRequest feature = (AppFeatureRequest) other;
            // Compares the raw override fields, not the resolved values, so a request that
            // overrides the title with the feature's own title differs from one with no override.
            result = Objects.equal(this.title, feature.title) &&
                    Objects.equal(this.tag, feature.tag) &&
                    Objects.equal(this.includedInBackstack, feature.includedInBackstack) &&
                    Objects.equal(this.feature, feature.feature);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(feature, title, tag, includedInBackstack);
    }
}
