/*
 * run casts owner to ServiceCallbackStub and passes 2 or 0 to its activity's updateButtonState, so
 * one instance makes at most one toggle update.
 */
package app.proxy.ipc;

/**
 * Runs on the main handler. Kind 3 turns a service state into the toggle's state: READY (1) shows
 * disconnect, 3 (stopped) shows connect; other states leave it.
 */
public final class StateRunnable implements Runnable {
    public final Object owner;
    public final int state;
    public final int kind;

    public StateRunnable(Object owner, int state, int kind) {
        this.owner = owner;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // An owner of any other type throws ClassCastException here, before state is looked at.
        ServiceCallbackStub stub = (ServiceCallbackStub) owner;
        if (state == 1) {
            stub.activity.updateButtonState(2);
        } else if (state == 3) {
            stub.activity.updateButtonState(0);
        }
    }
}
