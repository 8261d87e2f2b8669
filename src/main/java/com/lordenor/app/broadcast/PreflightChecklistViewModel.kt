/*
 * Passes the user's skip-next-time choice for the preflight checklist to AppPreferences, using the
 * Application this view model was created with; this view model keeps no state of its own.
 */
package com.lordenor.app.broadcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.lordenor.app.data.AppPreferences

class PreflightChecklistViewModel(application: Application) : AndroidViewModel(application) {
    fun setSkipNextTime(skip: Boolean) {
        AppPreferences.setSkipPreflightChecklist(getApplication(), skip)
    }
}
