/*
 * Single-method contract that collects from a FlowEmitter under a coroutine Continuation and
 * returns an untyped result.
 */
package flow;

import kotlin.coroutines.Continuation;

public interface FlowCollector {
   Object collect(FlowEmitter collector, Continuation callback);
}
