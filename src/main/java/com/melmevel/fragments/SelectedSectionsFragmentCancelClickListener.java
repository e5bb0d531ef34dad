/*
 * Dismisses the unsubscribe confirmation dialog without touching the section lists, so the
 * subscription stays as it was.
 */
package com.melmevel.fragments;

import android.app.AlertDialog;
import android.view.View;

class SelectedSectionsFragmentCancelClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final SelectedSectionsFragmentAdapterListener listener;

    SelectedSectionsFragmentCancelClickListener(SelectedSectionsFragmentAdapterListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
