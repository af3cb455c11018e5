/*
 * Shows and edits the signed-in user's profile and password inside a host activity. onCreateView
 * inflates the layout, sets up the shared toolbar and wires the two buttons. onResume loads the
 * details through ApiClient and fills the name, email and mobile fields. The update button
 * validates those three fields and sends them with updateProfile; the save button validates the
 * two password fields and sends them with changePwd. Each request returns a LiveData whose status
 * string picks a toast, a verification dialog or a sign-out to LoginActivity, and updateComponent,
 * handed to those dialogs, reloads the details.
 */
package com.group.AlMullaOAS.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.model.UserDetails;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * A single onClick serves both buttons and tells them apart by view id. Util.iUpdateComponent lets
 * the verification dialog hold this fragment and call back into it.
 */
public class MyProfileFragment extends BaseFragment implements View.OnClickListener, Util.iUpdateComponent {

    /**
     * Root view returned by onCreateView. It stays null if inflation throws, and null is then
     * returned.
     */
    private View view;

    //Text view
    private TextView tv_save, tv_update;

    //Edit Text
    private TextInputEditText et_profileName, et_email, et_mobile, et_newPwd, et_confirmPwd;

    //Input laynout
    private TextInputLayout il_yourName, il_email, il_mobile, il_newPwd, il_confirmPwd;

    //Boolean
    private boolean isProfileInvalid = false, isPwdInvalid = false;

    /**
     * Each call to getUserDetails replaces this with a new LiveData and observes it with the
     * activity as lifecycle owner. onPause drops that observer, and onResume asks again.
     */
    private LiveData<UserDetails> userDetailsLiveData;

    /**
     * Replaced on every update tap and observed with the activity as owner. onPause clears
     * observers only on userDetailsLiveData, not on this one.
     */
    private LiveData<UserDetails> updateUserDetailsLiveData;

    /**
     * Replaced on every save tap and observed with the activity as owner, in the same way as
     * updateUserDetailsLiveData.
     */
    private LiveData<OtpVerification> changePwdLiveData;



    public MyProfileFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }
        // Any exception from inflation, the toolbar or view binding is printed and swallowed, so a
        // partly set-up view can still be returned.
        try {
            view = layoutInflater.inflate(R.layout.fragment_my_profile, container, false);
            // Sets the activity-level backPressTag to "myprofile" before the toolbar handlers are
            // replaced.
            mContext.backPressTag = "myprofile";
            setToolbar();
            initView(view);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;

    }

    /**
     * Binds the five inputs, their five layouts and the two buttons. Listeners are attached last,
     * so onClick never runs against unbound fields.
     */
    private void initView(View view) {

        //Edit Text
        et_profileName = view.findViewById(R.id.et_profileName);
        et_email = view.findViewById(R.id.et_email);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_newPwd = view.findViewById(R.id.et_newPwd);
        et_confirmPwd = view.findViewById(R.id.et_confirmPwd);

        //Input layout
        il_yourName = view.findViewById(R.id.il_yourName);
        il_email = view.findViewById(R.id.il_email);
        il_mobile = view.findViewById(R.id.il_mobile);
        il_newPwd = view.findViewById(R.id.il_newPwd);
        il_confirmPwd = view.findViewById(R.id.il_confirmPwd);

        //Text view
        tv_save = view.findViewById(R.id.tv_save);
        tv_update = view.findViewById(R.id.tv_update);

        setOnClickListner();

    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.myProfile));
        // INVISIBLE hides the notification icon but keeps its space in the toolbar layout.
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);

        // Back pushes a new HomeFragment through pushFragments instead of popping this one.
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment homeFragment = new HomeFragment();
                mActivity.pushFragments(homeFragment, true, "HomeFragment", false);
            }
        });
    }

    private void setOnClickListner() {
        tv_update.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_save and tv_update are handled; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.tv_save:
                setChangePwdValidation();
                break;
            case R.id.tv_update:
                setProfileValidation();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Details are fetched on every resume, so a response with status "1" overwrites whatever
        // is in the three fields, including edits not yet sent.
        getUserDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every observer the activity owns on the current details LiveData, so a response
        // arriving while paused does not touch the fields. getUserDetails has always run in
        // onResume first, so the field is set.
        userDetailsLiveData.removeObservers(mActivity);
    }

    //Set my edit profile details validation
    private void setProfileValidation() {
        // isProfileInvalid is set to true when a check fails. All three fields are checked so
        // every error shows at once instead of stopping at the first.
        if (TextUtils.isEmpty(et_profileName.getText())) {
            // Each failing check sets its own layout error. The flag is set to true here and is
            // never cleared inside this method.
            il_yourName.setErrorEnabled(true);
            il_yourName.setError(getResources().getString(R.string.enterNameValidation));
            isProfileInvalid = true;
        }
        // The else-if means an empty email shows only the "enter email" message, never both
        // messages.
        if (TextUtils.isEmpty(et_email.getText())) {
            il_email.setErrorEnabled(true);
            il_email.setError(getResources().getString(R.string.enterEmailValidation));
            isProfileInvalid = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText()).matches()) {
            il_email.setErrorEnabled(true);
            il_email.setError(getResources().getString(R.string.validEmailValidation));
            isProfileInvalid = true;
        }
        if (TextUtils.isEmpty(et_mobile.getText())) {
            il_mobile.setErrorEnabled(true);
            il_mobile.setError(getResources().getString(R.string.enterMobileNoValidation));
            isProfileInvalid = true;
        } else if (et_mobile.getText().length() < 8) {
            il_mobile.setErrorEnabled(true);
            il_mobile.setError(getResources().getString(R.string.validMobilenoValidation));
            isProfileInvalid = true;
        }

        //Set change listner
        et_profileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_yourName.setErrorEnabled(false);
                il_yourName.setError("");
                isProfileInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_email.setErrorEnabled(false);
                il_email.setError("");
                isProfileInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_mobile.setErrorEnabled(false);
                il_mobile.setError("");
                isProfileInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Update the profile if validation goes right
        if (!isProfileInvalid) {
            // Runs only while the flag is false. After a failed check, tapping again without
            // editing any of the three fields sends nothing, because only a text change resets the
            // flag.
            updateUserDetails();
        }

    }

    //Set change pwd validation
    private void setChangePwdValidation() {
        // isPwdInvalid is set to true when a password check fails, and that blocks the request.
        if (TextUtils.isEmpty(et_newPwd.getText())) {
            // Empty new password sets its error and blocks the request, but the other checks still
            // run.
            il_newPwd.setErrorEnabled(true);
            il_newPwd.setError(getResources().getString(R.string.enterPwdValidation));
            isPwdInvalid = true;
        }
        // Checked independently of the new-password check, so both errors can show at once.
        if (TextUtils.isEmpty(et_confirmPwd.getText())) {
            il_confirmPwd.setErrorEnabled(true);
            il_confirmPwd.setError(getResources().getString(R.string.enterConfirmPwdValidation));
            isPwdInvalid = true;
        }

        //Set change listner
        et_newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_newPwd.setErrorEnabled(false);
                il_newPwd.setError("");
                isPwdInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_confirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_confirmPwd.setErrorEnabled(false);
                il_confirmPwd.setError("");
                isPwdInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the emptiness checks and has no else. Two empty fields are equal and pass
        // this test, but the flag is already set. For example, "abc" against "abd" puts
        // pwd_mismatch on the confirm layout and blocks the call.
        if (!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())) {
            il_confirmPwd.setFocusable(true);
            il_confirmPwd.setError(getResources().getString(R.string.pwd_mismatch));
            isPwdInvalid = true;
        }
        if (!isPwdInvalid) {
            // Both the new and the confirm text are sent, not just the new one.
            changePassword();
        }
    }

    //Call User Details WebService
    private void getUserDetails() {
        // A fresh LiveData comes from each call. The one stored here is the one onPause clears,
        // and any earlier one keeps its observer.
        userDetailsLiveData = ApiClient.getInstance().getUserDetails(mActivity);
        userDetailsLiveData.observe(mActivity, new Observer<UserDetails>() {
            @Override
            public void onChanged(UserDetails userDetails) {
                // A null result is ignored. A null status throws on equals, and the exception is
                // caught and printed below.
                if (userDetails != null) {
                    try {
                        // Status "0", "3" and any unlisted value only toast the server message.
                        // The branches differ only for "1", "2" and "4".
                        if (userDetails.status.equals("0")) {
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                        } else if (userDetails.status.equals("1")) {
                            // Status "1" is the only case that fills the form fields.
                            setUserDetails(userDetails);
                        } else if (userDetails.status.equals("2")) {
                            // Status "2" opens the verification dialog with the two validation
                            // flags, the mobile number and email from the response, and this
                            // fragment, whose updateComponent reloads details.
                            EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, userDetails.email_validation_required, userDetails.phone_validation_required, userDetails.mobile_number, userDetails.email,MyProfileFragment.this);
                            emailMobileOtpVerificationDialog.setCancelable(true);
                            emailMobileOtpVerificationDialog.show();
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                        } else if (userDetails.status.equals("3")) {
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                        } else if (userDetails.status.equals("4")) {
                            // Status "4" deletes the stored LoginInfo preference, then starts
                            // LoginActivity and finishes the host activity, leaving this screen
                            // entirely.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //Call Update Profile WebService
    private void updateUserDetails() {
        // Sends the current text of the three fields as they are.
        updateUserDetailsLiveData = ApiClient.getInstance().updateProfile(mActivity, et_profileName.getText().toString(), et_email.getText().toString(), et_mobile.getText().toString());
        updateUserDetailsLiveData.observe(mActivity, new Observer<UserDetails>() {
            @Override
            public void onChanged(UserDetails userDetails) {
                if (userDetails != null) {
                    try {
                        if (userDetails.status.equals("0")) {
                            // Statuses "0", "2" and "3" toast first_error; "4" and unlisted
                            // statuses toast message instead.
                            Toast.makeText(mContext, userDetails.first_error, Toast.LENGTH_LONG).show();
                        } else if (userDetails.status.equals("1")) {
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                            // On success the new name is copied into Util.userName and
                            // Util.login.user.name, and the login object is saved again under
                            // LoginInfo. Email and mobile are not stored locally.
                            Util.userName=et_profileName.getText().toString();
                            Util.login.user.name=et_profileName.getText().toString();
                            Util.setLoginPreference(mContext,"LoginInfo", Util.login);
                            // The dialog opens only when either flag is exactly the string "true".
                            // A null flag throws here, the catch prints it, and no dialog is shown
                            // even though the name is already saved.
                            if (userDetails.email_validation_required.equals("true") || userDetails.phone_validation_required.equals("true")) {
                                EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, userDetails.email_validation_required, userDetails.phone_validation_required, userDetails.mobile_number, userDetails.email,MyProfileFragment.this);
                                emailMobileOtpVerificationDialog.setCancelable(true);
                                emailMobileOtpVerificationDialog.show();
                            }
                        } else if (userDetails.status.equals("2")) {
                            // Status "2" opens the same verification dialog as in getUserDetails,
                            // then toasts first_error.
                            EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, userDetails.email_validation_required, userDetails.phone_validation_required, userDetails.mobile_number, userDetails.email,MyProfileFragment.this);
                            emailMobileOtpVerificationDialog.setCancelable(true);
                            emailMobileOtpVerificationDialog.show();
                            Toast.makeText(mContext, userDetails.first_error, Toast.LENGTH_LONG).show();
                        } else if (userDetails.status.equals("3")) {
                            Toast.makeText(mContext, userDetails.first_error, Toast.LENGTH_LONG).show();
                        } else if (userDetails.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, userDetails.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    //Call ChangePassword WebService
    private void changePassword() {
        // Sends both password fields. Neither field is cleared by any branch below, including
        // success.
        changePwdLiveData = ApiClient.getInstance().changePwd(mActivity, et_newPwd.getText().toString(), et_confirmPwd.getText().toString());
        changePwdLiveData.observe(mActivity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try {
                        if (otpVerification.status.equals("0")) {
                            // Most branches toast with the application context, but status "2"
                            // uses mContext.
                            Toast.makeText(mActivity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            Toast.makeText(mActivity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("2")) {
                            EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, otpVerification.email_validation_required, otpVerification.phone_validation_required, otpVerification.mobile_number, otpVerification.email,MyProfileFragment.this);
                            emailMobileOtpVerificationDialog.setCancelable(true);
                            emailMobileOtpVerificationDialog.show();
                            Toast.makeText(mContext, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(mActivity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {
                            // Same sign-out sequence as the other two requests: clear LoginInfo,
                            // start LoginActivity, finish the host.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //Set user details
    private void setUserDetails(UserDetails userDetails) {
        // A null data object throws before any field is set and is caught. A field set before a
        // later failure keeps its new text.
        try {
            et_profileName.setText(userDetails.data.name);
            et_email.setText(userDetails.data.email);
            et_mobile.setText(userDetails.data.mobile_number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateComponent() {
        // Starts a new details request and replaces userDetailsLiveData, so onPause afterwards
        // clears only this newest one.
        getUserDetails();
    }
}
