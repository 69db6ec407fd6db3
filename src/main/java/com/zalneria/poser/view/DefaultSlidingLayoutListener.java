/*
 * Gives every SlidingLayout listener callback an empty body, so a subclass overrides only the
 * events it needs. The class is abstract, so it must be subclassed to be used.
 */
package com.zalneria.poser.view;

public abstract class DefaultSlidingLayoutListener implements SlidingLayout.SlidingLayoutListener {

    @Override
    public void layoutMinimizing(SlidingLayout sender) {
    }

    @Override
    public void layoutMinimized(SlidingLayout sender) {
    }

    @Override
    public void layoutMaximizing(SlidingLayout sender) {
    }

    @Override
    public void layoutMaximized(SlidingLayout sender) {
    }

    @Override
    public void closeRequested(SlidingLayout sender) {
    }

}
