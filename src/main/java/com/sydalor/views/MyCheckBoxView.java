package com.sydalor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sydalor.R;

/**
 * This class is simple checkbox which contains drawables for two states - checked and unchecked. It
 * can be used to make list items selectable. Element id can be used like element number in the list
 * or any identifiers for an element, which you want to use in any list click listeners. State is
 * changed programmically via {@link #setChecked(boolean)} call.
 * 
 */
public class MyCheckBoxView extends ImageView {

	/**
	 * The view starts unchecked. Every constructor calls refreshState() so the drawable matches
	 * this default.
	 */
	private boolean mChecked = false;

	/** element id to identify choosen element for it's position in the list for example */
	private int mElementId = 0;

	/* see super-class description */
	public MyCheckBoxView(Context context) {
		super(context);
		refreshState();
	}

	/* see super-class description */
	public MyCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshState();
	}

	/* see super-class description */
	public MyCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshState();
	}

	/**
	 * Element id to identify element position in the list for example.
	 * 
	 * @return element id
	 */
	public int getElementId() {
		return mElementId;
	}

	/**
	 * Informs about current state of view. It may be changed programmically via
	 * {@link #setChecked(boolean)} method call.
	 * 
	 * @return true if this view is checked
	 */
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Refreshes current view state whether it is checked or not. {@link #refreshState()} should be
	 * called after state change.
	 */
	private void refreshState() {
		// This is the only place the image is chosen. Any code that changes mChecked must call
		// this afterwards, or the picture and isChecked() disagree.
		if (mChecked) {
			setImageResource(R.drawable.btn_check_on);
		} else {
			setImageResource(R.drawable.btn_check_off);
		}
		// This forces a redraw so the new drawable shows at once.
		invalidate();
	}

	/**
	 * Changes current state to checked or unchecked. Instantly changes state image too.
	 * 
	 * @param checked
	 *           new state (true means checked)
	 */
	public void setChecked(boolean checked) {
		this.mChecked = checked;
		refreshState();
	}

	/**
	 * Changes current element id - id which may be used to identify element order in the list for
	 * example or for any other purpose.
	 * 
	 * @param number
	 *           new id number
	 */
	public void setElementId(int number) {
		// The id has no effect on the image, so no refresh is needed here.
		this.mElementId = number;
	}

}
