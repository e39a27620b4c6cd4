package ui;

import android.content.Context;
import android.os.Bundle;

import app.guide.BaseGuide;

public class BaseUi {
    protected Context context2;

    protected BaseGuide presenter2;

    /**
     * Subclasses report themselves as showing whenever this is set, whether or not anything is on
     * screen.
     */
    protected boolean dismissed = false;

    public BaseUi(Context context, BaseGuide presenter) {
        context2 = context;
        presenter2 = presenter;
    }

    public boolean isShowing2(){
        return false;
    }

    public void show3(Bundle bundle){

    }

    public void callProvider(){

    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

}
