/*
 * Reports a finished challenge by its SDK transaction ID and transaction status.
 */
package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.models.TransactionStatus

data class CompletionEvent(val sdkTransactionID: String, val transactionStatus: TransactionStatus)
