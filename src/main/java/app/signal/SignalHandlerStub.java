package app.signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Once installed with Signal.handle, it replaces the signal's previous handler, leaving no effect.
 */
public final class SignalHandlerStub implements SignalHandler {

    // Every signal is accepted and ignored.
    public void handle(Signal signal) {
    }
}
