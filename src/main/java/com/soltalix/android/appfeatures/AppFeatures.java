/*
 * Routes feature requests between the app and its listeners through one static AppFeaturesImpl,
 * which holds the registered features keyed by tag, the listeners, a back stack of requests and
 * the last request sent. initialize must run first; every other entry point throws
 * IllegalStateException until it has. A posted request is pushed onto the back stack when flagged,
 * then sent as an Intent extra through LocalBroadcastManager to a single receiver that exists
 * while at least one listener is registered. That receiver offers the request to listeners in
 * registration order until one returns true. popBackStack instead calls the listeners directly,
 * and resume re-sends the last request synchronously.
 */
package com.soltalix.android.appfeatures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Manager that contains all of the features of the application and maintains the active state.
 */
public class AppFeatures
{
    /**
     * Action and extra key shared by the sending and receiving sides, which both read them from
     * here so they stay matched.
     */
    private static final String ACTION_FEATURE_REQEST = "FeatureRequestAction";
    private static final String EXTRA_FEATURE_REQUEST = "FeatureRequest";

    /**
     * Replaced on every initialize call, so the listeners and back stack of an earlier instance
     * are dropped, and its receiver is unregistered.
     */
    private static AppFeaturesImpl impl;

    /**
     * Calling again discards the previous state; until a request is posted on the new instance,
     * resume does nothing because there is no last request.
     */
    public static void initialize(Context applicationContext, AppFeature... appFeatures)
    {
        if(impl != null && impl.receiver != null)
        {
            LocalBroadcastManager.getInstance(impl.applicationContext).unregisterReceiver(impl.receiver);
        }
        impl = new AppFeaturesImpl(applicationContext, appFeatures);
    }

    public static AppFeature findFeature(String featureTag)
    {
        verifyInitialized();
        // Throws IllegalArgumentException when no registered feature has the given tag.
        return impl.findFeature(featureTag);
    }

    public static AppFeature findFeature(int featureTagId)
    {
        verifyInitialized();
        return impl.findFeature(featureTagId);
    }

    public static void postFeatureRequest(AppFeatureRequest appFeatureRequest)
    {
        verifyInitialized();
        impl.postFeatureRequest(appFeatureRequest);
    }

    public static boolean popBackStack()
    {
        verifyInitialized();
        return impl.popBackStack();
    }

    /**
     * Register a listener with the app features manager to receive notification of feature requests or back request popping.
     *
     * @param listener the listener to notify
     *
     * @throws IllegalStateException if AppFeatures class has not been initialized
     */
    public static void registerListener(AppFeaturesListener listener)
    {
        verifyInitialized();
        impl.registerListener(listener);
    }

    /**
     * Unregister a listener that has was previously registered with the app features manager to receive notification.
     *
     * @param listener the listener to unregister
     *
     * @throws IllegalStateException if AppFeatures class has not been initialized
     */
    public static void unregisterListener(AppFeaturesListener listener)
    {
        verifyInitialized();
        impl.unregisterListener(listener);
    }

    /**
     * Re-send the last feature request to all the listeners in synchronous mode.
     *
     * If any listener intercepts the event, it must return {@code true} to abort notification of
     * other listeners.
     *
     * This event will NOT be added to the back stack.
     */
    public static void resume()
    {
        verifyInitialized();
        impl.resume();
    }

    private static void verifyInitialized()
    {
        if(impl == null)
        {
            throw new IllegalStateException("AppFeatures not initialized");
        }
    }

    private static class AppFeaturesImpl
    {
        private final Map<String, AppFeature> appFeatures;
        private final List<AppFeaturesListener> listeners;
        private final Stack<AppFeatureRequest> backStack;
        private final Context applicationContext;
        private BroadcastReceiver receiver;
        /**
         * Set by every posted request, stacked or not, and by a back request a listener handles;
         * resume re-sends it.
         */
        private AppFeatureRequest lastRequest = null;

        private AppFeaturesImpl(Context applicationContext, AppFeature... appFeatures)
        {
            this.applicationContext = applicationContext;
            this.appFeatures = new HashMap<>(appFeatures.length);
            this.listeners = new ArrayList<>();
            this.backStack = new Stack<>();

            for (AppFeature feature : appFeatures)
            {
                // A later feature with the same tag replaces an earlier one in the map.
                this.appFeatures.put(feature.getTag(), feature);
            }
        }

        private AppFeature findFeature(String featureTag)
        {
            // Checked with containsKey so an unknown tag fails loudly instead of returning null.
            if(!appFeatures.containsKey(featureTag))
            {
                throw new IllegalArgumentException("No feature found for feature tag: "+featureTag);
            }
            return appFeatures.get(featureTag);
        }

        private AppFeature findFeature(int featureTagId)
        {
            String featureTag = applicationContext.getString(featureTagId);
            return findFeature(featureTag);
        }

        private void postFeatureRequest(AppFeatureRequest appFeatureRequest)
        {
            // Pushed before broadcasting, so the entry stays on the stack even if no receiver is
            // registered or no listener handles it.
            if(appFeatureRequest.isIncludedInBackStack())
            {
                backStack.push(appFeatureRequest);
            }

            Intent intent = new Intent(ACTION_FEATURE_REQEST);
            intent.putExtra(EXTRA_FEATURE_REQUEST, appFeatureRequest);

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext);
            // sendBroadcast is asynchronous: listeners are called later on the main thread, not
            // before this method returns.
            localBroadcastManager.sendBroadcast(intent);

            lastRequest = appFeatureRequest;
        }

        private void registerListener(AppFeaturesListener listener)
        {
            // One receiver serves all listeners; it is created with the first registration and
            // removed when the list becomes empty.
            if(receiver == null)
            {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext);
                receiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        AppFeatureRequest request = (AppFeatureRequest) intent.getSerializableExtra(EXTRA_FEATURE_REQUEST);
                        handleRequest(request);
                    }
                };

                IntentFilter filter = new IntentFilter(ACTION_FEATURE_REQEST);
                localBroadcastManager.registerReceiver(receiver, filter);
            }

            // No duplicate check: a listener added twice is offered each request twice unless an
            // earlier call returns true.
            listeners.add(listener);
        }

        private void unregisterListener(AppFeaturesListener listener)
        {
            // Removes one occurrence, so a listener added twice needs two calls.
            listeners.remove(listener);

            if(listeners.isEmpty())
            {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext);
                localBroadcastManager.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        /**
         * With stack [A, B, C] this pops C and offers (C, B) to listeners; if one returns true, B
         * becomes the last request and the result is true. With [A], A is popped and false is
         * returned without asking listeners; with an empty stack nothing changes. If no listener
         * returns true, the popped entry is still gone.
         */
        private boolean popBackStack()
        {
            boolean result = false;
            if(!backStack.isEmpty())
            {
                AppFeatureRequest request = backStack.pop();
                if(!backStack.isEmpty())
                {
                    AppFeatureRequest nextRequest = backStack.peek();
                    for (AppFeaturesListener listener : listeners)
                    {
                        if(listener.handleBackRequested(request, nextRequest))
                        {
                            lastRequest = backStack.peek();
                            result = true;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Does nothing until a request has been posted, or a back request handled, on the current
         * instance.
         */
        private void resume()
        {
            if(lastRequest != null)
            {
                Intent intent = new Intent(ACTION_FEATURE_REQEST);
                intent.putExtra(EXTRA_FEATURE_REQUEST, lastRequest);

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext);
                localBroadcastManager.sendBroadcastSync(intent);
            }
        }

        private void handleRequest(AppFeatureRequest request)
        {
            // Listeners are asked in registration order and the first true stops the loop, so
            // earlier registrants take precedence.
            for (AppFeaturesListener listener : listeners)
            {
                if(listener.handleAppFeatureRequest(request))
                {
                    break;
                }
            }
        }
    }
}
