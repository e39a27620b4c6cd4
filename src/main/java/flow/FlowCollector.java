package flow;

import coroutines.SuspendCallback;

/**
 * Collects into the given emitter, with a callback for suspending.
 */
public interface FlowCollector {
   Object collect(FlowEmitter collector, SuspendCallback callback);
}
