/*
 * Sets up the fault list for one group of apps. It passes type 1, so the base class copies the
 * list into its shared bitAppStates, then adds that group's single title and description.
 */
package elderia.adapter;

import android.content.Context;
import android.os.Handler;

import com.oplus.thirdkit.R;

import java.util.List;

import install.InstallHelper;

public class BitAppAdapter extends FaultListAdapter {
    public BitAppAdapter(Context context, List list, Handler handler, InstallHelper installHelper) {
        super(context, list, handler, installHelper, 1);
        this.tag = "BitAppAdapter";
        this.groupTitles.add(context.getString(R.string.eldeRia_bit_app_title));
        this.groupDescs.add(context.getString(R.string.eldeRia_bit_app_describe));
    }
}
