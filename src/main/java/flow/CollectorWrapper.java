package flow;

import guide.GuideExecuteListener;

abstract class CollectorWrapper {
   /**
    * Every call builds a new BlockCollector around the listener, and nothing is cached.
    */
   public static final FlowCollector create(GuideExecuteListener block) {
      return new BlockCollector(block);
   }
}
