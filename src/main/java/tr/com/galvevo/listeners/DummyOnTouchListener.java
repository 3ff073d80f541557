package tr.com.galvevo.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class DummyOnTouchListener implements View.OnTouchListener {

	public EditText myEditText;
	
	public DummyOnTouchListener (EditText myEditText) {
		this.myEditText = myEditText;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// As soon as user clicks on the text box, hint disappears
		myEditText.setHint("");
		// Returning false leaves the touch unconsumed, so the EditText still handles it and takes
		// focus.
		return false;
	}

}
