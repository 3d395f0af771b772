package com.talrerel.osmose.android.activities.splashscreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The launcher: shows the app's name and the progress of the start.
 */
class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
    }
}
