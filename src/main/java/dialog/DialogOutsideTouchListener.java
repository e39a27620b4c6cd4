/*
 * Touch listener for a dialog's window view. It lets touches inside the content area pass through
 * and forwards touches outside it to the dialog as outside events.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogOutsideTouchListener implements View.OnTouchListener {
	private final Dialog dialog;
	private final int left;
	private final int top;
	private final int touchSlop;

	public DialogOutsideTouchListener(Dialog dialog, Rect rect) {
		this.dialog = dialog;
		// Only the rect's left and top are kept. They offset the content's own position in the
		// view.
		this.left = rect.left;
		this.top = rect.top;
		this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		View content = view.findViewById(android.R.id.content);
		// The bounds are the content's position plus the rect offset. For example, left 40,
		// content left 0 and width 200 give x from 40 to 240, so a touch at x 250 is outside.
		int contentLeft = this.left + content.getLeft();
		int contentRight = content.getWidth() + contentLeft;
		int contentTop = this.top + content.getTop();
		int contentBottom = content.getHeight() + contentTop;
		if ((new RectF((float)contentLeft, (float)contentTop, (float)contentRight, (float)contentBottom)).contains(event.getX(), event.getY())) {
			// Returning false lets the touch reach the views normally.
			return false;
		} else {
			// touches outside the content are forwarded to the dialog, a lift becomes ACTION_OUTSIDE
			MotionEvent outsideEvent = MotionEvent.obtain(event);
			if (event.getAction() == 1) {
				outsideEvent.setAction(4);
			}

			view.performClick();
			return this.dialog.onTouchEvent(outsideEvent);
		}
	}
}
