/*
 * Hosts the Compose UI: it enables edge-to-edge drawing, then renders the themed ArsenalHudApp
 * with an ArsenalViewModel from this activity's view model store.
 */
package com.cylano.ttx

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cylano.ttx.ui.ArsenalHudApp
import com.cylano.ttx.ui.ArsenalViewModel
import com.cylano.ttx.ui.theme.ArsenalHudTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ArsenalHudTheme {
                // viewModel() is scoped to the activity, so the same instance survives
                // recomposition and configuration changes.
                val viewModel: ArsenalViewModel = viewModel()
                ArsenalHudApp(viewModel = viewModel)
            }
        }
    }
}
