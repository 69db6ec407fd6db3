/*
 * Request that builds its fragment lazily: the first getFragment call invokes createFragment, and
 * later calls return that same instance.
 */
package com.soltalix.android.appfeatures.fragments;

import android.app.Fragment;

import com.soltalix.android.appfeatures.AppFeature;
import com.soltalix.android.appfeatures.AppFeatureRequest;

public abstract class FragmentAppFeatureRequest extends AppFeatureRequest
{
    private Fragment cachedFragment = null;

    public FragmentAppFeatureRequest(AppFeature appFeature)
    {
        super(appFeature);
    }

    public Fragment getFragment()
    {
        if (cachedFragment == null)
        {
            cachedFragment = createFragment();
        }

        return cachedFragment;
    }

    /**
     * Called again only if an earlier call returned null.
     */
    abstract public Fragment createFragment();
}
