package com.misaren.util

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import io.reactivex.Single

/**
 * Fetches the device contacts, leaving out those that belong to [userEmail] and collapsing
 * entries that cannot be sent notifications or are duplicates.
 *
 * The sorted list is emitted as a [Single]
 */
class RxContacts(private val context: Context,
                 private val userEmail: String
) {

  /**
   * The query runs on subscription, on the subscriber's thread, not when fetch is called.
   */
  fun fetch(): Single<List<Contact>> = Single.fromCallable {
    val contactsMap: MutableMap<Long, List<Contact>> = hashMapOf()

    val columns = arrayOf(
        ContactsContract.Data.CONTACT_ID,
        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.ADDRESS,
        ContactsContract.Contacts.Data.MIMETYPE
    )

    // With no selection, every data row of every kind is returned, ordered by contact id.
    val cursor = context.contentResolver.query(
        ContactsContract.Data.CONTENT_URI,
        columns,
        null,
        null,
        ContactsContract.Data.CONTACT_ID
    )

    cursor?.use {
      while (cursor.moveToNext()) {
        val id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))
        val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
        val photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI))
                ?.let { Uri.parse(it) }
        val mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE))
        // Only email rows carry an address, so rows of other kinds become entries with a null
        // email.
        val email = if (mimeType == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE) {
          cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))
        } else {
          null
        }

        val contact = Contact(name, email, photoUri)
        // Rows are grouped per contact id; a contact with a phone row and two email rows gives
        // three entries.
        if (contactsMap[id] == null) {
          contactsMap[id] = listOf(contact)
        } else {
          contactsMap[id] = contactsMap[id]!!.plus(contact)
        }
      }
    }
    // A null cursor gives an empty list. From one contact's entries [null, a@x, a@x], only one a@x
    // remains. A lone null-email entry is kept.
    contactsMap.values
        // Ignore contacts that belong to this user
        .filter { it.find { it.email == userEmail } == null }
        // Ignore contacts that cannot be sent notifications to or are not unique
        .map { entries -> entries.filter { it.email != null || entries.size == 1 }.distinctBy { it.email } }
        .flatten()
        .sortedBy { it.name }
  }

}
