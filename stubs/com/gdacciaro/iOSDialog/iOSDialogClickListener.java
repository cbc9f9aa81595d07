// Stand-in for the iOSDialog library's listener, which no registry here serves: called with the
// dialog when one of its labels is tapped.
package com.gdacciaro.iOSDialog;

public interface iOSDialogClickListener {
	void onClick(iOSDialog dialog);
}
