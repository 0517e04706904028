package F;

import app.proxy.ipc.ServiceCallbackStub;

/**
 * Runs on the main handler. Kind 3 turns a service state into the toggle's state: READY (1) shows
 * disconnect, 3 (stopped) shows connect; other states leave it.
 */
public final class a_2 implements Runnable {
    public final Object owner;
    public final int value;
    public final int kind;

    public a_2(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ServiceCallbackStub stub = (ServiceCallbackStub) owner;
        if (value == 1) {
            stub.activity.updateButtonState(2);
        } else if (value == 3) {
            stub.activity.updateButtonState(0);
        }
    }
}
