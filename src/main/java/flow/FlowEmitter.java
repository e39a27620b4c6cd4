/*
 * Called once per emitted value, with a Continuation for coroutine callers.
 */
package flow;

import kotlin.coroutines.Continuation;

/**
 * Receives the values a flow emits.
 */
public interface FlowEmitter {
    Object emit(Object value, Continuation callback);
}
