/*
 * Records and forwards the authentication-steps screen commands, so the presenter can call view
 * methods whether or not a view is attached. Each AuthStepsView method builds a matching
 * ViewCommand and hands it to the shared viewCommands queue through beforeApply. It then forwards
 * the call to every attached view and calls afterApply. The strategy given to each command decides
 * whether the queue keeps it for replay to views that attach later.
 */
package com.server.auditor.ssh.client.debug;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class AuthStepsViewState extends MvpViewState<AuthStepsView> implements AuthStepsView {

    /**
     * Keyed by the tag "initViews" with AddToEndSingleStrategy, so the queue keeps only the latest
     * such command, moved to the end. That command is replayed to every view that attaches,
     * including one re-created after being destroyed.
     */
    public class InitViewsCommand extends ViewCommand<AuthStepsView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.initViews();
        }
    }

    @Override
    public void initViews() {
        InitViewsCommand command = new InitViewsCommand();
        // Queuing must happen before the hasNotView check. With no view attached the method
        // returns early, and the queued command is then the only way the call reaches a view once
        // one attaches.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, so the strategy never prunes the command, and it waits
        // in the queue for the next view.
        if (hasNotView()) {
            return;
        }

        // Every attached view gets the call, not just one; views is the collection kept by
        // MvpViewState.
        for(AuthStepsView view : views) {
            view.initViews();
        }

        // afterApply lets the strategy prune the queue after delivery; under
        // AddToEndSingleStrategy the command stays for later replay.
        viewCommands.afterApply(command);
    }

    /**
     * With OneExecutionStateStrategy the command is delivered once and then dropped. It goes
     * either to the views attached now or to the first one to attach later. As a result, a
     * re-created view does not add the interactive step a second time.
     */
    public class AddInteractiveStepCommand extends ViewCommand<AuthStepsView> {
        AddInteractiveStepCommand() {
            super("addInteractiveStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.addInteractiveStep();
        }
    }

    @Override
    public void addInteractiveStep() {
        AddInteractiveStepCommand command = new AddInteractiveStepCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.addInteractiveStep();
        }

        // Here afterApply removes the one-shot command from the queue because it has already been
        // delivered.
        viewCommands.afterApply(command);
    }

    public class AddPasswordStepCommand extends ViewCommand<AuthStepsView> {
        AddPasswordStepCommand() {
            super("addPasswordStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.addPasswordStep();
        }
    }

    @Override
    public void addPasswordStep() {
        AddPasswordStepCommand command = new AddPasswordStepCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.addPasswordStep();
        }

        viewCommands.afterApply(command);
    }

    public class AddKeyStepCommand extends ViewCommand<AuthStepsView> {
        AddKeyStepCommand() {
            super("addKeyStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.addKeyStep();
        }
    }

    @Override
    public void addKeyStep() {
        AddKeyStepCommand command = new AddKeyStepCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.addKeyStep();
        }

        viewCommands.afterApply(command);
    }

    public class AddIdentityStepCommand extends ViewCommand<AuthStepsView> {
        AddIdentityStepCommand() {
            super("addIdentityStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.addIdentityStep();
        }
    }

    @Override
    public void addIdentityStep() {
        AddIdentityStepCommand command = new AddIdentityStepCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.addIdentityStep();
        }

        viewCommands.afterApply(command);
    }

    public class AddFingerprintStepCommand extends ViewCommand<AuthStepsView> {
        AddFingerprintStepCommand() {
            super("addFingerprintStep", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.addFingerprintStep();
        }
    }

    @Override
    public void addFingerprintStep() {
        AddFingerprintStepCommand command = new AddFingerprintStepCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.addFingerprintStep();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Showing and hiding progress are both one-shot. If both are issued while no view is attached,
     * both are replayed in call order when a view attaches, rather than only the latest.
     */
    public class ShowProgressCommand extends ViewCommand<AuthStepsView> {
        ShowProgressCommand() {
            super("showProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.showProgress();
        }
    }

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    public class HideProgressCommand extends ViewCommand<AuthStepsView> {
        HideProgressCommand() {
            super("hideProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.hideProgress();
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Success and failure marks are one-shot like the step commands. If both are issued, both
     * reach the view, applied in the order they were called.
     */
    public class MarkSuccessCommand extends ViewCommand<AuthStepsView> {
        MarkSuccessCommand() {
            super("markSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.markSuccess();
        }
    }

    @Override
    public void markSuccess() {
        MarkSuccessCommand command = new MarkSuccessCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.markSuccess();
        }

        viewCommands.afterApply(command);
    }

    public class MarkFailedCommand extends ViewCommand<AuthStepsView> {
        MarkFailedCommand() {
            super("markFailed", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthStepsView mvpView) {
            mvpView.markFailed();
        }
    }

    @Override
    public void markFailed() {
        MarkFailedCommand command = new MarkFailedCommand();
        viewCommands.beforeApply(command);

        // Same early return as the other methods: a failure issued while no view is attached is
        // delivered to the next view and then dropped.
        if (hasNotView()) {
            return;
        }

        for(AuthStepsView view : views) {
            view.markFailed();
        }

        viewCommands.afterApply(command);
    }
}
