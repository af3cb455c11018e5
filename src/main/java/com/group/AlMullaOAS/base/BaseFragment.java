/*
 * Base for fragments: on creation it caches the hosting MainActivity and the OasApplication, then
 * passes "ar" to Util.setApplicationlanguage when Util.languageCode is "ar" and "en" for any other
 * value.
 */
package com.group.AlMullaOAS.base;

import android.app.Fragment;
import android.os.Bundle;

import com.group.AlMullaOAS.utility.Util;

public class BaseFragment extends Fragment {

    public OasApplication mContext;
    public MainActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mContext = (OasApplication) mActivity.getApplicationContext();
        if (Util.languageCode.equals("ar")){
            Util.setApplicationlanguage("ar", mActivity);
        }else {
            Util.setApplicationlanguage("en", mActivity);
        }
    }
}
