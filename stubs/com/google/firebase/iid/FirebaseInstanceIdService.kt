// Stand-in for FirebaseInstanceIdService, which firebase-iid 20.0.1 (on the class path) no longer
// has. Only what the app uses: an android Service its subclass extends, overriding onCreate and
// onDestroy. It cannot be bound.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
