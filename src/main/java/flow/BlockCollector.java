package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

final class BlockCollector extends BaseFlowCollector {
   private final Function2 block;

   public BlockCollector(Function2 block) {
      this.block = block;
   }

   /**
    * The block's return value is not passed through. Callers see only the suspended marker or
    * Unit.INSTANCE.
    */
   @Override
   public Object doCollect(FlowEmitter collector, Continuation callback) {
      Object result = this.block.invoke(collector, callback);
      // a suspended block passes its marker through
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }
}
