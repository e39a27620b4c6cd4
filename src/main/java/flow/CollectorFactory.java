/*
 * Public entry point that turns a two-argument block into a FlowCollector through
 * CollectorWrapper.
 */
package flow;

import kotlin.jvm.functions.Function2;

public abstract class CollectorFactory {
   public static final FlowCollector createCollector(Function2 executeListener) {
      return CollectorWrapper.create(executeListener);
   }
}
