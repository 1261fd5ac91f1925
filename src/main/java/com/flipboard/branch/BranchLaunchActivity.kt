package com.flipboard.branch

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import ads.BranchDeepLinkHandler
import app.di.AppComponents

/** Opened by an attribution link: reports the link, then hands over to the app's launch screen. */
class BranchLaunchActivity : ComponentActivity() {
    private val viewModel: BranchViewModel by viewModels { AppComponents.viewModelFactory(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppComponents.activityComponent(this).injectBranchLaunch(this)
        viewModel.open(this, BranchDeepLinkHandler) { finish() }
    }
}
