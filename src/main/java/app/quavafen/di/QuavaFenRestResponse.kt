/*
 * Holds a REST response mapped by Gson annotations. jobs exposes the data list and isSuccess holds
 * only when status is 0. Equality, hashing and toString cover six fields but omit disabled.
 */
package app.quavafen.di

import com.google.gson.annotations.SerializedName

class QuavaFenRestResponse(
    @SerializedName("action")
    private val action: String = "",

    @SerializedName("data")
    private val data: List<QuavaFenRestJob> = emptyList(),

    @SerializedName("status")
    val status: Int = 1,

    @SerializedName("failReason")
    val failReason: String = "",

    @SerializedName("retry")
    private val retry: Boolean = false,

    @SerializedName("guid")
    private val guid: String = "",

    val disabled: Boolean = false
) {
    /**
     * Read-only view of the private data field.
     */
    val jobs: List<QuavaFenRestJob>
        get() = this.data

    /**
     * Any status other than 0, including the default 1, counts as failure.
     */
    val isSuccess: Boolean
        get() = status == 0

////////////////////////////////////////////////////////////////////////////////////////////////
//region Equality and Hash Code
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun equals(other: Any?): Boolean {
        // Fields are compared in declaration order, and the first difference returns false.
        if (this === other) {
            return true
        }

        if (other !is QuavaFenRestResponse) {
            return false
        }

        if (action != other.action) {
            return false
        }
        if (data != other.data) {
            return false
        }
        if (status != other.status) {
            return false
        }
        if (failReason != other.failReason) {
            return false
        }
        if (retry != other.retry) {
            return false
        }
        return guid == other.guid
    }

    /**
     * Combines the same six fields as equals with factor 31, so equal responses hash alike. retry
     * adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + status
        result = 31 * result + failReason.hashCode()
        result = 31 * result + if (retry) 1 else 0
        result = 31 * result + guid.hashCode()
        return result
    }

//endregion

    override fun toString(): String {
        // Prints the private fields too, but leaves out disabled.
        return "QuavaFenRestResponse(action=$action, data=$data, status=$status, failReason=$failReason, retry=$retry, guid=$guid)"
    }
}
