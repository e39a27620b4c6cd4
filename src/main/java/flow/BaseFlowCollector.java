/*
 * Makes collect final, so every subclass's collection goes through doCollect, whose result is
 * returned unchanged.
 */
package flow;

import kotlin.coroutines.Continuation;

/**
 * A flow whose collection is done by its subclass.
 */
public abstract class BaseFlowCollector implements FlowCollector {
    @Override
    public final Object collect(FlowEmitter collector, Continuation callback) {
        return doCollect(collector, callback);
    }

    public abstract Object doCollect(FlowEmitter collector, Continuation callback);
}
