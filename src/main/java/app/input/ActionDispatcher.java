/*
 * Routes one stored Action to the matching Presenter callback: a ToggleAction hands its state to
 * onToggle, and a PointAction hands its point to onPointAction. DefaultFactory builds one
 * dispatcher per presenter and action pair.
 */
package app.input;

import app.input.Action;
import app.input.PointAction;
import app.input.ToggleAction;

import kotlin.NoWhenBranchMatchedException;

public final class ActionDispatcher implements ActionHandler {

    private final Presenter presenter;

    private final Action action;

    public ActionDispatcher(Presenter presenter, Action action) {
        this.presenter = presenter;
        this.action = action;
    }

    @Override
    public void dispatch() {
        Action action = this.action;
        if (action instanceof ToggleAction) {
            presenter.onToggle(((ToggleAction) action).getState());
        } else if (action instanceof PointAction) {
            presenter.onPointAction(((PointAction) action).getPoint());
        } else {
            // Also reached when the action is null, since instanceof is false for null.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Holds no state, so every instance equals every other and all share one hash code.
     */
    public static final class DefaultFactory implements ActionHandler.Factory {

        @Override
        public ActionHandler create(Presenter presenter, Action action) {
            return new ActionDispatcher(presenter, action);
        }

        @Override
        public boolean equals(Object instance) {
            return instance instanceof DefaultFactory;
        }

        @Override
        public int hashCode() {
            return  DefaultFactory.class.hashCode();
        }
    }
}
