/*
 * Handles app feature requests by swapping a fragment into one container view of the host
 * activity, then setting the activity title and showing or hiding an action bar. Only fragment
 * requests are acted on; for any other request both handlers return false. Going back takes the
 * same path by replaying the next request.
 */
package com.soltalix.android.appfeatures.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import com.soltalix.android.appfeatures.AppFeatureRequest;
import com.soltalix.android.appfeatures.AppFeaturesListener;

public class FragmentAppFeatureListener implements AppFeaturesListener
{
    private final Activity activity;
    /**
     * Id of the view whose content is replaced by each request's fragment.
     */
    private final int fragmentContainer;

    /**
     * When set, this view is shown or hidden in place of the activity's own action bar.
     */
    private View actionBarView;

    public FragmentAppFeatureListener(Activity activity, int fragmentContainer)
    {
        this.activity = activity;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public boolean handleAppFeatureRequest(AppFeatureRequest request)
    {
        boolean handled = false;

        if (request instanceof FragmentAppFeatureRequest)
        {
            FragmentAppFeatureRequest fragmentRequest = (FragmentAppFeatureRequest)request;
            Fragment fragment = fragmentRequest.getFragment();
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            // Replace removes whatever fragment sits in the container before adding the new one
            // under the request's tag.
            ft.replace(fragmentContainer, fragment, request.getTag());
            ft.commit();

            activity.setTitle(request.getTitle());
            if (request.isActionBarVisble())
                showActionBar();
            else
                hideActionBar();

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean handleBackRequested(AppFeatureRequest activeRequest, AppFeatureRequest nextRequest)
    {
        boolean handled = false;

        if (nextRequest instanceof FragmentAppFeatureRequest)
        {
            // The active request is ignored; going back just shows the next request's fragment
            // through the normal path.
            handled = handleAppFeatureRequest(nextRequest);
        }

        return handled;
    }

    public void setActionBarView(View actionBarView)
    {
        this.actionBarView = actionBarView;
    }

    private void hideActionBar()
    {
        // Prefers the custom view and falls back to the activity action bar only if one exists, so
        // nothing happens when neither is present.
        if (actionBarView != null)
            actionBarView.setVisibility(View.GONE);
        else if (activity.getActionBar() != null)
            activity.getActionBar().hide();
    }

    private void showActionBar()
    {
        if (actionBarView != null)
            actionBarView.setVisibility(View.VISIBLE);
        else if (activity.getActionBar() != null)
            activity.getActionBar().show();
    }
}
