/*
 * Sets up the fault list for one group of apps. It passes type 2, so the base class copies the
 * list into its shared compatStates, then adds that group's single title and description.
 */
package elderia.adapter;

import android.content.Context;
import android.os.Handler;

import com.oplus.thirdkit.R;

import java.util.List;

import install.InstallHelper;

public class CompatAdapter extends FaultListAdapter {
    public CompatAdapter(Context context, List list, Handler handler, InstallHelper installHelper) {
        super(context, list, handler, installHelper, 2);
        this.tag = "CompatAdapter";
        this.groupTitles.add(context.getString(R.string.eldeRia_compatibility_title));
        this.groupDescs.add(context.getString(R.string.eldeRia_compatibility_describe));
    }
}
