/*
 * A Gson TypeToken that captures List<PurchaseReceipt>, so a JSON array deserializes with its
 * element type kept.
 */
package app.di

import com.google.gson.reflect.TypeToken

class ReceiptListType : TypeToken<List<PurchaseReceipt>>()
