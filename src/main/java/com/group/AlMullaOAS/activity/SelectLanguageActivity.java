/*
 * Shows a language picker in which a seek bar acts as a swipe control. Each onResume reapplies the
 * current Util.languageCode and centres the bar. A listener shows or hides the English and Arabic
 * labels while the bar is dragged. On release it either commits a language and opens
 * LoginSignupActivity, or snaps the bar back.
 */
package com.group.AlMullaOAS.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.utility.Util;

public class SelectLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_english, tv_arabic;
    private SeekBar seekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.showTransparentStatusbar(this);
        setContentView(R.layout.activity_select_language);
        initView();
    }

    private void initView() {
        seekbar = findViewById(R.id.seekbar);
        tv_english = findViewById(R.id.tv_english);
        tv_arabic = findViewById(R.id.tv_arabic);
        setOncliclListner();

    }

    private void setOncliclListner() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.showLog("LANGUAGE>>>", Util.languageCode + ">>>>>>>>>>>>>>>>>>");
        if (Util.languageCode.equals("ar"))
            Util.setApplicationlanguage("ar", this);
        else
            Util.setApplicationlanguage("en", this);

        // Runs on every resume, so returning to this screen always starts with the thumb centred
        // at 50 and a single fresh listener.
        swipeButton();

    }

    // Swipe control: releasing near either end picks that language, otherwise it snaps back to the middle
    private void swipeButton() {
        seekbar.setProgress(50);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seek) {
                // On release, progress below 25 selects "ar" and above 75 selects "en"; for
                // example, 10 jumps to 0 (Arabic), 80 jumps to 100 (English), and 60 snaps to 50
                // with nothing chosen.
                if (seek.getProgress() < 25) {
                    seek.setProgress(0);
                    tv_arabic.setVisibility(View.INVISIBLE);
                    tv_english.setVisibility(View.VISIBLE);

                    // The static code is set before the locale is applied, because the next
                    // activity reads Util.languageCode in its onCreate.
                    Util.languageCode = "ar";
                    Util.setApplicationlanguage("ar", SelectLanguageActivity.this);
                    startActivity(new Intent(SelectLanguageActivity.this, LoginSignupActivity.class));
                    finish();

                } else if (seek.getProgress() > 75) {
                    seek.setProgress(100);
                    tv_arabic.setVisibility(View.VISIBLE);
                    tv_english.setVisibility(View.INVISIBLE);
                    Util.languageCode = "en";
                    Util.setApplicationlanguage("en", SelectLanguageActivity.this);
                    startActivity(new Intent(SelectLanguageActivity.this, LoginSignupActivity.class));
                    finish();

                } else {
                    seek.setProgress(50);
                    tv_arabic.setVisibility(View.VISIBLE);
                    tv_english.setVisibility(View.VISIBLE);
                }
            }

            public void onStartTrackingTouch(SeekBar seek) {
            }

            // Uses the same thresholds as the release handler but only changes label visibility;
            // at exactly 25 or 75 both labels stay visible, and release there snaps back.
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

                if (seek.getProgress() < 25) {
                    tv_arabic.setVisibility(View.INVISIBLE);
                    tv_english.setVisibility(View.VISIBLE);
                } else if (seek.getProgress() > 75) {
                    tv_arabic.setVisibility(View.VISIBLE);
                    tv_english.setVisibility(View.INVISIBLE);
                } else {
                    tv_arabic.setVisibility(View.VISIBLE);
                    tv_english.setVisibility(View.VISIBLE);
                }


            }
        });
    }
}
