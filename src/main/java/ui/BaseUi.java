/*
 * Base class for guide presentations that holds the context, the guide and a dismissed flag. By
 * default it reports not showing and does nothing on show or callProvider, so subclasses override
 * these.
 */
package ui;

import android.content.Context;
import android.os.Bundle;

import app.guide.BaseGuide;

public class BaseUi {
    protected Context context;

    protected BaseGuide guide;

    protected boolean dismissed = false;

    public BaseUi(Context context, BaseGuide guide) {
        this.context = context;
        this.guide = guide;
    }

    public boolean isShowing(){
        return false;
    }

    public void show(Bundle bundle){

    }

    public void callProvider(){

    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

}
