/*
 * Wraps a two-argument block in a BlockCollector and returns it typed as a FlowCollector.
 */
package flow;

import kotlin.jvm.functions.Function2;

abstract class CollectorWrapper {
   public static final FlowCollector create(Function2 block) {
      return new BlockCollector(block);
   }
}
