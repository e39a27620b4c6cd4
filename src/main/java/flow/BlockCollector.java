package flow;

import coroutines.SuspendCallback;
import guide.GuideExecuteListener;
import results.VoidResult;
import suspension.SuspendMarkers;

final class BlockCollector extends BaseFlowCollector {
   private final GuideExecuteListener block;

   public BlockCollector(GuideExecuteListener block) {
      this.block = block;
   }

   /**
    * The block's return value is not passed through. Callers see only the suspended marker or
    * VoidResult.INSTANCE.
    */
   @Override
   public Object doCollect(FlowEmitter collector, SuspendCallback callback) {
      Object result = this.block.invoke(collector, callback);
      // a suspended block passes its marker through
      return result == SuspendMarkers.suspended() ? result : VoidResult.INSTANCE;
   }
}
