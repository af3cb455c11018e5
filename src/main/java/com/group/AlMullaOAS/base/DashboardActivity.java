/*
 * Dashboard screen built on MainActivity: on creation it shows HomeFragment through pushFragments
 * and then starts an asynchronous update check. The check observes a LiveData from ApiClient with
 * this activity as lifecycle owner, so the reply is delivered only while the activity is active.
 * It compares the server's version_code with the installed BuildConfig.VERSION_CODE.
 */
package com.group.AlMullaOAS.base;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.group.AlMullaOAS.BuildConfig;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.fragment.HomeFragment;
import com.group.AlMullaOAS.model.AppUpdateModel;
import com.group.AlMullaOAS.webservice.ApiClient;

public class DashboardActivity extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home is pushed before the check starts, so any update dialog appears over it.
        pushFragments(new HomeFragment(), true, "HomeFragment", true);
        checkForceUpdate();
    }

    /**
     * When the update file names a newer versionCode, asks the user to update in the store. A
     * forced update can't be dismissed, and its button leaves the app. No answer does nothing.
     */
    private void checkForceUpdate() {
        ApiClient.getInstance().checkForceUpdate(this).observe(this, new Observer<AppUpdateModel>() {
            @Override
            public void onChanged(AppUpdateModel response) {
                // Example: a server version_code of 12 against an installed 11 shows the dialog. A
                // value of 11 or lower, or a null response, shows nothing.
                if (response != null && response.version_code > BuildConfig.VERSION_CODE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                    builder.setMessage(getString(R.string.updateMsg))
                            .setTitle(getString(R.string.updateTitle))
                            .setCancelable(!response.force_update)
                            .setPositiveButton(getString(R.string.update),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                                            if (response.force_update) {
                                                finish();
                                            }
                                        }
                                    });
                    // Only optional updates get a later button. Its null listener just lets the
                    // dialog close.
                    if (!response.force_update) {
                        builder.setNegativeButton(getString(R.string.later), null);
                    }
                    builder.create().show();
                }
            }
        });
    }
}
