package com.soltalix.android.appfeatures;

/**
 * Listener to interact with changes in app features state. Listeners must handle both forward and reverse requests.
 */
public interface AppFeaturesListener
{
	/**
	 * Handle a forward feature request.
	 * 
	 * If the feature is not one this listener handles then this method must return false in order to notify all other listeners. If no listener handles the feature request then no feature will be activated.
	 * 
	 * @param request the feature request
	 * 
	 * @return {@code true} if the feature is handled, {@code false} otherwise
	 */
	public boolean handleAppFeatureRequest(AppFeatureRequest request);

	/**
	 * Handle a reverse feature request. The current feature request must be one handled by this listener and the last feature request must be the most recent request handled by any listener.
	 * 
	 * @param current the feature request being reversed
	 * @param last the last feature request
	 * @return {@code true} if the feature is handled, {@code false} otherwise
	 */
	public boolean handleBackRequested(AppFeatureRequest current, AppFeatureRequest last);
}
