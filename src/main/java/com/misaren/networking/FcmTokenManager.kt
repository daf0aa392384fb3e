/*
 * Sends the device's Firebase instance-ID token to the backend once per signed-in account, storing
 * the last synced token in shared preferences under a key built from the account token.
 * syncIfNeeded fetches the token asynchronously and passes it on. The sync step is skipped while a
 * request is in flight, when the stored value already matches, or when there is no account token.
 */
package com.misaren.networking

import android.content.SharedPreferences
import android.text.TextUtils

import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.util.AccountManager
import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.IOException

/**
 * Used to manage syncing the latest FCM token with the backend
 */
class FcmTokenManager(private val networkService: NetworkService,
                      private val accountManager: AccountManager,
                      private val sharedPrefs: SharedPreferences) {
  /**
   * Set before the request and reset in doAfterTerminate, after success or failure, so calls
   * arriving in between send nothing.
   */
  private var isSyncingGcmToken = false

  fun syncIfNeeded() {
    FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
      if (!TextUtils.isEmpty(instanceIdResult.token)) {
        val token = instanceIdResult.token!!
        syncGcmTokenForUser(token)
      }
    }
  }

  private fun gcmTokenHasBeenSynced(token: String): Boolean {
    // check if gcm token for accountManager.token exists in sharedPrefs and return result
    return if (!TextUtils.isEmpty(accountManager.token)) sharedPrefs.getString(keyForToken(
        accountManager.token),
        "") == token else false
  }

  private fun syncGcmTokenForUser(token: String) {
    if (!isSyncingGcmToken && !gcmTokenHasBeenSynced(token) && accountManager.token != null)  {
          isSyncingGcmToken = true
          // update gcm token in backend
          val update = networkService.updateFcmToken(token)
              .observeOn(AndroidSchedulers.mainThread())
              .doAfterTerminate { isSyncingGcmToken = false }
          // store new token in sharedPrefs for user
          update.subscribeIgnoringErrors {
            // The preference is written only after a successful update, so a failed request leaves
            // the check false and the next syncIfNeeded retries.
            sharedPrefs.edit()
                .putString(keyForToken(accountManager.token), token)
                .apply()
          }
       }
  }

  @Throws(IOException::class)
  fun clear() {
    sharedPrefs
        .edit()
        .remove(keyForToken(accountManager.token))
        .apply()
    // deleteInstanceId blocks and is where the declared IOException comes from; the preference
    // removal above is applied before it runs.
    FirebaseInstanceId.getInstance().deleteInstanceId()
  }

  private fun keyForToken(token: String?): String {
    // For example, account token abc gives the key synced_gcm_abc, and a null token gives
    // synced_gcm_null.
    return "synced_gcm_$token"
  }
}
