/*
 * Dialog that always opens with the R.style.NewDialog theme; setCancelable only forwards to
 * Dialog.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Dialog;
import android.content.Context;

import com.wts.highlightsgeniesmag.R;

public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context) {
        super(context, R.style.NewDialog);

    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

}
