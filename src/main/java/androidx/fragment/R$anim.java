/*
 * Exposes one animation resource id as a static integer field.
 */
package androidx.fragment;

public final class R$anim {
   public static int fragment_fast_out_extra_slow_in = 2130772050;

   /**
    * Private, so this id holder can't be instantiated from outside.
    */
   private R$anim() {
   }
}
