/*
 * Shows a four-slide intro on black backgrounds and decides where the user lands when it closes.
 * onCreate reads two launch flags from the intent extras, then sends a returning user straight to
 * HomeScreen unless the intro was opened from inside the app. Skip and Done both clear the
 * first-launch preference. They then either just finish, returning to whatever opened the intro,
 * or start HomeScreen first when neither flag is set.
 */
package com.valnelin.namecoloring.appintro.ui.mainTabs.intro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.valnelin.namecoloring.HomeScreen;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.numbercoloring.R;

public class MainHelp extends AppIntro {
    /**
     * Set from the "fromInner" extra. When true, a returning user still sees the intro, and
     * closing it returns to the caller instead of opening HomeScreen.
     */
    private boolean cameFromInner;
    /**
     * Set from the "fromColoring" extra; it only affects where Skip and Done lead, not whether the
     * intro is shown.
     */
    private boolean cameFromColoring;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras are optional; when they are absent both flags keep their default false, so the
        // intro behaves as on a plain app launch.
        if(intent != null && intent.getExtras() != null) {
            cameFromInner = intent.getExtras().getBoolean("fromInner");
            cameFromColoring = intent.getExtras().getBoolean("fromColoring");
        }
        // finish() only ends the activity after onCreate returns, so the slides below are still
        // built even on this redirect path.
        if(!AppPreferences.isFirstTimeLaunch(this) && !cameFromInner) {
            AppPreferences.setFirstTimeLaunch(this, false);
            Intent homeIntent = new Intent(MainHelp.this, HomeScreen.class);
            startActivity(homeIntent);
            finish();
        }
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.intro_silder1_title));
        sliderPage.setDescription(getString(R.string.intro_slider1_descriptiom));
        sliderPage.setImageDrawable(R.drawable.intro1_pic);
        sliderPage.setBgColor(Color.BLACK);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle(getString(R.string.intro_slider2_title));
        sliderPage2.setDescription(getString(R.string.intro_slider2_descriptiom));
        sliderPage2.setImageDrawable(R.drawable.intro2_pic);
        sliderPage2.setBgColor(Color.BLACK);
        addSlide(AppIntroFragment.newInstance(sliderPage2));

        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle(getString(R.string.intro_slider3_title));
        sliderPage3.setDescription(getString(R.string.intro_slider3_description));
        sliderPage3.setImageDrawable(R.drawable.intro3_pic);
        sliderPage3.setBgColor(Color.BLACK);
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle(getString(R.string.intro_slider4_title));
        sliderPage4.setDescription(getString(R.string.intro_slider4_description));
        sliderPage4.setImageDrawable(R.drawable.intro4_pic);
        sliderPage4.setBgColor(Color.BLACK);
        addSlide(AppIntroFragment.newInstance(sliderPage4));
    }

    /**
     * Marks the intro as seen whichever way it is left, so a later plain launch skips straight to
     * HomeScreen.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        AppPreferences.setFirstTimeLaunch(MainHelp.this, false);
        // With either flag set, finishing alone goes back to the calling screen; otherwise
        // HomeScreen is started before finishing.
        if(cameFromColoring || cameFromInner) {
            finish();
        } else {
            Intent intent = new Intent(MainHelp.this, HomeScreen.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Uses the same routing as Skip, so finishing the slides and skipping them have identical
        // effects on the preference and the next screen.
        super.onDonePressed(currentFragment);
        AppPreferences.setFirstTimeLaunch(MainHelp.this, false);
        if(cameFromColoring || cameFromInner) {
            finish();
        } else {
            Intent intent = new Intent(MainHelp.this, HomeScreen.class);
            startActivity(intent);
            finish();
        }
    }
}
