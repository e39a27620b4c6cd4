package androidx.appcompat.resources;

public final class R$drawable {
   /**
    * Non-final, so callers read this value at runtime instead of inlining a constant.
    */
   public static int abc_vector_test;

   static {
      abc_vector_test = 2131231264;
   }

   private R$drawable() {
   }
}
