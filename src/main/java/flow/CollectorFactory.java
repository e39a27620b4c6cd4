package flow;

import guide.GuideExecuteListener;

public abstract class CollectorFactory {
   /**
    * Public entry point that turns the listener into a FlowCollector through CollectorWrapper.
    */
   public static final FlowCollector createCollector(GuideExecuteListener executeListener) {
      return CollectorWrapper.create(executeListener);
   }
}
