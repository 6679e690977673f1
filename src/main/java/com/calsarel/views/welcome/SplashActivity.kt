/*
 * Shows the system splash screen for about two seconds and forces the light theme. It then opens
 * MainActivity if stored preferences report a login, and OnBoardActivity otherwise.
 */
package com.calsarel.views.welcome

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.calsarel.databinding.ActivitySplashBinding
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.views.dashboard.MainActivity

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library requires.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Force light theme globally
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Always true, so the system splash stays up until this activity finishes after the
        // delayed launch.
        splashScreen.setKeepOnScreenCondition { true }

        val loggedUser = AppSharedPreferences(this)
        // Read once here, so the routing uses the login state at launch.
        val isLogged = loggedUser.isLogin()

        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, if(isLogged) MainActivity::class.java else OnBoardActivity::class.java))
            finish()
        }, 2000)
    }
}
