package com.ixnezo.view.dialog;

/**
 * A dialog or menu that hands its clicks to a listener (e.g. the "more" menu of BaseActivity).
 */
public interface CustomDialogInterface {

	void dismiss();

	/**
	 * Click on an entry: which is its position, title its displayed text.
	 */
	interface OnClickListener {
		void onClick(CustomDialogInterface dialog, int which, CharSequence title);
	}
}
